/*
 * Stand-in for a Minecraft saved world, for trying and testing CBP's -world output. It is not
 * Minecraft: it writes a world folder as the game (before 1.13) would leave it, NAME/region/r.X.Z.mca
 * holding flat chunks (bedrock, two layers of dirt, grass) over the chunk area given, and a
 * session.lock. Chunks are Anvil NBT, zlib-compressed (compression type 2).
 *
 * Start: java stubs/FlatWorld.java WORLD_FOLDER CHUNK_X1 CHUNK_Z1 CHUNK_X2 CHUNK_Z2
 */

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.zip.DeflaterOutputStream;

public class FlatWorld {
	public static void main(String[] args) throws IOException {
		File world = new File(args[0]), regionFolder = new File(world, "region");
		regionFolder.mkdirs();
		new File(world, "session.lock").createNewFile();
		int x1 = Integer.parseInt(args[1]), z1 = Integer.parseInt(args[2]);
		int x2 = Integer.parseInt(args[3]), z2 = Integer.parseInt(args[4]);
		for (int x = Math.min(x1, x2); x <= Math.max(x1, x2); x++)
			for (int z = Math.min(z1, z2); z <= Math.max(z1, z2); z++)
				writeChunk(regionFolder, x, z);
		System.out.println("Wrote flat chunks " + x1 + "," + z1 + " to " + x2 + "," + z2 + " in " + regionFolder);
	}

	/** Puts the chunk in its region file, after the sectors already used there. */
	private static void writeChunk(File regionFolder, int x, int z) throws IOException {
		File file = new File(regionFolder, "r." + (x >> 5) + "." + (z >> 5) + ".mca");
		try (RandomAccessFile region = new RandomAccessFile(file, "rw")) {
			if (region.length() < 8192)
				region.setLength(8192);
			byte[] data = compress(chunk(x, z));
			int sector = (int) (region.length() / 4096), sectors = (data.length + 5 + 4095) / 4096;
			region.setLength((long) (sector + sectors) * 4096);
			region.seek((long) sector * 4096);
			region.writeInt(data.length + 1);
			region.writeByte(2);
			region.write(data);
			int index = ((z & 31) * 32 + (x & 31)) * 4;
			region.seek(index);
			region.writeInt(sector << 8 | sectors);
			region.seek(4096 + index);
			region.writeInt((int) (System.currentTimeMillis() / 1000));
		}
	}

	private static byte[] compress(byte[] data) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (DeflaterOutputStream out = new DeflaterOutputStream(bytes)) {
			out.write(data);
		}
		return bytes.toByteArray();
	}

	/** NBT of one chunk: a root compound holding Level. */
	private static byte[] chunk(int x, int z) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		byte[] blocks = new byte[4096], data = new byte[2048], light = new byte[2048];
		java.util.Arrays.fill(light, (byte) 0xff);
		for (int i = 0; i < 256; i++) {
			blocks[i] = 7;
			blocks[256 + i] = 3;
			blocks[512 + i] = 3;
			blocks[768 + i] = 2;
		}
		int[] heightMap = new int[256];
		java.util.Arrays.fill(heightMap, 4);

		name(out, 10, "");
		name(out, 10, "Level");
		name(out, 3, "xPos");
		out.writeInt(x);
		name(out, 3, "zPos");
		out.writeInt(z);
		name(out, 4, "LastUpdate");
		out.writeLong(0);
		name(out, 1, "LightPopulated");
		out.writeByte(1);
		name(out, 1, "TerrainPopulated");
		out.writeByte(1);
		name(out, 4, "InhabitedTime");
		out.writeLong(0);
		name(out, 11, "HeightMap");
		out.writeInt(heightMap.length);
		for (int h : heightMap)
			out.writeInt(h);
		name(out, 9, "Sections");
		out.writeByte(10);
		out.writeInt(1);
		name(out, 1, "Y");
		out.writeByte(0);
		byteArray(out, "Blocks", blocks);
		byteArray(out, "Data", data);
		byteArray(out, "BlockLight", data);
		byteArray(out, "SkyLight", light);
		out.writeByte(0);
		for (String list : new String[] { "Entities", "TileEntities" }) {
			name(out, 9, list);
			out.writeByte(10);
			out.writeInt(0);
		}
		out.writeByte(0);
		out.writeByte(0);
		return bytes.toByteArray();
	}

	private static void name(DataOutputStream out, int type, String name) throws IOException {
		out.writeByte(type);
		out.writeUTF(name);
	}

	private static void byteArray(DataOutputStream out, String name, byte[] value) throws IOException {
		name(out, 7, name);
		out.writeInt(value.length);
		out.write(value);
	}
}
