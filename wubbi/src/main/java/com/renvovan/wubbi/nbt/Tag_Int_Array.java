/*
 * Holds a named array of ints. addValue grows it by one and removeChild shrinks it, while getChild
 * and setChild read or overwrite one entry, taking the last key of the path as a decimal index.
 * Text output wraps the numbers in brackets. When NBTConfiguration.prettyPrint is on, each number
 * goes on its own line, indented by the shared prettyPrintDepth. The byte form writes the element
 * count before the ints.
 */
package com.renvovan.wubbi.nbt;

import java.nio.charset.StandardCharsets;

public class Tag_Int_Array extends Tag {

	public Tag_Int_Array() {
		this("", new int[0]);
	}

	public Tag_Int_Array(String name, int[] value) {
		this.name = name;
		this.value = value;
	}

	/**
	 * Copies into an array one longer, so each append costs time in proportion to the current
	 * length.
	 */
	public void addValue(int value) {
		int[] newList = new int[this.value.length + 1];
		for (int i = 0; i < this.value.length; i++) {
			newList[i] = this.value[i];
		}
		newList[newList.length - 1] = value;
		this.value = newList;
	}

	public int[] value = new int[0];

	/**
	 * Returns the live array, so writes through it change this tag.
	 */
	public int[] getValue() {
		return value;
	}

	@Override
	public NBTTagID getID() {
		return NBTTagID.Int_Array;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		if (NBTConfiguration.useStrictOutput > 1) {
			sb.append("\"").append(name).append("\"");
		} else {
			sb.append(name);
		}
		sb.append(":[");
		if (value.length > 0) {
			if (NBTConfiguration.prettyPrint) sb.append("\n");
			// Raising the shared depth before the elements indents them one level deeper than the
			// closing bracket. The bracket is written after the depth is lowered again.
			NBTConfiguration.prettyPrintDepth++;
			for (int i = 0; i < value.length; i++) {
				if (i > 0) sb.append(",");
				if (i > 0 && NBTConfiguration.prettyPrint) sb.append("\n");
				if (NBTConfiguration.prettyPrint) {
					for (int j = 0; j < NBTConfiguration.prettyPrintDepth; j++) {
						sb.append("\t");
					}
				}
				sb.append(value[i]);
			}
			NBTConfiguration.prettyPrintDepth--;
			if (NBTConfiguration.prettyPrint) sb.append("\n");
			if (NBTConfiguration.prettyPrint) {
				for (int j = 0; j < NBTConfiguration.prettyPrintDepth; j++) {
					sb.append("\t");
				}
			}
		}
		sb.append("]");
		return sb.toString();
	}

	@Override
	public String toStringPayload() {
		StringBuilder sb = new StringBuilder();
		sb.append("[");
		if (value.length > 0) {
			if (NBTConfiguration.prettyPrint) sb.append("\n");
			NBTConfiguration.prettyPrintDepth++;
			for (int i = 0; i < value.length; i++) {
				if (i > 0) sb.append(",");
				if (i > 0 && NBTConfiguration.prettyPrint) sb.append("\n");
				if (NBTConfiguration.prettyPrint) {
					for (int j = 0; j < NBTConfiguration.prettyPrintDepth; j++) {
						sb.append("\t");
					}
				}
				sb.append(value[i]);
			}
			NBTConfiguration.prettyPrintDepth--;
			if (NBTConfiguration.prettyPrint) sb.append("\n");
			if (NBTConfiguration.prettyPrint) {
				for (int j = 0; j < NBTConfiguration.prettyPrintDepth; j++) {
					sb.append("\t");
				}
			}
		}
		sb.append("]");
		return sb.toString();
	}

	@Override
	public byte[] toByteArray() {
		NBTByteArrayBuilder bab = new NBTByteArrayBuilder();
		bab.add(getID().getID());
		bab.add(name);
		bab.add(value.length);
		for (int entry : value) bab.add(entry);
		return bab.getArray();
	}

	@Override
	public byte[] toByteArrayPayload() {
		NBTByteArrayBuilder bab = new NBTByteArrayBuilder();
		bab.add(value.length);
		for (int entry : value) bab.add(entry);
		return bab.getArray();
	}

	@Override
	public int lengthFull() {
		// Header, name, a 4-byte count and 4 bytes per int: name "a" with 3 ints gives 3 + 1 + 4 +
		// 12 = 20.
		return 3 + name.getBytes(StandardCharsets.UTF_8).length + 4 + value.length * 4;
	}

	@Override
	public int lengthPayload() {
		return 4 + value.length * 4;
	}

	@Override
	public Tag getChild(String[] keys, int index) {
		// Only a path ending here is served. A non-numeric or out-of-range index lands in the
		// catch and gives null. The result is a new nameless Tag_Int, so changing it leaves the
		// array untouched.
		if (index == keys.length - 1) {
			try {
				int pos = Integer.parseInt(keys[index]);
				return new Tag_Int("", value[pos]);
			} catch (Exception e) {
				return null;
			}
		}
		return null;
	}

	@Override
	public boolean setChild(Tag newTag, String[] keys, int index) {
		// Only the int is copied out of newTag. The array never grows, so a position past the end
		// fails.
		if (newTag.getID() != NBTTagID.Int) return false;
		if (index == keys.length - 1) {
			try {
				int pos = Integer.parseInt(keys[index]);
				newTag.name = "";// Just in case the user altered the name
				value[pos] = ((Tag_Int) newTag).value;
				return true;
			} catch (Exception e) {
				return false;
			}
		}
		return false;
	}

	@Override
	public boolean removeChild(String[] keys, int index) {
		if (index == keys.length - 1) {
			try {
				int pos = Integer.parseInt(keys[index]);
				if (pos < 0 || pos >= value.length) return false;
				int[] newList = new int[value.length - 1];
				for (int j = 0; j < newList.length; j++) {
					// Entries at or after pos shift left by one: removing "1" from [7, 8, 9] gives
					// [7, 9].
					newList[j] = value[j >= pos ? j + 1 : j];
				}
				value = newList;
				return true;
			} catch (Exception e) {
				return false;
			}
		}
		return false;
	}

	@Override
	public Tag getDefaultValue() {
		return new Tag_Int_Array();
	}
}
