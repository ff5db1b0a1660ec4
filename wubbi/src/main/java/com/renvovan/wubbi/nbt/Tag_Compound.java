package com.renvovan.wubbi.nbt;

import java.nio.charset.StandardCharsets;

/**
 * Represents the NBT data as a Compound Tag
 */
public class Tag_Compound extends Tag 
{
	/**
	 * Holds the array as given, without copying it. The order of the array is the order used for
	 * both text and binary output.
	 */
	public Tag[] value = new Tag[] {};
	
	public Tag_Compound() {
		this("", new Tag[] {});
	}
	
	/**
	 * The main construction for the class
	 * @param name The name of the Tag
	 * @param value The value to be store in the Tag
	 */
	public Tag_Compound(String name, Tag[] value) {
		this.name = name;
		this.value = value;
	}
	
	/**
	 * Only stops a compound from holding itself directly. Duplicate names are not checked. The
	 * argument is returned so that setChild can keep walking into a newly added compound.
	 */
	public Tag addTag(Tag tag) {
		if(tag != this) {
			Tag[] newList = new Tag[value.length+1];
			for(int i=0; i<value.length; i++) {
				newList[i] = value[i];
			}
			newList[newList.length-1] = tag;
			value=newList;
		}
		return tag;
	}
	
	public Tag[] getValue() {
		// Returns a copy of the array, so reordering it does not affect this compound. The child
		// Tag objects themselves are shared.
		Tag[] returnArray = new Tag[value.length];
		for(int i=0; i<value.length;i++) {
			returnArray[i] = value[i];
		}
		return returnArray;
	}
	
	/**
	 * Gets the ID this Tag represents
	 */
	public NBTTagID getID() {
		return NBTTagID.Compound;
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
		// If any direct child is named text, translate or extra, guessJSON forces level 2 for this
		// compound and everything below it. The previous level is restored before returning, so
		// siblings that follow are printed at their own level.
		int strictStatus = NBTConfiguration.useStrictOutput;
		if(NBTConfiguration.guessJSON) {
			boolean switchToStrict = false;
			for(Tag t : value) {
				if(t.name.equals("text") || t.name.equals("translate") || t.name.equals("extra")) {
					switchToStrict = true;
					break;
				}
			}
			if(switchToStrict) {
				NBTConfiguration.useStrictOutput = 2;
			}
		}
		sb.append(":{");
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
				// Children are printed in full, with their names, at the current strict level.
				sb.append(value[i].toString());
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
		sb.append("}");
		NBTConfiguration.useStrictOutput = strictStatus;
		return sb.toString();
	}
	
	/**
	 * gets a string output for the Tag and any other data it contains without making reference to the name
	 */
	public String toStringPayload() {
		StringBuilder sb = new StringBuilder();
		// Same save-and-restore of the strict level as in toString.
		int strictStatus = NBTConfiguration.useStrictOutput;
		if(NBTConfiguration.guessJSON) {
			boolean switchToStrict = false;
			for(Tag t : value) {
				if(t.name.equals("text") || t.name.equals("translate") || t.name.equals("extra")) {
					switchToStrict = true;
					break;
				}
			}
			if(switchToStrict) {
				NBTConfiguration.useStrictOutput = 2;
			}
		}
		sb.append("{");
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
				// Only this compound's own name is left out; children still print with their
				// names.
				sb.append(value[i].toString());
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
		sb.append("}");
		NBTConfiguration.useStrictOutput = strictStatus;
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
		// Each child is written in full (ID, name and payload), and a single end tag then closes
		// the compound.
		for (Tag tag : value) {
			bab.add(tag.toByteArray());
		}
		bab.add(new Tag_End().toByteArray());
		return bab.getArray();
	}
	
	/**
	 * Gets the byte array data representing this Tag and any other data it contains without making reference to the name
	 */
	public byte[] toByteArrayPayload() {
		NBTByteArrayBuilder bab = new NBTByteArrayBuilder();
		for (Tag tag : value) {
			bab.add(tag.toByteArray());
		}
		bab.add(new Tag_End().toByteArray());
		return bab.getArray();
	}
	
	/**
	 * Gets the length of this Tag and any other data is contains
	 * @return The length
	 */
	public int lengthFull() {
		// For example, the name "c" holding one Tag_Byte named "n" gives 1+2+1+5+1 = 10.
		int totalSize = 0;
		for(int i=0; i<value.length; i++) {
			totalSize += value[i].lengthFull();
		}
		// the trailing 1 is the end tag
		return 1+2+name.getBytes(StandardCharsets.UTF_8).length+totalSize+1;
	}
	
	/**
	 * Statically gets the length of this Tag and any other data is contains without making reference to the name
	 * @return The length
	 */
	public int lengthPayload() {
		int totalSize = 0;
		for(int i=0; i<value.length; i++) {
			totalSize += value[i].lengthFull();
		}
		// Children plus the end tag, so an empty compound has a payload length of 1.
		return totalSize+1;
	}
	
	/**
	 * Used to get a specific child with the NBT hierarchy if this Tag supports children
	 * @param keys The path to the desired child
	 * @return The child or null if invalid
	 */
	public Tag getChild(String[] keys, int index) {
		for(int i=0; i<value.length; i++) {
			// The first child with a matching name wins. Names can repeat, because addTag does not
			// check them.
			if(value[i].name.equals(keys[index])) {
				if(index == keys.length-1) {
					return value[i];
				}
				// Tag_Compound matches the next key by name, Tag_Byte_Array reads it as an index,
				// and other tags give null.
				return value[i].getChild(keys, index+1);
			}
		}
		return null;
	}
	
	/**
	 * Used to set a specific child with the NBT hierarchy if this Tag supports children. If the child doesn't exist, it will be created.
	 * Should NOT be used directly!
	 * @param newTag The tag which we are setting. Because of the way this method works, the Tag MUST have the same name as the key
	 * @param keys The path to the desired child
	 * @param index The point to continue at the keys array
	 * @return true if successful, otherwise false
	 */
	public boolean setChild(Tag newTag, String[] keys, int index) {
		if(index == keys.length-1) {
			// newTag's name is overwritten with the last key. It then replaces the first child
			// with that name, or is appended if none matches.
			newTag.name = keys[index];
			for(int i=0; i<value.length; i++) {
				if(value[i].name.equals(keys[index])) {
					value[i] = newTag;
					return true;
				}
			}
			addTag(newTag);
			return true;
		}
		for(int i=0; i<value.length; i++) {
			if(value[i].name.equals(keys[index])) {
				return value[i].setChild(newTag, keys, index+1);
			}
		}
		// A missing intermediate name creates an empty compound. For example, the keys {"a", "b"}
		// on an empty compound build a:{b:newTag}.
		return addTag(new Tag_Compound(keys[index], new Tag[] {})).setChild(newTag, keys, index+1);
	}
	
	/**
	 * Used to remove a specific child with the NBT hierarchy if this Tag supports children.
	 * Should NOT be used directly!
	 * @param keys The path to the desired child
	 * @param index The point to continue at the keys array
	 * @return true if successful, otherwise false
	 */
	public boolean removeChild(String[] keys, int index) {
		if(index == keys.length-1) {
			for(int i=0; i<value.length; i++) {
				if(value[i].name.equals(keys[index])) {
					// Only the first matching child is removed; later children with the same name
					// stay.
					Tag[] newList = new Tag[value.length-1];
					for(int j=0; j<newList.length;j++) {
						// Children after position i move down by one, keeping their order.
						newList[j] = value[j >= i ? j+1 : j];
					}
					value = newList;
					return true;
				}
			}
			return false;
		}
		for(int i=0; i<value.length; i++) {
			if(value[i].name.equals(keys[index])) {
				// Deeper removal is delegated, so a leaf child in the middle of the path makes the
				// whole call return false.
				return value[i].removeChild(keys, index+1);
			}
		}
		return false;
	}
	
	/**
	 * Gets the Tag which represents the default value of a child ({})
	 * @return The default value
	 */
	public Tag getDefaultValue() {
		return new Tag_Compound();
	}
}
