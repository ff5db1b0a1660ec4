/*
 * Holds a named sequence of unnamed tags that must share the element type kept in valueIDs. addTag
 * and setChild enforce that type, and adopt a new one while the list is empty. getChild, setChild
 * and removeChild walk a key path: each reads keys[index] as a decimal position here and hands the
 * rest of the path to the chosen element. Text output prints each element through toStringPayload
 * and indents through the shared NBTConfiguration.prettyPrintDepth. The byte form writes the
 * element type and the count, followed by each element's payload.
 */
package com.renvovan.wubbi.nbt;

import java.nio.charset.StandardCharsets;

/**
 * Stores unnamed elements of one type, recorded in valueIDs. A new empty list holds INVALID until
 * its first setChild or addTag.
 */
public class Tag_List extends Tag {

	public Tag_List() {
		this("", new Tag[0], NBTTagID.INVALID);
	}

	public Tag_List(String name, Tag[] value, NBTTagID id) {
		this.name = name;
		this.value = value;
		this.valueIDs = id;
	}

	public Tag addTag(Tag tag) {
		// Direct self-insertion is refused. An empty list adopts the tag's type, and after that
		// mismatched types are refused.
		if (tag == this) return tag;
		if (value.length == 0) valueIDs = tag.getID();
		if (tag.getID() != valueIDs) return tag;
		// Copying into an array one longer makes each append cost time in proportion to the list's
		// length.
		Tag[] newList = new Tag[value.length + 1];
		for (int i = 0; i < value.length; i++) {
			newList[i] = value[i];
		}
		newList[newList.length - 1] = tag;
		value = newList;
		return tag;
	}

	public Tag[] value = new Tag[0];
	public NBTTagID valueIDs = NBTTagID.INVALID;

	/**
	 * The copy is shallow: the elements are the same tag objects, so editing one of them changes
	 * the list.
	 */
	public Tag[] getValue() { // Returns a copy of the array
		Tag[] returnArray = new Tag[value.length];
		for (int i = 0; i < value.length; i++) {
			returnArray[i] = value[i];
		}
		return returnArray;
	}

	@Override
	public NBTTagID getID() {
		return NBTTagID.List;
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
			NBTConfiguration.prettyPrintDepth++;
			for (int i = 0; i < value.length; i++) {
				if (i > 0) sb.append(",");
				if (i > 0 && NBTConfiguration.prettyPrint) sb.append("\n");
				if (NBTConfiguration.prettyPrint) {
					for (int j = 0; j < NBTConfiguration.prettyPrintDepth; j++) {
						sb.append("\t");
					}
				}
				// Elements are printed without names, since list entries are nameless.
				sb.append(value[i].toStringPayload());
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
				sb.append(value[i].toStringPayload());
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
		bab.add(valueIDs.getID());
		bab.add(value.length);
		// Each element contributes only its payload, because the type ID written before the count
		// already identifies it.
		for (Tag tag : value) bab.add(tag.toByteArrayPayload());
		return bab.getArray();
	}

	@Override
	public byte[] toByteArrayPayload() {
		NBTByteArrayBuilder bab = new NBTByteArrayBuilder();
		bab.add(valueIDs.getID());
		bab.add(value.length);
		for (Tag tag : value) bab.add(tag.toByteArrayPayload());
		return bab.getArray();
	}

	@Override
	public int lengthFull() {
		int totalSize = 0;
		for (int i = 0; i < value.length; i++) {
			totalSize += value[i].lengthPayload();
		}
		return 3 + name.getBytes(StandardCharsets.UTF_8).length + 1 + 4 + totalSize;
	}

	@Override
	public int lengthPayload() {
		int totalSize = 0;
		for (int i = 0; i < value.length; i++) {
			totalSize += value[i].lengthPayload();
		}
		// The 5 covers the element type ID and the count written ahead of the payloads.
		return 5 + totalSize;
	}

	@Override
	public Tag getChild(String[] keys, int index) {
		// At the last key the element itself is returned, not a copy. A bad index is caught and
		// yields null.
		if (index == keys.length - 1) {
			try {
				int pos = Integer.parseInt(keys[index]);
				return value[pos];
			} catch (Exception e) {
				return null;
			}
		}
		try {
			int pos = Integer.parseInt(keys[index]);
			// Deeper paths recurse: keys ["2", "0"] at index 0 pick element 2 and ask it for key
			// "0".
			return value[pos].getChild(keys, index + 1);
		} catch (Exception e) {
			return null;
		}
	}

	@Override
	public boolean setChild(Tag newTag, String[] keys, int index) {
		if (index == keys.length - 1) {
			// An empty list takes the type of the first tag set into it.
			if (value.length == 0) valueIDs = newTag.getID();
			if (newTag.getID() != valueIDs) return false;
			try {
				int pos = Integer.parseInt(keys[index]);
				if (pos < 0) return false;
				// Writing past the end grows the list and fills the gap with default tags of the
				// new type. Setting "4" on a two-element list gives length 5, with defaults at 2
				// and 3.
				if (pos >= value.length) {// Increase size
					Tag[] newValue = new Tag[pos + 1];
					for (int i = 0; i < pos; i++) {
						if (i < value.length) {
							newValue[i] = value[i];
						} else {
							newValue[i] = newTag.getDefaultValue();
						}
					}
					newValue[pos] = newTag;
					value = newValue;
				}
				newTag.name = "";// Just in case the user altered the name
				value[pos] = newTag;
				return true;
			} catch (Exception e) {
				return false;
			}
		}
		// Propogate to next depth
		try {
			int pos = Integer.parseInt(keys[index]);
			// Unlike the last step, intermediate steps never grow the list, so a missing element
			// fails the whole call.
			if (pos < 0 || pos >= value.length) return false;
			return value[pos].setChild(newTag, keys, index + 1);
		} catch (Exception e) {
			return false;
		}
	}

	@Override
	public boolean removeChild(String[] keys, int index) {
		if (index == keys.length - 1) {
			// Remove the element at this index
			try {
				int pos = Integer.parseInt(keys[index]);
				if (pos < 0 || pos >= value.length) return false;
				Tag[] newList = new Tag[value.length - 1];
				for (int j = 0; j < newList.length; j++) {
					// Entries at or after pos shift left. An emptied list keeps its old valueIDs,
					// but addTag and setChild adopt a new type whenever the list is empty.
					newList[j] = value[j >= pos ? j + 1 : j];
				}
				value = newList;
				return true;
			} catch (Exception e) {
				return false;
			}
		}
		try {
			int pos = Integer.parseInt(keys[index]);
			if (pos < 0 || pos >= value.length) return false;
			return value[pos].removeChild(keys, index + 1);
		} catch (Exception e) {
			return false;
		}
	}

	@Override
	public Tag getDefaultValue() {
		return new Tag_List();
	}
}
