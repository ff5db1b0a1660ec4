/*
 * Holds one source line: its original text, path, line number and an edited EString for
 * processing. The constructor strips leading whitespace and then sets the type: '//' means
 * comment, a single '/' means escaped, and anything else is default. An escaped line counts as
 * default when the top of StructureHandler.stack_context has a non-null use; its leading '/' then
 * stays in the text. Default lines go through escape(). Escaped and comment lines drop their one
 * or two slashes and flag every char escaped.
 */
package com.renvovan.wubbi.cbp;

public class Line{

	private String originalLine;
	private EString editedLine;
	private String filePath;
	private int lineNumber;//original
	private int type;//0=default 1=escaped 2=comment

	private Line(){
	}

	/**
	 * editedLine is cloned so that edits to the copy's chars don't reach this line.
	 */
	public Line clone(){
		Line new_line=new Line();
		new_line.originalLine=originalLine;
		new_line.editedLine=editedLine.clone();
		new_line.filePath=filePath;
		new_line.lineNumber=lineNumber;
		new_line.type=type;
		return new_line;
	}

	public static Line createDummyLine(EString str){
		Line new_line=new Line();
		new_line.originalLine=str.toString();
		new_line.editedLine=str;
		new_line.filePath="";
		new_line.lineNumber=-1;
		new_line.type=0;
		return new_line;
	}

	public Line(String line,String path,int n){
		this.originalLine=line;
		this.filePath=path;
		lineNumber=n;
		//remove leading whitespace
		if (RegularExpression.LEADING_WHITESPACE.pattern().matcher(originalLine).matches()){
			String[] splitted=RegularExpression.WHITESPACE.pattern().split(originalLine,2);
			if (splitted.length>1){//did has leading whitespace
				originalLine=splitted[1];
			}
		}
		//determine type
		if (originalLine.startsWith("//"))
			type=2;
		else if (originalLine.startsWith("/"))
			type=1;
		else
			type=0;

		//inside a used context, escaped lines are treated as default lines
		if (StructureHandler.stack_context.peek().use!=null&&type==1)
			type=0;

		if (type==0){
			editedLine=new EString(originalLine).escape();
		}
		else//escaped & comments: drop the leading slashes
			editedLine=new EString(originalLine.substring(type),true);
	}

	public String getOriginalLine(){
		return originalLine;
	}

	public EString getEditedLine(){
		return editedLine;
	}

	public void setEditedLine(EString str){
		editedLine=str;
	}

	public String getFilePath(){
		return filePath;
	}

	public int getLineNumber(){
		return lineNumber;
	}

	public boolean isBasic(){
		if (type==0)
			return true;
		return false;
	}

	public boolean isEscaped(){
		if (type==1)
			return true;
		return false;
	}

	public boolean isComment(){
		if (type==2)
			return true;
		return false;
	}

	public boolean match(RegularExpression reg){
		return editedLine.matches(reg);
	}

	public String toString(){
		return editedLine.toString();
	}
}
