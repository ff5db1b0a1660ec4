/*
 * Holds a named float and turns it into text or into bytes built with NBTByteArrayBuilder. The
 * text form follows the shared NBTConfiguration.useStrictOutput level, and the length methods
 * match the bytes.
 */
package com.renvovan.wubbi.nbt;

import java.nio.charset.StandardCharsets;

public class Tag_Float extends Tag {

	public Tag_Float() {
		this("", 0f);
	}

	public Tag_Float(String name, float value) {
		this.name = name;
		this.value = value;
	}

	public float value = 0f;

	public float getValue() {
		return value;
	}

	@Override
	public NBTTagID getID() {
		return NBTTagID.Float;
	}

	@Override
	public String toString() {
		// Level 2 quotes the name and adds an f suffix, level 1 adds only the suffix, and level 0
		// prints the bare number.
		if (NBTConfiguration.useStrictOutput > 1) {
			return "\"" + name + "\":" + value + "f";
		} else if (NBTConfiguration.useStrictOutput > 0) {
			return name + ":" + value + "f";
		} else {
			return name + ":" + value;
		}
	}

	@Override
	public String toStringPayload() {
		if (NBTConfiguration.useStrictOutput > 0) {
			return value + "f";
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
		// Three header bytes, then the name's UTF-8 bytes, then 4: name "yaw" gives 10.
		return 3 + name.getBytes(StandardCharsets.UTF_8).length + 4;
	}

	@Override
	public int lengthPayload() {
		return 4;
	}

	@Override
	public Tag getDefaultValue() {
		return new Tag_Float();
	}
}
