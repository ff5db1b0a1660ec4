package com.renvovan.wubbi.nbt;

import java.nio.charset.StandardCharsets;

/**
 * Represents the NBT data as a boolean Tag
 */
public class Tag_Bool extends Tag 
{
	public boolean value=false;
	
	public Tag_Bool() {
		this("", false);
	}
	
	/**
	 * The main construction for the class
	 * @param name The name of the Tag
	 * @param value The value to be store in the Tag
	 */
	public Tag_Bool(String name, boolean value) {
		this.name = name;
		this.value = value;
	}
	
	/**
	 * Gets the boolean value this Tag represents
	 * @return The boolean value
	 */
	public boolean getValue() {
		return value;
	}
	
	/**
	 * Gets the ID this Tag represents, which is the same as a byte value (written as 1 for true and 0 for false)
	 */
	public NBTTagID getID() {
		// Reports the Byte ID, so the binary form is identical to a Tag_Byte holding 1 or 0.
		return NBTTagID.Byte;
	}
	
	/**
	 * Gets a string output for the Tag and any other data it contains
	 */
	public String toString() {
		// Level 2 quotes the name. Levels 0 and 1 give the same text, as a boolean has no type
		// suffix.
		if(NBTConfiguration.useStrictOutput > 1) {
			return "\""+name+"\":"+value;
		}
		return name+":"+value;
	}
	
	/**
	 * gets a string output for the Tag and any other data it contains without making reference to the name
	 */
	public String toStringPayload() {
		// Gives "true" or "false" with no suffix at any strict level.
		return value+"";
	}
	
	/**
	 * Gets the byte array data representing this Tag and any other data it contains
	 * @return The byte array
	 */
	public byte[] toByteArray() {
		NBTByteArrayBuilder bab = new NBTByteArrayBuilder();
		bab.add(getID().getID());
		bab.add(name);
		// true is written as 1 and false as 0.
		bab.add(value?(byte)1:(byte)0);
		return bab.getArray();
	}
	
	/**
	 * Gets the byte array data representing this Tag and any other data it contains without making reference to the name
	 */
	public byte[] toByteArrayPayload() {
		NBTByteArrayBuilder bab = new NBTByteArrayBuilder();
		bab.add(value?(byte)1:(byte)0);
		return bab.getArray();
	}
	
	/**
	 * Gets the length of this Tag and any other data is contains
	 * @return The length
	 */
	public int lengthFull() {
		// ID byte + two-byte name length + name + one value byte. For example, the name "on" gives
		// 1+2+2+1 = 6.
		return 1+2+name.getBytes(StandardCharsets.UTF_8).length+1;
	}
	
	/**
	 * Statically gets the length of this Tag and any other data is contains without making reference to the name
	 * @return The length
	 */
	public int lengthPayload() {
	return 1;
	}
	
	/**
	 * Gets the Tag which represents the default value of a child (false)
	 * @return The default value
	 */
	public Tag getDefaultValue() {
		return new Tag_Bool();
	}
}
