package com.renvovan.wubbi.nbt;

/**
 * An enum containing every tag ID.
 */
public enum NBTTagID {
	INVALID(-1),
	End(0), Byte(1), Short(2), Int(3), Long(4), Float(5), Double(6), Byte_Array(7), String(8), List(9), Compound(10), Int_Array(11);
	
	private byte id;
	
	private NBTTagID(int id) {
		this.id = (byte) id;
	}
	
	/**
	 * Returns the byte representation of this enum entry.
	 * @return The byte version of the id of this enum entry.
	 */
	public byte getID() {
		return this.id;
	}
	
	/**
	 * Returns an enum entry of this enum matching tagID.<br>
	 * If tagID equals none of the valid IDs, the entry INVALID will be returned.
	 * @param tagID The id to get the enum entry from.
	 * @return The enum entry that returns tagID when getID() is called.
	 */
	public static NBTTagID getTagID(int tagID) {
		for (NBTTagID entry : NBTTagID.values()) {
			if (entry.id == tagID) return entry;
		}
		return INVALID;
	}
	
}
