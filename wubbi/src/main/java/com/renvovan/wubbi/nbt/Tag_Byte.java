package com.renvovan.wubbi.nbt;

import java.nio.charset.StandardCharsets;

/**
 * Represents the NBT data as a byte value
 */
public class Tag_Byte extends Tag 
{
	public byte value=0;
	
	public Tag_Byte() {
		this("", (byte) 0);
	}
	
	/**
	 * The main construction for the class
	 * @param name The name of the Tag
	 * @param value The value to be store in the Tag
	 */
	public Tag_Byte(String name, byte value) {
		this.name = name;
		this.value = value;
	}
	
	/**
	 * Gets the byte value this Tag represents
	 * @return The byte value
	 */
	public byte getValue() {
		return value;
	}
	
	/**
	 * Gets the ID this Tag represents
	 */
	public NBTTagID getID() {
		return NBTTagID.Byte;
	}
	
	/**
	 * Gets a string output for the Tag and any other data it contains
	 */
	public String toString() {
		// Level 2 quotes the name and adds the "b" suffix, level 1 adds only the suffix, and level
		// 0 gives the plain number. For example, name "n" with value 5 gives "n":5b, n:5b or n:5.
		if(NBTConfiguration.useStrictOutput > 1) {
			return "\""+name+"\":"+value+"b";
		}
		else if(NBTConfiguration.useStrictOutput > 0) {
			return name+":"+value+"b";
		}
		return name+":"+value;
	}
	
	/**
	 * gets a string output for the Tag and any other data it contains without making reference to the name
	 */
	public String toStringPayload() {
		// Payload text never carries a name, so quoting does not apply; only the suffix depends on
		// the level.
		if(NBTConfiguration.useStrictOutput > 0) {
			return value+"b";
		}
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
		// One raw byte, with no length prefix.
		bab.add(value);
		return bab.getArray();
	}
	
	/**
	 * Gets the byte array data representing this Tag and any other data it contains without making reference to the name
	 */
	public byte[] toByteArrayPayload() {
		NBTByteArrayBuilder bab = new NBTByteArrayBuilder();
		bab.add(value);
		return bab.getArray();
	}
	
	/**
	 * Gets the length of this Tag and any other data is contains
	 * @return The length
	 */
	public int lengthFull() {
		// For example, the name "n" gives 1+2+1+1 = 5.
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
	 * Gets the Tag which represents the default value of a child (0)
	 * @return The default value
	 */
	public Tag getDefaultValue() {
		return new Tag_Byte();
	}
}
