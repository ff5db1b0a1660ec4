/*
 * Compiles a command-block source file and turns the result into one or more outputs. Options are
 * read first from a marker line at the top of the source, then from the real arguments. compile
 * then moves the source through StructureHandler, MinecraftLineParser and MinecraftCommandBox,
 * lays out the boxes and rewrites their commands. After that it can write a parsed listing, a
 * schematic or a command list, send the commands over RCON, place the structure in world region
 * files, or print stacked install commands. All settings live in public static fields shared with
 * those classes, so processInput must run before compile. The state field records which compile
 * stage has been reached.
 */
package com.renvovan.wubbi.cbp;

import com.renvovan.wubbi.minecraftdata.NameIDTranslatorBlocks;
import com.renvovan.wubbi.nbt.NBTWriter;
import com.renvovan.wubbi.nbt.Tag_Compound;
import com.renvovan.wubbi.rcon.Transceiver;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Collections;

public class Main
{
	/**
	 * Holds exceptions caught during the run. Exceptions are added only when exception_output is
	 * set, and startCBP prints their stack traces after the Logger messages.
	 */
	public static final ArrayList<Exception> ALL_EXCEPTIONS = new ArrayList<Exception>();
	
	/**
	 * Compared with requiredMinVersion in startCBP. A source that asks for a higher build is
	 * refused before anything is compiled.
	 */
	public static final int VERSION_NUMBER = 59;
	public static final boolean IS_STABLE = true;
	
	/**
	 * Chosen together by the -w bit mask: 1 selects the schematic, 2 the parsed listing, 4 the
	 * commands file and 8 the one-command output.
	 */
	public static boolean output_schematic = true;
	public static boolean output_parser = true;
	public static boolean output_commands = false;
	
	public static boolean output_one_command = false;
	
	//Old (already placed) structure, read from a previous commands file
	public static String[] oldDeleteCommands = null;
	/**
	 * Per-axis extent of the earlier structure, computed as far corner minus base plus one. World
	 * export enlarges its region to at least this size on each axis.
	 */
	public static int[] oldStructureSize = null;
	
	/**
	 * Set by -rcon. When the settings come from a file, rcon_hide_data is also set, and the
	 * address is then masked in every printout.
	 */
	public static boolean rcon_connect = false;
	public static String rcon_ip = "0.0.0.0";
	public static int rcon_port = 25575;
	public static String rcon_password = "rcon";
	
	public static boolean rcon_hide_data = false;
	
	public static boolean world_export = false;
	public static String world_name = "";
	
	public static boolean print_parsed = false;
	
	public static boolean exception_output = false;
	
	/**
	 * Zero means no requirement. Only -minbuild changes it.
	 */
	public static int requiredMinVersion = 0;
	
	/**
	 * Walks the tokens from left to right. An option that takes values advances i onto its last
	 * value, and the loop's own i++ then steps past it. Unknown tokens, including the source
	 * filename, are skipped. A value that does not parse leaves the earlier setting in place, so a
	 * second call only overrides what it can parse.
	 */
	public static void processInput(String[] i_args)
	{
		for (int i = 0; i < i_args.length; i++)
		{
			if (i_args[i].equals("-w"))
			{
				i++;
				if (i < i_args.length)
				{
					// The sentinel -1 keeps the outputs unchanged when the value is missing, not a
					// number, or negative. For example, "-w 5" is 1|4, which turns on the
					// schematic and commands outputs and turns off the parsed and one-command
					// outputs.
					int flags = -1;
					try
					{
						flags = Integer.parseInt(i_args[i]);
					}
					catch (Exception e){ }
					if (flags > -1)
					{
						output_schematic = (flags & 1) > 0;
						output_parser = (flags & 2) > 0;
						output_commands = (flags & 4) > 0;
						output_one_command = (flags & 8) > 0;
					}
				}
			}
			else if (i_args[i].equals("-c"))
			{
				i++;
				if (i < i_args.length)
					MinecraftLineParser.const_objective = new EString(i_args[i]);
			}
			else if (i_args[i].equals("-world"))
			{
				i++;
				if (i < i_args.length)
				{
					world_name = i_args[i];
					world_export = true;
				}
			}
			else if (i_args[i].equals("-r"))
			{
				i++;
				if (i < i_args.length)
					MinecraftCommandBox.resetClusterConfiguration = new EString(i_args[i]);
			}
			else if (i_args[i].equals("-s"))
			{
				i++;
				if (i < i_args.length)
					MinecraftLineParser.selector_me = new EString(i_args[i]);
			}
			else if (i_args[i].equals("-noreset"))
			{
				// A bare flag with no value, so i is not advanced.
				MinecraftCommandBox.addResetCluster = false;
			}
			else if (i_args[i].equals("-help"))
			{
				showHelp = true;
			}
			else if (i_args[i].equals("-print"))
			{
				print_parsed = true;
			}
			else if (i_args[i].equals("-notrack"))
			{
				MinecraftCommandBox.trackOutput = false;
			}
			else if (i_args[i].equals("-showexceptions"))
			{
				exception_output = true;
			}
			else if (i_args[i].equals("-o"))
			{
				// Needs an id and a data value. The id is first read as a number; if that fails,
				// the first token is looked up as a block name. i is advanced past both tokens
				// even when they are missing.
				i++;
				if (i + 1 < i_args.length)
				{
					boolean success = false;
					try
					{
						MinecraftCommandBox.outlineID = Integer.parseInt(i_args[i]);
						MinecraftCommandBox.outlineData = Integer.parseInt(i_args[i+1]);
						success = true;
					}
					catch (Exception e){}
					
					if (!success)
					{
						try
						{
							MinecraftCommandBox.outlineID = NameIDTranslatorBlocks.getIDbyName(i_args[i]);
							MinecraftCommandBox.outlineData = Integer.parseInt(i_args[i+1]);
						}
						catch (Exception e){}
					}
				}
				i++;
			}
			else if (i_args[i].equals("-p"))
			{
				// Same two-step parse as -o, but for the filler block.
				i++;
				if (i + 1 < i_args.length)
				{
					boolean success = false;
					try
					{
						MinecraftCommandBox.fillID = Integer.parseInt(i_args[i]);
						MinecraftCommandBox.fillData = Integer.parseInt(i_args[i+1]);
						success = true;
					}
					catch (Exception e){}
					
					if (!success)
					{
						try
						{
							MinecraftCommandBox.fillID = NameIDTranslatorBlocks.getIDbyName(i_args[i]);
							MinecraftCommandBox.fillData = Integer.parseInt(i_args[i+1]);
						}
						catch (Exception e){}
					}
				}
				i++;
			}
			else if (i_args[i].equals("-b"))
			{
				i++;
				// Needs three coordinates. They are parsed in order, so a failure on y or z keeps
				// the x (and y) already assigned. i += 2 leaves i on the third value.
				if (i + 2 < i_args.length)
				{
					try
					{
						MinecraftCommandBox.baseX = Integer.parseInt(i_args[i]);
						MinecraftCommandBox.baseY = Integer.parseInt(i_args[i+1]);
						MinecraftCommandBox.baseZ = Integer.parseInt(i_args[i+2]);
					}
					catch (Exception e){}
				}
				i += 2;
			}
			else if (i_args[i].equals("-l"))
			{
				// Fills maxSize the same way -b fills the base coordinates. A partial parse also
				// keeps the axes already set.
				i++;
				if (i + 2 < i_args.length)
				{
					try
					{
						MinecraftCommandBox.maxSize[0] = Integer.parseInt(i_args[i]);
						MinecraftCommandBox.maxSize[1] = Integer.parseInt(i_args[i+1]);
						MinecraftCommandBox.maxSize[2] = Integer.parseInt(i_args[i+2]);
					}
					catch (Exception e){}
				}
				i += 2;
			}
			else if (i_args[i].equals("-minbuild"))
			{
				i++;
				if (i < i_args.length)
					try
					{
						requiredMinVersion = Integer.parseInt(i_args[i]);
					}
					catch(Exception e){}
			}
			else if (i_args[i].equals("-rcon"))
			{
				i++;
				if (i < i_args.length)
				{
					rcon_ip = i_args[i];
					
					// The token is first treated as a path to a settings file. If that file yields
					// exactly three tokens, they are the ip, port and password. If the file is
					// missing or its first line is empty, the next two arguments are the port and
					// password. If a file yields any other token count, rcon_connect stays as it
					// was.
					String[] settings = getRCONAccessFromFile(rcon_ip);
					if (settings != null && settings.length == 3)
					{
						rcon_ip = settings[0];
						try
						{
							rcon_port = Integer.parseInt(settings[1]);
						}
						catch (Exception e){}
						rcon_password = settings[2];
						rcon_connect = true;
						rcon_hide_data = true;
					}
					if (settings == null && i + 2 < i_args.length)
					{
						try
						{
							rcon_port = Integer.parseInt(i_args[i+1]);
						}
						catch (Exception e){}
						rcon_password = i_args[i+2];
						rcon_connect = true;
						i += 2;
					}
				}
			}
		}
	}
	
	/**
	 * Prints a summary of the effective settings after both argument passes. The RCON password is
	 * never printed.
	 */
	public static void printInput()
	{
		if (output_commands || output_parser || output_schematic || output_one_command)
		{
			System.out.print("\tOutput: \t\t");
			if (output_schematic)
				System.out.print(".schematic ");
			if (output_parser)
				System.out.print("_parsed ");
			if (output_commands)
				System.out.print("_commands ");
			if (output_one_command)
				System.out.print("onecmd ");
			
		}
		else
			System.out.print("\tNo output ");
		// Ends the output line, whichever branch printed it.
		System.out.println();
		System.out.println("\tConstants objective: \t" + MinecraftLineParser.const_objective.toString());
		System.out.println("\tSelfselector: \t\t" + MinecraftLineParser.selector_me.toString());
		if (MinecraftCommandBox.addResetCluster)
			System.out.println("\tReset configuration: \t" + MinecraftCommandBox.resetClusterConfiguration.toString());
		else
			System.out.println("\tReset excluded");
		System.out.println("\tOutline block: \t\t" + NameIDTranslatorBlocks.getNameByID(MinecraftCommandBox.outlineID) + " " + MinecraftCommandBox.outlineData);
		System.out.println("\tFiller block: \t\t" + NameIDTranslatorBlocks.getNameByID(MinecraftCommandBox.fillID) + " " + MinecraftCommandBox.fillData);
		System.out.println("\tBase coordinates: \t" + MinecraftCommandBox.baseX + " " + MinecraftCommandBox.baseY + " " + MinecraftCommandBox.baseZ);
		System.out.println("\tMaximum size: \t\t" + MinecraftCommandBox.maxSize[0] + " " + MinecraftCommandBox.maxSize[1] + " " + MinecraftCommandBox.maxSize[2]);
		
		if (rcon_connect)
		{
			System.out.print("\tRCON: \t\t\t");
			if (rcon_hide_data)
				System.out.println("*.*.*.*:* *");
			else
				System.out.println(rcon_ip + ":" + rcon_port + " \"*\"");
		}
		if (world_export)
			System.out.println("\tPlacing structure in \"" + world_name + "\"");
		
		if (!MinecraftCommandBox.trackOutput)
			System.out.println("\tCommandblock output tracking disabled");
		
		if (requiredMinVersion > 0)
			System.out.println("\tRequires min. build: \t" + requiredMinVersion);
	}
	
	/**
	 * Stage markers assigned by compile in increasing order as it moves from parsing to each
	 * output step.
	 */
	public static final int state_start = 0;
	public static final int state_processing = 1;
	public static final int state_convert = 2;
	public static final int state_cleanup = 3;
	public static final int state_outputText = 4;
	public static final int state_outputSchematic = 5;
	public static final int state_outputCommands = 6;
	public static final int state_connectRCON = 7;
	public static final int state_connectWorld = 8;
	public static final int state_outputOneCommand = 9;
	public static final int state_return = 10;
	
	/**
	 * Starts at state_start and reaches state_return only when compile finishes.
	 */
	public static int state = 0;
	
	/**
	 * Tokenizes the first line of a file. The line is split on double quotes: odd-index pieces lie
	 * inside quotes and are kept whole, while even-index pieces are split on single whitespace
	 * characters. For example, host 25575 "pass word" becomes host, 25575, pass word. Runs of
	 * whitespace produce empty tokens, and these count toward the length. Returns null when the
	 * file is missing, unreadable or its first line is empty.
	 */
	public static String[] getRCONAccessFromFile(String i_filename)
	{
		File file = new File(i_filename);
		String[] settings = null;
		if (file.exists() && file.isFile())
		{
			FileReader fr = null;
			BufferedReader br = null;
			try
			{
				fr = new FileReader(file);
				br = new BufferedReader(fr);
				
				String line = br.readLine();
				if (line != null && line.length() > 0)
				{
					String[] quotationSplit = line.split("\"");
					ArrayList<String[]> spaceSplitParts = new ArrayList<String[]>();
					
					// Totals the tokens of every piece so that allParts can be sized before the
					// copy loop.
					int size = 0;
					for (int i = 0; i < quotationSplit.length; i++)
					{
						if (i % 2 > 0)
						{
							spaceSplitParts.add(new String[]{quotationSplit[i]});
							size++;
						}
						else
						{
							spaceSplitParts.add(quotationSplit[i].split("\\s"));
							size += spaceSplitParts.get(spaceSplitParts.size() - 1).length;
						}
					}
					
					// Flattens the pieces in their original order.
					String[] allParts = new String[size];
					size = 0;
					for (String[] single : spaceSplitParts)
					{
						for (String s : single)
						{
							allParts[size] = s;
							size++;
						}
					}
					
					settings = allParts;
				}
			}
			catch (Exception e)
			{
			}
			finally
			{
				// Closes both readers even after a read failure. Errors while closing are
				// swallowed.
				try
				{
					if (br != null)
						br.close();
					if (fr != null)
						fr.close();
				}
				catch (Exception e){}
			}
		}
		return settings;
	}
	
	/**
	 * Options embedded in the source file must sit on its first line after the //# marker and be
	 * followed by at least one character. They are tokenized with the same quote and whitespace
	 * rule as the RCON file. For example, //#-w 3 -c "my obj" yields -w, 3, -c, my obj. Without
	 * the marker, or on any read error, an empty array is returned and processInput does nothing
	 * with it.
	 */
	public static String[] getArgsFromFile(File i_file)
	{
		FileReader fr = null;
		BufferedReader br = null;
		String[] ret = new String[0];
		try
		{
			fr = new FileReader(i_file);
			br = new BufferedReader(fr);
			
			String line = br.readLine();
			if (line != null && line.startsWith("//#") && line.length() > 3)
			{
				line = line.substring(3);
				String[] quotationSplit = line.split("\"");
				ArrayList<String[]> spaceSplitParts = new ArrayList<String[]>();
				
				int size = 0;
				for (int i = 0; i < quotationSplit.length; i++)
				{
					if (i % 2 > 0)
					{
						spaceSplitParts.add(new String[]{quotationSplit[i]});
						size++;
					}
					else
					{
						spaceSplitParts.add(quotationSplit[i].split("\\s"));
						size += spaceSplitParts.get(spaceSplitParts.size() - 1).length;
					}
				}
				
				String[] allParts = new String[size];
				size = 0;
				for (String[] single : spaceSplitParts)
				{
					for (String s : single)
					{
						allParts[size] = s;
						size++;
					}
				}
				
				ret = allParts;
			}
		}
		catch (Exception e)
		{
		}
		finally
		{
			try
			{
				if (br != null)
					br.close();
				if (fr != null)
					fr.close();
			}
			catch (Exception e){}
		}
		
		return ret;
	}
	
	/**
	 * Set by -help in either argument pass. It is checked only after both passes, so it replaces
	 * compiling entirely.
	 */
	public static boolean showHelp = false;
	
	public static void printHelp()
	{
		System.out.println("Arguments:");
		System.out.println("\t<filename> [option] [option] ...");
		System.out.println("Options:");
		System.out.println("\tThis help message: \t\t\t-help");
		System.out.println("\tOutput (schematic=1 parsed=2 cmds=4 onecmd=8):\t-w <value>");
		System.out.println("\tDisable \"TrackOutput\": \t\t\t-notrack");
		System.out.println("\tName of constants-objective: \t\t-c <objective>");
		System.out.println("\tSelfref. selector: \t\t\t-s <selector>");
		System.out.println("\tConfiguration of the reset block: \t-r <configuration>");
		System.out.println("\tExclude reset block: \t\t\t-noreset");
		System.out.println("\tOutline block: \t\t\t\t-o <id> <datavalue>");
		System.out.println("\tFiller block: \t\t\t\t-p <id> <datavalue>");
		System.out.println("\tBase coordinates: \t\t\t-b <x> <y> <z>");
		System.out.println("\tMaximum size: \t\t\t\t-l <x> <y> <z>");
		System.out.println("\tShow parser output: \t\t\t-print");
		System.out.println("\tSend structure with RCON: \t\t-rcon <ip> <port> <password>");
		System.out.println("\tPlace structure in world: \t\t-world <world name|path to regionfiles>");
		System.out.println("\tRequired build: \t\t\t-minbuild <build>");
	}
	
	public static void main(String[] i_args)
	{
		// Delegates to startCBP, which other callers can also invoke with their own argument
		// array.
		startCBP(i_args);
	}
	
	/**
	 * The first argument must be an existing regular file; with no arguments at all, the help text
	 * is printed. File options are applied before command-line options, so a command-line value
	 * wins.
	 */
	public static void startCBP(String[] i_args)
	{
		System.out.println("Starting CBP (" + VERSION_NUMBER + ")");
		if (i_args == null || i_args.length < 1)
			printHelp();
		else
		{
			String filename = i_args[0];
			File probeFile = new File(filename);
			if (probeFile.exists() && probeFile.isFile())
			{
			
				System.out.println("\tFile: \t\t\t" + filename);
				
				String[] readArgs = getArgsFromFile(probeFile);
				
				processInput(readArgs);
				processInput(i_args);
				
				// Looks for the commands file that an earlier run would have written, using the
				// same name_commands.ext scheme as compile. Tokens 1 to 3 of its first line must
				// equal the current base. Tokens 4 to 6 are the far corner. For example, base 10
				// 64 10 and corner 19 70 12 give sizes 10, 7 and 3. A bad parse or an I/O error
				// leaves both old fields null.
				if (output_commands)
				{
					String fileType = "txt";
					String tmpFilename = filename;
					int index = filename.lastIndexOf('.');
					if (index > -1)
					{
						fileType = filename.substring(index + 1, filename.length());
						tmpFilename = filename.substring(0, index);
					}
					File file = new File(tmpFilename + "_commands." + fileType);
					if (file.exists() && file.isFile())
					{
						try (BufferedReader br = new BufferedReader(new FileReader(file)))
						{
							String line1 = br.readLine();
							String line2 = br.readLine();
							
							if (line1 != null && line2 != null)
							{
								String[] parts = line1.split("\\s");
								
								if (Integer.parseInt(parts[1]) == MinecraftCommandBox.baseX &&
								Integer.parseInt(parts[2]) == MinecraftCommandBox.baseY &&
								Integer.parseInt(parts[3]) == MinecraftCommandBox.baseZ)
								{
									oldDeleteCommands = new String[]{line1, line2};
									
									oldStructureSize = new int[]{Integer.parseInt(parts[4]) - MinecraftCommandBox.baseX + 1,
									Integer.parseInt(parts[5]) - MinecraftCommandBox.baseY + 1,
									Integer.parseInt(parts[6]) - MinecraftCommandBox.baseZ + 1};
								}
							}
						}
						catch (Exception e)
						{
						}
					}
				}
				
				if (showHelp)
					printHelp();
				else
				{
					printInput();
					System.out.println();
					
					// Checked after the help test, so -help still works for a source that needs a
					// newer build.
					if (requiredMinVersion > VERSION_NUMBER)
					{
						Logger.error("Code requires at least build " + requiredMinVersion + ", current is " + VERSION_NUMBER);
					}
					else
					try
					{
						// Any exception that escapes compile becomes a Logger error, so warnings
						// and errors are still printed afterwards.
						compile(filename);
					}
					catch(Exception e)
					{
						if (exception_output)
							ALL_EXCEPTIONS.add(e);
						Logger.error("Unknown error while parsing");
					}
					
					Logger.printWarnings();
					
					Logger.printErrors();
					
					if (exception_output)
					{
						for (Exception e : ALL_EXCEPTIONS)
						{
							System.err.println();
							e.printStackTrace();
						}
					}
				}
			}
			else
				System.out.println("Can't read file: " + filename);
		}
	}
	
	/**
	 * One flag per compiled line, true when StructureHandler reported a group function for it. The
	 * convert loop reads one flag per compiled line, so this list must stay the same length as
	 * compiledLines.
	 */
	public static ArrayList<Boolean> redoCompiledLine = new ArrayList<Boolean>();
	public static void compile(String i_filename)
	{
		state = state_processing;
		SourceHandler.addFileToStack(new File(i_filename));
		// Each call handles one source line. A flag is recorded only when that call added a
		// compiled line, which keeps the flag list aligned with compiledLines.
		while (StructureHandler.processOneLine())
		{
			if (StructureHandler.addedCompiledLine)
				redoCompiledLine.add(StructureHandler.foundGroupFunction);
		}
		
		state = state_convert;
		int redoneLines = 0;
		int currentLine = 0;
		for (int i = 0; i < StructureHandler.compiledLines.size(); i++)
		{
			EString es = StructureHandler.compiledLines.get(i);
			// processLine runs on every line even when its result is replaced. When the line's
			// flag is set, the next entry of functionsToRedo, taken in order, is used instead.
			EString nextLine = MinecraftLineParser.processLine(es);
			
			if (redoCompiledLine.get(currentLine++))
			{
				nextLine = EStringWorker.functionsToRedo.get(redoneLines++);
			}
			
			MinecraftCommandBox.addLine(nextLine, StructureHandler.compiledLinesConditioned.get(i));
		}
		
		// The reset group is added only when it is enabled and there is at least one objective,
		// team or constant to reset. Objectives already listed by the box that is current after
		// the ':' line are skipped. Every other objective is removed and re-added, either as a
		// trigger or with the default criterion.
		if (MinecraftCommandBox.addResetCluster && (MinecraftLineParser.objectives.size() > 0 || MinecraftLineParser.teams.size() > 0 || MinecraftLineParser.const_values.size() > 0))
		{
			MinecraftCommandBox.addLine(new EString(":" + MinecraftCommandBox.resetClusterConfiguration.toString()));
			
			ArrayList<EString> addedObjectives = MinecraftCommandBox.allBoxes.get(MinecraftCommandBox.currentBox).addedObjectives();
			
			for (EString objective : MinecraftLineParser.objectives)
			{
				if (addedObjectives.contains(objective))
					continue;
					
				MinecraftCommandBox.addLine(new EString("scoreboard objectives remove " + objective.toString()));
				if (MinecraftLineParser.trigger.contains(objective))
					MinecraftCommandBox.addLine(new EString("scoreboard objectives add " + objective.toString() + " trigger"));
				else
					MinecraftCommandBox.addLine(new EString("scoreboard objectives add " + objective.toString() + " " + MinecraftLineParser.default_objective.toString()));
			}
			for (EString team : MinecraftLineParser.teams)
			{
				MinecraftCommandBox.addLine(new EString("scoreboard teams remove " + team.toString()));
				MinecraftCommandBox.addLine(new EString("scoreboard teams add " + team.toString()));
			}
			for (EString value : MinecraftLineParser.const_values)
			{
				// Gives each constant its own value on the constants objective. For example,
				// constant 5 becomes "scoreboard players set 5 <objective> 5".
				MinecraftCommandBox.addLine(new EString("scoreboard players set " + value.toString() + " " + MinecraftLineParser.const_objective + " " + value.toString()));
			}
		}
		
		// Immediate commands get their own clock group. Underscores are appended until the name is
		// unused, so an existing ImmediateCommands group leads to ImmediateCommands_. The
		// placeholder added last is replaced by a fill command after layout.
		if (MinecraftCommandBox.immediateCommands.size() > 0)
		{
			String immediateCommandGroupName = "ImmediateCommands";
			while (MinecraftCommandBox.allBoxes.containsKey(immediateCommandGroupName))
				immediateCommandGroupName += "_";
			
			MinecraftCommandBox.addLine(new EString(":" + immediateCommandGroupName + " CLOCK 16 16 16"));
			MinecraftCommandBox.addLine(new EString("say Executing initial commands..."));

			for (int i = 0; i < MinecraftCommandBox.immediateCommands.size(); i++)
			{
				MinecraftCommandBox.addLine(MinecraftCommandBox.immediateCommands.get(i), MinecraftCommandBox.immediateCommandsConditions.get(i));
			}
			
			MinecraftCommandBox.addLine(new EString("GroupKillPlaceholder"));
			
			MinecraftCommandBox.allBoxes.get(immediateCommandGroupName).isImmediateGroup = true;
		}
		
		// Errors are checked before cleanup. Boxes are then packed, sorted, and placed one at a
		// time until placeNextBox returns false, and only then are they adapted to their
		// positions.
		MinecraftCommandBox.checkForErrors();
		
		state = state_cleanup;
		
		MinecraftCommandBox.cleanUp();
		MinecraftCommandBox.packAllBoxes();
		BoxLayoutManager.newBoxes = new ArrayList<MinecraftCommandBox>(MinecraftCommandBox.allBoxes.values());
		Collections.sort(BoxLayoutManager.newBoxes);
		
		while (BoxLayoutManager.placeNextBox());
		
		MinecraftCommandBox.adaptToPosition();
		
		// Runs after layout and positioning. Functions are expanded again and each command is
		// reparsed with those results.
		for (MinecraftCommandBox box : MinecraftCommandBox.allBoxes.values())
		{
			for (int i = 0; i < box.commands.size(); i++)
			{
				EString line = EStringWorker.processFunctions(box.commands.get(i), true);
				
				//Re-process the lines
				line = MinecraftLineParser.processLine(line);
				
				box.commands.set(i, line);
			}
			
			// Replaces the last command of the immediate group with a relative fill of air over
			// the group. The offsets run from the last command block to the box origin plus one,
			// and the far corner adds size minus three. For example, box pos (0,0,0), last block
			// (2,1,3) and size (6,5,7) give "fill ~-1 ~0 ~-2 ~2 ~2 ~2 air".
			if (box.isImmediateGroup)
			{
				int i = box.commandblocks.size() - 1;
				
				int x = box.pos[0] - box.commandblocks.get(i).pos.x + 1;
				int y = box.pos[1] - box.commandblocks.get(i).pos.y + 1;
				int z = box.pos[2] - box.commandblocks.get(i).pos.z + 1;
				
				int dx = x + box.size[0] - 3;
				int dy = y + box.size[1] - 3;
				int dz = z + box.size[2] - 3;
				
				StringBuilder sb = new StringBuilder();
				sb.append("fill ~");
				sb.append(x);
				sb.append(" ~");
				sb.append(y);
				sb.append(" ~");
				sb.append(z);
				sb.append(" ~");
				sb.append(dx);
				sb.append(" ~");
				sb.append(dy);
				sb.append(" ~");
				sb.append(dz);
				sb.append(" ");
				sb.append("air");
				
				box.commands.set(box.commands.size() - 1, new EString(sb.toString()));
			}
		}
		
		// Labels and coordinates are resolved only after every command has its final text.
		MinecraftCommandBox.resolveLabels();
		MinecraftCommandBox.adaptCoordinates();
		
		// Rebuilds immediateCommands from the group's final commands, skipping the first and last.
		// After this, entry i again lines up with immediateCommandsConditions entry i.
		MinecraftCommandBox.immediateCommands.clear();
		MinecraftCommandBox igroup;
		
		for (String group : MinecraftCommandBox.foundGroups)
		{
			igroup = MinecraftCommandBox.allBoxes.get(group);
			
			if (!igroup.isImmediateGroup)
				continue;
			
			for (int i = 1; i < igroup.commands.size() - 1; i++)
				MinecraftCommandBox.immediateCommands.add(igroup.commands.get(i));
		}
		
		StringBuilder processedLines = new StringBuilder();
		
		if (MinecraftCommandBox.immediateCommands.size() > 0)
		{
			for (int i = 0; i < MinecraftCommandBox.immediateCommands.size(); i++)
			{
				// Conditions 1 and 2 count as conditioned. A conditioned line shows " | " when the
				// next line is also conditioned, and " L " when it ends the run. For example,
				// conditions 0,1,1,0 mark the second line " | " and the third " L ".
				if (MinecraftCommandBox.immediateCommandsConditions.get(i) > 0 && MinecraftCommandBox.immediateCommandsConditions.get(i) < 3)
				{
					if (i + 1 < MinecraftCommandBox.immediateCommandsConditions.size() && 
					MinecraftCommandBox.immediateCommandsConditions.get(i + 1) > 0 && 
					MinecraftCommandBox.immediateCommandsConditions.get(i + 1) < 3)
						processedLines.append(" | ");
					else
						processedLines.append(" L ");
				}
				processedLines.append(MinecraftCommandBox.immediateCommands.get(i).toString());
				processedLines.append("\n");
			}
			processedLines.append("\n");
		}
		
		MinecraftCommandBox box;
		// Lists every non-immediate group in foundGroups order. It applies the same " | " and " L
		// " marker rule, based on each command block's conditioned flag.
		for (String group : MinecraftCommandBox.foundGroups)
		{
			box = MinecraftCommandBox.allBoxes.get(group);
			if (box.isImmediateGroup)
				continue;
			processedLines.append(box.toString());
			processedLines.append("\n");
			
			for (int i = 0; i < box.commands.size(); i++)
			{
				processedLines.append("\t");
				if (box.commandblocks.get(i).conditioned)
				{
					if (i + 1 < box.commandblocks.size() && box.commandblocks.get(i + 1).conditioned)
						processedLines.append(" | ");
					else
						processedLines.append(" L ");
				}
				processedLines.append(box.commands.get(i).toString());
				processedLines.append("\n");
			}
			processedLines.append("\n");
		}
		
		if (print_parsed)
			System.out.println(processedLines.toString());
		
		/**
		 * BUILD FINISHED
		 */
		System.out.println();
		
		state = state_outputText;
		
		// Splits off the extension for every output name. For example, build.cb produces
		// build_parsed.cb, build.schematic and build_commands.cb. A name without a dot uses txt as
		// the extension.
		String fileType = "txt";
		int index = i_filename.lastIndexOf('.');
		if (index > -1)
		{
			fileType = i_filename.substring(index + 1, i_filename.length());
			i_filename = i_filename.substring(0, index);
		}
		
		if (output_parser)
		{
			try
			{
				FileWriter fw = new FileWriter(new File(i_filename + "_parsed." + fileType));
				
				fw.write(processedLines.toString());
				
				fw.close();
			}
			catch(Exception e)
			{
				if (exception_output)
					ALL_EXCEPTIONS.add(e);
				Logger.error("Error while writing parser output file");
			}
		}
		
		// Any Logger error, including one from writing the parsed file, cancels every output after
		// the parsed listing.
		if (Logger.hasErrors())
		{
			output_schematic = false;
			output_commands = false;
			output_one_command = false;
			rcon_connect = false;
			world_export = false;
		}
		
		state = state_outputSchematic;
		// Command blocks are written first and the other blocks of every box second. An immediate
		// group also gets a trigger at its origin offset by (1,2,1). The file is written only if
		// NBT generation succeeded.
		if (output_schematic)
		{
			Tag_Compound ct = null;
			try
			{
				
				SchematicExporter.setSize(MinecraftCommandBox.fullSize);
				int[] pos;
				for (MinecraftCommandBox box2 : MinecraftCommandBox.allBoxes.values())
				{
					for (int i = 0; i < box2.commands.size(); i++)
					{
						pos = new int[3];
						pos[0] = box2.commandblocks.get(i).pos.x;
						pos[1] = box2.commandblocks.get(i).pos.y;
						pos[2] = box2.commandblocks.get(i).pos.z;
						SchematicExporter.setCommandBlock(pos, box2.commandblocks.get(i).dir, box2.commandblocks.get(i).type, box2.commands.get(i).toString(), box2.commandblocks.get(i).needsRedstone, box2.commandblocks.get(i).conditioned);
					}
					if (box2.isImmediateGroup)
					{
						pos = box2.pos.clone();
						pos[0]++;
						pos[1] += 2;
						pos[2]++;
						
						SchematicExporter.addImmediateTrigger(pos);
					}
				}
				
				for (MinecraftCommandBox box2 : MinecraftCommandBox.allBoxes.values())
				{
					for (MinecraftCommandBox.Block block : box2.blocks)
					{
						SchematicExporter.setBlock(block.getPos(), block.id, block.data);
					}
				}
				ct = SchematicExporter.generateNBT();
			}
			catch(Exception e)
			{
				if (exception_output)
					ALL_EXCEPTIONS.add(e);
				Logger.error("Error while generating schematic");
			}
			if (ct != null)
			{
				try
				{
					NBTWriter.writeFile(i_filename + ".schematic", ct);
				}
				catch(Exception e)
				{
					if (exception_output)
						ALL_EXCEPTIONS.add(e);
					Logger.error("Error while writing schematic file");
				}
			}
		}
		state = state_outputCommands;
		if (output_commands)
		{
			// Writes one command per line. The next run's startCBP reads back the first two lines
			// of this same file.
			ArrayList<String> command = MinecraftCommandBox.getAllMCCommands(15);
			try
			{
				FileWriter fw = new FileWriter(new File(i_filename + "_commands." + fileType));
				
				StringBuilder sb = new StringBuilder();
				for (String s : command)
				{
					sb.append(s);
					sb.append("\n");
				}
				
				fw.write(sb.toString());
				
				fw.close();
			}
			catch(Exception e)
			{
				if (exception_output)
					ALL_EXCEPTIONS.add(e);
				Logger.error("Error while writing commands output file");
			}
		}
		
		state = state_connectRCON;
		// Sends every command over one connection. Response i is matched to command i, and fill or
		// setblock commands answered with the outside-of-world message are counted as one error.
		// The connection is closed in finally, whether or not sending failed.
		if (rcon_connect)
		{
			Transceiver t = null;
			if (rcon_hide_data)
				System.out.println("Connecting to *.*.*.*:*");
			else
				System.out.println("Connecting to " + rcon_ip + ":" + rcon_port);
			try
			{
				t = new Transceiver(rcon_ip, rcon_port, rcon_password);
			}
			catch (Exception e)
			{
				if (exception_output)
					ALL_EXCEPTIONS.add(e);
				Logger.error("Error while connecting with RCON");
			}
			
			if (t != null)
			{
				System.out.print("Sending commands...");
				ArrayList<String> command = MinecraftCommandBox.getAllMCCommands(31);
				try
				{
					ArrayList<String> responses = t.transceive(command);
					
					int outsideOfWorld = 0;
					for (int i = 0; i < responses.size(); i++)
					{
						if ((command.get(i).startsWith("fill") || command.get(i).startsWith("setblock")) &&
						responses.get(i) != null && responses.get(i).equals("Cannot place block outside of the world"))
							outsideOfWorld++;
					}
					
					if (outsideOfWorld > 0)
						Logger.error("Structure outside of loaded chunks");
					
					System.out.println("done.");
				}
				catch (Exception e)
				{
					if (exception_output)
						ALL_EXCEPTIONS.add(e);
					Logger.error("Error while sending commands with RCON");
				}
				finally
				{
					try
					{
						t.close();
					}
					catch (Exception e){}
				}
			}
			System.out.println("\n\n");
		}
		
		state = state_connectWorld;
		// The region is enlarged to cover the earlier structure as well. The immediate trigger is
		// placed at world coordinates: box origin plus base plus (1,2,1). Gaps are filled with air
		// before the region folder is resolved, and a null folder ends the export with an error.
		if (world_export)
		{
			int[] fullSize = MinecraftCommandBox.fullSize.clone();
			if (oldStructureSize != null)
			{
				for (int i = 0; i < 3; i++)
					if (fullSize[i] < oldStructureSize[i])
						fullSize[i] = oldStructureSize[i];
			}
			
			WorldExporter.setSize(fullSize);
			for (MinecraftCommandBox box2 : MinecraftCommandBox.allBoxes.values())
			{
				for (int i = 0; i < box2.commands.size(); i++)
				{
					int[] pos = new int[3];
					pos[0] = box2.commandblocks.get(i).pos.x;
					pos[1] = box2.commandblocks.get(i).pos.y;
					pos[2] = box2.commandblocks.get(i).pos.z;

					WorldExporter.setCommandBlock(pos, box2.commandblocks.get(i).dir, box2.commandblocks.get(i).type, box2.commands.get(i).toString(), box2.commandblocks.get(i).needsRedstone, box2.commandblocks.get(i).conditioned);
				}
				if (box2.isImmediateGroup)
				{
					int[] worldPos = box2.pos.clone();
					
					worldPos[0] += MinecraftCommandBox.baseX + 1;
					worldPos[1] += MinecraftCommandBox.baseY + 2;
					worldPos[2] += MinecraftCommandBox.baseZ + 1;

					WorldExporter.addEntity(worldPos, SchematicExporter.generateImmediateTriggerEntity(worldPos));
				}
			}
			
			for (MinecraftCommandBox box2 : MinecraftCommandBox.allBoxes.values())
			{
				for (MinecraftCommandBox.Block block : box2.blocks)
				{
					WorldExporter.setBlockWatched(block.getPos(), block.id, block.data);
				}
			}
			WorldExporter.fillInAir();
			String regionFolder = WorldExporter.getRegionFolder(world_name);
			if (regionFolder == null)
			{
				Logger.error("Could not find regionfiles for \"" + world_name + "\"");
			}
			else
			{
				try
				{
					System.out.println("Placing structure in world...");
					WorldExporter.export(regionFolder);
					System.out.println("done.");
				}
				catch (Exception e)
				{
					if (exception_output)
						ALL_EXCEPTIONS.add(e);
					Logger.error("Error while placing structure in " + world_name);
				}
				System.out.println("\n\n");
			}
		}
		
		state = state_outputOneCommand;
		// Stacks all commands through CommandStacker. A single result is printed alone; several
		// are printed numbered from 1.
		if (output_one_command)
		{
			ArrayList<String> commands = MinecraftCommandBox.getAllMCCommands(47);
			
			commands = CommandStacker.stackMinecartCommandsMulti(commands, false);
			
			if (commands.size() == 1)
			{
				System.out.println("Quick install command:");
				System.out.println(commands.get(0));
			}
			else if (commands.size() > 1)
			{
				System.out.println("Quick install commands:");
				for (int i = 0; i < commands.size(); i++)
				{
					System.out.println((i+1) + ":");
					System.out.println(commands.get(i));
				}
			}
			System.out.println("\n\n");
		}
		
		// Reached only when no exception escaped the earlier stages.
		state = state_return;
	}
}
