/*
 * Runs CBP.jar from the working directory as a child Java process on the chosen source file and
 * sorts its standard output into warning and error lists. Callers set fullPathSourceFile and any
 * extra arguments before calling runCBP. It returns 0 without the jar, 1 without the source file,
 * 2 on a start, read or interrupt failure, and 3 once the process has ended.
 */
package com.renvovan.wubbi.cbpgui;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.regex.Pattern;

public class Main {
	
	public static String fullPathSourceFile = "";
	/**
	 * runCBP replaces this list with the full command, so afterwards it holds the whole command
	 * line. A second call would prepend the command again.
	 */
	public static ArrayList<String> arguments = new ArrayList<String>();
	
	/**
	 * Both lists are only appended to here and are never cleared, so entries build up across runs.
	 */
	public static ArrayList<String> warnings = new ArrayList<String>();
	public static ArrayList<String> errors = new ArrayList<String>();
	
	public static int runCBP() {
		File cbpJar = new File("CBP.jar");
		if (!cbpJar.exists()) {
			return 0;
		}
		File sourcefile = new File(fullPathSourceFile);
		if (!sourcefile.exists() || !sourcefile.isFile()) {
			return 1;
		}
		
		ArrayList<String> basicArguments = new ArrayList<String>();
		basicArguments.add("java");
		basicArguments.add("-jar");
		basicArguments.add(cbpJar.getAbsolutePath());
		basicArguments.add(fullPathSourceFile);
		basicArguments.add("-print");
		basicArguments.addAll(arguments);
		arguments = basicArguments;
		
		ProcessBuilder pb = new ProcessBuilder(basicArguments);
		// The process runs in the source file's folder, so relative paths resolve there. Its error
		// output goes to ours, so that it cannot fill up and block the process.
		pb.directory(sourcefile.getParentFile());
		pb.redirectError(ProcessBuilder.Redirect.INHERIT);
		
		// 0 means no header seen yet, 1 means inside the warning section, and 2 means inside the
		// error section. For output "2 Warning(s):", "a", "b", "1 Error(s):", "c", warnings gets a
		// and b and errors gets c. Lines before the first header are dropped.
		int outputState = 0;
		try {
			Process p = pb.start();
			InputStreamReader isr = new InputStreamReader(p.getInputStream());
			BufferedReader br = new BufferedReader(isr);
			
			Pattern warningPattern = Pattern.compile("^\\d+ Warning\\(s\\):$");
			Pattern errorPattern = Pattern.compile("^\\d+ Error\\(s\\):$");
			String line;
			while ((line = br.readLine()) != null) {
				if (warningPattern.matcher(line).matches()) {
					outputState = 1;
				} else if (errorPattern.matcher(line).matches()) {
					outputState = 2;
				} else if (outputState == 1) {
					warnings.add(line);
				} else if (outputState == 2) {
					errors.add(line);
				}
			}
			br.close();
			// The exit code is not examined, so any process that ends returns 3.
			p.waitFor();
			
			return 3;
		} catch (IOException | InterruptedException e) {
			e.printStackTrace();
		}
		return 2;
	}
}
