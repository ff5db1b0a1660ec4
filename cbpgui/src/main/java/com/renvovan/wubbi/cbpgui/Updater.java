package com.renvovan.wubbi.cbpgui;

import java.awt.Desktop;
import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.URI;
import java.net.URL;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Class to check for a new version of the cmdblock parser
 */
public class Updater {
	private static final String CBP_SEARCH_STRING = "Commandblock Parser";
	private static final String CBP_VERSION_STRING = "\"version\":\"";
	private static final String CBP_DOWNLOAD_STRING = "\"downloadLink\":\"";

	/**
	 * Does nothing when the desktop cannot open a browser. Failures are only printed.
	 */
	static void openBrowser(String url) {
		if (Desktop.isDesktopSupported()) {
			Desktop desktop = Desktop.getDesktop();
			if (desktop != null && desktop.isSupported(Desktop.Action.BROWSE)) {
				try {
					desktop.browse(new URI(url));
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * Returns {build, download URL} when a newer or different build is available, otherwise null.
	 * Without a local version, the remote one is always offered.
	 */
	static String[] checkVersion() {
		String[] newVersionInfo = null;
		// get local version
		String local = readLocalVersion();
		// get remote information
		String json = getToolsInfo();
		String version = readVersion(json);
		String url = readDownloadURL(json);
		
		// check for new version
		String build = null;
		if (local != null) {
			int current = -1, available = -1;
			try {
			current = Integer.parseInt(local);
			available = Integer.parseInt(version);
			} catch (Exception ignored) {
			}
			// When both versions parse, they are compared as numbers: local "120" and remote "125"
			// give "125", and remote "115" gives none. Otherwise any textual difference counts as
			// an update.
			if (current > -1 && available > current) {
				build = Integer.toString(available);
			} else if ((current < 0 || available < 0) && version != null && !local.isEmpty() && !version.isEmpty() && !local.equals(version)) {
				build = version;
			}
		} else {
			// no version specified locally -> download anyway!
			build = version;
		}
		
		// notify user if needed
		if (url != null && !url.isEmpty() && build != null && !build.isEmpty()) {
			newVersionInfo = new String[2];
			newVersionInfo[0] = build;
			newVersionInfo[1] = url;
		}
		return newVersionInfo;
	}
	
	/**
	 * Reads the (local) version file out of the CommandBlockParser jar file.
	 * @return the version included in the CommandBlockParser jar file
	 */
	private static String readLocalVersion() {
		File cbpjar = new File("CBP.jar");
		String versionInfo = null;
		
		// check if CBP exists
		if (cbpjar.exists() && cbpjar.isFile()) {
			ZipFile zipFile = null;
			
			try {
				zipFile = new ZipFile(cbpjar);
		        Enumeration<? extends ZipEntry> entrieEnumeration = zipFile.entries();
		        while(entrieEnumeration.hasMoreElements()){  
		            ZipEntry zipEntryRead = entrieEnumeration.nextElement();  
		            String currFileName = zipEntryRead.getName();
		            if(currFileName.equals("version")){  
			            BufferedInputStream zipInputSource = new BufferedInputStream(zipFile.getInputStream(zipEntryRead));  
			            byte[] buffer = null;
			            // The entry's size is taken from available(), and its content is read in a
			            // single call.
			            int availableBytes = zipInputSource.available();
			            if (availableBytes > -1) {
			            	buffer = new byte[availableBytes];
			            	zipInputSource.read(buffer, 0, availableBytes);
			            }
			            versionInfo = new String(buffer);
						if (zipInputSource != null)
							zipInputSource.close();
		            }  
		        }  
			} catch (Exception ignored) {
			} finally {
				try {
					if (zipFile != null) {
						zipFile.close();
					}
				} catch (Exception ignored) {
				}
			}
		}
		return versionInfo;
	}
	
	private static String readVersion(String json) {
		String version = null;
		// no remote information available
		if (json == null) {
			return version;
		}
		int cbpIndex, cbpIndexAux;
		// Searching from the "Commandblock Parser" name skips the same key in entries listed
		// before it. The value ends at the next quote. A missing key or an unclosed value gives no
		// version.
		cbpIndex = json.indexOf(CBP_SEARCH_STRING);
		cbpIndex = json.indexOf(CBP_VERSION_STRING, cbpIndex);
		if (cbpIndex < 0) {
			return version;
		}
		cbpIndex += CBP_VERSION_STRING.length();
		cbpIndexAux = json.indexOf('"', cbpIndex);
		if (cbpIndexAux < 0) {
			return version;
		}
		
		version = json.substring(cbpIndex, cbpIndexAux);
		
		return version;
	}
	
	private static String readDownloadURL(String json) {
		String url = null;
		// no remote information available
		if (json == null) {
			return url;
		}
		int cbpIndex, cbpIndexAux;
		// As for the version, a missing key or an unclosed value gives no link.
		cbpIndex = json.indexOf(CBP_SEARCH_STRING);
		cbpIndex = json.indexOf(CBP_DOWNLOAD_STRING, cbpIndex);
		if (cbpIndex < 0) {
			return url;
		}
		cbpIndex += CBP_DOWNLOAD_STRING.length();
		cbpIndexAux = json.indexOf('"', cbpIndex);
		if (cbpIndexAux < 0) {
			return url;
		}
		
		url = json.substring(cbpIndex, cbpIndexAux);
		// unescape \/ in URL
		url = url.replace("\\/", "/");
		
		return url;
	}
	
	/**
	 * Returns null on any network or read failure, which the readers treat as no remote
	 * information. The system property cbp.toolsurl points it at another address.
	 */
	private static String getToolsInfo() {
		String json = null;
		try {
			URL toolsUrl = new URL(System.getProperty("cbp.toolsurl", "https://tools-collector.example/collector/tools.json"));
			String inputLine = null;
			StringBuilder sb = new StringBuilder();

			// Lines are joined without separators, which leaves the JSON tokens intact.
			try (BufferedReader in = new BufferedReader(new InputStreamReader(toolsUrl.openStream()))) {
				while ((inputLine = in.readLine()) != null) {
					sb.append(inputLine);
				}
			}
			json = sb.toString();
		} catch (Exception ignored) {
		}
		
		return json;
	}
}
