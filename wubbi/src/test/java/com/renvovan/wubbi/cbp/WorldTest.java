/*
 * Before each test the FlatWorld helper writes a save called "Flat" under a fake home directory,
 * and region points at that save's region folder. Tests compile the sample source with "-world",
 * given as a save name or as a folder path. They then read the chunk back through AnvilIO and
 * check the block id, its data nibble and the tile entity's command. One test instead round-trips
 * AnvilUtils compression with GZIP, zlib and truncated input.
 */
package com.renvovan.wubbi.cbp;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.renvovan.wubbi.anvil.AnvilIO;
import com.renvovan.wubbi.anvil.AnvilUtils;
import com.renvovan.wubbi.nbt.Tag;
import com.renvovan.wubbi.nbt.Tag_Byte_Array;
import com.renvovan.wubbi.nbt.Tag_Int;
import com.renvovan.wubbi.nbt.Tag_List;
import com.renvovan.wubbi.nbt.Tag_String;
import java.io.ByteArrayOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.zip.DataFormatException;
import java.util.zip.GZIPOutputStream;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class WorldTest {
	@TempDir
	Path dir;
	Path region;

	@BeforeEach
	void makeWorld() throws Exception {
		Cbp.stub(dir, "FlatWorld", "home/.minecraft/saves/Flat", "-1", "-1", "1", "1").waitFor();
		region = dir.resolve("home/.minecraft/saves/Flat/region");
	}

	@Test
	void structureIsPlacedInAWorldFoundByName() throws Exception {
		// Setting user.home for the compiler process makes the name "Flat" resolve inside the fake
		// home. The block lands at x -8, which lies in region r.-1.0, so that region file is left
		// with a ".mca_old" backup.
		Cbp cbp = Cbp.compile(dir, List.of("-Duser.home=" + dir.resolve("home")), OutputTest.SOURCE, "-w", "0", "-b", "-10", "4", "5", "-world", "Flat");
		assertTrue(cbp.out.contains("0 Error(s):"), cbp.out);
		assertCommandBlock(-8, 5, 6, "say hi");
		assertTrue(Files.exists(region.resolve("r.-1.0.mca_old")));
	}

	@Test
	void structureIsPlacedInARegionFolderGivenByPath() throws Exception {
		Cbp cbp = Cbp.compile(dir, OutputTest.SOURCE, "-w", "0", "-b", "0", "4", "0", "-world", region.toString());
		assertTrue(cbp.out.contains("0 Error(s):"), cbp.out);
		assertCommandBlock(2, 5, 1, "say hi");
	}

	@Test
	void unknownWorldIsReportedAndNothingWritten() throws Exception {
		// The file's bytes are captured first, so the test can prove an unknown world name changes
		// nothing and leaves no backup.
		byte[] before = Files.readAllBytes(region.resolve("r.0.0.mca"));
		Cbp cbp = Cbp.compile(dir, List.of("-Duser.home=" + dir.resolve("home")), OutputTest.SOURCE, "-w", "0", "-world", "Nowhere");
		assertTrue(cbp.out.contains("[World] Could not find regionfiles for \"Nowhere\""), cbp.out);
		assertArrayEquals(before, Files.readAllBytes(region.resolve("r.0.0.mca")));
		assertFalse(Files.exists(region.resolve("r.0.0.mca_old")));
	}

	@Test
	void chunkDataInGzipOrZlibIsReadAndTruncatedDataRefused() throws Exception {
		byte[] data = "chunk data ".repeat(400).getBytes();
		ByteArrayOutputStream gzip = new ByteArrayOutputStream();
		try (GZIPOutputStream out = new GZIPOutputStream(gzip)) {
			out.write(data);
		}
		// decompress must accept GZIP input as well as the zlib stream that compress produces.
		assertArrayEquals(data, AnvilUtils.decompress(gzip.toByteArray()));
		byte[] zlib = AnvilUtils.compress(data);
		assertArrayEquals(data, AnvilUtils.decompress(zlib));
		// Half a zlib stream must raise DataFormatException; the preemptive timeout fails the test
		// if decompress keeps waiting for more input instead.
		assertTimeoutPreemptively(Duration.ofSeconds(10),
				() -> assertThrows(DataFormatException.class, () -> AnvilUtils.decompress(Arrays.copyOf(zlib, zlib.length / 2))));
	}

	/** Reads the chunk back and checks the block id and data and the tile entity at x, y, z. */
	private void assertCommandBlock(int x, int y, int z, String command) throws Exception {
		// Shifting by 9 gives the region (512 blocks wide) and shifting by 4 gives the chunk; the
		// arithmetic shift rounds negatives down, so x -8 gives region -1 and chunk -1.
		Tag level = AnvilIO.readRegionFile(region.toString(), x >> 9, z >> 9).getChunk(x >> 4, z >> 4).getNBT().getChild("Level");
		Tag section = level.getChild("Sections", Integer.toString(y >> 4));
		// Blocks are stored in y, z, x order; for -8 5 6 the index is 5*256 + 6*16 + 8 = 1384.
		int index = ((y & 15) << 8) + ((z & 15) << 4) + (x & 15);
		// Java bytes are signed, so the id is masked with 0xff to compare it as a value above 127.
		assertEquals(137, ((Tag_Byte_Array) section.getChild("Blocks")).value[index] & 0xff);
		// Data packs two 4-bit values per byte, with even indexes in the low nibble; index 1384
		// reads byte 692 shifted by 0.
		assertEquals(5, (((Tag_Byte_Array) section.getChild("Data")).value[index / 2] >> (index % 2 * 4)) & 15);
		Tag found = null;
		// Every tile entity is scanned and the last one at x, y, z wins; if none matches, found
		// stays null and the next line throws.
		for (Tag tile : ((Tag_List) level.getChild("TileEntities")).value)
			if (((Tag_Int) tile.getChild("x")).value == x && ((Tag_Int) tile.getChild("y")).value == y && ((Tag_Int) tile.getChild("z")).value == z)
				found = tile;
		assertEquals(command, ((Tag_String) found.getChild("Command")).value);
	}
}
