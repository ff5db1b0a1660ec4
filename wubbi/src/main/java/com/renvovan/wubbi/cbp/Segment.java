package com.renvovan.wubbi.cbp;

/**
 * This class is also used for structural elements, like loops!
 */
public abstract class Segment
{
	public int jumpedFrom, jumpsTo;
	
	public boolean ignore;//used to skip on loops and conditions
	
	/**
	 * The jump values are stored as given, and ignore always starts false.
	 */
	public Segment(int from, int to)
	{
		this.jumpedFrom = from;
		this.jumpsTo = to;
		
		ignore = false;
	}
	
	public abstract EString[] getParameters();
	
	public abstract boolean finished();
	
	public abstract boolean isFunction();
	
	public abstract boolean isLoop();
	
	public abstract boolean isCondition();
	
	public abstract boolean isGlobal();
	
	public abstract boolean hasParameters();
}
