/*
 * Holds the GUI's settings as shared static fields and keeps them in a plain key=value text file,
 * CBP_GUI.cfg, in the working directory. tryReadConfig copies values from that file into the
 * fields, and storeConfig rewrites the whole file from the current fields. Fields keep their
 * defaults until a read replaces them, and both methods use the same lowercase keys.
 */
package com.renvovan.wubbi.cbpgui;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;

public class Config {
	/**
	 * Defaults to true, so a missing file or a missing key keeps update checking on.
	 */
	public static boolean checkForUpdate = true;
	
	public static String sourceFile = "";
	public static String constObjective = "";
	public static String selfSelector = "";
	public static String resetGroup = "";
	public static boolean noReset = false;
	
	public static String outlineID = "";
	/**
	 * Null means unset. storeConfig writes outlineid only together with this value, and likewise
	 * fillid with fillData.
	 */
	public static Integer outlineData = null;
	public static String fillID = "";
	public static Integer fillData = null;
	
	/**
	 * The three base coordinates are saved only as a full set. If any one is null, none of them is
	 * written.
	 */
	public static Integer baseX = null;
	public static Integer baseY = null;
	public static Integer baseZ = null;
	
	public static String rconIP = "";
	public static Integer rconPort = null;
	public static String rconPW = "";
	public static String world = "";
	
	/**
	 * Saved only when above 50.
	 */
	public static Integer minVersion = null;
	
	public static boolean trackOutput = false;
	public static boolean autoParse = false;
	public static boolean outSchematic = false;
	public static boolean outParser = false;
	public static boolean outCommands = false;
	
	public static void tryReadConfig() {
		File configFile = new File("CBP_GUI.cfg");
		// With no file, every field keeps its current value.
		if (configFile.exists() && configFile.isFile()) {
			try {
				BufferedReader br = new BufferedReader(new FileReader(configFile));
				String line = null;
				while ((line = br.readLine()) != null) {
					// A limit of 2 keeps any later '=' in the value, so "rconpw=a=b" gives "a=b".
					// Lines without '=' are skipped. Keys are neither trimmed nor case-folded, so
					// "source =x" falls through to the default branch.
					String[] setting = line.split("=", 2);
					if (setting.length != 2) {
						// ignore that one invalid setting
						continue;
					}
					switch (setting[0]) {
						case "checkversion" :
							// Only the exact text "true" gives true. "TRUE" or " true" give false.
							checkForUpdate = (setting[1].equals("true"));
							break;
						case "source" :
							sourceFile = setting[1];
							break;
						case "constobj" :
							constObjective = setting[1];
							break;
						case "selfsel" :
							selfSelector = setting[1];
							break;
						case "resetgroup" :
							resetGroup = setting[1];
							break;
						case "noreset" :
							noReset = (setting[1].equals("true"));
							break;
						case "outlineid" :
							outlineID = setting[1];
							break;
						case "outlinedata" :
							// A value that does not parse as an integer leaves the field as it
							// was, null by default.
							try {
								outlineData = Integer.parseInt(setting[1]);
							} catch (Exception ex) {
							}
							break;
						case "fillid" :
							fillID = setting[1];
							break;
						case "filldata" :
							try {
								fillData = Integer.parseInt(setting[1]);
							} catch (Exception ex) {
							}
							break;
						case "basex" :
							try {
								baseX = Integer.parseInt(setting[1]);
							} catch (Exception ex) {
							}
							break;
						case "basey" :
							try {
								baseY = Integer.parseInt(setting[1]);
							} catch (Exception ex) {
							}
							break;
						case "basez" :
							try {
								baseZ = Integer.parseInt(setting[1]);
							} catch (Exception ex) {
							}
							break;
						case "rconip" :
							rconIP = setting[1];
							break;
						case "rconport" :
							try {
								rconPort = Integer.parseInt(setting[1]);
							} catch (Exception ex) {
							}
							break;
						case "rconpw" :
							rconPW = setting[1];
							break;
						case "world" :
							world = setting[1];
							break;
						case "minbuild" :
							try {
								minVersion = Integer.parseInt(setting[1]);
							} catch (Exception ex) {
							}
							break;
						case "trackoutput" :
							trackOutput = (setting[1].equals("true"));
							break;
						case "autoparse" :
							autoParse = (setting[1].equals("true"));
							break;
						case "outschematic" :
							outSchematic = (setting[1].equals("true"));
							break;
						case "outparser" :
							outParser = (setting[1].equals("true"));
							break;
						case "outcommands" :
							outCommands = (setting[1].equals("true"));
							break;
						// Unknown keys are ignored.
						default:
							break;
					}
				}
				br.close();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}
	
	public static void storeConfig() {
		File configFile = new File("CBP_GUI.cfg");
		// The old file is removed first, and FileWriter then creates it again from scratch.
		if (configFile.exists() && configFile.isFile()) {
			configFile.delete();
		}
		try {
			BufferedWriter bw = new BufferedWriter(new FileWriter(configFile));
			
			// Boolean settings are always written. String settings are written only when
			// non-empty, which matches the empty defaults the reader would leave anyway.
			bw.write("checkversion=");
			bw.write(checkForUpdate ? "true" : "false");
			bw.newLine();
			
			if (!sourceFile.isEmpty()) {
				bw.write("source=");
				bw.write(sourceFile);
				bw.newLine();
			}
			
			if (!constObjective.isEmpty()) {
				bw.write("constobj=");
				bw.write(constObjective);
				bw.newLine();
			}
			
			if (!selfSelector.isEmpty()) {
				bw.write("selfsel=");
				bw.write(selfSelector);
				bw.newLine();
			}
			
			if (!resetGroup.isEmpty()) {
				bw.write("resetgroup=");
				bw.write(resetGroup);
				bw.newLine();
			}
			bw.write("noreset=");
			bw.write(noReset ? "true" : "false");
			bw.newLine();
			
			// The presence of outlineData decides whether anything is written, so an outline ID
			// set without data is not saved.
			if (outlineData != null) {
				bw.write("outlineid=");
				bw.write(outlineID);
				bw.newLine();
				bw.write("outlinedata=");
				bw.write(Integer.toString(outlineData));
				bw.newLine();
			}
			
			if (fillData != null) {
				bw.write("fillid=");
				bw.write(fillID);
				bw.newLine();
				bw.write("filldata=");
				bw.write(Integer.toString(fillData));
				bw.newLine();
			}
			
			if (baseX != null && baseY != null && baseZ != null) {
				bw.write("basex=");
				bw.write(Integer.toString(baseX));
				bw.newLine();
				bw.write("basey=");
				bw.write(Integer.toString(baseY));
				bw.newLine();
				bw.write("basez=");
				bw.write(Integer.toString(baseZ));
				bw.newLine();
			}
			
			if (!rconIP.isEmpty()) {
				bw.write("rconip=");
				bw.write(rconIP);
				bw.newLine();
			}
			
			// The password is saved only together with a port.
			if (rconPort != null) {
				bw.write("rconport=");
				bw.write(Integer.toString(rconPort));
				bw.newLine();
				bw.write("rconpw=");
				bw.write(rconPW);
				bw.newLine();
			}
			
			if (!world.isEmpty()) {
				bw.write("world=");
				bw.write(world);
				bw.newLine();
			}
			
			// A value of 50 or below is dropped, so 50 is not written and 51 is.
			if (minVersion != null && minVersion > 50) {
				bw.write("minbuild=");
				bw.write(Integer.toString(minVersion));
				bw.newLine();
			}
			
			bw.write("trackoutput=");
			bw.write(trackOutput ? "true" : "false");
			bw.newLine();
			bw.write("autoparse=");
			bw.write(autoParse ? "true" : "false");
			bw.newLine();
			bw.write("outschematic=");
			bw.write(outSchematic ? "true" : "false");
			bw.newLine();
			bw.write("outparser=");
			bw.write(outParser ? "true" : "false");
			bw.newLine();
			bw.write("outcommands=");
			bw.write(outCommands ? "true" : "false");
			bw.newLine();
			
			bw.close();
		} catch (Exception ex) {
			// A failure can leave a partly written file, since the old one is already deleted.
			ex.printStackTrace();
		}
	}
}
