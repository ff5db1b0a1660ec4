/*
 * Holds a named long and turns it into text or into bytes built with NBTByteArrayBuilder. The text
 * form follows the shared NBTConfiguration.useStrictOutput level, and the length methods match the
 * bytes.
 */
package com.renvovan.wubbi.nbt;

import java.nio.charset.StandardCharsets;

public class Tag_Long extends Tag {

	public Tag_Long() {
		this("", 0l);
	}

	public Tag_Long(String name, long value) {
		this.name = name;
		this.value = value;
	}

	public long value = 0l;

	public long getValue() {
		return value;
	}

	@Override
	public NBTTagID getID() {
		return NBTTagID.Long;
	}

	@Override
	public String toString() {
		// Level 2 quotes the name and adds an l suffix, and level 1 adds only the suffix: name "t"
		// with 5 gives t:5l.
		if (NBTConfiguration.useStrictOutput > 1) {
			return "\"" + name + "\":" + value + "l";
		} else if (NBTConfiguration.useStrictOutput > 0) {
			return name + ":" + value + "l";
		} else {
			return name + ":" + value;
		}
	}

	@Override
	public String toStringPayload() {
		if (NBTConfiguration.useStrictOutput > 0) {
			return value + "l";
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
		// Three header bytes, then the name's UTF-8 bytes, then 8: name "t" gives 12.
		return 3 + name.getBytes(StandardCharsets.UTF_8).length + 8;
	}

	@Override
	public int lengthPayload() {
		return 8;
	}

	@Override
	public Tag getDefaultValue() {
		return new Tag_Long();
	}
}
