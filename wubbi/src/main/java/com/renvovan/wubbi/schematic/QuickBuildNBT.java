/*
 * Builds NBT compound text by hand, as strings that Schematic.setBlock and addEntity can parse
 * with NBTReader.
 */
package com.renvovan.wubbi.schematic;

public class QuickBuildNBT {
	
	
	/**
	 * The output always holds id, auto and TrackOutput, and adds Command, CustomName and
	 * LastOutput only when they are non-empty. For example, ("say hi", null, true, false, null)
	 * gives {id:Control,auto:1b,TrackOutput:0b,Command:say hi}.
	 */
	public static String buildNBTCommandblock(String command, String Name, boolean alwaysActive, boolean output, String lastOutput){
        StringBuilder sb = new StringBuilder();
        sb.append("{");
        sb.append("id:Control,");
        sb.append("auto:").append(alwaysActive?"1":"0").append("b,TrackOutput:").append(output?"1":"0").append("b");
        if (command != null && !command.isEmpty()){
            sb.append(",Command:").append(command);
        }
        if (Name != null && !Name.isEmpty()){
            sb.append(",CustomName:").append(Name);
        }
        if(lastOutput != null && !lastOutput.isEmpty()){
        	sb.append(",LastOutput:").append(lastOutput);
        }
        sb.append("}");
        return sb.toString();
	}

	
	
	public static String buildNBTFallingRedstone(){
		// The result is a fixed string that takes no input.
		return "{id:FallingSand,Block:minecraft:redstone_block,DropItem:0b}";
	}
	
}
