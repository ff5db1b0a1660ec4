/*
 * Queues block, tile entity and entity changes in memory, grouped by region and then by chunk, and
 * later writes them into a world's Anvil region files. Block positions are given relative to
 * MinecraftCommandBox.baseX/Y/Z. They are shifted to world coordinates, routed through getRegion
 * and ExporterRegion.getChunk, and stored as chunk-local entries. The optional placedBlock grid
 * records watched placements so that fillInAir can queue air in every other cell. export then
 * replays the queue region by region into the folder that getRegionFolder locates.
 */
package com.renvovan.wubbi.cbp;

import com.renvovan.wubbi.anvil.AnvilIO;
import com.renvovan.wubbi.anvil.AnvilUtils;
import com.renvovan.wubbi.anvil.Chunk;
import com.renvovan.wubbi.anvil.Region;
import com.renvovan.wubbi.minecraftdata.NameIDTranslatorBlocks;
import com.renvovan.wubbi.nbt.NBTReader;
import com.renvovan.wubbi.nbt.Tag;
import com.renvovan.wubbi.nbt.Tag_Compound;
import com.renvovan.wubbi.nbt.Tag_Double;
import com.renvovan.wubbi.nbt.Tag_Int;
import com.renvovan.wubbi.nbt.Tag_List;
import com.renvovan.wubbi.nbt.Tag_String;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.zip.DataFormatException;

public class WorldExporter {

	public static ArrayList<ExporterRegion> regions = new ArrayList<>();
	/**
	 * Indexed [x][y][z] by position relative to the base, not by world position. It is null until
	 * setSize runs, and while it is null marking and fillInAir are skipped.
	 */
	public static boolean[][][] placedBlock;

	/**
	 * Each region file is read, changed and written back before the next one is read. A missing
	 * region file stops the loop and gives false, but regions already written stay changed.
	 */
	public static boolean export(String regionFolder) throws IOException, DataFormatException {

		for (ExporterRegion r : regions) {
			Region region = AnvilIO.readRegionFile(regionFolder, r.x, r.z);
			if (region == null)
				return false;

			for (ExporterChunk c : r.chunks) {
				Chunk chunk = region.getChunk(c.x, c.z);

				for (int[] b : c.blocks) {
					// Entries are stored as {x, y, z, id, value} with chunk-local x and z. They
					// are reordered here into id, data and then position, and replayed in the
					// order they were queued.
					chunk.setBlock(b[3], b[4], b[0], b[1], b[2]);
					// remove existing tile entities at the placed block
					for (int i = chunk.tileEntities.size() - 1; i >= 0; i--) {
						Tag_Compound tileEntity = (Tag_Compound) chunk.tileEntities.get(i);
						int x = ((Tag_Int) tileEntity.getChild("x")).value;
						int y = ((Tag_Int) tileEntity.getChild("y")).value;
						int z = ((Tag_Int) tileEntity.getChild("z")).value;
						// World coordinates are rebuilt as local + (regionIndex * 32 + chunkIndex)
						// * 16, so local x 5 in chunk 3 of region 1 gives 5 + 35 * 16 = 565. Both
						// removal loops walk backwards so that remove(i) never shifts an entry not
						// yet checked.
						if (x == b[0] + (r.x * 32 + c.x) * 16 && y == b[1] && z == b[2] + (r.z * 32 + c.z) * 16)
							chunk.tileEntities.remove(i);
					}
					// remove entities in the same block
					for (int i = chunk.entities.size() - 1; i >= 0; i--) {
						Tag_List entityPos = (Tag_List) chunk.entities.get(i).getChild("Pos");
						// Pos holds doubles, so flooring maps -0.5 to block -1, where an int cast
						// would give 0.
						int x = (int) Math.floor(((Tag_Double) entityPos.getChild("0")).value);
						int y = (int) Math.floor(((Tag_Double) entityPos.getChild("1")).value);
						int z = (int) Math.floor(((Tag_Double) entityPos.getChild("2")).value);
						if (x == b[0] + (r.x * 32 + c.x) * 16 && y == b[1] && z == b[2] + (r.z * 32 + c.z) * 16)
							chunk.entities.remove(i);
					}
				}

				// Queued tile entities and entities are added only after every block entry has
				// run, so the removals above never drop them.
				for (Tag_Compound t : c.tileEntities)
					chunk.addTileEntity(t);

				for (Tag_Compound e : c.entities)
					chunk.addEntity(e);

				region.setChunk(chunk, c.x, c.z);
			}

			AnvilIO.writeRegionFile(regionFolder, region);
		}
		return true;
	}

	/**
	 * Call this before the setBlockWatched calls it should track. It replaces any earlier grid and
	 * loses its marks.
	 */
	public static void setSize(int[] size) {
		placedBlock = new boolean[size[0]][size[1]][size[2]];
	}

	public static ExporterRegion getRegion(int[] pos) {
		int x = AnvilUtils.regionOfPos(pos[0]);
		int z = AnvilUtils.regionOfPos(pos[2]);

		ExporterRegion targetRegion = null;
		for (ExporterRegion r : regions)
			if (r.x == x && r.z == z)
				targetRegion = r;

		if (targetRegion == null) {
			targetRegion = new ExporterRegion();
			targetRegion.x = x;
			targetRegion.z = z;
			regions.add(targetRegion);
		}

		return targetRegion;
	}

	/**
	 * Call this after all watched placements. Each unmarked cell is queued as air (id 0, data 0)
	 * through setBlock, so it receives the base offset like any other relative position.
	 */
	public static void fillInAir() {
		if (placedBlock == null)
			return;

		for (int i = 0; i < placedBlock.length; i++)
			for (int j = 0; j < placedBlock[i].length; j++)
				for (int k = 0; k < placedBlock[i][j].length; k++)
					if (!placedBlock[i][j][k])
						setBlock(new int[] { i, j, k }, 0, 0);
	}

	public static void setBlockWatched(int[] pos, int id, int value) {
		if (placedBlock != null)
			placedBlock[pos[0]][pos[1]][pos[2]] = true;
		setBlock(pos, id, value);
	}

	public static void setBlock(int[] pos, int id, int value) {
		// A new array is built so the caller's pos stays unshifted. For example, relative (1, 2,
		// 3) with base (100, 64, -20) becomes (101, 66, -17).
		pos = new int[] { pos[0] + MinecraftCommandBox.baseX, pos[1] + MinecraftCommandBox.baseY,
				pos[2] + MinecraftCommandBox.baseZ };

		getRegion(pos).setBlock(pos, id, value);
	}

	/**
	 * Unlike setBlock, pos is taken as a world position and is not shifted. It only selects the
	 * region and chunk, and the compound is stored as given.
	 */
	public static void addTileEntity(int[] pos, Tag_Compound nbt) {
		getRegion(pos).addTileEntity(pos, nbt);
	}

	public static void addEntity(int[] pos, Tag_Compound nbt) {
		getRegion(pos).addEntity(pos, nbt);

	}

	public static void setCommandBlock(int[] pos, MinecraftCommandBox.Direction dir,
			MinecraftCommandBox.CommandBlockType type, String command, boolean needsRedstone, boolean conditional) {
		// Conditional blocks get 8 added to the facing data value, so a direction value of 3
		// becomes 11.
		setBlockWatched(pos, NameIDTranslatorBlocks.getIDbyName(type.blockID()),
				conditional ? dir.getDataValue() + 8 : dir.getDataValue());
		// setBlockWatched shifts only its own copy, so the shift is repeated here to give
		// addTileEntity and the generated data world coordinates.
		pos = new int[] { pos[0] + MinecraftCommandBox.baseX, pos[1] + MinecraftCommandBox.baseY,
				pos[2] + MinecraftCommandBox.baseZ };

		addTileEntity(pos, SchematicExporter.generateCMDBlockData(pos, command, needsRedstone));
	}

	public static String getRegionFolder(String worldName) {
		String osName = System.getProperty("os.name").toLowerCase();
		String path = System.getProperty("user.home");
		if (osName.contains("win"))
			path += "/appdata/roaming";
		path += "/.minecraft";
		String saveFilePath = path + "/saves/" + worldName + "/region";

		// eventual custom save option
		File launcherProfile = new File(path + "/launcher_profiles.json");
		if (launcherProfile != null && launcherProfile.exists() && launcherProfile.isFile()) {
			try {
				Tag content = NBTReader.readTextFile(launcherProfile.getAbsolutePath());
				String profileName = ((Tag_String) content.getChild("selectedProfile")).value;
				String gameDir = ((Tag_String) content.getChild("profiles", profileName, "gameDir")).value;
				if (gameDir != null)
					saveFilePath = gameDir + "/saves/" + worldName + "/region";
			} catch (Exception e) {
				if (Main.exception_output)
					Main.ALL_EXCEPTIONS.add(e);
			}
		}

		File estimatedRegionFolder = new File(saveFilePath);
		if (estimatedRegionFolder != null && estimatedRegionFolder.exists() && estimatedRegionFolder.isDirectory())
			return estimatedRegionFolder.getAbsolutePath();

		// As a fallback, worldName itself is tried as a directory path. null means neither
		// candidate exists as a directory.
		File folderFromName = new File(worldName);
		if (folderFromName != null && folderFromName.exists() && folderFromName.isDirectory())
			return folderFromName.getAbsolutePath();

		return null;
	}

	private static class ExporterRegion {

		int x;
		int z;

		public ArrayList<ExporterChunk> chunks = new ArrayList<>();

		public ExporterChunk getChunk(int[] pos) {
			int x = AnvilUtils.chunkInRegion(pos[0]);
			int z = AnvilUtils.chunkInRegion(pos[2]);

			ExporterChunk targetChunk = null;
			for (ExporterChunk c : chunks)
				if (c.x == x && c.z == z)
					targetChunk = c;

			if (targetChunk == null) {
				targetChunk = new ExporterChunk();
				targetChunk.x = x;
				targetChunk.z = z;
				chunks.add(targetChunk);
			}
			return targetChunk;
		}

		public void setBlock(int[] pos, int id, int value) {
			getChunk(pos).setBlock(pos, id, value);
		}

		public void addTileEntity(int[] pos, Tag_Compound nbt) {
			getChunk(pos).addTileEntity(pos, nbt);
		}

		public void addEntity(int[] pos, Tag_Compound nbt) {
			getChunk(pos).addEntity(pos, nbt);
		}

	}

	private static class ExporterChunk {

		int x;
		int z;

		public ArrayList<int[]> blocks = new ArrayList<>();
		public ArrayList<Tag_Compound> tileEntities = new ArrayList<>();
		public ArrayList<Tag_Compound> entities = new ArrayList<>();

		public void setBlock(int[] pos, int id, int value) {
			// Only x and z are reduced into the chunk, while y stays absolute, which matches how
			// export rebuilds world coordinates.
			int x = AnvilUtils.posInChunk(pos[0]);
			int y = pos[1];
			int z = AnvilUtils.posInChunk(pos[2]);
			blocks.add(new int[] { x, y, z, id, value });
		}

		public void addTileEntity(int[] pos, Tag_Compound nbt) {
			tileEntities.add(nbt);
		}

		public void addEntity(int[] pos, Tag_Compound nbt) {
			entities.add(nbt);
		}

	}
}
