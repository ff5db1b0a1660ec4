/*
 * Collects EString pieces in order and joins them into one EString, copying chars and escape flags
 * piece by piece so the flags survive concatenation. toString joins the pieces the same way and
 * returns plain text without flags.
 */
package com.renvovan.wubbi.cbp;

import java.util.ArrayList;

public class EStringBuilder {
	
	private ArrayList<EString> list=new ArrayList<EString>();
	
	public boolean append(EString elem){
		return list.add(elem);
	}
	
	public EString[] toArray(){
		return list.toArray(new EString[list.size()]);
	}
	
	public EString toEString(){
		int size=0;
		for(EString elem:list)
			size+=elem.length();
		char[] value=new char[size];
		boolean[] escaped=new boolean[value.length];
		size=0;
		for(EString elem:list){
			for(int i=0;i<elem.length();i++){
				value[size]=elem.charAt(i);
				escaped[size]=elem.escapedAt(i);
				size++;
			}
		}
		
		return new EString(value,escaped);
	}
	
	public String toString(){
		return toEString().toString();
	}

}
