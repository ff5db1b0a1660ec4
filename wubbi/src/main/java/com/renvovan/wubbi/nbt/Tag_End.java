/*
 * Marks an end: both byte forms are a single zero byte with no name, and both lengths report 1.
 */
package com.renvovan.wubbi.nbt;

public class Tag_End extends Tag {

	@Override
	public NBTTagID getID() {
		return NBTTagID.End;
	}

	@Override
	public byte[] toByteArray() {
		return new byte[1];
	}

	@Override
	public byte[] toByteArrayPayload() {
		return new byte[1];
	}

	@Override
	public int lengthFull() {
		return 1;
	}

	@Override
	public int lengthPayload() {
		return 1;
	}

	@Override
	public Tag getDefaultValue() {
		return new Tag_End();
	}
}
