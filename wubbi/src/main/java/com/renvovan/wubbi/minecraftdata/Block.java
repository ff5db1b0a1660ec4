/*
 * Holds a block's numeric id, data value and NBT text, fixed by the constructor and read through
 * getters.
 */
package com.renvovan.wubbi.minecraftdata;

public class Block {
	
	private int id;
	private int data;
	private String nbt;
	
	public Block(int id, int data, String nbt) {
		this.id = id;
		this.data = data;
		this.nbt = nbt;
	}
	
	public int getId(){
		return id;
	}
	
	public int getData(){
		return data;
	}
	
	public String getNBT(){
		return nbt;
	}

}
