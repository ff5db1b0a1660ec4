/*
 * Holds coordinate arithmetic, region file naming and zlib compression for region files. Block
 * coordinates map to chunks by a right shift of 4 and to regions by a right shift of 9, which is
 * 16 blocks per chunk and 32 chunks per region. The arithmetic shift floors negative values, so
 * block -1 lies in chunk -1 and region -1. The naming methods convert between coordinate pairs and
 * names of the form "r.x.z.mca". compress always emits zlib data, and decompress accepts either
 * gzip or zlib by checking the first two bytes.
 */
package com.renvovan.wubbi.anvil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.DataFormatException;
import java.util.zip.Deflater;
import java.util.zip.GZIPInputStream;
import java.util.zip.Inflater;

public class AnvilUtils {
	
	// Returns the position inside a chunk
	// The chunk the position is in is returned by chunkOfPos(int)
	public static int posInChunk(int blockPos) {
		// Masking the low four bits also works for negatives: -1 & 15 gives 15, the last block of
		// chunk -1.
		return blockPos & 0xf;
	}
	
	// Returns the chunk position inside a region (32 * 32 chunks per region)
	public static int chunkInRegion(int chunkPos) {
		// The argument is shifted by 4 before masking, so it is treated as a block coordinate:
		// block 600 gives chunk 37, and 37 & 31 gives 5.
		return chunkOfPos(chunkPos) & 0x1f;
	}

	// Returns the chunk the block is located in
	public static int chunkOfPos(int blockPos) {
		return blockPos >> 4;
	}

	// Returns the region the block is located in
	public static int regionOfPos(int blockPos) {
		return blockPos >> 9;
	}
	
	public static boolean isRegionName(String filename){
		// Each coordinate may carry a leading minus sign, as in "r.-3.4.mca".
		return filename.matches("^r\\.-?\\d+\\.-?\\d+\\.mca$");
	}
	
	public static int[] getRegionValues(String filename){
		String shortened;
		if(isRegionName(filename)){
			// Strips the leading "r." and the trailing ".mca": "r.-3.4.mca" becomes "-3.4", the
			// dot is found at index 2, and the values are -3 and 4.
			shortened = filename.substring(2, filename.length()-4);
			int dot = shortened.indexOf(".");
			
			int[] values = new int[2];
			try{
				values[0] = Integer.parseInt(shortened.substring(0, dot));
				values[1] = Integer.parseInt(shortened.substring(dot+1, shortened.length()));
			} catch (Exception e){
				values = null;
			}
			
			return values;
		}
		return null;
	}
	
	public static String getNameForRegion(int[] values){
		return "r." + values[0] + "." + values[1] + ".mca";
	}
	
	public static String getNameForRegion(int x, int z){
		return "r." + x + "." + z + ".mca";
	}
	
	public static byte[] compress(byte[] uncompressed) throws IOException {
		Deflater deflater = new Deflater();
		deflater.setInput(uncompressed);
		deflater.finish();
		
		byte[] buffer = new byte[1024];
		int length = 0;
		ByteArrayOutputStream byteArrayStream = new ByteArrayOutputStream(uncompressed.length);
		// deflate writes at most 1024 bytes per call, so the loop keeps draining until finish()
		// has flushed everything.
		while(!deflater.finished()){
			length = deflater.deflate(buffer);
			byteArrayStream.write(buffer, 0, length);
		}
		deflater.end();
		byte[] compressed = byteArrayStream.toByteArray();
		byteArrayStream.close();
		
		return compressed;
	}
	
	public static byte[] decompress(byte[] compressed) throws IOException, DataFormatException {
		byte[] decompressed;
		
		// The gzip magic bytes are 0x1f 0x8b; anything else is treated as zlib. An input shorter
		// than two bytes throws ArrayIndexOutOfBoundsException here.
		if(compressed[0] == 0x1f && compressed[1] == (byte) 0x8b){
			GZIPInputStream gzipInput = new GZIPInputStream(new ByteArrayInputStream(compressed));
			byte[] buffer = new byte[1024];
			int length = 0;
			ByteArrayOutputStream byteArrayStream = new ByteArrayOutputStream(compressed.length);
			while(gzipInput.available() > 0){
				length = gzipInput.read(buffer, 0, buffer.length);
				// The end of the stream can be read while available() still reports 1.
				if(length > 0)
					byteArrayStream.write(buffer, 0, length);
			}
			decompressed = byteArrayStream.toByteArray();
			byteArrayStream.close();
		}
		else{
			Inflater inflater = new Inflater();
			inflater.setInput(compressed);
			byte[] buffer = new byte[1024];
			int length = 0;
			ByteArrayOutputStream byteArrayStream = new ByteArrayOutputStream(compressed.length);
			// Each inflate call yields at most 1024 bytes, and the loop stops when the zlib
			// stream's end marker has been consumed.
			while(!inflater.finished()){
				length = inflater.inflate(buffer);
				// Truncated data leaves the inflater wanting more input that never comes.
				if(length == 0 && (inflater.needsInput() || inflater.needsDictionary())){
					inflater.end();
					throw new DataFormatException("Incomplete zlib data");
				}
				byteArrayStream.write(buffer, 0, length);
			}
			inflater.end();
			decompressed = byteArrayStream.toByteArray();
			byteArrayStream.close();
		}
		
		return decompressed;
	}
}
