/*
 * Collects warning and error messages in two private static lists that the whole program shares,
 * and prints them on request. warning and error both go through addMessagge, which labels each
 * message by Main.state or, in early states, by the current source line. Nothing here removes
 * entries, so messages pile up until printed.
 */
package com.renvovan.wubbi.cbp;

import java.io.File;
import java.util.ArrayList;

public class Logger
{
	private static ArrayList<String> warnings = new ArrayList<String>();
	private static ArrayList<String> errors = new ArrayList<String>();
	
	public static boolean hasWarnings()
	{
		if(warnings.size() > 0) return true;
		else return false;
	}
	
	public static boolean hasErrors()
	{
		if(errors.size() > 0) return true;
		else return false;
	}
	
	/**
	 * States above 1 get a stage label: 2 gives "[Processing]", 9 gives "[Quick install]", and any
	 * other value gives "[Exception]". Otherwise, when SourceHandler has a current line, only the
	 * file name of its path is kept. The result reads "[name 12] message", followed by a
	 * tab-indented copy of the edited line.
	 */
	private static void addMessagge(ArrayList<String> target, String message)
	{
		if(target != null)
		{
			Line line = SourceHandler.getCurrentLine();
			
			if(Main.state > 1)
			{
				switch(Main.state)
				{
					case 2: target.add("[Processing] " + message); break;
					case 3: target.add("[Packing] " + message); break;
					case 4: target.add("[Parser output] " + message); break;
					case 5: target.add("[Schematic] " + message); break;
					case 6: target.add("[Command output] " + message); break;
					case 7: target.add("[RCON] " + message); break;
					case 8: target.add("[World] " + message); break;
					case 9: target.add("[Quick install] " + message); break;
					default: target.add("[Exception] " + message);
				}
			}
			else if(line == null) target.add(message);
			else 
			{
				File f = new File(line.getFilePath());
				target.add("[" + f.getName() + " " + line.getLineNumber() + "] " + message + "\n\t" + line.getEditedLine().toString());
			}
		}
	}
	
	public static void warning(String message)
	{
		addMessagge(warnings, message);
	}
	
	public static void error(String message)
	{
		addMessagge(errors, message);
	}
	
	public static void printWarnings()
	{
		System.out.println(warnings.size() + " Warning(s):");
		for(String s:warnings) System.out.println(s);
	}
	
	public static void printErrors()
	{
		System.out.println(errors.size() + " Error(s):");
		for(String s:errors) System.out.println(s);
	}
}
