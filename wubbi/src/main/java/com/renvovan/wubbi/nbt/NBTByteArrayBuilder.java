/*
 * Accumulates byte chunks in insertion order and joins them into one array on request. Numbers and
 * strings are first encoded by NBTUtils.asByteArray, and toString lists each chunk's signed byte
 * values separately for inspection.
 */
package com.renvovan.wubbi.nbt;

import java.util.ArrayList;

public class NBTByteArrayBuilder {
	
	/**
	 * Holds the chunks themselves; add(byte[]) stores the caller's array reference, so later
	 * writes to that array show up in getArray.
	 */
	private ArrayList<byte[]> list = new ArrayList<byte[]>();
	
	public void add(byte[] array) {
		list.add(array);
	}
	
	public void add(byte singleByte) {
		list.add(NBTUtils.asByteArray(singleByte));
	}
	
	public void add(short value) {
		list.add(NBTUtils.asByteArray(value));
	}
	
	public void add(int value) {
		list.add(NBTUtils.asByteArray(value));
	}
	
	public void add(long value) {
		list.add(NBTUtils.asByteArray(value));
	}
	
	public void add(float value) {
		list.add(NBTUtils.asByteArray(value));
	}
	
	public void add(double value) {
		list.add(NBTUtils.asByteArray(value));
	}
	
	public void add(String string) {
		list.add(NBTUtils.asByteArray(string));
	}
	
	/**
	 * Works in two passes: the first sums chunk lengths to size the result, and the second copies
	 * the bytes in order. Chunks of 2 and 3 bytes give a 5-byte array, with the second chunk
	 * starting at index 2; with no chunks the result is empty.
	 */
	public byte[] getArray() {
		int totalSize = 0;
		for (byte[] entry : list) totalSize += entry.length;
		byte[] array = new byte[totalSize];
		int position = 0;
		for (byte[] entry : list) for (byte singleByte : entry) array[position++] = singleByte;
		return array;
	}
	
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		boolean firstList = true;
		sb.append("[");
		for (byte[] entry : list) {
			if (firstList) firstList = false; else sb.append(", ");
			boolean firstEntry = true;
			sb.append("[");
			for (byte singleByte : entry) {
				if (firstEntry) firstEntry = false; else sb.append(", ");
				sb.append(singleByte);
			}
			sb.append("]");
		}
		sb.append("]");
		return sb.toString();
	}
}
