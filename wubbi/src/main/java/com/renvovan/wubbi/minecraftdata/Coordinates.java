/*
 * Mutable integer x, y, z position with in-place addition, and ordering, equality and hashing by
 * value.
 */
package com.renvovan.wubbi.minecraftdata;

public class Coordinates implements Comparable<Coordinates>, Cloneable {
	
	public int x, y, z;
	
	public Coordinates(){
		this(0,0,0);
	}
	
	public Coordinates(int x, int y, int z){
		this.x = x;
		this.y = y;
		this.z = z;
	}
	
	/**
	 * A null array, or one whose length is not 3, gives the origin (0, 0, 0).
	 */
	public Coordinates(int[] coor){
		if(coor == null || coor.length != 3)
			coor = new int[3];
		this.x = coor[0];
		this.y = coor[1];
		this.z = coor[2];
	}
	
	/**
	 * Changes this object and returns it for chaining. addOffset likewise treats a bad array as a
	 * zero offset.
	 */
	public Coordinates addCoordinates(Coordinates coor){
		x += coor.x;
		y += coor.y;
		z += coor.z;
		return this;
	}
	
	public Coordinates addOffset(int[] offset){
		if(offset == null || offset.length != 3)
			offset = new int[3];
		this.x += offset[0];
		this.y += offset[1];
		this.z += offset[2];
		return this;
	}
	
	public int getX(){
		return x;
	}
	public int getY(){
		return y;
	}
	public int getZ(){
		return z;
	}
	
	public int[] getArray(){
		return new int[]{x, y, z};
	}
	
	@Override
	public Coordinates clone(){
		return new Coordinates(x, y, z);
	}
	
	/**
	 * Orders by x, then y, then z; 0 means the same position.
	 */
	@Override
	public int compareTo(Coordinates o){
		if(x != o.x)
			return Integer.compare(x, o.x);
		if(y != o.y)
			return Integer.compare(y, o.y);
		return Integer.compare(z, o.z);
	}
	
	@Override
	public boolean equals(Object o){
		return o instanceof Coordinates && compareTo((Coordinates) o) == 0;
	}
	
	@Override
	public int hashCode(){
		// This stays consistent with equals: (1, 2, 3) gives (31 + 2) * 31 + 3 = 1026. The fields
		// are public, so changing them after storing the object in a hash set changes its hash.
		return (x * 31 + y) * 31 + z;
	}
	
}
