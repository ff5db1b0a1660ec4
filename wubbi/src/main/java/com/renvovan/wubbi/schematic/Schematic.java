/*
 * Stores a box of block ids and data values sized at construction, along with tile entity and
 * entity compounds, and turns them into one compound tag named Schematic. setBlock writes the
 * block bytes and replaces any tile entity at the same x, y, z with one parsed from an NBT string.
 * addEntity parses a string and attaches a Pos list to it. getNBT then gathers the dimensions,
 * block arrays, biomes and compound lists into a single tag.
 */
package com.renvovan.wubbi.schematic;

import com.renvovan.wubbi.nbt.NBTReader;
import com.renvovan.wubbi.nbt.NBTTagID;
import com.renvovan.wubbi.nbt.Tag;
import com.renvovan.wubbi.nbt.Tag_Byte_Array;
import com.renvovan.wubbi.nbt.Tag_Compound;
import com.renvovan.wubbi.nbt.Tag_Double;
import com.renvovan.wubbi.nbt.Tag_Int;
import com.renvovan.wubbi.nbt.Tag_List;
import com.renvovan.wubbi.nbt.Tag_Short;
import com.renvovan.wubbi.nbt.Tag_String;

import java.io.File;
import java.util.ArrayList;

public class Schematic
{
	private short height;
	private short width;
	private short length;
	
	/**
	 * Holds one byte per x, z column, so its size is width times length.
	 */
	private byte[] biomes;
	/**
	 * Ids are cast to byte, so only their low 8 bits are kept; an id of 200 is stored as -56.
	 */
	private byte[] blocks;
	private byte[] data;
	
	private ArrayList<Tag_Compound> entities;
	private ArrayList<Tag_Compound> tileEntities;
	private ArrayList<Tag_Compound> tileTicks;
	
	public Schematic(short y, short x, short z)
	{
		this.height = y;
		this.width = x;
		this.length = z;
		
		int surface = x * z;
		int volume = y * surface;
		
		this.biomes = new byte[surface];
		this.blocks = new byte[volume];
		this.data = new byte[volume];
		
		this.entities = new ArrayList<Tag_Compound>();
		this.tileEntities = new ArrayList<Tag_Compound>();
		this.tileTicks = new ArrayList<Tag_Compound>();
	}
	
	public void setBlock(int x, int y, int z, int id, int data, String nbt)
	{
		// Layout is y, then z, then x, with x changing fastest. With width 4 and length 3, (1, 2,
		// 0) maps to 1 + (2*3 + 0)*4 = 25.
		int blockIndex = x + (y * this.length + z) * this.width;
		this.blocks[blockIndex] = (byte)id;
		this.data[blockIndex] = (byte)data;
		
		Tag tmpTag;		
		Tag_Compound tmpCom;
		int i;
		// The loop walks backwards so that remove(i) shifts only entries that have already been
		// checked.
		i = this.tileEntities.size();
		
		// drop any tile entity already at this position
		while(--i >= 0)
		{
			tmpCom = this.tileEntities.get(i);
			
			tmpTag = tmpCom.getChild("x");
			
			// A compound whose coordinate is missing or not an Int is kept, because it cannot be
			// matched to this position.
			if(tmpTag == null || tmpTag.getID() != NBTTagID.Int || ((Tag_Int)tmpTag).getValue() != x)
				continue;
			
			tmpTag = tmpCom.getChild("y");
			
			if(tmpTag == null || tmpTag.getID() != NBTTagID.Int || ((Tag_Int)tmpTag).getValue() != y)
				continue;
			
			tmpTag = tmpCom.getChild("z");
			
			if(tmpTag == null || tmpTag.getID() != NBTTagID.Int || ((Tag_Int)tmpTag).getValue() != z)
				continue;
			
			this.tileEntities.remove(i);
		}
		
		// A null nbt still clears the block's old tile entity, because the removal above has
		// already run.
		if(nbt == null)
			return;
		
		// A string that does not parse to a compound is ignored, so the block is left without a
		// tile entity.
		Tag nbtTag = NBTReader.readString(nbt);
		
		if(nbtTag == null || nbtTag.getID() != NBTTagID.Compound)
			return;
		
		((Tag_Compound)nbtTag).addTag(new Tag_Int("x", x));
		((Tag_Compound)nbtTag).addTag(new Tag_Int("y", y));
		((Tag_Compound)nbtTag).addTag(new Tag_Int("z", z));
		this.tileEntities.add((Tag_Compound)nbtTag);
	}
	
	public void addEntity(double x, double y, double z, String nbt)
	{
		if(nbt == null)
			return;
		
		Tag nbtTag = NBTReader.readString(nbt);
		
		if(nbtTag == null || nbtTag.getID() != NBTTagID.Compound)
			return;
		
		// Pos is written as a list of three doubles in x, y, z order, next to whatever tags the
		// parsed compound already holds.
		Tag_List pos = new Tag_List("Pos", new Tag_Double[]
		{
			new Tag_Double("x", x),
			new Tag_Double("y", y),
			new Tag_Double("z", z),
		}, NBTTagID.Double);
		
		((Tag_Compound)nbtTag).addTag(pos);
		this.entities.add((Tag_Compound)nbtTag);
	}
	
	public Tag_Compound getNBT()
	{
		Tag_Short width = new Tag_Short("Width", this.width);
		Tag_Short height = new Tag_Short("Height", this.height);
		Tag_Short length = new Tag_Short("Length", this.length);
		
		Tag_String materials = new Tag_String("Materials", "Alpha");
		
		Tag_Byte_Array blocks = new Tag_Byte_Array("Blocks", this.blocks);
		Tag_Byte_Array data = new Tag_Byte_Array("Data", this.data);
		
		Tag_List entities = new Tag_List("Entities",
				this.entities.toArray(new Tag_Compound[this.entities.size()]), NBTTagID.Compound);
		
		Tag_List tileEntities = new Tag_List("TileEntities",
				this.tileEntities.toArray(new Tag_Compound[this.tileEntities.size()]), NBTTagID.Compound);
		
		Tag[] tags = new Tag[]
		{
			width,
			height,
			length,
			
			materials,
			
			blocks,
			data,
			
			entities,
			tileEntities
		};
		
		Tag_Compound baseTag = new Tag_Compound("Schematic", tags);
		
		// TileTicks and Biomes are added after the base tags, so they come last in the compound.
		if(this.tileTicks != null)
		{
			baseTag.addTag(new Tag_List("TileTicks",
					this.tileTicks.toArray(new Tag_Compound[this.tileTicks.size()]), NBTTagID.Compound));
		}
		
		if(this.biomes != null)
		{
			baseTag.addTag(new Tag_Byte_Array("Biomes", this.biomes));
		}
		
		return baseTag;
	}
	
	/**
	 * Returns a new list that is empty, since nothing is added to it.
	 */
	public ArrayList<String> getCommands() {
		ArrayList<String> commands = new ArrayList<String>();
		
		return commands;
	}
	
	/**
	 * Returns true without reading or writing regionFolder.
	 */
	public boolean writeIntoWorld(File regionFolder, int x, int y, int z){
		boolean success = true;
		
		return success;
	}
}
