package com.renvovan.wubbi.cbp;

/**
 * Box is used for representing a three dimensional structure of space.
 * It holds two 3 integer arrays representing the structures position and size in x, y and z directions.
 */
public class Box {

    /**
     * The size of this structure (x,y,z)
     */
    public int[] size;

    /**
     * The position this structure is located at
     */
    public int[] pos;

    /**
     * Creates a new Box at the origin with a size of zero
     */
    public Box() {
        // Three entries each, for x, y and z.
        size = new int[3];
        pos = new int[3];
    }

    /**
     * Creates a new Box.
     * @param pos the position
     * @param size the size
     */
    public Box(int[] pos, int[] size) {
        // Both arrays are cloned, so later changes to the caller's arrays do not move or resize
        // this box.
        this.pos = pos.clone();
        this.size = size.clone();
    }
}
