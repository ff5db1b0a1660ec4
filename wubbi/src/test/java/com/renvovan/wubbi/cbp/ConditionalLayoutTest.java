/*
 * Compiles small groups through Cbp and reads the resulting schematic back with NBTReader to check
 * the command-block chain it encodes. chain walks the tile entities in the order the schematic
 * lists them. It finds each block's expected position by adding the previous block's facing offset
 * from FACING. It returns the commands with a "?" mark on conditional blocks, and the tests
 * compare these against expected chain orders. The tests cover conditional runs, runs moved past
 * empty padding blocks onto a new row, and a group too small for its commands.
 */
package com.renvovan.wubbi.cbp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.renvovan.wubbi.nbt.NBTReader;
import com.renvovan.wubbi.nbt.Tag;
import com.renvovan.wubbi.nbt.Tag_Byte_Array;
import com.renvovan.wubbi.nbt.Tag_Int;
import com.renvovan.wubbi.nbt.Tag_List;
import com.renvovan.wubbi.nbt.Tag_Short;
import com.renvovan.wubbi.nbt.Tag_String;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Conditional chains and how packBlocks lays a group's command blocks out. */
class ConditionalLayoutTest {
	/** Offsets of the facings by data value: down, up, north, south, west, east. */
	static final int[][] FACING = { { 0, -1, 0 }, { 0, 1, 0 }, { 0, 0, -1 }, { 0, 0, 1 }, { -1, 0, 0 }, { 1, 0, 0 } };

	@TempDir
	Path dir;

	/**
	 * Compiles a single group and checks its chain in the schematic: each block faces the next, and
	 * a conditional block faces as the block before it, so that it is the block it checks. Returns
	 * the commands in chain order.
	 */
	List<String> chain(String source) throws Exception {
		// -w 3 writes both the schematic read here and the parsed file that the count check at the
		// end reads.
		Cbp cbp = Cbp.compile(dir, source, "-w", "3", "-noreset");
		assertFalse(cbp.out.contains("Unknown error"), cbp.out);
		Tag schematic = NBTReader.readFile(dir.resolve("src.schematic").toString());
		int width = ((Tag_Short) schematic.getChild("Width")).value, length = ((Tag_Short) schematic.getChild("Length")).value;
		byte[] data = ((Tag_Byte_Array) schematic.getChild("Data")).value;
		List<String> commands = new ArrayList<>();
		int[] before = null;
		int facingBefore = -1;
		for (Tag tile : ((Tag_List) schematic.getChild("TileEntities")).value) {
			int[] pos = { ((Tag_Int) tile.getChild("x")).value, ((Tag_Int) tile.getChild("y")).value, ((Tag_Int) tile.getChild("z")).value };
			// Data is indexed with x fastest, then z, then y; with width 5 and length 6, the block
			// at (1, 2, 3) sits at 1 + (2 * 6 + 3) * 5 = 76.
			int value = data[pos[0] + (pos[1] * length + pos[2]) * width];
			if (before != null) {
				for (int axis = 0; axis < 3; axis++)
					assertEquals(pos[axis], before[axis] + FACING[facingBefore][axis], "chain broken before " + tile);
				// A data value of 8 or more marks a conditional block, and its low three bits are
				// the facing, so 13 is a conditional block facing east.
				if (value >= 8)
					assertEquals(facingBefore, value & 7, "conditional block does not face as the one before: " + tile);
			}
			before = pos;
			facingBefore = value & 7;
			commands.add((value >= 8 ? "?" : "") + ((Tag_String) tile.getChild("Command")).value);
		}
		// Every block in the schematic, padding included, must match one command line of the
		// parsed file.
		assertEquals(cbp.commands().size(), commands.size());
		return commands;
	}

	@Test
	void conditionChainsMarkTheirBlocks() throws Exception {
		assertEquals(List.of("testfor @p", "?say a", "?say b", "say c", "?say d", "say e"),
				chain(":G PULSE 8 8 8\ntestfor @p\nCONSTART\nsay a\nsay b\nCONEND\nsay c\nCONDITION\nsay d\nsay e\n"));
	}

	@Test
	void conditionalRunAtTheEndOfARowMovesToTheNextRow() throws Exception {
		// Empty commands are padding blocks; in each expected list the condition and its
		// conditional run move together past the padding onto the next row.
		assertEquals(List.of("say a", "", "say b", "?say c"), chain(":Clock CLOCK 4 4 4\nsay a\nsay b\nCONDITION\nsay c\n"));
		assertEquals(List.of("", "", "say c0", "?say c1"), chain(":G DELAY 2 6 3\nsay c0\nCONDITION\nsay c1\n"));
		assertEquals(List.of("say c0", "", "say c1", "?say c2"), chain(":G DELAY 5 6 3\nsay c0\nsay c1\nCONDITION\nsay c2\n"));
		assertEquals(List.of("say a", "say b", "say c", "", "say d", "?say e", "?say f", "?say g", "say h"),
				chain(":G PULSE 8 3 3\nsay a\nsay b\nsay c\nsay d\nCONSTART\nsay e\nsay f\nsay g\nCONEND\nsay h\n"));
	}

	@Test
	void fullGroupDiscardsWhatDoesNotFit() throws Exception {
		// A 2 by 2 by 2 group keeps only the first seven of the eight commands, and the packer
		// reports how many it dropped.
		Cbp cbp = Cbp.compile(dir, ":G PULSE 2 2 2\nsay 1\nsay 2\nsay 3\nsay 4\nsay 5\nsay 6\nsay 7\nsay 8\n", "-w", "2", "-noreset");
		assertTrue(cbp.out.contains("[Packing] Group \"G\" is full: 1 command(s) discarded\n0 Error(s):"), cbp.out);
		assertEquals(List.of("say 1", "say 2", "say 3", "say 4", "say 5", "say 6", "say 7"), cbp.commands());
	}
}
