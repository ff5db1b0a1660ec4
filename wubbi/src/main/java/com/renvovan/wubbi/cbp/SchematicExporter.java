/*
 * Builds a schematic in static state. setSize allocates flat block and data arrays and empty
 * entity lists. setBlock, setCommandBlock and addImmediateTrigger then fill them, and generateNBT
 * wraps everything into one "Schematic" compound. setSize must be called first, because the
 * arrays, lists and size stay null until then. Calling it again discards everything added before.
 */
package com.renvovan.wubbi.cbp;

import com.renvovan.wubbi.minecraftdata.NameIDTranslatorBlocks;
import com.renvovan.wubbi.nbt.NBTReader;
import com.renvovan.wubbi.nbt.NBTTagID;
import com.renvovan.wubbi.nbt.Tag;
import com.renvovan.wubbi.nbt.Tag_Byte;
import com.renvovan.wubbi.nbt.Tag_Byte_Array;
import com.renvovan.wubbi.nbt.Tag_Compound;
import com.renvovan.wubbi.nbt.Tag_Int;
import com.renvovan.wubbi.nbt.Tag_List;
import com.renvovan.wubbi.nbt.Tag_Short;
import com.renvovan.wubbi.nbt.Tag_String;

import java.util.ArrayList;

/**
 * Builds the schematic NBT data (blocks, command blocks and entities).
 */
public class SchematicExporter
{
	public static byte[] blocks;
	public static byte[] dataValues;
	public static ArrayList<Tag_Compound> commands;
	public static ArrayList<Tag_Compound> entities;
	public static int[] size = null;
	
	public static void setSize(int[] size)
	{
		SchematicExporter.size = size.clone();
		blocks = new byte[size[0] * size[1] * size[2]];
		dataValues = new byte[size[0] * size[1] * size[2]];
		commands = new ArrayList<>();
		entities = new ArrayList<>();
	}
	
	public static void setBlock(int[] pos, int id, int data)
	{
		// Maps x, y, z to a flat index as x + (y * length + z) * width, so x varies fastest, then
		// z, then y; for example size {4,3,5} and pos {1,2,3} give 1 + (2*5+3)*4 = 53. Each
		// coordinate must lie within 0 to its size minus 1.
		int blockIndex = pos[0] + (pos[1] * size[2] + pos[2]) * size[0];
		// Ids and data values keep only their low 8 bits after the cast.
		blocks[blockIndex] = (byte)id;
		dataValues[blockIndex] = (byte)data;
	}
	
	public static void setCommandBlock(int[] pos, MinecraftCommandBox.Direction dir, 
			MinecraftCommandBox.CommandBlockType type, String command, boolean needsRedstone, boolean conditional)
	{
		setBlock(pos, (byte)NameIDTranslatorBlocks.getIDbyName(type.blockID()), 
				conditional ? dir.getDataValue() + 8 : dir.getDataValue());//conditional command blocks have flag +8 in its data value

		// Each command block also gets a tile entity at the same coordinates, which is how the
		// block and its command are matched.
		commands.add(generateCMDBlockData(pos, command, needsRedstone));
	}
	
	public static Tag_Compound generateImmediateTriggerEntity(int[] pos)
	{
		StringBuilder sb = new StringBuilder();

		sb.append("{id:\"FallingSand\",");
		sb.append("Block:\"minecraft:redstone_block\",");
		sb.append("DropItem:0b,");
		// Adds ".5" to each integer coordinate as text, so pos {2,5,7} gives Pos:[2.5,5.5,7.5].
		sb.append("Pos:[").append(pos[0]).append(".5,").append(pos[1]).append(".5,").append(pos[2]).append(".5").append("]}");
		
		// The assembled string is parsed by NBTReader, and the result is null unless it parses to
		// a compound.
		return generateEntityData(sb.toString());
	}
	
	public static void addImmediateTrigger(int[] pos)
	{
		entities.add(generateImmediateTriggerEntity(pos));
	}

	//series of 3 has a certain meaning in a structure
	//first is the x, then the height, last is the z
	public static Tag_Compound generateNBT()
	{
		Tag_Short width = new Tag_Short("Width", (short)size[0]);
		Tag_Short height = new Tag_Short("Height", (short)size[1]);
		Tag_Short length = new Tag_Short("Length", (short)size[2]);
		Tag_String materials = new Tag_String("Materials", "Alpha");
		
		Tag_Byte_Array blocks = new Tag_Byte_Array("Blocks", SchematicExporter.blocks);
		Tag_Byte_Array data = new Tag_Byte_Array("Data", dataValues);
		
		// The lists are copied into arrays here, so blocks or entities added after this call do
		// not appear in the returned compound.
		Tag_List entities_list = new Tag_List("Entities", entities.toArray(new Tag_Compound[0]), NBTTagID.Compound);
		Tag_List tileEntities = new Tag_List("TileEntities", commands.toArray(new Tag_Compound[0]), NBTTagID.Compound);

		Tag[] tags =
			{
				width,
				height,
				length,
				materials,
				blocks,
				data,
				
				entities_list,
				tileEntities
			};
		return new Tag_Compound("Schematic", tags);
	}
	
	public static Tag_Compound generateCMDBlockData(int[] pos, String cmd, boolean needsRedstone)
	{
		Tag_String id = new Tag_String("id", "Control");
		Tag_Int x = new Tag_Int("x", pos[0]);
		Tag_Int y = new Tag_Int("y", pos[1]);
		Tag_Int z = new Tag_Int("z", pos[2]);
		Tag_String command = new Tag_String("Command", cmd);
		Tag_Int successCount = new Tag_Int("SuccessCount", 0);
		Tag_String lastOutput = new Tag_String("LastOutput", "{\"text\":\"Made with CBP\"}");
		// Reads the global trackOutput flag when the tile entity is built, not when the schematic
		// is written.
		Tag_Byte trackOutput = new Tag_Byte("TrackOutput", (byte)(MinecraftCommandBox.trackOutput ? 1 : 0));
		Tag_String name = new Tag_String("CustomName", "CBP");
		// "auto" is the inverse of needsRedstone: 1 lets the block run without a redstone signal.
		Tag_Byte auto = new Tag_Byte("auto", (byte)(needsRedstone ? 0 : 1));
		
		Tag[] tags =
			{
				id,
				x,
				y,
				z,
				command,
				successCount,
				lastOutput,
				trackOutput,
				name,
				auto
			};
		return new Tag_Compound("Shematic", tags);
	}
	
	public static Tag_Compound generateEntityData(String nbtString)
	{
		Tag tag = NBTReader.readString(nbtString);
		
		if(tag.getID() == NBTTagID.Compound)
			return (Tag_Compound)tag;
		else
			return null;
	}
}
