/*
 * Checks each output the compiler writes, as chosen by the -w value: the parsed file of the
 * repository's example, the schematic, the commands file with its delete lines, and the printed
 * one-command install. Schematics are read back with NBTReader, and the other outputs are read as
 * text from the folder or from the captured console output.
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
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class OutputTest {
	/**
	 * Two commands in an 8 by 8 by 8 group, shared by several tests.
	 */
	static final String SOURCE = ":Main PULSE 8 8 8\nsay hi\n@p score + 5\n";

	@TempDir
	Path dir;

	@Test
	void parsedFileHoldsTheExamplesGroupsAndCommands() throws Exception {
		Cbp cbp = Cbp.compile(dir, Files.readString(Path.of("../example.cbp")), "-w", "2");
		assertTrue(cbp.file("src_parsed.cbp").startsWith(":Main PULSE 8 8 8\t\t[0 0 0 | 8 3 4]\n"));
		assertEquals(List.of("say Hello World", "say count 1", "say count 2", "say count 3", "say IF 1 is true",
				"testfor @p", " | say a player exists", " L scoreboard players add @p score 5",
				"scoreboard objectives remove score", "scoreboard objectives add score dummy"), cbp.commands());
		// -w 2 writes only the parsed file, so no schematic appears.
		assertFalse(Files.exists(dir.resolve("src.schematic")));
	}

	@Test
	void schematicHoldsTheCommandBlocks() throws Exception {
		Cbp.compile(dir, SOURCE, "-w", "1");
		Tag schematic = NBTReader.readFile(dir.resolve("src.schematic").toString());
		short width = ((Tag_Short) schematic.getChild("Width")).value;
		short length = ((Tag_Short) schematic.getChild("Length")).value;
		assertEquals(List.of(5, 3, 6), List.of((int) width, (int) ((Tag_Short) schematic.getChild("Height")).value, (int) length));
		Tag say = null;
		for (Tag tile : ((Tag_List) schematic.getChild("TileEntities")).value)
			if (((Tag_String) tile.getChild("Command")).value.equals("say hi"))
				say = tile;
		int x = ((Tag_Int) say.getChild("x")).value, y = ((Tag_Int) say.getChild("y")).value, z = ((Tag_Int) say.getChild("z")).value;
		// The same layout as in ConditionalLayoutTest: x fastest, then z, then y.
		int index = x + (y * length + z) * width;
		assertEquals(137, ((Tag_Byte_Array) schematic.getChild("Blocks")).value[index] & 0xff);
		// Data 5 is east in ConditionalLayoutTest's FACING order.
		assertEquals(5, ((Tag_Byte_Array) schematic.getChild("Data")).value[index]);
		assertFalse(Files.exists(dir.resolve("src_parsed.cbp")));
	}

	@Test
	void commandsFileTakesOverTheDeleteLinesOfTheRunBefore() throws Exception {
		// -b sets the base corner; the first two lines clear the 5 by 3 by 6 footprint at 10 64
		// 10, where dx, dy and dz are each one less than the size.
		Cbp cbp = Cbp.compile(dir, SOURCE, "-w", "4", "-b", "10", "64", "10");
		List<String> first = List.of(cbp.file("src_commands.cbp").split("\n"));
		assertEquals(List.of("fill 10 64 10 14 66 15 air", "kill @e[type=!Player,x=10,y=64,z=10,dx=4,dy=2,dz=5]"), first.subList(0, 2));
		// "say hi" is placed at offset 2 1 1 from the base.
		assertTrue(first.contains("setblock 12 65 11 command_block 5 replace {Command:\"say hi\",TrackOutput:1b,CustomName:\"CBP\",LastOutput:\"{\\\"text\\\":\\\"Made with CBP\\\"}\",auto:0b}"));

		List<String> second = List.of(Cbp.compile(dir, ":Main PULSE 8 8 8\nsay hi\n", "-w", "4", "-b", "10", "64", "10").file("src_commands.cbp").split("\n"));
		assertEquals(List.of("fill 10 64 10 13 66 12 air", "kill @e[type=!Player,x=10,y=64,z=10,dx=3,dy=2,dz=2]"), second.subList(0, 2));
		// The second run's own delete lines come first and the first run's follow them, so the
		// larger old footprint is cleared too.
		assertEquals(first.subList(0, 2), second.subList(2, 4));

		List<String> elsewhere = List.of(Cbp.compile(dir, ":Main PULSE 8 8 8\nsay hi\n", "-w", "4", "-b", "0", "64", "0").file("src_commands.cbp").split("\n"));
		// With a different base, the third line is already a setblock, so the delete lines of the
		// run before are not taken over.
		assertTrue(elsewhere.get(2).startsWith("setblock"));
	}

	@Test
	void oneCommandInstallIsPrinted() throws Exception {
		String out = Cbp.compile(dir, SOURCE, "-w", "8").out;
		// 23 is the length of "Quick install command:\n", so this takes the line after that
		// header.
		String command = out.substring(out.indexOf("Quick install command:\n") + 23).split("\n")[0];
		assertTrue(command.startsWith("summon FallingSand ~ ~1.5 ~ {"));
		assertTrue(command.contains("{id:MinecartCommandBlock,Command:\"setblock ~3 ~-1 ~1 command_block 5 replace {Command:\\\"say hi\\\""));
		assertFalse(Files.exists(dir.resolve("src_parsed.cbp")));
	}

	@Test
	void commandTooLongForAnInstallPartGetsOneOfItsOwn() throws Exception {
		String out = Cbp.compile(dir, ":Main PULSE 8 8 8\nsay " + "x".repeat(33000) + "\nsay hi\n", "-w", "8").out;
		assertTrue(out.contains("Quick install commands:\n1:\n"), out);
		// Splitting part 2 at each minecart entry leaves the text before the first entry at index
		// 0, the long command at 1 and the part marker at 2.
		String[] second = out.substring(out.indexOf("\n2:\n") + 4).split("\n")[0].split("\\{id:MinecartCommandBlock,");
		assertTrue(second[1].contains("say xxx") && second[2].startsWith("Command:\"say Placed part 2\""), out);
		// A third part holds the commands left over after the long one.
		assertTrue(out.contains("\n3:\n"), out);
	}
}
