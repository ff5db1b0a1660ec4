package com.renvovan.wubbi.nbt;

import java.nio.charset.StandardCharsets;

/**
 * Represents the NBT data as a Byte Array Tag
 */
public class Tag_Byte_Array extends Tag 
{
	/**
	 * Keeps the array passed in without copying it, and getValue returns the same array, so
	 * callers and this tag share it.
	 */
	public byte[] value=new byte[] {};
	
	public Tag_Byte_Array() {
		this("", new byte[] {});
	}
	
	/**
	 * The main construction for the class
	 * @param name The name of the Tag
	 * @param value The value to be store in the Tag
	 */
	public Tag_Byte_Array(String name, byte[] value) {
		this.name = name;
		this.value = value;
	}

	/**
	 * Adds a new byte to the byte[] in the Tag, increments the length
	 * @param value The value to add
	 */
	public void addValue(byte value) {
		// Each call copies every byte into an array one longer, so adding n bytes one at a time
		// copies about n*n/2 bytes.
		byte[] newList = new byte[this.value.length+1];
		for(int i=0; i<this.value.length; i++) {
			newList[i] = this.value[i];
		}
		newList[newList.length-1] = value;
		this.value=newList;
	}
	
	/**
	 * Gets the byte[] value this Tag represents
	 * @return The byte[] value
	 */
	public byte[] getValue() {
		return value;
	}
	
	/**
	 * Gets the ID this Tag represents
	 */
	public NBTTagID getID() {
		return NBTTagID.Byte_Array;
	}
	
	/**
	 * Gets a string output for the Tag and any other data it contains
	 */
	public String toString() {
		StringBuilder sb = new StringBuilder();
		if(NBTConfiguration.useStrictOutput > 1) {
			sb.append("\"").append(name).append("\"");
		}
		else {
			sb.append(name);
		}
		if(NBTConfiguration.useStrictOutput > 0) {
			// An empty array prints "[]" with no newline or indentation.
			sb.append(":[");
			if(value.length > 0) {
				if(NBTConfiguration.prettyPrint) {
					sb.append("\n");
				}
				// prettyPrintDepth is shared static state. It is raised before the elements and
				// lowered after them so that nested tags indent one level deeper.
				NBTConfiguration.prettyPrintDepth++;
				for(int i=0; i<value.length; i++) {
					if(i>0) {
						sb.append(",");
					}
					if(i>0 && NBTConfiguration.prettyPrint) {
						sb.append("\n");
					}
					if(NBTConfiguration.prettyPrint) {
						for(int j=0; j<NBTConfiguration.prettyPrintDepth; j++) {
							sb.append("\t");
						}
					}
					sb.append(value[i]);
					sb.append("b");
				}
				NBTConfiguration.prettyPrintDepth--;
				if(NBTConfiguration.prettyPrint) {
					sb.append("\n");
				}
				if(NBTConfiguration.prettyPrint) {
					// The depth is already lowered here, so the closing bracket lines up with the
					// parent's indentation.
					for(int j=0; j<NBTConfiguration.prettyPrintDepth; j++) {
						sb.append("\t");
					}
				}
			}
		}
		else {
			sb.append(":[");
			if(value.length > 0) {
				if(NBTConfiguration.prettyPrint) {
					sb.append("\n");
				}
				NBTConfiguration.prettyPrintDepth++;
				for(int i=0; i<value.length; i++) {
					if(i>0) {
						sb.append(",");
					}
					if(i>0 && NBTConfiguration.prettyPrint) {
						sb.append("\n");
					}
					if(NBTConfiguration.prettyPrint) {
						for(int j=0; j<NBTConfiguration.prettyPrintDepth; j++) {
							sb.append("\t");
						}
					}
					sb.append(value[i]);
					sb.append("b");
				}
				NBTConfiguration.prettyPrintDepth--;
				if(NBTConfiguration.prettyPrint) {
					sb.append("\n");
				}
				if(NBTConfiguration.prettyPrint) {
					for(int j=0; j<NBTConfiguration.prettyPrintDepth; j++) {
						sb.append("\t");
					}
				}
			}
		}
		sb.append("]");
		return sb.toString();
	}
	
	/**
	 * gets a string output for the Tag and any other data it contains without making reference to the name
	 */
	public String toStringPayload() {
		StringBuilder sb = new StringBuilder();
		if(NBTConfiguration.useStrictOutput > 0) {
			sb.append("[");
			if(value.length > 0) {
				if(NBTConfiguration.prettyPrint) {
					sb.append("\n");
				}
				NBTConfiguration.prettyPrintDepth++;
				for(int i=0; i<value.length; i++) {
					if(i>0) {
						sb.append(",");
					}
					if(i>0 && NBTConfiguration.prettyPrint) {
						sb.append("\n");
					}
					if(NBTConfiguration.prettyPrint) {
						for(int j=0; j<NBTConfiguration.prettyPrintDepth; j++) {
							sb.append("\t");
						}
					}
					sb.append(value[i]);
					sb.append("b");
				}
				NBTConfiguration.prettyPrintDepth--;
				if(NBTConfiguration.prettyPrint) {
					sb.append("\n");
				}
				if(NBTConfiguration.prettyPrint) {
					for(int j=0; j<NBTConfiguration.prettyPrintDepth; j++) {
						sb.append("\t");
					}
				}
			}
		}
		else {
			sb.append("[");
			if(value.length > 0) {
				if(NBTConfiguration.prettyPrint) {
					sb.append("\n");
				}
				NBTConfiguration.prettyPrintDepth++;
				for(int i=0; i<value.length; i++) {
					if(i>0) {
						sb.append(",");
					}
					if(i>0 && NBTConfiguration.prettyPrint) {
						sb.append("\n");
					}
					if(NBTConfiguration.prettyPrint) {
						for(int j=0; j<NBTConfiguration.prettyPrintDepth; j++) {
							sb.append("\t");
						}
					}
					sb.append(value[i]);
					sb.append("b");
				}
				NBTConfiguration.prettyPrintDepth--;
				if(NBTConfiguration.prettyPrint) {
					sb.append("\n");
				}
				if(NBTConfiguration.prettyPrint) {
					for(int j=0; j<NBTConfiguration.prettyPrintDepth; j++) {
						sb.append("\t");
					}
				}
			}
		}
		sb.append("]");
		return sb.toString();
	}
	
	/**
	 * Gets the byte array data representing this Tag and any other data it contains
	 * @return The byte array
	 */
	public byte[] toByteArray() {
		NBTByteArrayBuilder bab = new NBTByteArrayBuilder();
		bab.add(getID().getID());
		bab.add(name);
		// A four-byte big-endian element count comes before the raw bytes. For example, {7, 8}
		// named "a" writes the ID byte, 0 1 'a', 0 0 0 2, 7 8, which is the 10 bytes counted by
		// lengthFull.
		bab.add(value.length);
		bab.add(value);
		return bab.getArray();
	}
	
	/**
	 * Gets the byte array data representing this Tag and any other data it contains without making reference to the name
	 */
	public byte[] toByteArrayPayload() {
		NBTByteArrayBuilder bab = new NBTByteArrayBuilder();
		bab.add(value.length);
		bab.add(value);
		return bab.getArray();
	}
	
	/**
	 * Gets the length of this Tag and any other data is contains
	 * @return The length
	 */
	public int lengthFull() {
		// ID + name length + name + count + elements. For example, the name "a" with 2 bytes gives
		// 1+2+1+4+2 = 10.
		return 1+2+name.getBytes(StandardCharsets.UTF_8).length+4+value.length;
	}
	
	/**
	 * Statically gets the length of this Tag and any other data is contains without making reference to the name
	 * @return The length
	 */
	public int lengthPayload() {
		return 4+value.length;
	}
	
	public Tag getChild(String[] keys, int index) {
		// Only the last key is read, and it must be a decimal index. A bad number or an
		// out-of-range index falls into the catch and gives null.
		if(index == keys.length-1) {
			try {
				int pos = Integer.parseInt(keys[index]);
				// Returns a new unnamed Tag_Byte holding the value, so changing it does not change
				// this array.
				return new Tag_Byte("", value[pos]);
			}
			catch(Exception e) {
				return null;
			}
		}
		return null;
	}
	
	public boolean setChild(Tag newTag, String[] keys, int index) {
		// Only tags reporting the Byte ID get past this check. A Tag_Bool also reports Byte, but
		// it then fails the cast below and the catch returns false.
		if(!(newTag.getID() == NBTTagID.Byte)) {
			return false;
		}
		if(index == keys.length-1) {
			try {
				int pos = Integer.parseInt(keys[index]);
				// The name is cleared before the index is used, so newTag is left unnamed even
				// when the index turns out to be out of range.
				newTag.name = "";
				// Overwrites in place. The array never grows here, so the index must be in
				// 0..length-1.
				value[pos] = ((Tag_Byte)newTag).value;
				return true;
			}
			catch(Exception e) {
				return false;
			}
		}
		return false;
	}
	
	public boolean removeChild(String[] keys, int index) {
		if(index == keys.length-1) {
			try {
				int pos = Integer.parseInt(keys[index]);
				// A negative or too-large index is refused here rather than indexing past the end
				// of the array.
				if(pos < 0 || pos >= value.length) {
					return false;
				}
				byte[] newList = new byte[value.length-1];
				for(int j=0; j<newList.length; j++) {
					// Elements after pos move down by one. For example, removing "1" from {1, 2,
					// 3} gives {1, 3}.
					newList[j] = value[j >= pos ? j+1 : j];
				}
				value = newList;
				return true;
			}
			catch(Exception e) {
				return false;
			}
		}
		return false;
	}
	
	/**
	 * Gets the Tag which represents the default value of a child ([])
	 * @return The default value
	 */
	public Tag getDefaultValue() {
		return new Tag_Byte_Array();
	}
}
