package com.renvovan.wubbi.nbt;

/**
 * This is the main class used to represent NBT Tags.
 * This class is main built on to form other classes and should be used to identify the default values of all Tags see Tag.getDefaultValue()
 */
public abstract class Tag 
{	
	/**
	 * Subclasses call name.getBytes() and name.equals() on this, so it is expected to be non-null.
	 */
	public String name = "";
		
	/**
	 * Used to identify if this Tag is only meant to contain one value
	 * @return true if the Tag is single value only
	 */
	public boolean isSingleValue() {
		return false;
	}
	
	/**
	 * Gets the name this Tag represents
	 * @return The name
	 */
	public String getName() {
		return name;
	}
	
	/**
	 * Gets the ID this Tag represents
	 * @return The ID
	 */
	public NBTTagID getID() {
		// The base type reports INVALID; each concrete tag overrides this.
		return (NBTTagID.INVALID);
	}
	
	/**
	 * A generic method to get a string output for the Tag and any other data it contains
	 */
	public String toString() {
		return "";
	}
	
	/**
	 * A generic method to get a string output for the Tag and any other data it contains without making reference to the name
	 */
	public String toStringPayload() {
		return "";
	}
	
	/**
	 * A generic method to get the byte array data representing this Tag and any other data it contains
	 * @return The byte array
	 */
	public byte[] toByteArray() {
		return new byte[0];
	}
	
	/**
	 * A generic method to get the byte array data representing this Tag and any other data it contains without making reference to the name
	 */
	public byte[] toByteArrayPayload() {
		return new byte[0];
	}
	
	/**
	 * Gets the length of this Tag and any other data is contains
	 * @return The length
	 */
	public int lengthFull() {
		return 0;
	}
	
	/**
	 * Gets the length of this Tag and any other data is contains without making reference to the name
	 * @return The length
	 */
	public int lengthPayload() {
		return 0;
	}
	
	/**
	 * Used to get a specific child with the NBT hierarchy if this Tag supports children
	 * @param keys The path to the desired child
	 * @return The child or null if invalid
	 */
	public Tag getChild(String... keys) {
		// Starts the recursive walk at the first key. Each level consumes one key and passes
		// index+1 on.
		return getChild(keys,0);
	}
	
	/**
	 * Used to get a specific child with the NBT hierarchy if this Tag supports children.
	 * Should NOT be used directly!
	 * @param keys The path to the desired child
	 * @param index The point to continue at the keys array
	 * @return The child or null if invalid
	 */
	public Tag getChild(String[] keys, int index) {
		// Default for leaf tags: they have no children, so every path gives null.
		return null;
	}
	
	/**
	 * Used to set a specific child with the NBT hierarchy if this Tag supports children. If the child doesn't exist, it will be created
	 * @param newTag The tag which we are setting. Because of the way this method works, the Tag MUST have the same name as the key
	 * @param key The last child along the path we are setting up. This way no path is needed!
	 * @return true if successful, otherwise false
	 */
	public boolean setChild(Tag newTag, String key) {
		// Wraps the key as a one-element path. On a Tag_Compound the key then replaces newTag's
		// name.
		return setChild(newTag, new String[] {key});
	}
	
	/**
	 * Used to set a specific child with the NBT hierarchy if this Tag supports children. If the child doesn't exist, it will be created
	 * @param newTag The tag which we are setting. Because of the way this method works, the Tag MUST have the same name as the key
	 * @param keys The path to the desired child
	 * @return true if successful, otherwise false
	 */
	public boolean setChild(Tag newTag, String[] keys) {
		return setChild(newTag, keys, 0);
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
		// Default for leaf tags: setting always fails. Only container tags override this.
		return false;
	}
	
	/**
	 * Used to remove a specific child with the NBT hierarchy if this Tag supports children
	 * @param keys The path to the desired child
	 * @return true if successful, otherwise false
	 */
	public boolean removeChild(String[] keys) {
		return removeChild(keys, 0);
	}
	
	/**
	 * Used to remove a specific child with the NBT hierarchy if this Tag supports children.
	 * Should NOT be used directly!
	 * @param keys The path to the desired child
	 * @param index The point to continue at the keys array
	 * @return true if successful, otherwise false
	 */
	public boolean removeChild(String[] keys, int index) {
		// Default for leaf tags: removing always fails.
		return false;
	}
	
	/**
	 * A generic method to get the Tag which represents the default value of a child
	 * @return The default value (often 0 for values and 0 length arrays)
	 */
	public Tag getDefaultValue() {
		// The base type has no default. Each subclass returns a fresh instance on every call.
		return null;
	}
}
