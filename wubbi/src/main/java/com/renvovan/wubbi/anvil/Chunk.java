/*
 * Holds one chunk's NBT data in memory, with a writable block grid. The constructor unpacks the
 * "Level" compound into fields and up to 16 vertical Sections of 16x16x16 blocks. getNBT rebuilds
 * the same tree shape, and setBlock writes block ids and data nibbles, creating empty sections
 * where needed. Optional tags (TerrainPopulated, DataVersion, Biomes, TileTicks, Add) are
 * remembered as absent and are written back only when present. A "V" byte replaces DataVersion
 * when none was read. Entities and tile entities are kept as raw tags.
 */
package com.renvovan.wubbi.anvil;

import com.renvovan.wubbi.nbt.NBTTagID;
import com.renvovan.wubbi.nbt.Tag;
import com.renvovan.wubbi.nbt.Tag_Byte;
import com.renvovan.wubbi.nbt.Tag_Byte_Array;
import com.renvovan.wubbi.nbt.Tag_Compound;
import com.renvovan.wubbi.nbt.Tag_Int;
import com.renvovan.wubbi.nbt.Tag_Int_Array;
import com.renvovan.wubbi.nbt.Tag_List;
import com.renvovan.wubbi.nbt.Tag_Long;

import java.util.ArrayList;

public class Chunk {
	
	/**
	 * One 16-block-high slice. blocks has one byte per block, while data, light and add pack two
	 * 4-bit values per byte into 2048 bytes.
	 */
	private static class Section {
		public byte y;
		public byte[] blocks, data, skyLight, blockLight, add;
		
		private Section(){
			y = 0;
			blocks = new byte[4096];
			add = null;
			data = new byte[2048];
			blockLight = new byte[2048];
			skyLight = new byte[2048];
		}
		
		public static Section createEmptySection(byte y) {
			Section section = new Section();
			section.y = y;
			return section;
		}
		
		public void setBlock(int id, int value, int x, int y, int z) {
			// Index inside the section: y * 256 + z * 16 + x
			int pos = (y << 8) + (z << 4) + x;
			blocks[pos] = (byte) (id & 0xff);
			// add is allocated only when an id above 255 first appears and holds bits 8 to 11 of
			// the id. Id 300, for example, stores 44 in blocks and 1 in add.
			if(add != null)
				setNibble((byte) (id >> 8), add, pos);
			else if(id > 255){
				add = new byte[2048];
				setNibble((byte) (id >> 8), add, pos);
			}
			// value is the block's 4-bit data value and is stored at the same index.
			setNibble((byte) value, data, pos);
		}
		
		private static void setNibble(byte nibble, byte[] nibbles, int pos) {
			
			// Position 5 lands in the upper half of byte 2, and position 4 lands in the lower half
			// of that same byte.
			if((pos & 1) > 0){
				// Odd positions - upper half
				nibbles[pos / 2] &= 0x0F;
				// The compound assignment narrows back to a byte, so only the nibble's low four
				// bits survive the shift.
				nibbles[pos / 2] |= nibble << 4;
			}
			else{
				// Even positions - lower half
				nibbles[pos / 2] &= 0xF0;
				nibbles[pos / 2] |= nibble & 0x0F;
			}
		}
		
		/**
		 * Y, Blocks, Data, BlockLight and SkyLight are read without a null check; only Add is
		 * optional.
		 */
		public Section(Tag_Compound nbt){
			Tag tmpTag;
			
			y = ((Tag_Byte) nbt.getChild("Y")).getValue();
			blocks = ((Tag_Byte_Array) nbt.getChild("Blocks")).getValue();
			
			if((tmpTag = nbt.getChild("Add")) != null)
				add = ((Tag_Byte_Array) tmpTag).getValue();
			
			data = ((Tag_Byte_Array) nbt.getChild("Data")).getValue();
			blockLight = ((Tag_Byte_Array) nbt.getChild("BlockLight")).getValue();
			skyLight = ((Tag_Byte_Array) nbt.getChild("SkyLight")).getValue();
		}
		
		public Tag_Compound getNBT(){
			// The tag order is Y, Blocks, Add if present, Data, BlockLight, SkyLight. The final
			// slot is written without incrementing, which fits both sizes.
			Tag[] tags = new Tag[(add == null)? 5 : 6];
			int index = 0;
			tags[index++] = new Tag_Byte("Y", y);
			tags[index++] = new Tag_Byte_Array("Blocks", blocks);
			if(add != null)
				tags[index++] = new Tag_Byte_Array("Add", add);
			tags[index++] = new Tag_Byte_Array("Data", data);
			tags[index++] = new Tag_Byte_Array("BlockLight", blockLight);
			tags[index]   = new Tag_Byte_Array("SkyLight", skyLight);
			
			return new Tag_Compound("", tags);
		}
	}
	
	private int xPos;
	private int zPos;
	private long lastUpdate;
	private byte lightPopulated;
	/**
	 * -1 marks a TerrainPopulated tag that was missing on read, so getNBT leaves it out.
	 */
	private byte terrainPopulated;
	/**
	 * -1 means no DataVersion was read; getNBT then writes a "V" byte instead.
	 */
	private int dataVersion;
	private long inhabitedTime;
	private byte[] biomes;
	private int[] heightMap;
	private Section[] sections;
	
	public ArrayList<Tag> entities, tileEntities;
	private ArrayList<Tag> tileTicks;
	
	/**
	 * When nbt is null or not a compound, the defaults give an empty chunk at 0,0 with a zeroed
	 * 256-entry height map and no sections.
	 */
	public Chunk(Tag nbt){
		xPos = 0;
		zPos = 0;
		lastUpdate = 0;
		lightPopulated = 0;
		terrainPopulated = 1;
		dataVersion = -1;
		inhabitedTime = 0;
		biomes = null;
		heightMap = new int[256];
		sections = new Section[16];
		entities = new ArrayList<>();
		tileEntities = new ArrayList<>();
		tileTicks = null;
		
		if(nbt != null && nbt.getID() == NBTTagID.Compound){
			// Apart from the optional tags checked below, every child is read without a null
			// check.
			Tag_Compound level = (Tag_Compound) nbt.getChild("Level");
			
			Tag tmpTag;
			xPos = ((Tag_Int) level.getChild("xPos")).getValue();
			zPos = ((Tag_Int) level.getChild("zPos")).getValue();
			lastUpdate = ((Tag_Long) level.getChild("LastUpdate")).getValue();
			lightPopulated = ((Tag_Byte) level.getChild("LightPopulated")).getValue();
			
			if((tmpTag = level.getChild("TerrainPopulated")) != null)
				terrainPopulated = ((Tag_Byte) tmpTag).getValue();
			else terrainPopulated = -1;
			
			if((tmpTag = level.getChild("DataVersion")) != null)
				dataVersion = ((Tag_Int) tmpTag).getValue();
			
			inhabitedTime = ((Tag_Long) level.getChild("InhabitedTime")).getValue();
			
			if((tmpTag = level.getChild("Biomes")) != null)
				biomes = ((Tag_Byte_Array) tmpTag).getValue();
			
			heightMap = ((Tag_Int_Array) level.getChild("HeightMap")).getValue();
			
			Tag[] tmpList = ((Tag_List) level.getChild("Sections")).value;
			for(Tag t : tmpList){
				Section section = new Section((Tag_Compound) t);
				// Sections are stored by their own Y rather than by list order, so a Y outside
				// 0..15 would index past the 16 slots.
				sections[section.y] = section;
			}
			
			tmpList = ((Tag_List) level.getChild("Entities")).value;
			for(Tag t : tmpList)
				entities.add(t);
			
			tmpList = ((Tag_List) level.getChild("TileEntities")).value;
			for(Tag t : tmpList)
				tileEntities.add(t);
			
			tmpTag = level.getChild("TileTicks");
			if(tmpTag != null){
				tmpList = ((Tag_List) tmpTag).value;
				tileTicks = new ArrayList<>();
				for(Tag t : tmpList)
					tileTicks.add(t);
			}
		}
	}
	
	public Tag_Compound getNBT(){
		// The 10 tags always written are xPos, zPos, LastUpdate, LightPopulated, V or DataVersion,
		// InhabitedTime, HeightMap, Sections, Entities and TileEntities. With all three optional
		// tags present the count is 13.
		int tagCount = 10;
		if(terrainPopulated > -1) tagCount++;
		if(biomes != null) tagCount++;
		if(tileTicks != null) tagCount++;
		Tag[] tags = new Tag[tagCount];
		int index = 0;
		tags[index++] = new Tag_Int("xPos", xPos);
		tags[index++] = new Tag_Int("zPos", zPos);
		tags[index++] = new Tag_Long("LastUpdate", lastUpdate);
		tags[index++] = new Tag_Byte("LightPopulated", lightPopulated);
		if(terrainPopulated > -1) tags[index++] = new Tag_Byte("TerrainPopulated", terrainPopulated);
		if(dataVersion==-1) tags[index++] = new Tag_Byte("V", (byte)1);
		else tags[index++] = new Tag_Int("DataVersion", dataVersion);
		tags[index++] = new Tag_Long("InhabitedTime", inhabitedTime);
		if(biomes != null) tags[index++] = new Tag_Byte_Array("Biomes", biomes);
		tags[index++] = new Tag_Int_Array("HeightMap", heightMap);

		
		// Two passes: the first counts non-null sections to size the array, and the second fills
		// it in ascending Y order.
		int sectionCount = 0;
		for(int i = 0; i < 16; i++)
			if(sections[i] != null)
				sectionCount++;
		Tag_Compound[] sections = new Tag_Compound[sectionCount];
		sectionCount = 0;
		for(int i = 0; i < 16; i++)
			if(this.sections[i] != null){
					sections[sectionCount++] = this.sections[i].getNBT();
				}
		tags[index++] = new Tag_List("Sections", sections, NBTTagID.Compound);
		// Every element of these lists must be a Tag_Compound, or toArray throws
		// ArrayStoreException.
		tags[index++] = new Tag_List("Entities", entities.toArray(new Tag_Compound[0]), NBTTagID.Compound);
		tags[index++] = new Tag_List("TileEntities", tileEntities.toArray(new Tag_Compound[0]), NBTTagID.Compound);
		if(tileTicks != null)
			tags[index  ] = new Tag_List("TileTicks", tileTicks.toArray(new Tag_Compound[0]), NBTTagID.Compound);
		
		// Wraps the tags in an unnamed root holding "Level", the same shape the constructor
		// expects.
		return new Tag_Compound("", new Tag[]{new Tag_Compound("Level", tags)});
	}
	
	public void setBlock(int id, int value, int x, int y, int z) {
		// Set block id at specified location
		if(y < 0 || y > 255)
			return;
		
		// Fills empty sections downward from the target until an existing one is found. For y=70
		// (section 4) with sections 0 to 2 present, sections 4 and 3 are created.
		if(this.sections[y >> 4] == null){
			for(int i = y >> 4; i >= 0; i--){
				if(this.sections[i] == null)
					this.sections[i] = Section.createEmptySection((byte) i);
				else break;
			}
		}
		// x and z are masked to 0..15, so world coordinates can be passed directly.
		this.sections[y >> 4].setBlock(id, value, x & 0xf, y & 0xf, z & 0xf);
	}
	public void addTileEntity(Tag_Compound tileEntity){
		tileEntities.add(tileEntity);
	}
	public void addEntity(Tag_Compound entity){
		entities.add(entity);
	}
	public void addTileTick(Tag_Compound tileTick){
		// Created on demand, so a chunk read without TileTicks starts writing that tag once a tick
		// is added.
		if(tileTicks == null) tileTicks = new ArrayList<>();
		tileTicks.add(tileTick);
	}
}
