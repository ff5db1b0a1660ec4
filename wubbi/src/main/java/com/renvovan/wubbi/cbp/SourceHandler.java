package com.renvovan.wubbi.cbp;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Stack;

/**
 * This class is the file handler, means here are all the files that are read stored as
 * list of their lines. Lines are read as string and converted to Line class objects.
 * The position in each file is stored, so after an import the reading continues in the
 * importing file. Each file is read only once, and the converted lines are cached in
 * another list.
 * 
 * Also logs error messages when reading files fails or lines out of range are requested.
 */
public class SourceHandler
{
	private static class FileState
	{
		public int position;
		public ArrayList<String> content;
		public FileState(ArrayList<String> content)
		{
			this.content = content;
			this.position = 0;
		}
		
		public String getNextLine()
		{
			// At the end of a file the cursor resets to 0. A later read of the same cached file
			// therefore starts again from its first line.
			if(position >= content.size())
			{
				position = 0;
				return null;
			}
			return content.get(position++);
		}
	}
	
	//all files that where opened by the program
	private static HashMap<File,FileState> allReadFiles = new HashMap<>();
	
	//keep track of our current file
	private static Stack<File> openedFiles = new Stack<>();
	
	/**
	 * Indexed in the same way as StructureHandler.pointer, so getCurrentLine reads the cached line
	 * at that pointer.
	 */
	private static ArrayList<Line>	 allReadLines = new ArrayList<>();//filled when lines are poped, returns the lines analyzed from the lists above
	
	//lines are cached, only generated line by line
	
	public static Line getCurrentLine()
	{
		if(StructureHandler.pointer >= 0 && StructureHandler.pointer < allReadLines.size())
			return allReadLines.get(StructureHandler.pointer);
		
		return null;
	}
	
	public static Line getLine(int lineNr)
	{
		// Only cached lines or the single next line can be requested. Callers always get a clone,
		// which keeps the cache from changing.
		if(lineNr < 0)
			Logger.error("Tried to reach negative line: " + lineNr);
		else if(lineNr < allReadLines.size())
			return allReadLines.get(lineNr).clone();
		else if(lineNr == allReadLines.size())
		{
			String nextLineString = readNextLineFromFile();
			
			if(nextLineString != null)
			{
				// position has already been advanced past this line, so the stored number counts
				// from 1. The first line of a file gets 1.
				Line nextLine = new Line(nextLineString, openedFiles.peek().getAbsolutePath(),
						allReadFiles.get(openedFiles.peek()).position);
				
				allReadLines.add(nextLine);
				return nextLine.clone();
			}
			else
				return null;
		}
		else Logger.error("Tried to reach line " + lineNr + " from " + allReadLines.size());
		return null;
	}
	
	private static String readNextLineFromFile()
	{
		if(openedFiles.size() > 0)
		{
			String nextLine = getFile(openedFiles.peek()).getNextLine();
			if(nextLine == null)
			{
				// A finished file is popped and reading continues in the file that imported it. If
				// the next file is empty too, the recursion pops again.
				openedFiles.pop();
				return readNextLineFromFile();//no problem, if no file is available, the method automatically returns is as null by itself
			}
			else
				return nextLine;
		}
		else
			return null;
	}
	
	public static void addFileToStack(File file)
	{
		// Only files still on the stack count as a cycle. A file that has been fully read can be
		// imported again.
		if(!openedFiles.contains(file))
			openedFiles.push(file);
		else
			Logger.error("IMPORT is not allowed to create a cycle");
	}
	
	//returns an empty file state if not found or couldn't be loaded
	private static FileState getFile(File file)
	{
		// Missing or unreadable paths are cached as empty, so the error is logged once and later
		// reads just end at once.
		if(!allReadFiles.containsKey(file))
		{
			FileState newFile;
			if(file.exists() && file.isFile())
			{
				newFile = new FileState(readFile(file));
			}
			else
			{
				Logger.error("Could not read file \"" + file.getAbsolutePath() + "\"");
				newFile = new FileState(new ArrayList<>());//read fail (folder or not existing), continue with no content
			}
			allReadFiles.put(file, newFile);
		}
		
		return allReadFiles.get(file);
	}
	
	private static ArrayList<String> readFile(File file)
	{
		FileReader fr = null;
		BufferedReader br = null;
		
		ArrayList<String> content = new ArrayList<>();
		
		try
		{
			fr = new FileReader(file);
			br = new BufferedReader(fr);
			
			String line;

			while((line = br.readLine()) != null)
				content.add(line);
		}
		catch(Exception e)
		{
			if(Main.exception_output)
				Main.ALL_EXCEPTIONS.add(e);
			Logger.error("Error while reading \"" + file.getAbsolutePath() + "\"");
		}
		finally
		{
			try
			{
				if(br != null)
					br.close();
				if(fr != null)
					fr.close();
			}
			catch(Exception e)
			{
				if(Main.exception_output)
					Main.ALL_EXCEPTIONS.add(e);
				Logger.error("Error while closing \"" + file.getAbsolutePath() + "\"");
			}
		}
		
		return content;
	}
}
