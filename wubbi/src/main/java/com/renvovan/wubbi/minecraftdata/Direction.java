/*
 * Six unit steps along the axes, each holding its x, y, z offset.
 */
package com.renvovan.wubbi.minecraftdata;

public enum Direction {
	BACK(-1, 0, 0), 
	FRONT(1, 0, 0), 
	DOWN(0, -1, 0), 
	UP(0, 1, 0), 
	LEFT(0, 0, -1), 
	RIGHT(0, 0, 1);

	private int[] offset;
	
	private Direction(int x, int y, int z) {
		this.offset = new int[] {x,y,z};
	}

	public int getXOffset() {
		return offset[0];
	}
	
	public int getYOffset() {
		return offset[1];
	}
	
	public int getZOffset() {
		return offset[2];
	}
	
	/**
	 * Returns the constant's own array, so writing into it changes the offset for every user.
	 */
	public int[] getOffset() {
		return offset;
	}
	
}
