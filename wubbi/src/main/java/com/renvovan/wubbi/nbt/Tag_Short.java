/*
 * Holds a named short and turns it into text or into bytes built with NBTByteArrayBuilder. The
 * text form follows the shared NBTConfiguration.useStrictOutput level, and the length methods
 * match the bytes.
 */
package com.renvovan.wubbi.nbt;

import java.nio.charset.StandardCharsets;

public class Tag_Short extends Tag {

	public Tag_Short() {
		this("", (short) 0);
	}

	public Tag_Short(String name, short value) {
		this.name = name;
		this.value = value;
	}

	public short value = 0;

	public short getValue() {
		return value;
	}

	@Override
	public NBTTagID getID() {
		return NBTTagID.Short;
	}

	@Override
	public String toString() {
		// Level 2 quotes the name and adds an s suffix, so "n" and 3 give "n":3s; level 0 gives
		// n:3.
		if (NBTConfiguration.useStrictOutput > 1) {
			return "\"" + name + "\":" + value + "s";
		} else if (NBTConfiguration.useStrictOutput > 0) {
			return name + ":" + value + "s";
		} else {
			return name + ":" + value;
		}
	}

	@Override
	public String toStringPayload() {
		if (NBTConfiguration.useStrictOutput > 0) {
			return value + "s";
		} else {
			return value + "";
		}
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
		// Three header bytes, then the name's UTF-8 bytes, then 2: name "n" gives 6.
		return 3 + name.getBytes(StandardCharsets.UTF_8).length + 2;
	}

	@Override
	public int lengthPayload() {
		return 2;
	}

	@Override
	public Tag getDefaultValue() {
		return new Tag_Short();
	}
}
