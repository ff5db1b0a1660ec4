/*
 * Writes a fixed compound with NBTWriter and expects NBTReader to return the same string form and
 * a length equal to the written byte count. It also checks that a Tag_List keeps only tags of its
 * first tag's type.
 */
package com.renvovan.wubbi.nbt;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Binary NBT as the schematic and world outputs write and read it. */
class NbtTest {
	/**
	 * The fixture mixes array, string and list tags, and the list elements have empty names.
	 */
	static final Tag COMPOUND = new Tag_Compound("root", new Tag[] { new Tag_Byte_Array("bytes", new byte[] { 1, 2, 3 }),
			new Tag_String("text", "hello"), new Tag_Int_Array("ints", new int[] { 4, 5 }),
			new Tag_List("list", new Tag[] { new Tag_String("", "a"), new Tag_String("", "bc") }, NBTTagID.String) });

	@TempDir
	Path dir;

	@Test
	void uncompressedFileIsReadFromItsStart() throws Exception {
		Path file = dir.resolve("plain.nbt");
		Files.write(file, NBTWriter.writeBytes(COMPOUND));
		assertEquals(COMPOUND.toString(), NBTReader.readFile(file.toString()).toString());
	}

	@Test
	void lengthIsCountedFromTheBytes() {
		byte[] bytes = NBTWriter.writeBytes(COMPOUND);
		assertEquals(bytes.length, NBTReader.getLength(bytes, 0));
	}

	@Test
	void listTakesTheTypeOfItsFirstTagAndRefusesOthers() {
		Tag_List list = new Tag_List();
		list.addTag(new Tag_Int("", 7));
		// A String added after an Int is refused, so the list keeps one element and reads back
		// from its payload as "[7]".
		list.addTag(new Tag_String("", "x"));
		assertEquals(1, list.value.length);
		Tag read = NBTReader.getTag(list.toByteArrayPayload(), 0, NBTTagID.List.getID());
		assertEquals("[7]", read.toStringPayload());
	}
}
