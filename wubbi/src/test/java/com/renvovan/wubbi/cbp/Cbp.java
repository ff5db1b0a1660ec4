package com.renvovan.wubbi.cbp;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Runs the compiler as a user does, each run in a JVM of its own, since cbp.Main keeps its state
 * in static fields. The source is written to src.cbp in the given folder.
 */
class Cbp {
	static final String JAVA = Path.of(System.getProperty("java.home"), "bin", "java").toString();
	static final Path STUBS = Path.of("../stubs").toAbsolutePath();

	final Path dir;
	final String out;

	private Cbp(Path dir, String out) {
		this.dir = dir;
		this.out = out;
	}

	static Cbp compile(Path dir, String source, String... args) throws Exception {
		return compile(dir, List.of(), source, args);
	}

	static Cbp compile(Path dir, List<String> jvmOptions, String source, String... args) throws Exception {
		Files.writeString(dir.resolve("src.cbp"), source);
		List<String> command = new ArrayList<>(List.of(JAVA));
		command.addAll(jvmOptions);
		command.addAll(List.of("-cp", Path.of("target/classes").toAbsolutePath().toString(), "com.renvovan.wubbi.cbp.Main", "src.cbp"));
		command.addAll(List.of(args));
		Path log = dir.resolve("out.log");
		Process process = new ProcessBuilder(command).directory(dir.toFile()).redirectErrorStream(true).redirectOutput(log.toFile()).start();
		// A compile that hangs is ended, so that its test fails instead of stalling the build.
		if (!process.waitFor(60, TimeUnit.SECONDS))
			process.destroyForcibly().waitFor();
		return new Cbp(dir, Files.readString(log));
	}

	/** The commands of the parsed file alone (-w 2), without the reset group. */
	static List<String> commands(Path dir, String source) throws Exception {
		return compile(dir, source, "-w", "2", "-noreset").commands();
	}

	/** Starts stubs/NAME.java; what it prints goes to NAME.log in the folder. */
	static Process stub(Path dir, String name, String... args) throws IOException {
		List<String> command = new ArrayList<>(List.of(JAVA, STUBS.resolve(name + ".java").toString()));
		command.addAll(List.of(args));
		return new ProcessBuilder(command).directory(dir.toFile()).redirectErrorStream(true)
				.redirectOutput(dir.resolve(name + ".log").toFile()).start();
	}

	String file(String name) throws IOException {
		return Files.readString(dir.resolve(name));
	}

	/** The command lines of the parsed file, without their tab; conditional ones keep " | " or " L ". */
	List<String> commands() throws IOException {
		List<String> commands = new ArrayList<>();
		for (String line : file("src_parsed.cbp").split("\n"))
			if (line.startsWith("\t"))
				commands.add(line.substring(1));
		return commands;
	}
}
