package com.renvovan.wubbi.nbt;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.GZIPOutputStream;

/**
 * The class used to actually write the NBT data to file, a byte array or text.
 */
public class NBTWriter 
{
	/**
	 * Method used to write the NBT data to a file stream
	 * @param file Path to the file
	 * @param tag The tag we wish to write to file
	 * @throws IOException An exception thrown if there's an error accessing the file location 
	 */
	public static void writeFile(String file, Tag tag) throws IOException
	{
        // The whole tag is serialised in memory first, then GZIP-compressed into the file. An
        // existing file is overwritten.
        try (OutputStream os = new GZIPOutputStream(new FileOutputStream(file))) {
            os.write(NBTWriter.writeBytes(tag));
        }
	}
	
	/**
	 * Method used to write a tag and it's data into text
	 * @param tag The Tag to write
	 * @return The text data
	 */
	public static String writeString(Tag tag)
	{
		String output = null;
		if(tag != null) {
			// An unnamed tag is written as payload only, so the text does not start with a bare
			// ":".
			if(tag.getName().isEmpty()) {
				output = tag.toStringPayload();
			}
			else {
				output = tag.toString();
			}
		}
		return output;
	}
	
	/**
	 * Method used to write a Tag and it's data into a byte array
	 * @param tag The Tag to write
	 * @return A byte array representing the NBT binary data
	 */
	public static byte[] writeBytes(Tag tag)
	{
		// A null tag gives null, not an empty array.
		byte[] output = null;
		if(tag != null) {
			return tag.toByteArray();
		}
		return output;
	}
}
