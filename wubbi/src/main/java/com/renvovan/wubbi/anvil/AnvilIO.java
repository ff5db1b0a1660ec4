/*
 * Loads and saves region files on disk. Reading builds the file name from region coordinates and
 * requires that name to match the region pattern. It then copies the whole file into a ByteBuffer
 * and hands it to Region, with the coordinates parsed back out of the name. A missing file or an
 * unparsable name is logged and yields null instead of an exception. Writing first stamps
 * session.lock in the region folder's parent, then renames any existing region file with an "_old"
 * suffix, and finally writes the bytes from Region.getRegionData.
 */
package com.renvovan.wubbi.anvil;

import com.renvovan.wubbi.cbp.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

public class AnvilIO {
	public static Region readRegionFile(String foldername, int x, int z) throws IOException{
		File folder = new File(foldername);
		return readRegionFile(new File(folder, AnvilUtils.getNameForRegion(x, z)));
	}
	
	public static Region readRegionFile(File file) throws IOException{
		ByteBuffer byteBuffer = null;
		Region region = null;
		
		if(!AnvilUtils.isRegionName(file.getName()) || !file.exists() || !file.isFile()){
			Logger.error("Could not find regionfile " + file.getName());
			return region;
		}
		
		// The buffer is sized to the whole file, so the read loop below fills it completely with
		// 4096-byte chunks.
		byteBuffer = ByteBuffer.allocate((int)file.length());
		try(InputStream fis = new FileInputStream(file)){
			byte[] buffer = new byte[4096];
			int length = fis.read(buffer);
			while(length > -1){
				byteBuffer.put(buffer, 0, length);
				length = fis.read(buffer);
			}
		}
		byteBuffer.position(0);
		
		if(byteBuffer != null){
			int[] coor = AnvilUtils.getRegionValues(file.getName());
			// getRegionValues returns null when a coordinate in the name does not parse as an int,
			// and then no Region is built.
			region =  coor != null ? new Region(byteBuffer, coor[0], coor[1]) : null;
		}
		
		if(region == null)
			Logger.error("Could not read regionfile " + file.getName());
		
		return region;
	}

	public static void writeRegionFile(String folder, Region region) throws IOException{
		File regionfolder = new File(folder);
		if(region != null && regionfolder.exists() && regionfolder.isDirectory()){
			File regionfile = new File(regionfolder, AnvilUtils.getNameForRegion(region.getX(), region.getZ()));
			// write the current time to session.lock
			getSessionLock(new File(regionfolder.getParent(), "session.lock"));
			if(regionfile.exists()){
				File oldFile = new File(regionfile.getAbsolutePath() + "_old");
				// renameTo may fail when the target already exists, so a previous backup is
				// removed first.
				if(oldFile.exists())
					oldFile.delete();
				regionfile.renameTo(oldFile);
			}
			try(FileOutputStream fos = new FileOutputStream(regionfile)){
				byte[] data = region.getRegionData();
				fos.write(data);
			}
		}
	}
	
	/**
	 * Only overwrites a lock file that already exists; it never creates one. It writes the current
	 * time in milliseconds as 8 big-endian bytes.
	 */
	public static void getSessionLock(File lockfile) throws IOException{
		if(!lockfile.exists() || !lockfile.isFile())
			return;
		ByteBuffer bb = ByteBuffer.allocate(8);
		bb.putLong(System.currentTimeMillis());
		bb.position(0);
		
		try(FileOutputStream fos = new FileOutputStream(lockfile)){
			while(bb.position() < 8)
				fos.write(bb.get());
		}
	}
}
