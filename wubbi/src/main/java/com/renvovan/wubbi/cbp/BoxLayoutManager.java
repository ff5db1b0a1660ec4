package com.renvovan.wubbi.cbp;

import com.renvovan.wubbi.minecraftdata.Coordinates;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;

/**
 * This Class manages the layout of all the {@link Box}es.
 * It holds all the boxes and the occupied/untouched space inside of the structure.
 */
public class BoxLayoutManager {

    /**
     * All Boxes waiting to be put into the layout
     */
    public static ArrayList<MinecraftCommandBox> newBoxes = new ArrayList<>();

    /**
     * All Boxes already placed into the structure
     */
    public static ArrayList<MinecraftCommandBox> placedBoxes = new ArrayList<>();

    /**
     * Spaces that are available for storing other boxes
     */
    public static HashSet<Coordinates> availablePositions = new HashSet<>();

    /**
     * The Size of the currently occupied structure
     */
    public static int[] totalSize = new int[3];

    /**
     * Takes the next {@link Box} from {@link #newBoxes} and finds the most appropriate place for it in the structure
     *
     * @return false if there was no box left to place, otherwise true
     */
    public static boolean placeNextBox() {
        MinecraftCommandBox box;
        if (newBoxes.isEmpty()) return false;
        // Boxes are taken from the end of the list, so the last one queued is placed first.
        box = newBoxes.remove(newBoxes.size() - 1);
        // An immediate group goes back to the front and is skipped while the queue still holds
        // a box that is not immediate. It is placed only when no such box is left. Returning true
        // keeps the caller looping.
        if (box.isImmediateGroup && newBoxes.stream().anyMatch(b -> !b.isImmediateGroup)) {
            newBoxes.add(0, box);
            return true;
        }

        // A fixed position is never changed. Collisions and oversize are only logged, and the box
        // is still placed and still grows totalSize.
        if (box.hasFixedPosition) {
            //check collision with all placedBoxes
            ArrayList<String> collisions = collidesWith(box);
            if (!collisions.isEmpty()) {
                StringBuilder sb = new StringBuilder();
                sb.append("Collisions between ");
                sb.append(box.name);
                sb.append(" and ");
                boolean notFirst = false;
                for (String name : collisions) {
                    if (notFirst) sb.append(", ");
                    else notFirst = true;
                    sb.append(name);
                }
                Logger.error(sb.toString());
            }
            if (isOutsideBoundaries(box)) {
                StringBuilder sb = new StringBuilder();
                sb.append("Group ");
                sb.append(box.name);
                sb.append(" exeeds the maximum size of the structure");
                Logger.error(sb.toString());
            }
        } else {
            // find the most appropriate free space to store the structure
            if (!placedBoxes.isEmpty()) {
                ArrayList<Box> matches = new ArrayList<>();
                for (Coordinates coor : availablePositions) {
                    // Each candidate is written into the box itself so collides and
                    // isOutsideBoundaries test it there. Matches are copied because box.pos is
                    // overwritten on the next pass.
                    box.pos[0] = coor.x;
                    box.pos[1] = coor.y;
                    box.pos[2] = coor.z;
                    if (!collides(box) && !isOutsideBoundaries(box))
                        matches.add(new Box(box.pos, box.size));
                }
                if (matches.isEmpty()) {
                    // no free space: append the box along the smallest dimension that still fits
                    int min = -1;
                    int minIndex = -1;
                    for (int i = 0; i < 3; i++) {
                        if ((totalSize[i] < min || min < 0) &&
                                totalSize[i] + box.size[i] < MinecraftCommandBox.maxSize[i]) {
                            min = totalSize[i];
                            minIndex = i;
                        }
                    }
                    // No axis has room. The box is dropped without being added to placedBoxes, and
                    // true lets placement continue.
                    if (minIndex < 0) {
                        Logger.error("Cannot fit group " +
                                box.name + " inside given structure size");
                        return true;
                    }
                    // A fresh array puts the box at 0 on the other two axes.
                    box.pos = new int[3];
                    box.pos[minIndex] = totalSize[minIndex];
                } else {
                    // prefer positions that grow the structure least, then those closest to the origin
                    Collections.sort(matches, new Comparator<Box>() {
                        @Override
                        public int compare(Box o1, Box o2) {
                            if (o1 != null && o2 != null) {
                                // Growth is the largest amount a candidate sticks out past
                                // totalSize on any axis, or 0 if it stays inside. Example:
                                // totalSize {5,5,5}, pos {4,0,0}, size {3,1,1} gives 2. Ties go to
                                // the smaller squared distance from the origin.
                                int[] newTotalSize1 = totalSize.clone();
                                int[] newTotalSize2 = totalSize.clone();
                                int maxSizeChange1 = 0;
                                int maxSizeChange2 = 0;
                                for (int i = 0; i < 3; i++) {
                                    if (maxSizeChange1 < o1.pos[i] + o1.size[i] - newTotalSize1[i])
                                        maxSizeChange1 = o1.pos[i] + o1.size[i] - newTotalSize1[i];
                                    if (maxSizeChange2 < o2.pos[i] + o2.size[i] - newTotalSize2[i])
                                        maxSizeChange2 = o2.pos[i] + o2.size[i] - newTotalSize2[i];
                                }
                                if (maxSizeChange1 > maxSizeChange2) return 1;
                                if (maxSizeChange1 < maxSizeChange2) return -1;
                                int length1 = 0;
                                int length2 = 0;
                                for (int i = 0; i < 3; i++) {
                                    length1 += o1.pos[i] * o1.pos[i];
                                    length2 += o2.pos[i] * o2.pos[i];
                                }
                                if (length1 < length2) return -1;
                                if (length1 > length2) return 1;
                                return 0;
                            } else return 0;
                        }
                    });
                    // Cloned so the placed box does not share its array with the match.
                    box.pos = matches.get(0).pos.clone();
                }
            }
        }
        // totalSize only grows, to cover the far corner of the new box.
        int[] oldSize = totalSize.clone();
        for (int i = 0; i < 3; i++) {
            if (box.size[i] + box.pos[i] > totalSize[i])
                totalSize[i] = box.size[i] + box.pos[i];
        }
        // add all points of the newly grown area to the free positions
        for (int y = oldSize[1]; y <= totalSize[1]; y++)
            for (int x = 0; x <= totalSize[0]; x++)
                for (int z = 0; z <= totalSize[2]; z++)
                    availablePositions.add(new Coordinates(x, y, z));
        // New z layers only up to the old y height, since the layers above were added by the pass
        // before. The "<=" bounds include the cells just past the occupied extent, where a box can
        // be appended.
        for (int z = oldSize[2]; z <= totalSize[2]; z++)
            for (int y = 0; y <= oldSize[1]; y++)
                for (int x = 0; x <= totalSize[0]; x++)
                    availablePositions.add(new Coordinates(x, y, z));
        // New x columns within the old y and z range. The passes overlap at their borders, and the
        // set keeps one entry each.
        for (int x = oldSize[0]; x <= totalSize[0]; x++)
            for (int y = 0; y <= oldSize[1]; y++)
                for (int z = 0; z <= oldSize[2]; z++)
                    availablePositions.add(new Coordinates(x, y, z));

        //remove placed block from positions
        for (int x = box.pos[0]; x < box.pos[0] + box.size[0]; x++)
            for (int y = box.pos[1]; y < box.pos[1] + box.size[1]; y++)
                for (int z = box.pos[2]; z < box.pos[2] + box.size[2]; z++)
                    availablePositions.remove(new Coordinates(x, y, z));

        placedBoxes.add(box);
        return true;
    }

    /**
     * Evaluates the biggest overlap between {@code box} and any other {@link MinecraftCommandBox} in the structure
     *
     * @param box the {@link Box} that gets evaluated
     * @return the biggest overlap with another box as integer
     */
    public static int biggestOverlap(MinecraftCommandBox box) {
        // Returns the largest single-axis overlap with any placed box, or 0 if none overlap.
        int max = 0;
        for (MinecraftCommandBox b : placedBoxes) {
            int[] coll = collides(box, b);
            for (int i = 0; i < 3; i++)
                if (coll[i] > max) max = coll[i];
        }
        return max;
    }

    /**
     * Determines which {@link MinecraftCommandBox}es collide with {@code a} and returns their names.
     *
     * @param a the {@link Box} that gets evaluated
     * @return a list of all collisions. If none, it returns an empty list.
     */
    public static ArrayList<String> collidesWith(Box a) {
        ArrayList<String> colliders = new ArrayList<>();
        for (MinecraftCommandBox b : placedBoxes) {
            int[] coll = collides(a, b);
            if (coll[0] > 0 || coll[1] > 0 || coll[2] > 0)
                colliders.add(b.name);
        }
        return colliders;
    }

    /**
     * Evaluates if any {@link MinecraftCommandBox} in the structure collides with {@code a}
     *
     * @param a the {@link Box} that gets evaluated
     * @return whether a collides with any other box
     */
    public static boolean collides(Box a) {
        int[] coll;
        for (MinecraftCommandBox b : placedBoxes) {
            coll = collides(a, b);
            if (coll[0] > 0 || coll[1] > 0 || coll[2] > 0)
                return true;
        }
        return false;
    }

    /**
     * Finds out how two {@link Box}es overlap
     *
     * @param a the first Box
     * @param b the second Box
     * @return An array with 3 elements (x,y,z) holding the overlap in each dimension; all of them are zero if the boxes do not overlap in every dimension
     */
    public static int[] collides(Box a, Box b) {
        int[] overlap = new int[3];
        int count = 0;
        for (int i = 0; i < 3; i++) {
            // Extents run from first to last cell with strict comparisons, so boxes sharing a
            // single layer do not overlap. Cells 0..2 and 2..4 give 0, and a size of 1 only
            // overlaps when strictly inside the other box.
            if (a.pos[i] < b.pos[i] + b.size[i] - 1 && a.pos[i] + a.size[i] - 1 > b.pos[i]) {
                count++;
                // Overlap is the smallest of diff, a.size-1 and b.size-1. Example: a at 1 size 4
                // and b at 0 size 4 give diff 2, so the overlap is 2.
                int diff = b.pos[i] + b.size[i] - 1 - a.pos[i];
                if (diff < a.size[i] - 1) overlap[i] = diff < b.size[i] - 1 ? diff : b.size[i] - 1;
                else overlap[i] = a.size[i] - 1 < b.size[i] - 1 ? a.size[i] - 1 : b.size[i] - 1;
            }
        }
        // if there was not an overlap at every dimension
        if (count < 3) overlap = new int[3];
        return overlap;
    }

    /**
     * Determines whether {@code box} is outside the bounds of the structure.
     * The structure is only outside if the size of it is bigger then 0 for the affected side.
     *
     * @param box the box that gets evaluated
     * @return whether {@code box} exceeds the given boundaries
     */
    public static boolean isOutsideBoundaries(Box box) {
        // A maxSize of 0 leaves that axis unbounded. Ending exactly at maxSize still counts as
        // inside.
        for (int i = 0; i < 3; i++)
            if (MinecraftCommandBox.maxSize[i] > 0 &&
                    box.pos[i] + box.size[i] > MinecraftCommandBox.maxSize[i])
                return true;
        return false;
    }
}
