/*
 * Holds a named string. Text output always quotes the value, and the length methods count its
 * UTF-8 bytes rather than its characters.
 */
package com.renvovan.wubbi.nbt;

import java.nio.charset.StandardCharsets;

public class Tag_String extends Tag {

	@Override
	public boolean isSingleValue() {
		// Only a nameless tag, such as a list element, counts as a single value.
		if (name == null || name.isEmpty()) {
			return true;
		}
		return false;
	}

	public Tag_String() {
		this("", "");
	}

	public Tag_String(String name, String value) {
		this.name = name;
		this.value = value;
	}

	public String value = "";

	public String getValue() {
		return value;
	}

	@Override
	public NBTTagID getID() {
		return NBTTagID.String;
	}

	@Override
	public String toString() {
		// Unlike the numeric tags, a string value is quoted at every strict level; level 2 quotes
		// the name too.
		if (NBTConfiguration.useStrictOutput > 1) {
			return "\"" + name + "\":\"" + value + "\"";
		} else {
			return name + ":\"" + value + "\"";
		}
	}

	@Override
	public String toStringPayload() {
		return "\"" + value + "\"";
	}

	@Override
	public byte[] toByteArray() {
		NBTByteArrayBuilder bab = new NBTByteArrayBuilder();
		bab.add(getID().getID());
		bab.add(name);
		bab.add(value);
		return bab.getArray();
	}

	@Override
	public byte[] toByteArrayPayload() {
		NBTByteArrayBuilder bab = new NBTByteArrayBuilder();
		bab.add(value);
		return bab.getArray();
	}

	@Override
	public int lengthFull() {
		int length = value.getBytes(StandardCharsets.UTF_8).length;
		// Header, name, 2 more bytes and the value's UTF-8 bytes, where é takes two: name "k" with
		// value "hé" gives 3 + 1 + 2 + 3 = 9.
		return 3 + name.getBytes(StandardCharsets.UTF_8).length + 2 + length;
	}

	@Override
	public int lengthPayload() {
		int length = value.getBytes(StandardCharsets.UTF_8).length;
		return 2 + length;
	}

	@Override
	public Tag getDefaultValue() {
		return new Tag_String();
	}
}
