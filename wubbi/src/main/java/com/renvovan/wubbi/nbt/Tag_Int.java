/*
 * Holds a named int and turns it into text or into bytes built with NBTByteArrayBuilder, with
 * length methods that match those bytes.
 */
package com.renvovan.wubbi.nbt;

import java.nio.charset.StandardCharsets;

public class Tag_Int extends Tag {

	@Override
	public boolean isSingleValue() {
		// Only a nameless tag, such as the copy that Tag_Int_Array.getChild returns, counts as a
		// single value.
		if (name == null || name.isEmpty()) {
			return true;
		}
		return false;
	}

	public Tag_Int() {
		this("", 0);
	}

	public Tag_Int(String name, int value) {
		this.name = name;
		this.value = value;
	}

	public int value = 0;

	public int getValue() {
		return value;
	}

	@Override
	public NBTTagID getID() {
		return NBTTagID.Int;
	}

	@Override
	public String toString() {
		// Ints carry no type suffix, so the strict level only decides whether the name is quoted.
		if (NBTConfiguration.useStrictOutput > 1) {
			return "\"" + name + "\":" + value;
		} else {
			return name + ":" + value;
		}
	}

	@Override
	public String toStringPayload() {
		return value + "";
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
		// Three header bytes, then the name's UTF-8 bytes, then 4: name "id" gives 9.
		return 3 + name.getBytes(StandardCharsets.UTF_8).length + 4;
	}

	@Override
	public int lengthPayload() {
		return 4;
	}

	@Override
	public Tag getDefaultValue() {
		return new Tag_Int();
	}
}
