package com.renvovan.wubbi.nbt;

import java.nio.charset.StandardCharsets;

/**
 * Class used to convert values to and from appropriate byte arrays; this is critical to NBT
 */
public class NBTUtils 
{
	/**
	 * Gets a portion of the given byte array
	 * @param array The full byte array
	 * @param startIndex The index to start at
	 * @param size The number of bytes to copy
	 * @return A portion of the given byte array
	 */
	public static byte[] getPart(byte[] array, int startIndex, int size) {
		// The result always has exactly size bytes. If the range runs past the end of array, the
		// remaining bytes stay zero. For example, an array of 4 with start 2 and size 4 gives the
		// last two bytes followed by two zeros.
		byte[] part = new byte[size];
		for(int i=startIndex, j=0; i < startIndex+size && i < array.length && j < part.length; i++,j++) {
			part[j] = array[i];
		}
		return part;
	}
	
	/**
	 * Gets a byte array using a string.
	 * The first two bytes in the array are the length of the string, and the following bytes are the string itself
	 * @param value The value to convert to a byte array
	 * @return A byte array representing the given value
	 */
	public static byte[] asByteArray(String value) {
		// The length prefix counts UTF-8 bytes, not characters, and is written as two bytes with
		// the high byte first. For example, a 300-byte encoding gives the prefix 0x01, 0x2C.
		byte[] text = value.getBytes(StandardCharsets.UTF_8);
        byte[] array = new byte[text.length+2];
        array[1] = (byte) (text.length);
        array[0] = (byte) (text.length >> 8);
        for(int i=0; i<text.length; i++) {
        	array[i+2] = text[i];
        }
        return array;
	}
	
	/**
	 * Gets a byte array using a byte.
	 * The array will only ever have one byte
	 * @param value The value to convert to a byte array
	 * @return A byte array representing the given value
	 */
	public static byte[] asByteArray(byte value) {
		// The loop runs once with a shift of 0, so this is the byte itself.
		byte[] array = new byte[1];
        for (int i = 0; i < array.length; i++) {
        	array[array.length-i-1] = (byte) (value >> i*8);
        }
        return array;
    }
	
	/**
	 * Gets a byte array using a short.
	 * The array will only ever have 2 bytes.
	 * @param value The value to convert to a byte array
	 * @return A byte array representing the given value
	 */
	public static byte[] asByteArray(short value) {
		// Big-endian: the high byte goes first. For example, 0x0102 gives {1, 2}.
		byte[] array = new byte[2];
        for (int i = 0; i < array.length; i++) {
        	array[array.length-i-1] = (byte) (value >> i*8);
        }
        return array;
    }
	
	/**
	 * Gets a byte array using a integer.
	 * The array will only ever have 4 bytes.
	 * @param value The value to convert to a byte array
	 * @return A byte array representing the given value
	 */
	public static byte[] asByteArray(int value) {
		// Big-endian: byte i from the right takes bits 8i to 8i+7. For example, 0x01020304 gives
		// {1, 2, 3, 4}.
		byte[] array = new byte[4];
        for (int i = 0; i < array.length; i++) {
        	array[array.length-i-1] = (byte) (value >> i*8);
        }
        return array;
    }
	
	/**
	 * Gets a byte array using a long.
	 * The array will only ever have 8 bytes.
	 * @param value The value to convert to a byte array
	 * @return A byte array representing the given value
	 */
	public static byte[] asByteArray(long value) {
		// Same big-endian layout as the int form, over 8 bytes.
		byte[] array = new byte[8];
        for (int i = 0; i < array.length; i++) {
        	array[array.length-i-1] = (byte) (value >> i*8);
        }
        return array;
    }
	
	/**
	 * Gets a byte array using a float.
	 * The array will only ever have 4 bytes
	 * @param value The value to convert to a byte array
	 * @return A byte array representing the given value
	 */
	public static byte[] asByteArray(float value)
	{
		// Writes the raw IEEE 754 bits. floatToIntBits turns every NaN into one canonical bit
		// pattern.
		return asByteArray(Float.floatToIntBits(value));
	}
	
	/**
	 * Gets a byte array using a double.
	 * The array will only ever have 8 bytes
	 * @param value The value to convert to a byte array
	 * @return A byte array representing the given value
	 */
	public static byte[] asByteArray(double value)
	{
		// Writes the raw IEEE 754 bits. doubleToLongBits turns every NaN into one canonical bit
		// pattern.
		return asByteArray(Double.doubleToLongBits(value));
	}

	/**
	 * Gets the raw string using a byte array.
	 * @param array The byte array to convert to a value
	 * @return The value
	 */
	public static String asString(byte[] array)
	{
		// Skips the two-byte length prefix written by asByteArray(String) and decodes all the
		// remaining bytes; the prefix value itself is not read. An array shorter than 2 throws.
		return new String(array, 2, array.length-2, StandardCharsets.UTF_8);
	}
	
	/**
	 * Gets the raw byte using a byte array.
	 * This is not useful in most cases as all byte arrays received should already have one byte!
	 * @param array The byte array to convert to a value
	 * @return The value
	 */
	public static byte asByte(byte[] array)
	{
		byte value =  0;
		for (int i = 0; i < array.length; i++) {
			// Reads big-endian. toUnsignedLong stops a negative byte from sign-extending into the
			// high bits, and the compound |= narrows back to byte.
			value |= Byte.toUnsignedLong(array[array.length-i-1]) << i*8;
	    }
		return value;
	}
	
	/**
	 * Gets the raw short using a byte array.
	 * @param array The byte array to convert to a value
	 * @return The value
	 */
	public static short asShort(byte[] array)
	{
		short value =  0;
		for (int i = 0; i < array.length; i++) {
			// The |= narrows back to short, so only the last two bytes count. For example, {0xFF,
			// 0x01} gives 0xFF01, which is -255. An empty array gives 0.
			value |= Byte.toUnsignedLong(array[array.length-i-1]) << i*8;
	    }
		return value;
	}
	
	/**
	 * Gets the raw int using a byte array.
	 * @param array The byte array to convert to a value
	 * @return The value
	 */
	public static int asInt(byte[] array)
	{
		int value =  0;
		for (int i = 0; i < array.length; i++) {
			// The |= narrows back to int, so only the last four bytes count. An empty array gives
			// 0.
			value |= Byte.toUnsignedLong(array[array.length-i-1]) << i*8;
	    }
		return value;
	}
	
	/**
	 * Gets the raw long using a byte array.
	 * @param array The byte array to convert to a value
	 * @return The value
	 */
	public static long asLong(byte[] array)
	{
		long value =  0;
		for (int i = 0; i < array.length; i++) {
			value |= Byte.toUnsignedLong(array[array.length-i-1]) << i*8;
	    }
		return value;
	}
	
	/**
	 * Gets the raw float using a byte array.
	 * @param array The byte array to convert to a value
	 * @return The value
	 */
	public static float asFloat(byte[] array)
	{
		// The inverse of asByteArray(float): the bytes are read as int bits.
		return Float.intBitsToFloat(asInt(array));
	}
	
	/**
	 * Gets the raw double using a byte array.
	 * @param array The byte array to convert to a value
	 * @return The value
	 */
	public static double asDouble(byte[] array)
	{
		return Double.longBitsToDouble(asLong(array));
	}
}
