/*
 * Walks the source one line at a time, keeping a pointer into SourceHandler's lines, and turns
 * each line either into an output command or into a change of its own state. Two stacks drive
 * this. Segments record open FUNC, LOOP and IF blocks, so END knows where to jump or when to stop
 * skipping. Contexts hold the definitions, parameter layers, known functions, USE prefix and
 * conditional bits of the current scope. Output goes to compiledLines, and the conditional bits of
 * that moment go to the same index of compiledLinesConditioned; callers repeat processOneLine
 * until it returns false, and all state is static and shared.
 */
package com.renvovan.wubbi.cbp;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;
import java.util.Stack;

public class StructureHandler
{
	/**
	 * Open blocks, innermost on top; while the top one has ignore set, executeLine skips every
	 * line up to its matching END.
	 */
	public static Stack<Segment> stack_segments = new Stack<Segment>();
	/**
	 * Scopes; every handler reads and writes only the top, and a non-global function call pushes a
	 * copy that its END pops again.
	 */
	public static Stack<Context> stack_context = new Stack<Context>();
	/**
	 * Index of the next source line; most lines advance it by one, while END and function calls
	 * set it to a saved position instead.
	 */
	public static int pointer = 0;
	public static ArrayList<EString> compiledLines = new ArrayList<EString>();
	/**
	 * Gets one entry beside each compiled line, holding conditionalStatus at that moment (1
	 * inverse, 2 chain, 3 both).
	 */
	public static ArrayList<Integer> compiledLinesConditioned = new ArrayList<Integer>();
	/**
	 * Cleared before each line and checked afterwards, where the last functionsToRedo entry is
	 * treated as belonging to the line just handled.
	 */
	public static boolean foundGroupFunction = false;
	public static boolean addedCompiledLine = false;
	
	
	static
	{
		// Gives peek() a scope from the first line on; only function returns pop contexts, and
		// they pop only what a call pushed.
		stack_context.push(Context.baseContext);
	}
	
	
	/**
	 * Returns false once SourceHandler has no line at pointer, which ends processing; otherwise
	 * the line is classified, its content extracted, and executeLine moves pointer on.
	 */
	public static boolean processOneLine()
	{
		Line nextLine = SourceHandler.getLine(pointer);
		if (nextLine == null) { return false; }
		foundGroupFunction = false;
		
		LineTypes type = CodeHandler.getLineType(nextLine);
		EString content = CodeHandler.getContentFromLine(nextLine.getEditedLine(), type);
		addedCompiledLine = executeLine(type, content);
		// A line that compiles to no command (SET, IF, LOOP, a call) gives back its redo entry.
		if (foundGroupFunction && !addedCompiledLine) { EStringWorker.functionsToRedo.remove(EStringWorker.functionsToRedo.size() - 1); }
		return true;
	}
	
	
	/**
	 * Drops commands that are not required (see IGNORE | Does not work on level 0) depending on the current (stack) target.
	 * Executes all other commands.
	 * @param type
	 * @param content
	 * @return True if a line of code has been added to the compiledLines.
	 */
	public static boolean executeLine(LineTypes type, EString content)
	{
		boolean compiledLine = false;
		
		// check if we need to ignore the current command
		if (stack_segments.size() > 0 && stack_segments.peek().ignore)
		{
			// The END that closes the skipped block pops it, and normal handling resumes on the
			// next line.
			if (type == LineTypes.END) { stack_segments.pop(); }
			else if (type == LineTypes.FUNCTION_DECLARATION || type == LineTypes.LOOP || type == LineTypes.CONDITION)
			{
				// A nested block inside skipped code gets an ignored dummy, so its END pops the
				// dummy and not the outer block; in IF 0, LOOP, END, END the first END pops the
				// dummy and the second pops the IF.
				Condition dummySegment = new Condition(pointer, -1);
				dummySegment.ignore = true;
				stack_segments.push(dummySegment);
			}
			pointer++;
		}
		else
		{
			if (content.length() < 1 && LineTypes.needsArguments(type))
			{
				// Only logs; the line is still handled below with empty content.
				Logger.error("No arguments");
			}
			
			switch (type)
			{
			case IGNORE: // ignore line Does not work on level 0
				pointer++;
				break;
			case DEFAULT: // this is a common line. do some stuff
				// A line starting with ':' followed by at least one more character clears the
				// conditional bits, so it is recorded with status 0.
				if (content.length() > 1 && content.charAt(0) == ':')
				{ stack_context.peek().conditionalStatus = 0; }
				if (stack_context.peek().use == null) { compiledLines.add(content); }
				else
				{
					EStringBuilder eb = new EStringBuilder();
					eb.append(stack_context.peek().use);
					eb.append(new EString(" "));
					eb.append(content);
					compiledLines.add(eb.toEString());
					// The redo entry made for this line gets the same USE prefix, so it matches
					// the compiled line.
					if(foundGroupFunction)
					{
						eb = new EStringBuilder();
						eb.append(stack_context.peek().use);
						eb.append(new EString(" "));
						eb.append(EStringWorker.functionsToRedo.get(EStringWorker.functionsToRedo.size()-1));
						EStringWorker.functionsToRedo.set(EStringWorker.functionsToRedo.size()-1, eb.toEString());
					}
				}
				// Added right after the compiled line, so both lists keep the same length and
				// indexes.
				compiledLinesConditioned.add(stack_context.peek().conditionalStatus);
				// The mask below makes the inverse bit last for one compiled line: 3 becomes 2 and
				// 1 becomes 0.
				compiledLine = true;
				// remove the !first block, leaving ! as it is
				stack_context.peek().conditionalStatus &= 2;
				pointer++;
				break;
			case DEFINE: // the same as SET. This exists so one can tell the difference
			case SET: // set a definition
				// A name and its replacement text are expected; anything else only logs a warning.
				EString[] splitDef = content.split(RegularExpression.WHITESPACE, 1);
				if (splitDef.length == 2)
				{
					int size = stack_context.peek().definitions.size();
					ArrayList<Definition> defs = stack_context.peek().definitions;
					// An earlier entry with the same name is removed first, so redefining replaces
					// it and moves it to the end of the list.
					for (int i = 0 ; i < size ; i++)
					{
						if (defs.get(i).getOld().equals(splitDef[0]))
						{
							defs.remove(i);
							break;
						}
					}
					defs.add(new Definition(splitDef[0], splitDef[1]));
				}
				else
				{
					Logger.warning("Not enough arguments for " + type.toString());
				}
				pointer++;
				break;
			case UNDEFINE: // the same as UNSET. This exists so one can tell the difference
			case UNSET: // remove a definition
				// Acts on the current scope only; an unknown name is silently ignored.
				int size = stack_context.peek().definitions.size();
				ArrayList<Definition> defs = stack_context.peek().definitions;
				for (int i = 0 ; i < size ; i++)
				{
					if (defs.get(i).getOld().equals(content))
					{
						defs.remove(i);
						break;
					}
				}
				pointer++;
				break;
			case END: // jump back to the current function's jumpedFrom
				// found_end sets pointer itself, either past the END or back to a saved line.
				found_end();
				break;
			case FUNCTION_DECLARATION: // add current def/param stack to the available functions
				String fname = content.toString();
				// The snapshot is taken before the name is added, so a call running in it sees
				// only functions declared earlier, not this one.
				stack_context.peek().availableFunctions_context.put(fname, stack_context.peek().clone());
				stack_context.peek().availableFunctions_position.put(fname, pointer);
				// The body is skipped here by an ignored dummy; it only runs when called, starting
				// on the line after this one.
				Condition dummySegment = new Condition(pointer, -1);
				dummySegment.ignore = true;
				stack_segments.push(dummySegment);
				pointer++;
				break;
			case LOOP:
				// Even indexes of the split hold text outside parameter groups and are cut into
				// words; odd indexes are parameter groups kept whole.
				EString[] seperateListFromCount = EStringWorker.splitArroundParameters(content);
				ArrayList<EString> allArgs = new ArrayList<EString>();
				for (int i = 0 ; i < seperateListFromCount.length ; i++)
				{
					if (i % 2 == 0)
					{
						EString[] tokens = seperateListFromCount[i].split(RegularExpression.WHITESPACE);
						for (EString es : tokens)
						{
							Value tmp = new Value(es);
							// Numbers are normalised through Value, so 0x10 becomes "16" and true
							// becomes "1"; words that stay text are kept unchanged.
							tmp.tryParse();
							if (tmp.isText()) { allArgs.add((EString)tmp.getValue()); }
							else { allArgs.add(new EString(tmp.toString())); }
						}
					}
					else { allArgs.add(seperateListFromCount[i]); }
				}
				EString[] args = allArgs.toArray(new EString[allArgs.size()]);
				Loop loop = new Loop(args, pointer, -1);
				loop.ignore = loop.finished(); // ignore if finished
				if (loop.ignore)
				{
					Logger.warning("LOOP starts in a finished state");
				}
				stack_segments.push(loop);
				// An ignored loop gets no parameter layer, since its END is popped without one.
				if (!loop.ignore) { stack_context.peek().parameters.add(loop.getParameters()); }
				pointer++;
				break;
			case CONDITION:
				Value v = new Value(content);
				v.tryParse();
				Condition condition = new Condition(pointer, -1);
				// Only a non-zero number runs the body; text that Value cannot parse counts as
				// false and skips it.
				condition.ignore = !v.isTrue();
				stack_segments.push(condition);
				pointer++;
				break;
			case CONDITIONAL_BUMP:
				// Flips the inverse bit: 0 becomes 1, and 3 becomes 2.
				stack_context.peek().conditionalStatus ^= 1;
				pointer++;
				break;
			case CONDITIONAL_START:
				// Sets the chain bit and leaves the inverse bit as it is.
				stack_context.peek().conditionalStatus |= 2;
				pointer++;
				break;
			case CONDITIONAL_END:
				// Clears the chain bit, keeping only the inverse bit.
				stack_context.peek().conditionalStatus &= 1;
				pointer++;
				break;
			case IMPORT: // import one file and execute it for this compilation
				SourceHandler.addFileToStack(new File(content.toString()));
				pointer++;
				break;
			case USE: // try to add USE text to current active context
				// Empty content clears USE, the same as UNUSE.
				stack_context.peek().use = content.length() < 1 ? null : content;
				pointer++;
				break;
			case UNUSE:
				stack_context.peek().use = null;
				pointer++;
				break;
			case DEBUG:
				System.out.println("DEBUG " + content.toString());
				System.out.println(stack_context.peek().toStringPretty());
				pointer++;
				break;
			case FUNCTION_CALL:
				EString[] splitP = EStringWorker.splitArroundParameters(content);
				// A call whose text ends with GLOBAL runs in the caller's scope instead of in a
				// copy.
				boolean global = content.toString().endsWith("GLOBAL");
				EString[] parameters = EStringWorker.getParameters(content);
				String name = splitP[0].split(RegularExpression.WHITESPACE)[0].toString();
				// pointer is not advanced here; function_call moves it into the function body.
				function_call(name, parameters, global);
				break;
			default:
				Logger.error("Unknown command!");
				pointer++;
				break;
			}
		}
		return compiledLine;
	}
	
	
	// no checks are performed
	public static void function_call(String funtionName, EString[] parameters, boolean global)
	{
		Context currentContext = stack_context.peek();
		// Records the call site and the declaration line, so that END can return to the line after
		// the call.
		Function functionSegment = new Function(parameters, pointer, currentContext.availableFunctions_position.get(funtionName), global);
		stack_segments.push(functionSegment);
		if (!global)
		{
			// The caller's conditional bits are cleared before switching; the copy itself starts
			// with no USE and status 0, and all its changes are dropped on return.
			stack_context.peek().conditionalStatus = 0;
			stack_context.push(currentContext.availableFunctions_context.get(funtionName).clone());
		}
		// The arguments form a new layer on the top context: the function's copy, or the caller's
		// own for a global call.
		stack_context.peek().parameters.add(functionSegment.getParameters());
		pointer = functionSegment.jumpsTo + 1;
	}
	
	public static void function_return()
	{
		// Resumes on the line after the call.
		pointer = stack_segments.peek().jumpedFrom + 1;
		// Removed before any pop, so the layer comes off the same context that function_call added
		// it to.
		stack_context.peek().parameters.remove(stack_context.peek().parameters.size() - 1);
		if (!(stack_segments.peek().isGlobal()))
		{
			stack_context.pop();
		}
		// Popped last, because the lines above still read this segment.
		stack_segments.pop();
	}
	
	public static void found_end()
	{
		// With no open block the END is logged and skipped.
		if (stack_segments.size() < 1)
		{ Logger.error("END does not belong to any valid FUNC, LOOP or IF"); pointer++; }
		else if (stack_segments.peek().isFunction())
		{
			function_return();
		}
		else if (stack_segments.peek().isLoop())
		{
			// Every END of a loop drops its current layer; if another pass follows, a new layer
			// from getParameters() replaces it.
			stack_context.peek().parameters.remove(stack_context.peek().parameters.size() - 1);
			if (stack_segments.peek().finished())
			{ stack_segments.pop(); pointer++; }
			else
			{
				// Jumps to the line after LOOP, so the LOOP line is not run again and no second
				// segment is pushed.
				pointer = stack_segments.peek().jumpedFrom + 1;
				stack_context.peek().parameters.add(stack_segments.peek().getParameters());
			}
		}
		else if (stack_segments.peek().isCondition())
		{ stack_segments.pop(); pointer++; }
		else
		{ Logger.error("END closes unknown segment"); pointer++; }
	}
	
	
	public static ArrayList<EString[]> getParameters()
	{
		// Getters hand out the top context's own collections, not copies, so changes through them
		// alter the active scope.
		return stack_context.peek().parameters;
	}
	
	public static ArrayList<Definition> getDefinitions()
	{
		return stack_context.peek().definitions;
	}
	
	public static Set<String> getFunctions()
	{
		return stack_context.peek().availableFunctions_position.keySet();
	}
	
	
	static class Context
	{
		/**
		 * Bottom scope, pushed as this very object, not a copy.
		 */
		public static Context baseContext = new Context(false);
		
		public ArrayList<Definition> definitions;
		/**
		 * One entry per running LOOP or function call, innermost last; END removes the last entry.
		 */
		public ArrayList<EString[]> parameters;
		/**
		 * Maps a function name to its declaration line; availableFunctions_context maps the same
		 * name to the scope copy saved there.
		 */
		public HashMap<String, Integer> availableFunctions_position;
		public HashMap<String, Context> availableFunctions_context;
		public EString use = null;
		public int conditionalStatus = 0;
		
		
		/**
		 * useNull leaves the collections null so clone can fill them with copies.
		 */
		private Context(boolean useNull)
		{
			if (useNull)
			{
				definitions = null;
				parameters = null;
				availableFunctions_position = null;
				availableFunctions_context = null;
			}
			else
			{
				definitions = new ArrayList<Definition>();
				parameters = new ArrayList<EString[]>();
				availableFunctions_position = new HashMap<String, Integer>();
				availableFunctions_context = new HashMap<String, Context>();
			}
		}
		
		
		/**
		 * Each collection is copied, so adding or removing entries here leaves the source
		 * unchanged, while the elements are shared; use and conditionalStatus are not copied, so a
		 * copy starts with no USE and status 0.
		 */
		public Context clone()
		{
			Context clone = new Context(true);
			clone.definitions = (ArrayList<Definition>) definitions.clone();
			clone.parameters = (ArrayList<EString[]>) parameters.clone();
			clone.availableFunctions_position = (HashMap<String, Integer>) availableFunctions_position.clone();
			clone.availableFunctions_context = (HashMap<String, Context>) availableFunctions_context.clone();
			return clone;
		}
		
		
		/**
		 * Single-line dump separated by "  |  "; the values of one parameter layer are joined with
		 * no separator.
		 */
		public String toString()
		{
			StringBuilder sb = new StringBuilder();
			sb.append(conditionalStatus);
			sb.append("  |  ");
			if (this.use != null) { sb.append(this.use.toString()); }
			sb.append("  |  ");
			boolean first = true;
			for (Definition d : this.definitions)
			{
				if (first) { first = false; }
				else { sb.append(", "); }
				sb.append(d.getOld().toString());
			}
			sb.append("  |  ");
			first = true;
			for (String f : this.availableFunctions_position.keySet())
			{
				if (first) { first = false; }
				else { sb.append(", "); }
				sb.append(f);
			}
			sb.append("  |  ");
			first = true;
			for (EString[] ea : this.parameters)
			{
				if (first) { first = false; }
				else { sb.append(", "); }
				for (EString e : ea)
				{
					sb.append(e.toString());
				}
			}
			return sb.toString();
		}
		
		
		public String toStringPretty()
		{
			StringBuilder sb = new StringBuilder();
			
			// conditional status
			sb.append("\tConditional:").append("\n\t\t");
			// Used by DEBUG; any status other than 1, 2 or 3 prints as No.
			switch (this.conditionalStatus)
			{
			case 1:
				sb.append("Inverse\n");
				break;
			case 2:
				sb.append("Chain\n");
				break;
			case 3:
				sb.append("Chain + Inverse\n");
				break;
			default:
				sb.append("No\n");
				break;
			}
			
			// use
			if (this.use != null)
			{
				sb.append("\tUSE: ").append(this.use.toString());
				sb.append("\n");
			}
			else
			{
				sb.append("\tNo USE\n");
			}
			
			// definitions
			if (this.definitions.size() > 0)
			{
				sb.append("\tDEFINE/SET: ").append("\n");
				for (Definition d : this.definitions)
				{
					sb.append("\t\t");
					sb.append(d.getOld());
					sb.append(" -> ");
					sb.append(d.getModelNew());
					sb.append("\n");
				}
			}
			else
			{
				sb.append("\tNo DEFINE/SET\n");
			}
			
			// function / label
			if (this.availableFunctions_position.size() > 0)
			{
				sb.append("\tFUNC:\n");
				for (String f : this.availableFunctions_position.keySet())
				{
					sb.append("\t\t").append(f).append("\n");
				}
			}
			else
			{
				sb.append("\tNo FUNC\n");
			}
			
			// parameters in formation
			if (this.parameters.size() > 0)
			{
				sb.append("\tParameters:\n");
				for (int i = 0 ; i < this.parameters.size() ; i++)
				{
					sb.append("\t\tLayer ").append(i).append(": ");
					boolean first = true;
					for (EString p : this.parameters.get(i))
					{
						if (first) { first = false; }
						else { sb.append(", "); }
						sb.append(p.toString());
					}
					sb.append("\n");
				}
			}
			else
			{
				sb.append("\tNo parameters\n");
			}
			
			return sb.toString();
		}
	}
}
