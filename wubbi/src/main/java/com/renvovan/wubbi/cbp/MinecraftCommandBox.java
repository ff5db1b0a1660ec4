/*
 * Turns script lines into named command groups, packs each group's commands into a back-and-forth
 * run of command blocks inside a bounded box, and emits Minecraft fill, setblock and kill commands
 * that build the result. Static state links the steps. addLine fills allBoxes, foundGroups and the
 * immediate lists, and cleanUp then drops groups without a size or without commands. packBlocks
 * lays out blocks as if the box sat at 0,0,0, and adaptToPosition shifts them by each box's pos.
 * resolveLabels and adaptCoordinates subtract those shifted block positions, and getAllMCCommands
 * renders the boxes in BoxLayoutManager.placedBoxes.
 */
package com.renvovan.wubbi.cbp;

import com.renvovan.wubbi.minecraftdata.Coordinates;
import com.renvovan.wubbi.minecraftdata.NameIDTranslatorBlocks;
import com.renvovan.wubbi.nbt.NBTReader;
import com.renvovan.wubbi.nbt.NBTTagID;
import com.renvovan.wubbi.nbt.Tag;
import com.renvovan.wubbi.nbt.Tag_Compound;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * One instance is one named group. It holds its commands, their conditional flags, the command
 * blocks and plain blocks that packBlocks places, and the pos and size arrays inherited from Box.
 */
public class MinecraftCommandBox extends Box implements Comparable<MinecraftCommandBox> {
	//Settings
	public static EString resetClusterConfiguration = new EString("AutomaticResetGroup PULSE 16 16 16");
	public static boolean addResetCluster = true;
	/**
	 * Block id and data for group outlines and for the trigger block of groups that are neither
	 * DELAY nor immediate. packBlocks records outline blocks when outlineID is at least 0, while
	 * getMCCommandsOutline emits outline fills only when it is above 0.
	 */
	public static int outlineID = 0, fillID = 0, outlineData = 0, fillData = 0;
	/**
	 * Written into each command block's NBT as TrackOutput:1b or TrackOutput:0b.
	 */
	public static boolean trackOutput = true;
	/**
	 * World origin added to every coordinate when output is absolute; relative output uses 1,-2,0
	 * instead.
	 */
	public static int baseX = 0, baseY = 0, baseZ = 0;
	
	//External Variables
	public static HashMap<String, MinecraftCommandBox> allBoxes = new HashMap<String, MinecraftCommandBox>();
	/**
	 * Name of the group that receives the following non-header lines; while null, lines go to
	 * immediateCommands.
	 */
	public static String currentBox = null;
	/**
	 * Extent of everything placed, measured from the origin: the largest coordinate plus one on
	 * each axis, filled in by adaptToPosition.
	 */
	public static int[] fullSize = new int[3];
	public static int[] maxSize = new int[3];
	
	//special immediate commands
	public static ArrayList<EString> immediateCommands = new ArrayList<EString>();
	/**
	 * Kept index-aligned with immediateCommands and stores the raw status passed to addLine, not a
	 * boolean.
	 */
	public static ArrayList<Integer> immediateCommandsConditions = new ArrayList<Integer>();
	
	//Methods
	public static EString addLine(EString line){
		return addLine(line, 0);
	}
	
	/**
	 * Routes one script line. A line starting with ':' is a group header: a new name registers a
	 * group and makes it current. A repeated name with a size copies type, size and position onto
	 * the existing group and keeps its commands, and a repeated bare name only reopens it. Other
	 * lines go to the current group, or to the immediate list when none is current. Returns a copy
	 * of the line as received.
	 */
	public static EString addLine(EString line, int conditionalStatus) {
		// Copied before the header's ':' is cut off, so the caller gets the text unchanged.
		EString ret = line.clone();
		if (line.length() > 0 && line.charAt(0) == ':') { // New Box
			currentBox = null;
			line = line.substring(1, line.length());
			MinecraftCommandBox box = new MinecraftCommandBox(line);
			// name is null when the header had the wrong number of tokens; currentBox then stays
			// null and the lines that follow land in the immediate list.
			if(box.name != null) {
				if(!allBoxes.containsKey(box.name)) {
					allBoxes.put(box.name, box);
					currentBox = box.name;
					foundGroups.add(box.name);
				}
				else {
					if(box.values != null) {
						allBoxes.get(box.name).copyValues(box); //re-define box, but declared values remain, unlike an actual second declaration
					}
					// A bare ":name" has null values, so nothing is copied and the group is simply
					// reopened for more commands.
					currentBox = box.name;
				}
			}
		} else if(currentBox != null){
			MinecraftCommandBox box = allBoxes.get(currentBox);
			// Only statuses 1 and 2 mark a command as conditional; 0, 3 and anything else do not.
			box.addCommand(line, conditionalStatus > 0 && conditionalStatus < 3);
		} else{
			immediateCommands.add(line);
			immediateCommandsConditions.add(conditionalStatus);
			// Checked only while the list holds exactly one entry, so the warning concerns the
			// first immediate command alone.
			if(immediateCommandsConditions.size() == 1 && immediateCommandsConditions.get(0) > 0 && immediateCommandsConditions.get(0) < 3){
				Logger.warning("Immediate group starts with a conditional commandblock");
			}
		}
		return ret;
	}

	/**
	 * Runs two passes over allBoxes. The first removes groups that were only named and never
	 * sized, and logs them together as one error. The second removes groups with no commands, with
	 * a warning for each. Every removal is mirrored in foundGroups, which compareTo uses for
	 * tie-breaks.
	 */
	public static void cleanUp(){
		//Look for definition only groups
		ArrayList<String> remove = new ArrayList<String>();
		// Names are collected first and removed afterwards, because removing from a HashMap while
		// iterating its keySet throws ConcurrentModificationException.
		for(String name : allBoxes.keySet()){
			if(!allBoxes.get(name).isProperlyDefined()){
				remove.add(name);
			}
		}
		for(String name : remove){
			allBoxes.remove(name);
			foundGroups.remove(name);
		}
		if(!remove.isEmpty()){
			StringBuilder sb = new StringBuilder();
			sb.append("Found ");
			sb.append(remove.size());
			sb.append(" undefined group(s):\n\t");
			boolean first = true;
			for(String name : remove){
				if(first){
					first = false;
				}
				else{
					sb.append(", ");
				}
				sb.append(name);
			}
			Logger.error(sb.toString());
		}
		
		
		//Look for empty groups
		remove.clear();
		// Runs after the first pass, so a group already reported as undefined is not reported
		// again here.
		for(String name : allBoxes.keySet()){
			if(allBoxes.get(name).commands.size() <= 0){
				remove.add(name);
				Logger.warning("Discarding empty group: " + name);
			}
		}
		for(String name : remove){
			allBoxes.remove(name);
			foundGroups.remove(name);
		}
	}
	
	/**
	 * packBlocks reads values without a null check, so it has to run after cleanUp has removed the
	 * groups that were never sized.
	 */
	public static void packAllBoxes(){
		for(MinecraftCommandBox box : allBoxes.values()){
			box.packBlocks();
		}
	}
	
	//Output
	private static ArrayList<String> RCONsendingFailureCommands = new ArrayList<String>();
	/**
	 * Three index-aligned records of commands too long to place: in-game "say" lines, log
	 * descriptions, and blockdata commands that set the full command later.
	 */
	private static ArrayList<String> RCONsendingFailureList = new ArrayList<String>();
	private static ArrayList<String> RCONsendingFailureFixCommands = new ArrayList<String>();
	
	/**
	 * part is a bit mask, and the comment below lists the bits. For example 13 (1|4|8) yields the
	 * area clear, the trigger blocks and the command blocks, in that order. Immediate-group
	 * triggers are appended last whenever immediate commands exist, whatever part says.
	 */
	public static ArrayList<String> getAllMCCommands(int part){
		//part = 1 -> delete area
		//part = 2 -> outlines (incld. delete outlines)
		//part = 4 -> blocks
		//part = 8 -> commands
		//part = 16 -> commands with commandblock limit;
		//part = 32 -> use relative coordinates
		
		boolean relative = (part & 32) > 0;
		// These locals hide the static base fields, so every coordinate below uses the relative or
		// absolute origin chosen here.
		int baseX =  relative ? 1 : MinecraftCommandBox.baseX;
		int baseY =  relative ? -2 : MinecraftCommandBox.baseY;
		int baseZ =  relative ? 0 : MinecraftCommandBox.baseZ;
		
		ArrayList<String> all = new ArrayList<String>();
		if((part & 1) > 0){
			if(relative){
				// With fullSize {5,4,3} this produces "fill ~1 ~-2 ~0 ~5 ~1 ~2 air".
				all.add("fill ~" + baseX + " ~" + baseY + " ~" + baseZ + " ~" + (baseX + fullSize[0] - 1) + " ~" + + (baseY + fullSize[1] - 1) + " ~" + + (baseZ + fullSize[2] - 1) + " air");
			}
			else{
				all.add("fill " + baseX + " " + baseY + " " + baseZ + " " + (baseX + fullSize[0] - 1) + " " + + (baseY + fullSize[1] - 1) + " " + + (baseZ + fullSize[2] - 1) + " air");
				// The dx, dy and dz of the selector are extents beyond the corner, hence size
				// minus one; players are excluded.
				all.add("kill @e[type=!Player,x=" + baseX + ",y=" + baseY + ",z=" + baseZ + ",dx=" + (fullSize[0] - 1) + ",dy=" + (fullSize[1] - 1) + ",dz=" + (fullSize[2] - 1) + "]");
				// Extra commands are added only in absolute mode and only when Main provides them.
				if(Main.oldDeleteCommands != null){
					all.add(Main.oldDeleteCommands[0]);
					all.add(Main.oldDeleteCommands[1]);
				}
			}
		}
		if((part & 2) > 0){
			for(MinecraftCommandBox box : BoxLayoutManager.placedBoxes){
				// Immediate groups get no outline; packBlocks records none for them either.
				if(box.isImmediateGroup){
					continue;
				}
				ArrayList<String> mcmd = box.getMCCommandsOutline(relative);
				for(String cmd : mcmd){
					all.add(cmd);
				}
			}
		}
		if((part & 4) > 0){
			for(MinecraftCommandBox box : BoxLayoutManager.placedBoxes){
				ArrayList<String> mcmd = box.getMCCommandsFill(relative);
				for(String cmd : mcmd){
					all.add(cmd);
				}
			}
		}
		if((part & 8) > 0){
			// Bit 16 matters only together with bit 8; it makes getMCCommandsCommands swap
			// over-long commands for placeholders.
			boolean commandblockLimit = (part & 16) > 0;
			for(MinecraftCommandBox box : BoxLayoutManager.placedBoxes){
				ArrayList<String> mcmd = box.getMCCommandsCommands(commandblockLimit, relative);
				for(String cmd : mcmd){
					all.add(cmd);
				}
			}
			// Checked after this call's boxes were rendered, so placeholders created just above
			// are reported here.
			if(RCONsendingFailureCommands.size() > 0){
				all.add("say Missed " + RCONsendingFailureCommands.size() + " commands:");
				for(String missed : RCONsendingFailureCommands){
					all.add(missed);
				}
				StringBuilder sb = new StringBuilder();
				sb.append("Could not place commands:\n");
				for(String missed : RCONsendingFailureList){
					sb.append("\t");
					sb.append(missed);
					sb.append("\n");
				}
				sb.append("\tRepair command:\n\t");
				// The blockdata repair commands are stacked by CommandStacker into one command for
				// the log.
				sb.append(CommandStacker.stackMinecartCommands(RCONsendingFailureFixCommands, true));
				sb.append("\n");
				
				Logger.warning(sb.toString());
			}
		}
		if(immediateCommands.size() > 0){
			for(MinecraftCommandBox box : BoxLayoutManager.placedBoxes){
				if(box.isImmediateGroup){
					// Same cell as the placeholder clay that getMCCommandsFill puts in immediate
					// groups. Because this comes last in the list, the redstone block replaces the
					// placeholder only after all command blocks are set.
					all.add((relative ? "setblock ~" : "setblock ") + (box.pos[0] + 1 + baseX) + (relative ? " ~" : " ") + (box.pos[1] + 2  + baseY) + (relative ? " ~" : " ") + (box.pos[2] + 1  + baseZ) + " redstone_block");
				}
			}
		}
		return all;
	}
	
	/**
	 * Shifts every recorded block from box-local coordinates by its box's pos and grows fullSize
	 * to the largest coordinate plus one. Positions are changed in place, so a second call would
	 * shift them again.
	 */
	public static void adaptToPosition(){ //assumes everything is in 0, 0, 0
		// Reset so the extent reflects only the current placement.
		fullSize = new int[3];
		for(MinecraftCommandBox box : allBoxes.values()){
			for(Command cmd : box.commandblocks){
				cmd.pos.x += box.pos[0];
				if(cmd.pos.x + 1 > fullSize[0]){
					fullSize[0] = cmd.pos.x + 1;
				}
				cmd.pos.y += box.pos[1];
				if(cmd.pos.y + 1 > fullSize[1]){
					fullSize[1] = cmd.pos.y + 1;
				}
				cmd.pos.z += box.pos[2];
				if(cmd.pos.z + 1 > fullSize[2]){
					fullSize[2] = cmd.pos.z + 1;
				}
			}
			for(Block block : box.blocks){
				block.pos.x += box.pos[0];
				block.pos.y += box.pos[1];
				block.pos.z += box.pos[2];
				if(block.pos.x + 1 > fullSize[0]){
					fullSize[0] = block.pos.x + 1;
				}
				if(block.pos.y + 1 > fullSize[1]){
					fullSize[1] = block.pos.y + 1;
				}
				if(block.pos.z + 1 > fullSize[2]){
					fullSize[2] = block.pos.z + 1;
				}
			}
		}
	}
	
	/**
	 * Rewrites two shorthand forms in each command, using positions shifted by adaptToPosition.
	 * "fill LABEL block [data] [replaceBlock [data]] [ABS]" becomes a one-cell fill on the
	 * labelled group's trigger cell. "summon LABEL delay [nbt] [ABS]" becomes a falling redstone
	 * block above a DELAY group. Relative results are offsets from this command's own block.
	 */
	public static void resolveLabels(){
		for(MinecraftCommandBox box : allBoxes.values()){
			for(int i = 0; i < box.commands.size(); i++){
				EString command = box.commands.get(i);
				// indexOf also matches longer words; only a token exactly equal to "fill" and
				// followed by a known group name is rewritten below.
				int index = command.indexOf("fill");
				if(index > -1){
					EString[] split = command.split(RegularExpression.WHITESPACE);
					EStringBuilder eb = new EStringBuilder();
					int j = 0;
					while(j < split.length){
						if(j > 0){
							eb.append(new EString(" "));
						}
						// Needs the label plus at least one block token after "fill"; otherwise
						// the token is copied unchanged.
						if(j + 2 < split.length && split[j].toString().equals("fill") && allBoxes.containsKey(split[j + 1].toString())){
							String label = split[j + 1].toString();
							String place;
							String replace = null;
							String dataPlace = null, dataReplace = null;
							boolean adaptFlag = false;
							
							//TODO remove redundance
							j += 2;
							place = split[j].toString();
							j++;
							if(j < split.length && split[j].matches(RegularExpression.INT_NUMBER)){
								dataPlace = split[j].toString();
								j++;
							}
							else{
								// A missing data value counts as "0", which is later left out
								// unless a replace block follows.
								dataPlace = "0";
							}
							// "ABS" in place of a replace block switches to absolute coordinates
							// and leaves replace null.
							if(j < split.length && split[j].toString().equals(USE_ABSOLUTE_VALUES)){
								adaptFlag = true;
							}
							else if(j < split.length){
								replace = split[j].toString();
								j++;
								if(j < split.length && split[j].matches(RegularExpression.INT_NUMBER)){
									dataReplace = split[j].toString();
									j++;
								}
								else{
									dataReplace = "0";
								}
							}
							if (j < split.length && split[j].toString().equals(USE_ABSOLUTE_VALUES)){
								adaptFlag = true;
							}
							
							MinecraftCommandBox labeledBox = allBoxes.get(label);
							StringBuilder sb = new StringBuilder();
							if(adaptFlag){
								// Targets the group's cell at pos+(1,1,1), one higher for DELAY
								// groups where packBlocks puts the redstone block. A group at pos
								// (4,0,6) with base (100,64,200) gives "fill 105 65 207 105 65
								// 207".
								int x = labeledBox.pos[0] + baseX + 1, y = labeledBox.pos[1] + baseY + 1, z = labeledBox.pos[2] + baseZ + 1;
								if(labeledBox.groupType == GroupType.DELAY){
									y++;
								}
								sb.append("fill ");
								sb.append(x);
								sb.append(" ");
								sb.append(y);
								sb.append(" ");
								sb.append(z);
								sb.append(" ");
								sb.append(x);
								sb.append(" ");
								sb.append(y);
								sb.append(" ");
								sb.append(z);
							}
							else{
								//assume same origin
								int x = labeledBox.pos[0] - box.commandblocks.get(i).pos.x + 1, y = labeledBox.pos[1] - box.commandblocks.get(i).pos.y + 1, z = labeledBox.pos[2] - box.commandblocks.get(i).pos.z + 1;
								if(labeledBox.groupType == GroupType.DELAY){
									y++;
								}
								sb.append("fill ~");
								sb.append(x);
								sb.append(" ~");
								sb.append(y);
								sb.append(" ~");
								sb.append(z);
								sb.append(" ~");
								sb.append(x);
								sb.append(" ~");
								sb.append(y);
								sb.append(" ~");
								sb.append(z);
							}
							sb.append(" ");
							sb.append(place);
							// "fill door stone 0 dirt" yields "... stone 0 replace dirt 0"; "fill
							// door stone" yields just "... stone".
							if(!dataPlace.equals("0") || replace != null){
								sb.append(" ");
								sb.append(dataPlace);
							}
							if(replace != null){
								sb.append(" replace ");
								sb.append(replace);
								sb.append(" ");
								sb.append(dataReplace);
							}
						
							eb.append(new EString(sb.toString()));
							// Any tokens left after the parsed arguments are dropped.
							break;
						}
						eb.append(split[j]);
						j++;
					}
					// Written back even when nothing matched, so the tokens are rejoined with
					// single spaces.
					box.commands.set(i, eb.toEString());
				}
				
				//Summon Group
				index = command.indexOf("summon");
				if(index > -1){
					EString[] split = command.split(RegularExpression.WHITESPACE);
					StringBuilder sb = new StringBuilder();
					
					int pos = 0;
					// Tokens before "summon" are copied unchanged as a prefix.
					while(pos < split.length && !split[pos].toString().equals("summon")){
						sb.append(split[pos].toString()).append(" ");
						pos++;
					}
					// Needs at least a group name and a delay after "summon".
					if(split.length - pos > 2){
						MinecraftCommandBox targetbox = allBoxes.get(split[pos + 1].toString());
						int timing = -1;
						try{
							// A delay that does not parse stays -1 and is reported by the "at
							// least 1" warning below.
							timing = Integer.parseInt(split[pos + 2].toString());
						} catch(Exception e){}
						// Groups that are not DELAY, and unknown names, leave the command
						// untouched without a warning.
						if(targetbox != null && targetbox.groupType == GroupType.DELAY){
							if(timing > 0 && timing < 482){
								double height = 0.5379999991348975;
								
								if(timing != 1){	
									// Height grows linearly with the delay; for 10 it is
									// 0.5379999991348975 + 10 × 0.0019999999851025 =
									// 0.5579999989859225. A delay of 1 keeps the base value.
									height += (double)timing * 0.0019999999851025;
								}
								sb.append("summon FallingSand ");
								
								// Base NBT for the falling block; the optional fourth token can
								// add tags to it.
								Tag_Compound baseNBT = (Tag_Compound)NBTReader.readString("{Block:\"minecraft:redstone_block\",DropItem:0b,HurtEntities:0b}");
								
								if(split.length - pos > 3){
									Tag additionNBT = NBTReader.readString(split[pos + 3].toString());
									if(additionNBT != null && additionNBT.getID() == NBTTagID.Compound){
										Tag_Compound compound = (Tag_Compound)additionNBT;
										boolean newName;
										for(Tag tag : compound.value){
											if(tag.name != null){
												newName = true;
												for(Tag existingTag : baseNBT.value){
													// A user tag with a name already in the base
													// compound is skipped, so the base keys always keep
													// their values.
													if(tag.name.equals(existingTag.name)){
														newName = false;
													}
												}
												if(newName){
													baseNBT.addTag(tag);
												}
											}
										}
									}
								}
								
								// ABS is recognised only as the last token.
								if(split[split.length - 1].toString().equals(USE_ABSOLUTE_VALUES)){
									int x = targetbox.pos[0] + baseX + 1, y = targetbox.pos[1] + baseY + 1, z = targetbox.pos[2] + baseZ + 1;
									
									sb.append(x);
									sb.append(" "); 
									// Absolute height gets an extra 0.5 on top of the computed
									// height, which the relative form does not add.
									sb.append(y + height + 0.5);
									sb.append(" ");
									sb.append(z);
								}
								else{
									// Offset from this command's block, computed the same way as
									// the relative fill above.
									int x = targetbox.pos[0] - box.commandblocks.get(i).pos.x + 1, y = targetbox.pos[1] - box.commandblocks.get(i).pos.y + 1, z = targetbox.pos[2] - box.commandblocks.get(i).pos.z + 1;
									
									sb.append("~");
									sb.append(x);
									sb.append(" ~");
									sb.append(y + height);
									sb.append(" ~");
									sb.append(z);
								}
								sb.append(" ");
								sb.append(baseNBT.toStringPayload());
								box.commands.set(i, new EString(sb.toString()));
								
							}
							else if(timing <= 0){
								// Out-of-range delays are only warned about; the command keeps its
								// original text.
								Logger.warning("Delay at " + box.name + ":" + (i + 1) + " is " + timing + ", needs to be at least 1");
							}
							else if(timing >= 482){
								Logger.warning("Delay at " + box.name + ":" + (i + 1) + " is " + timing + ", needs to be at most 481");
							}
						}
					}
				}
			}
		}
	}
	
	/**
	 * Token that switches label rewrites to absolute coordinates.
	 */
	private static final String USE_ABSOLUTE_VALUES = "ABS";
	
	/**
	 * Warns about each command whose first token RegularExpression.matchesCommand rejects; the
	 * last command of an immediate group is not checked.
	 */
	public static void checkForErrors(){
		for(MinecraftCommandBox box : allBoxes.values()){
			for(int i = 0; i < box.commands.size() - (box.isImmediateGroup ? 1 : 0); i++){
				EString[] parts = box.commands.get(i).split(RegularExpression.WHITESPACE.pattern(), false, -1, true);
				if(parts.length > 0 && parts[0] != null && !RegularExpression.matchesCommand(parts[0])){
					Logger.warning("Invalid command at " + box.name + ":" + (i + 1) + "\n\t" + box.commands.get(i).toString());
					
				}
			}
		}
	}
	
	//TODO Delta values
	public static void adaptCoordinates(){
		// Rewrites coordinate tokens matched by ADAPT_NUMBER; the split keeps matches at odd
		// indices. A token ends in an axis letter. With a leading '~' it becomes relative to this
		// command's block, so "~5x" on a block at x=12 gives "~-7". Without one the base is added,
		// so "5y" with baseY 64 gives "69".
		for(MinecraftCommandBox box : allBoxes.values()){
			for(int i = 0; i < box.commands.size(); i++){
				// The group must already be packed and shifted, because the relative form reads
				// commandblocks.get(i) at the same index as the command.
				EString[] parts = box.commands.get(i).split(RegularExpression.ADAPT_NUMBER, true);
				EStringBuilder eb = new EStringBuilder();
				for(int j = 0; j < parts.length; j++){
					if(j % 2 > 0){
						EString number;
						int addedValueX, addedValueY, addedValueZ;
						// The '~' is written back at once, before the number is known.
						if(parts[j].charAt(0) == '~'){ 
							
							eb.append(new EString("~"));
							number = parts[j].substring(1, parts[j].length() - 1);
							addedValueX = -box.commandblocks.get(i).pos.x;
							addedValueY = -box.commandblocks.get(i).pos.y;
							addedValueZ = -box.commandblocks.get(i).pos.z;
						}
						else{
							number = parts[j].substring(0, parts[j].length() - 1);
							addedValueX = baseX;
							addedValueY = baseY;
							addedValueZ = baseZ;
						}
						int axis = 0;
						// Any final letter other than y or z counts as x.
						if(parts[j].toString().endsWith("y")){
							axis = 1;
						}
						if(parts[j].toString().endsWith("z")){
							axis = 2;
						}
						
						Integer iNumber = null;
						try{
							iNumber = Integer.parseInt(number.toString());
						} catch(Exception e){}
						// Integers stay integers; the double branch handles values like "2.5x",
						// which with baseX 100 gives "102.5".
						if(iNumber != null){
							switch(axis){
							case 0:
								eb.append(new EString(Integer.toString(addedValueX + iNumber)));
								break;
							case 1:
								eb.append(new EString(Integer.toString(addedValueY + iNumber)));
								break;
							case 2:
								eb.append(new EString(Integer.toString(addedValueZ + iNumber)));
								break;
							}
						}
						else{
							// If the text parses as neither number, nothing but the optional '~'
							// is written for that token.
							Double dNumber = null;
							try{
								dNumber = Double.parseDouble(number.toString());
							} catch(Exception e){}
							if(dNumber != null){
								switch(axis){
								case 0:
									eb.append(new EString(Double.toString(addedValueX + dNumber)));
									break;
								case 1:
									eb.append(new EString(Double.toString(addedValueY + dNumber)));
									break;
								case 2:
									eb.append(new EString(Double.toString(addedValueZ + dNumber)));
									break;
								}
							}
						}
					}
					else{
						eb.append(parts[j]);
					}
				}
				box.commands.set(i, eb.toEString());
			}
		}
	}
	
	/**
	 * Escapes backslashes and double quotes so the text can sit inside Command:"..." in the NBT
	 * string; say "hi" becomes say \"hi\".
	 */
	private static String escapeCommand(String cmd){
		StringBuilder sb = new StringBuilder();
		char c;
		for(int i = 0; i < cmd.length(); i++){
			c = cmd.charAt(i);
			if(c == '\\'){
				sb.append("\\\\");
			}
			else if(c == '"'){
				sb.append("\\\"");
			}
			else{
				sb.append(c);
			}
		}
		return sb.toString();
	}
	
	//INDIVIDUEL
	public ArrayList<EString> commands = new ArrayList<EString>();
	/**
	 * Index-aligned with commands; padding inserted by packBlocks goes into both lists at the same
	 * index.
	 */
	public ArrayList<Boolean> conditional = new ArrayList<Boolean>();
	/**
	 * After packBlocks, entry i is the block that runs commands.get(i); the rewrite methods and
	 * the output rely on that alignment.
	 */
	public ArrayList<Command> commandblocks = new ArrayList<Command>();
	/**
	 * Non-command blocks: trigger block, web and outline edges, all box-local until
	 * adaptToPosition.
	 */
	public ArrayList<Block> blocks = new ArrayList<Block>();
	public String name;
	/**
	 * Requested size on x, y and z from the header; null marks a group that was only named, and 0
	 * on an axis means that axis has no upper bound in positionOutsideBounds.
	 */
	public int[] values;
	public GroupType groupType = null;
	/**
	 * Set only by an eight-token header, which also supplies pos.
	 */
	public boolean hasFixedPosition = false;
	public boolean isImmediateGroup = false;
	public int conditionalValue = 0;
	
	/**
	 * Prints the header form ":name TYPE sx sy sz [x y z]", followed by the current pos and size
	 * in brackets for debugging.
	 */
	public String toString(){
		StringBuilder sb = new StringBuilder();
		sb.append(":");
		sb.append(name);
		sb.append(" ");
		if(groupType != null){
			sb.append(groupType.toString());
		}
		else{
			sb.append("NO TYPE");
		}
		sb.append(" ");
		if(values != null){
			sb.append(values[0]);
			sb.append(" ");
			sb.append(values[1]);
			sb.append(" ");
			sb.append(values[2]);
		}
		else{
			sb.append("NO SIZE");
		}
		if(hasFixedPosition){
			sb.append(" ");
			sb.append(pos[0]);
			sb.append(" ");
			sb.append(pos[1]);
			sb.append(" ");
			sb.append(pos[2]);
		}
		sb.append("\t\t[");
		sb.append(pos[0]);
		sb.append(" ");
		sb.append(pos[1]);
		sb.append(" ");
		sb.append(pos[2]);
		sb.append(" | ");
		sb.append(size[0]);
		sb.append(" ");
		sb.append(size[1]);
		sb.append(" ");
		sb.append(size[2]);
		sb.append("]");
		return sb.toString();
	}
	
	public boolean isProperlyDefined(){
		if(values != null){
			return true;
		}
		return false;
	}
	
	public ArrayList<String> getMCCommandsOutline(){
		return getMCCommandsOutline(false);
	}
	
	/**
	 * When outlineID is above 0, the first fill uses outline mode on the whole box. The three air
	 * fills then clear the inner part of each pair of opposite faces, leaving only the edges.
	 * These are the cells packBlocks records as outline, where at least two coordinates lie on a
	 * face.
	 */
	public ArrayList<String> getMCCommandsOutline(boolean relative){
		//TODO: Relative with clusters
		ArrayList<String> cmdList = new ArrayList<String>();
		int baseX =  relative ? 1 : MinecraftCommandBox.baseX;
		int baseY =  relative ? -2 : MinecraftCommandBox.baseY;
		int baseZ =  relative ? 0 : MinecraftCommandBox.baseZ;
		if(outlineID > 0){
			// Uses the box's own pos plus base, not the shifted block positions.
			cmdList.add((relative ? "fill ~" : "fill ") + (pos[0] + baseX) + (relative ? " ~" : " ") + (pos[1] + baseY) + (relative ? " ~" : " ")+ (pos[2] + baseZ) + (relative ? " ~" : " ") + (pos[0] +  baseX + size[0] - 1) + (relative ? " ~" : " ") + (pos[1] + baseY + size[1] - 1) + (relative ? " ~" : " ") + (pos[2] + baseZ + size[2] - 1) + " " + NameIDTranslatorBlocks.getNameByID(outlineID) + " " + outlineData +" outline");
			cmdList.add((relative ? "fill ~" : "fill ") + (pos[0] + baseX) + (relative ? " ~" : " ") + (pos[1] + baseY + 1) + (relative ? " ~" : " ")+ (pos[2] + baseZ + 1) + (relative ? " ~" : " ") + (pos[0] + baseX + size[0] - 1) + (relative ? " ~" : " ") + (pos[1] + baseY + size[1] - 2) + (relative ? " ~" : " ") + (pos[2] + baseZ + size[2] - 2) + " air 0");
			cmdList.add((relative ? "fill ~" : "fill ") + (pos[0] + baseX + 1) + (relative ? " ~" : " ") + (pos[1] + baseY) + (relative ? " ~" : " ")+ (pos[2] + baseZ + 1) + (relative ? " ~" : " ") + (pos[0] + baseX + size[0] - 2) + (relative ? " ~" : " ") + (pos[1] + baseY + size[1] - 1) + (relative ? " ~" : " ") + (pos[2] + baseZ + size[2] - 2) + " air 0");
			cmdList.add((relative ? "fill ~" : "fill ") + (pos[0] + baseX + 1) + (relative ? " ~" : " ") + (pos[1] + baseY + 1) + (relative ? " ~" : " ")+ (pos[2] + baseZ) + (relative ? " ~" : " ") + (pos[0] + baseX + size[0] - 2) + (relative ? " ~" : " ") + (pos[1] + baseY + size[1] - 2) + (relative ? " ~" : " ") + (pos[2] + baseZ + size[2] - 1) + " air 0");
		}
		
		return cmdList;
	}
	
	public ArrayList<String> getMCCommandsFill(){
		return getMCCommandsFill(false);
	}
	
	public ArrayList<String> getMCCommandsFill(boolean relative){
		//TODO: Relative with clusters
		ArrayList<String> cmdList = new ArrayList<String>();
		int baseX =  relative ? 1 : MinecraftCommandBox.baseX;
		int baseY =  relative ? -2 : MinecraftCommandBox.baseY;
		int baseZ =  relative ? 0 : MinecraftCommandBox.baseZ;
		if(groupType == GroupType.DELAY){
			// DELAY groups get the redstone block at (1,2,1) and the web above it, the same cells
			// packBlocks reserves for them.
			cmdList.add((relative ? "setblock ~" : "setblock ") + (pos[0] + 1 + baseX) + (relative ? " ~" : " ") + (pos[1] + 2 + baseY) + (relative ? " ~" : " ")+ (pos[2] + 1 + baseZ) + " redstone_block");
			cmdList.add((relative ? "setblock ~" : "setblock ") + (pos[0] + 1 + baseX) + (relative ? " ~" : " ") + (pos[1] + 3 + baseY) + (relative ? " ~" : " ")+ (pos[2] + 1 + baseZ) + " web");
		}
		else if(isImmediateGroup){
			// Placeholder in the redstone block's cell; getAllMCCommands replaces it with redstone
			// at the very end.
			cmdList.add((relative ? "setblock ~" : "setblock ") + (pos[0] + 1 + baseX) + (relative ? " ~" : " ") + (pos[1] + 2 + baseY) + (relative ? " ~" : " ")+ (pos[2] + 1 + baseZ) + " stained_hardened_clay 15");
		}
		else{
			// Trigger cell at (1,1,1) of other groups, the cell packBlocks reserves before the
			// first command.
			cmdList.add((relative ? "setblock ~" : "setblock ") + (pos[0] + 1 + baseX) + (relative ? " ~" : " ") + (pos[1] + 1 + baseY) + (relative ? " ~" : " ")+ (pos[2] + 1 + baseZ) + " " + NameIDTranslatorBlocks.getNameByID(fillID) + " " + fillData);
		}
		return cmdList;
	}
	
	public ArrayList<String> getMCCommandsCommands(){
		return getMCCommandsCommands(false);
	}
	
	public ArrayList<String> getMCCommandsCommands(boolean keepLimit){
		return getMCCommandsCommands(keepLimit, false);
	}
	
	/**
	 * Emits one setblock per command at its shifted block position. Block kind comes from the
	 * type, and data is the facing ordinal plus 8 when conditional, so FRONT (5) conditional gives
	 * 13. auto is 1 except for the first block of a group, which needsRedstone.
	 */
	public ArrayList<String> getMCCommandsCommands(boolean keepLimit, boolean relative){
		//TODO: Relative with clusters
		ArrayList<String> cmdList = new ArrayList<String>();
		int baseX =  relative ? 1 : MinecraftCommandBox.baseX;
		int baseY =  relative ? -2 : MinecraftCommandBox.baseY;
		int baseZ =  relative ? 0 : MinecraftCommandBox.baseZ;
		for(int i = 0; i < commands.size(); i++){
			String command = (relative ? "setblock ~" : "setblock ") + (commandblocks.get(i).pos.x + baseX) + (relative ? " ~" : " ") + (commandblocks.get(i).pos.y + baseY) + (relative ? " ~" : " ") + (commandblocks.get(i).pos.z + baseZ) + " " +
				(commandblocks.get(i).type  == CommandBlockType.IMPULSE ? "command_block" :
	    			(commandblocks.get(i).type  == CommandBlockType.CHAIN ? "chain_command_block" : "repeating_command_block")) +
				" " + ((commandblocks.get(i).dir.getDataValue() + (commandblocks.get(i).conditioned ? 8 : 0))) +
				" replace {Command:\"" + escapeCommand(commands.get(i).toString()) + "\",TrackOutput:" + (trackOutput ? 1 : 0) + "b,CustomName:\"CBP\",LastOutput:\"{\\\"text\\\":\\\"Made with CBP\\\"}\",auto:" + (commandblocks.get(i).needsRedstone ? 0 : 1) + "b}";
			// getBytes uses the platform default charset, so the length is in bytes, not
			// characters. Over-long commands are kept only when keepLimit is false.
			if(!keepLimit || command.getBytes().length <= 1446){
				cmdList.add(command);
			}
			else{
				//TODO: Free command blocks?
				cmdList.add((relative ? "setblock ~" : "setblock ") + (commandblocks.get(i).pos.x + baseX) + (relative ? " ~" : " ") + (commandblocks.get(i).pos.y + baseY) + (relative ? " ~" : " ") + (commandblocks.get(i).pos.z + baseZ) + " " +
						(commandblocks.get(i).type  == CommandBlockType.IMPULSE ? "command_block" :
			    			(commandblocks.get(i).type  == CommandBlockType.CHAIN ? "chain_command_block" : "repeating_command_block")) +
						" " + ((commandblocks.get(i).dir.getDataValue() + (commandblocks.get(i).conditioned ? 8 : 0))) +
						" replace {Command:\"say Missing command at " + (commandblocks.get(i).pos.x + baseX) + "," + (commandblocks.get(i).pos.y + baseY) + "," + (commandblocks.get(i).pos.z + baseZ) + 
						"\",TrackOutput:" + (trackOutput ? 1 : 0) + "b,CustomName:\"CBP\",LastOutput:\"{\\\"text\\\":\\\"Made with CBP\\\"}\",auto:" + (commandblocks.get(i).needsRedstone ? 0 : 1) + "b}");
			
				// The missed command is recorded three ways for getAllMCCommands to report after
				// rendering.
				RCONsendingFailureCommands.add("say at " + (commandblocks.get(i).pos.x + baseX) + "," + (commandblocks.get(i).pos.y + baseY) + "," + (commandblocks.get(i).pos.z + baseZ));
				RCONsendingFailureList.add("at " + (commandblocks.get(i).pos.x + baseX) + "," + (commandblocks.get(i).pos.y + baseY) + "," + (commandblocks.get(i).pos.z + baseZ) + ": " + commands.get(i).toString());
				RCONsendingFailureFixCommands.add((relative ? "blockdata ~" : "blockdata ") + (commandblocks.get(i).pos.x + baseX) + (relative ? " ~" : " ") + (commandblocks.get(i).pos.y + baseY) + (relative ? " ~" : " ") + (commandblocks.get(i).pos.z + baseZ) + " {Command:\"" + CommandStacker.escape(commands.get(i).toString()) + "\"}");
			}
		}
		
		return cmdList;
	}
	
	/**
	 * Used by addLine when a group header is repeated with a size.
	 */
	public void copyValues(MinecraftCommandBox box){
		// The values and position arrays are shared, not copied, and commands are left untouched.
		this.values = box.values;
		this.groupType = box.groupType;
		this.hasFixedPosition = box.hasFixedPosition;
		this.pos = box.pos;
	}
	
	/**
	 * Parses a header without its ':'. One token is a bare name, five add type and size, and eight
	 * add a fixed position; for example "door DELAY 3 3 3 10 64 -5". Any other count logs an error
	 * and leaves name null, which addLine skips. A null line leaves every field at its default.
	 */
	public MinecraftCommandBox(EString line){
		if(line == null){
			return;
		}
		EString[] args = line.split(RegularExpression.WHITESPACE);
		
		if(args.length == 1 || args.length == 5 || args.length == 8){
			name = args[0].toString();
			if(args.length > 1){
				if(args[1].toString().equals(GroupType.DELAY.toString())){
					groupType = GroupType.DELAY;
				}
				else if(args[1].toString().equals(GroupType.CLOCK.toString())){
					groupType = GroupType.CLOCK;
				}
				else{
					// Any type word other than DELAY or CLOCK becomes PULSE.
					groupType = GroupType.PULSE;
				}
				values = new int[3];
				for(int i = 0; i < 3; i++){
					try{
						// A number that does not parse stays 0, which positionOutsideBounds treats
						// as unbounded.
						values[i] = Integer.parseInt(args[2 + i].toString());
					} catch(Exception e){}
				}
				
			}
			// Eight tokens give a fixed position; the group then sorts after free groups in
			// compareTo.
			if(args.length > 5){
				hasFixedPosition = true;
				pos = new int[3];
				for(int i = 0; i < 3; i++){
					try{
						pos[i] = Integer.parseInt(args[5 + i].toString());
					} catch(Exception e){}
				}
			}
		}
		else{
			Logger.error("Group has not enough or too many arguments: \"" + line.toString() + "\"");
		}
	}
	
	/**
	 * Collects names from exactly five-token "scoreboard objectives add NAME CRITERIA" commands;
	 * longer forms are not collected.
	 */
	public ArrayList<EString> addedObjectives(){
		ArrayList<EString> list = new ArrayList<EString>();
		EString[] split;
		for(EString cmd : commands){
			split = cmd.split(RegularExpression.WHITESPACE);
			if(split.length == 5 && split[0].toString().equals("scoreboard") && split[1].toString().equals("objectives") && split[2].toString().equals("add")){
				list.add(split[3]);
			}
		}
		
		return list;
	}
	
	/**
	 * Appends to both parallel lists so that their indices stay equal.
	 */
	public void addCommand(EString cmd, boolean conditioned){
		commands.add(cmd);
		this.conditional.add(conditioned);
		if(conditioned && conditional.size() == 1){
			Logger.warning("Group \"" + name + "\" starts with a conditional commandblock");
		}
	}
	
	/**
	 * One shared empty command used to fill cells where a conditional chain must not break across
	 * a turn.
	 */
	private static final EString PADDING_COMMAND= new EString("");
	
	/**
	 * Lays the commands out as a snake. Rows run along the largest axis; at a row end the run
	 * steps along the middle axis and reverses, and when that is full it moves one layer along the
	 * smallest axis. Around each turn, blocks are pulled back or padding is inserted so a
	 * conditional chain starts on a fresh row. Finally size is set to the block extent plus a
	 * border, and edge outline blocks are added.
	 */
	public void packBlocks(){
		Direction dx =  Direction.FRONT, dz=  Direction.RIGHT, dy =  Direction.UP;
		
		// These swaps sort the axes by requested size. For values {3,8,5}, rows run along y (8),
		// turns along z (5) and layers along x (3).
		if(values[dx.getAxis()] < values[dz.getAxis()]){
			Direction tmp = dx;
			dx = dz;
			dz = tmp;
		}
		
		if(values[dx.getAxis()] < values[dy.getAxis()]){
			Direction tmp = dx;
			dx = dy;
			dy = tmp;
		}
		
		if(values[dz.getAxis()] < values[dy.getAxis()]){
			Direction tmp = dz;
			dz = dy;
			dy = tmp;
		}
		
		//grow box when too small for conditional chains
		int count = 0;
		int max = 0;
		// Finds the longest run of consecutive conditional commands; F T T T F gives 3.
		for(Boolean b : conditional){
			if(b){
				count++;
			}
			else{
				if(count > max){
					max = count;
				}
				count = 0;
			}
		}
		if(count > max){
			max = count;
		}
		
		// The row axis gets at least that run plus 2 cells, unless it is unbounded (0); a row of 4
		// becomes 5 for the run of 3.
		if(values[dx.getAxis()] < max + 2 && values[dx.getAxis()] > 0){
			Logger.warning("Size of group \"" + name + "\" increased " + "to fit conditional chains");
			values[dx.getAxis()] = max + 2;
		}
		
		//Prepare
    	Coordinates next;
		// Starts at 1 because layer 0 is kept for the outline.
		Coordinates pos = new Coordinates(1, 1, 1);
    	ArrayList<Coordinates> inverted = new ArrayList<Coordinates>();
    	boolean flag = false;
    	// PULSE and CLOCK groups start at -1, so one step goes by with no command and leaves
    	// (1,1,1) to the trigger block. DELAY and immediate groups start their first command at
    	// (1,1,1).
    	int i = groupType == GroupType.DELAY || isImmediateGroup ? 0 : -1, len = 0;
		
    	// inverted records the reserved cells so that later rows avoid them.
    	if(i == -1){
    		blocks.add(new Block(pos, fillID, fillData));
    	}
    	else{
    		blocks.add(new Block(new Coordinates(1, 2, 1), NameIDTranslatorBlocks.getIDbyName("redstone_block"), 0));
    		inverted.add(new Coordinates(1, 2, 1));
    		
    		if(!isImmediateGroup){
	    		blocks.add(new Block(new Coordinates(1, 3, 1), NameIDTranslatorBlocks.getIDbyName("web"), 0));
	    		inverted.add(new Coordinates(1, 3, 1));
    		}
    	}
    	len = groupType == GroupType.DELAY  ? 0 : 1;
    	
		while(i < commands.size()){
			if(i == 0){
				// Only the first command gets needsRedstone, which makes its auto tag 0; CLOCK
				// groups start with a repeating block.
				commandblocks.add(new Command(pos.clone(), dx, groupType  == GroupType.CLOCK ? CommandBlockType.REPEAT : CommandBlockType.IMPULSE, conditional.get(i), true));
			}
			else if(i > 0){
				// Every later command is a chain block; at i == -1 no block is added at all.
				commandblocks.add(new Command(pos.clone(), dx, CommandBlockType.CHAIN, conditional.get(i), false));
			}
			
			len += 1;
			
			// Peeks at the next cell along the row to detect the row end before moving.
			next = pos.clone().addOffset(dx.asValues());
			if(positionOutsideBounds(next)){
				flag = true;
			}
			else if (groupType == GroupType.DELAY && next.x == 1 && next.z == 1 && (next.y == 2 || next.y == 3)){
				flag = true;
			}
			
			if(i > -1 && flag){
				// A row end reached by a conditional block, or right before one, starts the
				// pull-back below.
				if(conditional.get(i) || (conditional.size() > i + 1 && conditional.get(i + 1))){
					//move back to not conditional
					int[] invdx = dx.invert().asValues();
					// Pops trailing conditional blocks and steps pos back; the loop later places
					// those commands again after the turn.
					while(conditional.get(i)){
						commandblocks.remove(i);
						pos.addOffset(invdx);
						len -= 1;
						i--;
					}
					// A base that starts its row is not stepped back across the turn: a padding
					// block takes its cell, so the run starts on the next row.
					boolean padded = len == 1;
					if(padded){
						// The command is inserted at i, so the block already at index i now
						// belongs to the padding and the base command moves to i+1.
						commands.add(i, PADDING_COMMAND);
						conditional.add(i, false);
					}
					else{
						//Needed, otherwise would remove base element
						commandblocks.remove(i);
						pos.addOffset(invdx);
						len -= 1;
						i--;
					}
					//Add conditional line if needed
					//check length of conditional chain after
					if(!padded && commandblocks.size() > 0){
						// tl counts the base plus the conditional commands that follow it, to
						// compare against len, what remains of the row.
						int tl = 1;
						for(int j = i + 2; j < conditional.size() && conditional.get(j); j++){
							tl += 1;
						}
						
						//1 added for normal case
						if(conditional.get(i) && tl <= len){
							i++;
							commands.add(i, PADDING_COMMAND); //Better fix (Too many conditional commands)
							conditional.add(i, false);
							pos.addOffset(dx.asValues());
							
							commandblocks.add(new Command(pos.clone(), dx, CommandBlockType.CHAIN, conditional.get(i), false));
						}
						else if(tl >= len){
							int limit;
							boolean padNeeded = false;
							// With a chain one shorter than the row axis and an odd len, the
							// pull-back is rounded down and padding is inserted instead; otherwise
							// it is rounded up. For example len 5 gives limit 3, or limit 2 with
							// padding.
							if(tl + 1 == values[dx.getAxis()] && (len & 1) > 0){
								limit = len / 2;
								padNeeded = true;
							}
							else{
								limit = (len + 1) / 2;
							}
							
							// If the cells at the pull-back point are conditional, the row is
							// padded forward instead of being pulled back.
							if(conditional.get(i - limit) || conditional.get(i - limit + 1)){
								for(int j = tl + 1; j > len; j--){
									i++;
									commands.add(i, PADDING_COMMAND); //Better fix (Too many conditional commands)
									conditional.add(i, false);
									pos.addOffset(dx.asValues());
									
									commandblocks.add(new Command(pos.clone(), dx, CommandBlockType.CHAIN, conditional.get(i), false));
								}
							}
							else{
								if(padNeeded){
									commands.add(i + 1, PADDING_COMMAND); //Better fix (Too many conditional commands)
									conditional.add(i + 1, false);
								}
								
								// Pulls back limit more blocks, which are placed again after the
								// turn.
								while(limit > 0){
									commandblocks.remove(i);
									pos.addOffset(invdx);
									len -= 1;
									i--;
									limit--;
								}
							}
							
						
						}
					}
					else if(!padded){
						dx = dx.invert();
					}
				}
			}
			if(flag){
				flag = false;
				// Reversing the row direction makes the run zigzag.
				dx = dx.invert();
				// First tries to turn along the middle axis.
				next = pos.clone().addOffset(dz.asValues());
				if(positionOutsideBounds(next)){
					flag = true;
				}
				else if (groupType == GroupType.DELAY && positionIsBlocked(next, inverted)){
					flag = true;
				}
				if(flag){
					flag = false;
					if(commandblocks.size() > 0){
						// The last block of the row is turned to face the step, so the chain
						// continues into the next layer.
						commandblocks.get(commandblocks.size() - 1).dir = dy;
					}
					
					dz = dz.invert();
					// The middle axis is reversed as well, so the next layer zigzags back over it.
					pos.addOffset(dy.asValues());
					
					// The layer step is checked only when commands remain to be placed.
					if(i < commands.size() - 1){
						if(positionOutsideBounds(pos)){
							flag = true;
						}
						else if (groupType == GroupType.DELAY && positionIsBlocked(pos, inverted)){
							flag = true;
						}
						if(flag){
							Logger.warning("Group \"" + name + "\" is full: " + (commands.size() - i- 1) + " command(s) discarded");
							// Cuts off the commands that did not fit, keeping both lists aligned
							// with the blocks placed so far.
							commands.subList(i + 1, commands.size()).clear();
							conditional.subList(i + 1, conditional.size()).clear();
							break;
						}
					}
				}
				else{
					if(commandblocks.size() > 0){
						// The last block faces the side step; for example, when a 3-long row ends
						// at x=3, it faces RIGHT and the next block is at z+1.
						commandblocks.get(commandblocks.size() - 1).dir = dz;
					}
					pos = next;
				}
				// The new row starts empty for the conditional-chain checks.
				len = 0;
			}
			else{
				pos = next;
			}
			
			i++;
		}
		
		// Size is the largest coordinate plus 2, so a block at x=3 gives size 5 and leaves x=4 for
		// the outline. It never shrinks here, so it starts from whatever size held.
		for(Command cmd : commandblocks){
			if(cmd.pos.x + 2 > size[0]){
				size[0] = cmd.pos.x + 2;
			}
			if(cmd.pos.y + 2 > size[1]){
				size[1] = cmd.pos.y + 2;
			}
			if(cmd.pos.z + 2 > size[2]){
				size[2] = cmd.pos.z + 2;
			}
		}
		
		for(Block block : blocks){
			if(block.pos.x + 2 > size[0]){
				size[0] = block.pos.x + 2;
			}
			if(block.pos.y + 2 > size[1]){
				size[1] = block.pos.y + 2;
			}
			if(block.pos.z + 2 > size[2]){
				size[2] = block.pos.z + 2;
			}
		}
    	
    	// Immediate groups get no outline blocks.
    	if(outlineID > -1 && !isImmediateGroup){
	    	for(int x = 0; x < size[0]; x++){
	    		for(int y = 0; y < size[1]; y++){
	    			for(int z = 0; z < size[2]; z++){
	    				int c = 0;
	    				if(x == 0 || x == size[0] - 1){
	    					c += 1;
	    				}
	    				if(y == 0 || y == size[1] - 1){
	    					c += 1;
	    				}
	    				if(z == 0 || z == size[2] - 1){
	    					c += 1;
	    				}
	    				// Cells with two or more coordinates on a face are the edges; a 3×3×3 box
	    				// yields 20 of its 27 cells.
	    				if(c > 1){
	    					blocks.add(new Block(new Coordinates(x, y, z), outlineID, outlineData));
	    				}
	    			}
	    		}
	    	}
    	}
    }
	
    /**
     * A cell is inside when every coordinate is at least 1 and at most the requested size; an axis
     * sized 0 has no upper limit.
     */
    private boolean positionOutsideBounds(Coordinates coor){
    	if((coor.x < 1 || ((values[0] > 0 && coor.x > values[0]) || coor.y < 1 || ((values[1] > 0 && coor.y > values[1]) || coor.z < 1 || ((values[2] > 0 && coor.z > values[2]))))))
    	{
    		return true;
    	}
    	else{
    		return false;
    	}
	}
    
	/**
	 * Linear scan that compares cells with Coordinates.compareTo.
	 */
	private static boolean positionIsBlocked(Coordinates coor, ArrayList<Coordinates> blocks){
		for(Coordinates c : blocks){
			if(c.compareTo(coor) == 0){
				return true;
			}
		}
		return false;
	}
    
	/**
	 * Fixed-position groups sort after free ones, then by volume. On equal volume the indices in
	 * foundGroups are swapped, so the earlier-declared group compares as larger: indices 0 and 2
	 * give 1. A group missing from foundGroups counts as index -1.
	 */
	public int compareTo(MinecraftCommandBox o){ //<0 when you are smaller
		if(o == null){
			return 1;
		}
		if(this.hasFixedPosition && !o.hasFixedPosition){
			return 1;
		}
		if(!this.hasFixedPosition && o.hasFixedPosition){
			return -1;
		}
		
    	int tvolume = this.size[0] * this.size[1] * this.size[2], ovolume = o.size[0] * o.size[1] * o.size[2];
    	if(tvolume == ovolume){
    		ovolume = foundGroups.indexOf(this.name);
    		tvolume = foundGroups.indexOf(o.name);
    	}
    	return tvolume > ovolume ? 1 : (tvolume < ovolume ? -1 : 0);
    }
    
    /**
     * A non-command block at a mutable position with a numeric id and data value.
     */
    public static class Block{
   		public Coordinates pos;
   		
   		public int id, data;
   		
   		public Block(Coordinates pos, int id, int data){
   			this.pos = pos;
   			this.id = id;
   			this.data = data;
   		}
   		
   		public Block(int[] pos, int id, int data){
   			this.pos = new Coordinates(pos[0], pos[1], pos[2]);
   			this.id = id;
   			this.data = data;
   		}
   		
   		/**
   		 * Returns a new array, so changing it leaves pos unchanged.
   		 */
   		public int[] getPos(){
   			return new int[]{pos.x, pos.y, pos.z};
   		}
   	}
    
    /**
     * Placement of one command block: cell, facing, block kind, conditional flag, and whether it
     * waits for redstone.
     */
    public static class Command{
    	public Coordinates pos;
    	public Direction dir;
    	public CommandBlockType type;
    	/**
    	 * needsRedstone becomes auto:0b in the output, and false becomes auto:1b.
    	 */
    	public boolean conditioned, needsRedstone;
    	
    	public Command(int[] pos, Direction dir, CommandBlockType type, boolean conditioned, boolean needsRedstone){
    		this(new Coordinates(pos[0], pos[1], pos[2]), dir, type, conditioned, needsRedstone);
    	}
    	
    	public Command(Coordinates pos, Direction dir, CommandBlockType type, boolean conditioned, boolean needsRedstone){
    		this.pos = pos;
    		this.dir = dir;
    		this.type = type;
    		this.conditioned = conditioned;
    		this.needsRedstone = needsRedstone;
    	}
    	
    	public int[] getPos(){
    		return new int[]{pos.x, pos.y, pos.z};
    	}
    }
    
    //And other Extras
    public static ArrayList<String> foundGroups = new ArrayList<String>();
	
    //Enums
    public static enum Direction{
    	/**
    	 * The order is significant: the ordinal is the block data facing, and invert pairs
    	 * neighbours by flipping the lowest bit.
    	 */
    	DOWN, UP, LEFT, RIGHT, BACK, FRONT;
    	
    	/**
    	 * Values outside 0 to 5 fall back to DOWN.
    	 */
    	public static Direction getDirection(int dataValue){
    		if(dataValue < 0 || dataValue > 5){
    			dataValue = 0;
    		}
    	    return Direction.values()[dataValue];
    	}
    	
    	public int[] asValues(){
    	    switch(this){
    	    case BACK:
    	        return new int[]{-1, 0, 0};
    	    case DOWN:
    	        return new int[]{0, -1, 0};
    	    case FRONT:
    	        return new int[]{1, 0, 0};
    	    case LEFT:
    	        return new int[]{0, 0, -1};
    	    case RIGHT:
    	        return new int[]{0, 0, 1};
    	    case UP:
    	        return new int[]{0, 1, 0};
    	    default:
    	            return new int[]{0, 0, 0};
    	    }
    	}
    	
    	/**
    	 * Used directly as the command block's data; getMCCommandsCommands adds 8 for conditional
    	 * blocks.
    	 */
    	public int getDataValue(){
			return this.ordinal();
    	}
    	
    	/**
    	 * XOR with 1 swaps DOWN and UP, LEFT and RIGHT, BACK and FRONT; FRONT (5) gives BACK (4).
    	 */
    	public Direction invert(){
    		return Direction.values()[this.ordinal() ^ 1];
    	}
    	
    	/**
    	 * Index into the x, y, z arrays of the axis asValues moves along: 1 for DOWN/UP, 2 for
    	 * LEFT/RIGHT, 0 for BACK/FRONT.
    	 */
    	public int getAxis(){
    		return this.ordinal() < 2 ? 1 : (this.ordinal() < 4 ? 2 : 0);
    	}
    	
    };
    
    public static enum GroupType{
    	/**
    	 * DELAY groups start from a redstone block under a web, CLOCK groups from a repeating
    	 * block, and PULSE is the fallback for any other header word.
    	 */
    	DELAY, CLOCK, PULSE;
    }
    
    public static enum CommandBlockType{
    	IMPULSE, CHAIN, REPEAT;
    	
    	/**
    	 * Maps the type to its block name, with IMPULSE as the fallthrough.
    	 */
    	public String blockID(){
    		if(this == CHAIN){
    			return "chain_command_block";
    		}
    		if(this == REPEAT){
    			return "repeating_command_block";
    		}
    		else{
    			return "command_block";
    		}
    	}
    }
}
