/*
 * Holds a named double and turns it into text or into bytes built with NBTByteArrayBuilder. The
 * text form follows the shared NBTConfiguration.useStrictOutput level, and the length methods give
 * the byte counts.
 */
package com.renvovan.wubbi.nbt;

import java.nio.charset.StandardCharsets;

public class Tag_Double extends Tag {

	@Override
	public boolean isSingleValue() {
		// Only a nameless tag, such as a list element, counts as a single value.
		if (name == null || name.isEmpty()) {
			return true;
		}
		return false;
	}

	public Tag_Double() {
		this("", 0d);
	}

	public Tag_Double(String name, double value) {
		this.name = name;
		this.value = value;
	}

	public double value = 0d;

	public double getValue() {
		return value;
	}

	@Override
	public NBTTagID getID() {
		return NBTTagID.Double;
	}

	@Override
	public String toString() {
		// Level 2 quotes the name and adds a d suffix, so "x" and 1.5 give "x":1.5d; level 1 gives
		// x:1.5d.
		if (NBTConfiguration.useStrictOutput > 1) {
			return "\"" + name + "\":" + value + "d";
		} else if (NBTConfiguration.useStrictOutput > 0) {
			return name + ":" + value + "d";
		} else {
			return name + ":" + value;
		}
	}

	@Override
	public String toStringPayload() {
		if (NBTConfiguration.useStrictOutput > 0) {
			return value + "d";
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
		// Three header bytes, then the name's UTF-8 bytes, then 8: name "hp" gives 13.
		return 3 + name.getBytes(StandardCharsets.UTF_8).length + 8;
	}

	@Override
	public int lengthPayload() {
		return 8;
	}

	@Override
	public Tag getDefaultValue() {
		return new Tag_Double();
	}
}
