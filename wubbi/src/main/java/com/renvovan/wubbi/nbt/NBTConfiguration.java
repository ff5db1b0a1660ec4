package com.renvovan.wubbi.nbt;

/**
 * Configuration settings for NBTUtils.<br>
 * <b>IMPORTANT NOTE:</b> This class works rather stiff, forceing you to change settings before you run anything.<br>
 * Changing a setting while someone else is running a method will result in unexpected behaviour!
 */
public class NBTConfiguration {
	
	/**
	 * Changes the string representation. Valid options:<br>
	 * 0: No string representation for NBT-tags.<br>
	 * 1: Strict string representation.<br>
	 * 2: Taglist contents is required to be surrounded by single apostrophes. They may be omitted for single entries.
	 */
	public static int useStrictOutput = 1;
	/**
	 * If true, unquoted strings will be mapped to the NBT-datatypes Byte, Short, Int, Long, Float, Double (bot, sot, iot, lot, fot, dot).
	 */
	public static boolean guessJSON = true;
	
	/**
	 * If true, the resulting NBT string may be more readable, if false, the string takes up a lot less size.
	 */
	public static boolean prettyPrint = false;
	static int prettyPrintDepth = 0;
	
}
