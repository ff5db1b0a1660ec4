/*
 * Parses and rebuilds the bytes of a region file holding 32x32 chunks. The constructor reads the
 * 4096-byte location table, with 1024 entries of a 3-byte sector offset plus a 1-byte sector
 * count. It then reads the 4096-byte timestamp table and each present chunk's length-prefixed
 * compressed payload. getChunk decompresses a payload and parses it into a Chunk, and setChunk
 * serializes a Chunk and recompresses it into its existing slot. getRegionData lays all chunks out
 * contiguously from sector 2 in index order and rewrites the location table in place to match.
 */
package com.renvovan.wubbi.anvil;

import com.renvovan.wubbi.nbt.NBTReader;
import com.renvovan.wubbi.nbt.NBTWriter;

import java.io.IOException;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.zip.DataFormatException;

public class Region {
	
	private static class Location {
		private int offset;
		private int length;
		
		public Location(int offset, int length){
			this.offset = offset;
			this.length = length;
		}
		public int getOffset() { return offset; }
		public int getLength() { return length; }
		/**
		 * Big-endian 3-byte sector offset followed by the low byte of the sector count.
		 */
		public byte[] getRawData(){
			byte[] raw = new byte[4];
			raw[0] = (byte) ((offset >> 16) & 0xff);
			raw[1] = (byte) ((offset >>  8) & 0xff);
			raw[2] = (byte) (offset 				& 0xff);
			raw[3] = (byte) (length 				& 0xff);
			
			return raw;
		}
		public static Location[] getAllChunkLocations(ByteBuffer data){
			Location[] locations = new Location[1024];
			data.position(0);
			for(int i = 0; i < locations.length; i++){
				int location = data.getInt();
				// An entry of 0x00000201 gives offset 2 and length 1, meaning the chunk starts at
				// byte 8192 and spans one sector.
				locations[i] = new Location(location >> 8, location & 0xff);
			}
			return locations;
		}
	}
	
	private static class Timestamp {
		private int timestamp;
		public Timestamp(int timestamp){
			this.timestamp = timestamp;
		}
		public byte[] getRawData(){
			byte[] raw = new byte[4];
			
			raw[0] = (byte) ((timestamp >> 24) & 0xff);
			raw[1] = (byte) ((timestamp >> 16) & 0xff);
			raw[2] = (byte) ((timestamp >>  8) & 0xff);
			raw[3] = (byte) (timestamp 				 & 0xff);
			
			return raw;
		}
		public static Timestamp[] getAllChunkTimestamps(ByteBuffer data){
			Timestamp[] timestamps = new Timestamp[1024];
			// The timestamp table starts right after the location table, at byte 4096.
			data.position(4096);
			for(int i = 0; i < timestamps.length; i++)
				timestamps[i] = new Timestamp(data.getInt());
			return timestamps;
		}
	}
	
	private static class Data {
		/**
		 * The length field counts the compression byte plus the payload, so it is data.length + 1.
		 */
		private int length;
		private int compression;
		private byte[] data;
		private byte[] uncompressed;
		public Data(int length, int compression, byte[] data){
			this.length = length;
			this.compression = compression;
			this.data = data;
		}
		public int getFullLengthInSectors(){
			// Sectors are ceil((5 + payload) / 4096): a 5000-byte payload gives 5005 bytes, which
			// is 1 full sector plus a remainder, so 2.
			int length = 5 + data.length;
			length = length >> 12;
			if((5 + data.length & 0xfff) > 0)
				length++;
			return length;
		}
		public byte[] getRawData(){
			// The array is zero-padded to whole sectors, which keeps the next chunk sector-aligned
			// in getRegionData.
			byte[] raw = new byte[getFullLengthInSectors() * 4096];
			raw[0] = (byte) ((length >> 24) & 0xff);
			raw[1] = (byte) ((length >> 16) & 0xff);
			raw[2] = (byte) ((length >>  8) & 0xff);
			raw[3] = (byte) (length 				& 0xff);
			raw[4] = (byte) (compression   	& 0xff);
			for(int i = 0; i < data.length; i++)
				raw[i+5] = data[i];
			
			return raw;
		}
		public byte[] getUncompressedData() throws IOException, DataFormatException{
			if(uncompressed == null && data != null)
				this.uncompressed = AnvilUtils.decompress(this.data);
			return uncompressed;
		}
		public void setCompressedData(byte[] chunkdata) throws IOException{
			if(chunkdata != null){
				// Compression type 2 is zlib, which is what AnvilUtils.compress produces.
				this.compression = 2;
				this.uncompressed = chunkdata;
				this.data = AnvilUtils.compress(chunkdata);
				this.length = this.data.length + 1;
			}
		}
		public static Data[] getAllChunkData(ByteBuffer data, Location[] locations){
			ArrayList<Data> chunkdata = new ArrayList<>();
			for(int i = 0; i < locations.length; i++){
				// A sector count of 0 marks an empty slot. null is added so the array index stays
				// equal to the chunk index.
				if(locations[i].getLength() > 0){
					data.position(locations[i].getOffset() * 4096);
					int length = data.getInt();
					// Rejects a zero length and a length larger than the bytes left after the
					// length field. Such a length would read past a truncated file.
					if(length < 1 || length - 1 > data.remaining() - 1)
						throw new BufferUnderflowException();
					int compression = data.get();
					byte[] compressed_data = new byte[length - 1];
					for(int j = 0; j < compressed_data.length; j++)
						compressed_data[j] = data.get();
					chunkdata.add(new Data(length, compression, compressed_data));
				}
				else chunkdata.add(null);
			}
			return chunkdata.toArray(new Data[chunkdata.size()]);
		}
	}
	
	private int x, z;
	private Location[] locations;
	private Timestamp[] timestamps;
	private Data[] data;
	
	public Region(ByteBuffer bb, int x, int z){
		locations = Location.getAllChunkLocations(bb);
		timestamps = Timestamp.getAllChunkTimestamps(bb);
		data = Data.getAllChunkData(bb, locations);
		this.x = x;
		this.z = z;
	}
	
	public byte[] getRegionData(){
		byte[] packed = null;
		ArrayList<byte[]> packedList = new ArrayList<>();
		// Sectors 0 and 1 hold the two header tables, so chunk data starts at sector 2.
		int pos = 2;
		
		for(int i = 0; i < 1024; i++){
			if(data[i] != null){
				locations[i].offset = pos;
				locations[i].length = data[i].getFullLengthInSectors();
				pos += locations[i].length;
			} else {
				locations[i].length = 0;
				locations[i].offset = 0;
			}
			packedList.add(locations[i].getRawData());
		}
		
		for(int i = 0; i < 1024; i++)
			packedList.add(timestamps[i].getRawData());
		
		for(int i = 0; i < 1024; i++){
			if(data[i] != null)
				packedList.add(data[i].getRawData());
		}
		
		// Each chunk's raw data is already whole sectors, so the collected pieces fill exactly pos
		// sectors.
		int filesize = pos * 4096;
		
		packed = new byte[filesize];
		pos = 0;
		for(byte[] ba : packedList)
			for(byte b : ba)
				packed[pos++] = b;
		
		return packed;
	}
	
	public int getX() { return x; }
	public int getZ() { return z; }
	
	public Chunk getChunk(int x, int z) throws IOException, DataFormatException{
		// Coordinates are masked to 0..31, so world chunk coordinates work. Chunk (-1, 2) maps to
		// x 31 and z 2, which is index 95.
		int pos = (z & 0x1f) * 32 + (x & 0x1f);
		
		if(data[pos] != null)
			return new Chunk(NBTReader.readBytes(data[pos].getUncompressedData()));
		
		return null;
	}
	
	public void setChunk(Chunk chunk, int x, int z) throws IOException{
		int pos = (z & 0x1f) * 32 + (x & 0x1f);
		// Only a slot that already holds a chunk can be replaced; an empty slot is null here.
		data[pos].setCompressedData(NBTWriter.writeBytes(chunk.getNBT()));
	}
}
