/*
 * Holds a character sequence in which every char has a matching escaped flag, so text can be
 * searched, split and regex-matched while escaped characters are kept out of matches. The arrays
 * value and escaped stay the same length: constructors replace a flag array of the wrong length,
 * and escape() rebuilds both together. escape() turns backslash and single-quote markup into plain
 * chars flagged escaped. indexOf, lastIndexOf, matches and split then stop at, or skip, those
 * flags. Substrings copy both arrays, so they keep their flags.
 */
package com.renvovan.wubbi.cbp;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EString implements CharSequence, Comparable<EString>{
	private char[] value;
	private boolean[] escaped;
	
	/**
	 * XOR of every char, with flags ignored. Example: "ab" gives 0x61^0x62 = 3, and "ba" gives the
	 * same value.
	 */
	@Override public int hashCode(){
		int ans=0;
		for(char c:value)
			ans^=c;
		return ans;
	}
	
	public EString(){
		this(0);
	}
	
	public EString(int size){
		this(new char[size],new boolean[size]);
	}
	
	public EString(String value){
		this(value,false);
	}
	
	public EString(String value,boolean default_escape){
		this(value.toCharArray(),new boolean[value.length()]);
		if(default_escape)
			for(int i=0;i<escaped.length;i++)
				escaped[i]=true;
	}
	
	public EString(String value,boolean[] escaped){
		this(value.toCharArray(),escaped);
	}
	
	public EString(char[] value){
		this(value,new boolean[value.length]);
	}

	/**
	 * The arrays are kept, not copied, so later writes to them show in this string.
	 */
	public EString(char[] value,boolean[] escaped){
		this.value=value;
		if(escaped.length==this.value.length)
			this.escaped=escaped;
		else
			this.escaped=new boolean[this.value.length];
	}
	
	public void set(char c,int index){
		value[index]=c;
	}
	
	public void set(boolean escape,int index){
		escaped[index]=escape;
	}
	
	public void set(char c,boolean escape,int index){
		value[index]=c;
		escaped[index]=escape;
	}
	
	/**
	 * Compares chars only and ignores flags. An empty str gives true, and a str longer than this
	 * gives false because i stops at value.length.
	 */
	public boolean startsWith(CharSequence str){
		int i=0;
		for(;i<value.length&&i<str.length();i++){
			if(str.charAt(i)!=value[i])
				return false;
		}
		if(i==str.length())
			return true;
		else
			return false;
	}
	
	@Override
	public char charAt(int index) throws IndexOutOfBoundsException{
		return value[index];
	}
	
	public boolean escapedAt(int index) throws IndexOutOfBoundsException{
		return escaped[index];
	}

	@Override
	public int length(){
		return value.length;
	}
	
	@Override
	public CharSequence subSequence(int start, int end) throws IndexOutOfBoundsException{
		if(start<0||end<start||end>value.length)
			throw new IndexOutOfBoundsException("start="+start+" end="+end);
		char[] new_val=new char[end-start];
		boolean[] new_escaped=new boolean[new_val.length];
		for(int i=0;i<new_val.length;i++){
			new_val[i]=value[i+start];
			new_escaped[i]=escaped[i+start];
		}
		return new EString(new_val,new_escaped);
	}
	
	public EString substring(int start,int end){
		return (EString)subSequence(start, end);
	}

	@Override
	public int compareTo(EString o) throws NullPointerException{
		for(int i=0;i<o.length()&&i<value.length;i++){
			if(o.value[i]>value[i])
				return -1;
			else if(o.value[i]<value[i])
				return 1;
		}
		if(o.value.length>value.length)
			return -1;
		else if(o.value.length<value.length)
			return 1;
		else
			return 0;
	}
	
	/**
	 * Overload resolution picks this method over equals(Object) for any argument whose static type
	 * is a CharSequence, and that includes EString. Such calls ignore flags; only a call made
	 * through an Object reference compares flags.
	 */
	public boolean equals(CharSequence seq){
		if(value.length!=seq.length())
			return false;
		for(int i=0;i<value.length;i++)
			if(value[i]!=seq.charAt(i))
				return false;
		return true;
	}
	
	@Override
	public boolean equals(Object o){
		if(!(o instanceof EString))
			return false;
		EString es=(EString)o;
		if(es==this)
			return true;
		if(es==null||value.length!=es.value.length)
			return false;
		for(int i=0;i<value.length;i++)
			if(value[i]!=es.value[i]||escaped[i]!=es.escaped[i])
				return false;
		return true;
	}
	
	@Override public EString clone(){
		return new EString(value.clone(),escaped.clone());
	}
	
	@Override
	public String toString(){
		return new String(value);
	}
	
	private Matcher matcher(Pattern pattern){
		return pattern.matcher(this);
	}
	
	public EString[] split(RegularExpression regex){
		return split(regex.pattern(),false,-1);
	}
	
	public EString[] split(RegularExpression regex,boolean keepDelimiter){
		return split(regex.pattern(),keepDelimiter,-1);
	}
	
	public EString[] split(RegularExpression regex,int limit){
		return split(regex.pattern(),false,limit);
	}
	
	public EString[] split(Pattern regex,boolean keepDelimiter,int limit){
		return split(regex,keepDelimiter,limit,false);
	}
	
	/**
	 * Only matches inside runs of unescaped chars count: each run becomes the matcher region, so a
	 * match can't cross or start on an escaped char. With ignoreEscaped the rest of the string is
	 * one region. limit counts matches, and -1 means no limit. Example: "a,b," split on "," adds
	 * "a" and "b"; the empty tail after the last comma is not added.
	 */
	public EString[] split(Pattern regex,boolean keepDelimiter,int limit,boolean ignoreEscaped){
		Matcher m=matcher(regex);
		ArrayList<EString> result=new ArrayList<EString>();
		
		int lastEndIndex=0;
		int startIndex,endIndex;
		for(startIndex=0;startIndex<escaped.length&&limit!=0;startIndex++){
			endIndex=startIndex+1;
			if(ignoreEscaped)
				endIndex=escaped.length;
			else{
				if(escaped[startIndex])//do not match if start is escaped
					continue;
				while(endIndex<escaped.length&&!escaped[endIndex])//search for end of unescaped segment
					endIndex++;
			}
			
			m.region(startIndex, endIndex);//start where last ended, endregion will also return if escaped
			while(m.find()&&limit!=0){
				result.add(substring(lastEndIndex,m.start()));
				if(keepDelimiter)
					result.add(substring(m.start(),m.end()));
				lastEndIndex=m.end();
				limit--;
			}
			
			// The loop's ++ then lands on endIndex, which is an escaped char or the end of the
			// string.
			startIndex=endIndex-1;//minus 1 because of ++ in for loop
		}
		if(lastEndIndex<value.length)
			result.add(substring(lastEndIndex,value.length));
		return result.toArray(new EString[result.size()]);
	}
	
	/**
	 * JSON is tested by RegularExpression.JSON's own matches rather than by its pattern.
	 */
	public boolean matches(RegularExpression regex){
		if(regex==RegularExpression.JSON)//special cases
			return RegularExpression.JSON.matches(this);
		return matches(regex.pattern());
	}
	
	public boolean matchesEscapesHidden(RegularExpression regex){
		return matchesEscapesHidden(regex.pattern());
	}
	
	/**
	 * Joins only the unescaped chars and matches that copy, so a pattern can span text that
	 * escaped chars had separated. Example: a'x'b becomes a, escaped x, b after escape(), and "ab"
	 * is matched here.
	 */
	public boolean matchesEscapesHidden(Pattern pattern){
		int size=0;
		for(int i=0;i<escaped.length;i++)
			if(!escaped[i])
				size++;
		EString new_str=new EString(size);
		size=0;
		for(int i=0;i<value.length;i++){
			if(!escaped[i]){
				new_str.value[size]=value[i];
				new_str.escaped[size]=escaped[i];
				size++;
			}
		}
		return new_str.matches(pattern);
	}
	
	/**
	 * Uses find(), not a whole-string match, on each unescaped run; region bounds act as anchors,
	 * so ^...$ must fit one run. Returns false when the string is empty or all escaped.
	 */
	public boolean matches(Pattern pattern){
		Matcher m=matcher(pattern);
		
		int startIndex,endIndex;
		for(startIndex=0;startIndex<escaped.length;startIndex++){
			if(escaped[startIndex])//do not match if start is escaped
				continue;
			endIndex=startIndex+1;
			while(endIndex<escaped.length&&!escaped[endIndex])//search for end of unescaped segment
				endIndex++;
			m.region(startIndex, endIndex);//start where last ended, endregion will also return if escaped
			if(m.find())
				return true;
			startIndex=endIndex-1;//minus 1 because of ++ in for loop
		}
		
		return false;
	}
	
	public int indexOf(CharSequence needle) throws IndexOutOfBoundsException{
		return indexOf(needle,0,false);
	}
	
	public int indexOf(CharSequence needle,int from) throws IndexOutOfBoundsException{
		return indexOf(needle,from,false);
	}
	
	public int indexOf(CharSequence needle,boolean ignoreEscape) throws IndexOutOfBoundsException{
		return indexOf(needle,0,ignoreEscape);
	}
	
	/**
	 * A start position fits only if every needle char is equal and, unless ignoreEscape is set,
	 * none of the covered chars is escaped. A needle that runs past the end fails. An empty needle
	 * returns from when from is below the length.
	 */
	public int indexOf(CharSequence needle,int from,boolean ignoreEscape) throws IndexOutOfBoundsException{
		if(from<0)
			return -1;
		for(int i=from;i<value.length;i++){
			int j=0;
			for(;j<needle.length()&&i+j<value.length;j++){
				if(value[i+j]!=needle.charAt(j)||(escaped[i+j]&&!ignoreEscape))
					break;
			}
			if(j>=needle.length())
				return i;
		}
		return -1;
	}
	
	public int lastIndexOf(CharSequence needle) throws IndexOutOfBoundsException{
		return lastIndexOf(needle,value.length-1,false);
	}
	
	public int lastIndexOf(CharSequence needle,int from) throws IndexOutOfBoundsException{
		return lastIndexOf(needle,from,false);
	}
	
	public int lastIndexOf(CharSequence needle,boolean ignoreEscape) throws IndexOutOfBoundsException{
		return lastIndexOf(needle,value.length-1,ignoreEscape);
	}
	
	/**
	 * Start positions begin at from-needle.length()+1, so a match must end at or before index
	 * from. Example: lastIndexOf("ab",4) in "abcab" tries i=3 first and returns 3.
	 */
	public int lastIndexOf(CharSequence needle,int from,boolean ignoreEscape) throws IndexOutOfBoundsException{
		if(from>value.length-1)
			return -1;
		for(int i=from-needle.length()+1;i>=0;i--){
			int j=0;
			for(;j<needle.length()&&i+j<value.length;j++){
				if(value[i+j]!=needle.charAt(j)||(escaped[i+j]&&!ignoreEscape))
					break;
			}
			if(j>=needle.length())
				return i;
		}
		return -1;
	}
	
	/**
	 * Rewrites this string in place and returns it. A backslash is dropped and the next char is
	 * kept flagged. Text between single quotes is flagged and the quotes are dropped; inside
	 * quotes a backslash still escapes. A trailing lone backslash vanishes, and old flags are
	 * discarded. Example: a\b'c;d'e becomes abc;de with b, c, ; and d flagged.
	 */
	public EString escape(){
		boolean escapeChar=false,escapeSeq=false;
		char[] escapedSequence=new char[value.length];
		int escapedSequenceIndex=0;
		boolean[] escaped=new boolean[value.length];
		for (int i=0; i<value.length; i++) {
			char c=value[i];
			
			if (escapeChar) {
				escaped[escapedSequenceIndex]=true;
				escapedSequence[escapedSequenceIndex++]=c;
				escapeChar=false;
			}else if(escapeSeq&&!(c=='\''||c=='\\')){// '...'
				escaped[escapedSequenceIndex]=true;
				escapedSequence[escapedSequenceIndex++]=c;
			}else if (c == '\\')// \.
				escapeChar=true;
			else if(c=='\'')
				escapeSeq=!escapeSeq;
			else
				escapedSequence[escapedSequenceIndex++]=c;
		}
		
		//throw out extra slots
		value=new char[escapedSequenceIndex];
		this.escaped=new boolean[escapedSequenceIndex];
		for (int i=0; i<escapedSequenceIndex; i++) {
			value[i]=escapedSequence[i];
			this.escaped[i]=escaped[i];
		}
		
		return this;
	}
	
}
