/*
 * Holds a function body as a Segment. It keeps its parameter settings and whether it is global,
 * reports itself as a function with parameters that is never finished and is neither loop nor
 * condition, and returns an empty array for null parameters.
 */
package com.renvovan.wubbi.cbp;

public class Function extends Segment {
	
	private EString[] parameters;
	private boolean global;
	
	public Function(EString[] settings,int line_n,int scope,boolean global){
		super(line_n,scope);
		parameters=settings;
		this.global=global;
	}
	
	@Override public EString[] getParameters(){
		if (parameters==null)
			return new EString[0];
		return parameters;
	}
	
	@Override public boolean finished(){
		return false;
	}
	
	@Override public boolean isFunction(){
		return true;
	}
	
	@Override public boolean isGlobal(){
		return global;
	}
	
	@Override public boolean hasParameters(){
		return true;
	}
	
	@Override public boolean isLoop(){
		return false;
	}
	
	@Override public boolean isCondition(){
		return false;
	}
}
