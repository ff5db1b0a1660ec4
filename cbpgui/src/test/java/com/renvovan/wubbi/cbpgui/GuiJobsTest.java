/*
 * Tests the GUI side of CBP: Config settings are stored and read back, Main.runCBP runs CBP.jar on
 * a small source and sorts its printed warnings and errors, and Updater.checkVersion reads a
 * version document from a local HTTP server. Before each test, the jar named by the cbp.jar system
 * property is copied into the working directory, since the parse test deletes it.
 */
package com.renvovan.wubbi.cbpgui;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.sun.net.httpserver.HttpServer;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.List;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Runs in the module's target folder, which the GUI takes as the folder that holds CBP.jar. */
class GuiJobsTest {
	static final Path CBP_JAR = Path.of("CBP.jar");

	@TempDir
	Path dir;

	@BeforeEach
	void putCbpJarBeside() throws Exception {
		// REPLACE_EXISTING lets each test overwrite the copy left by an earlier test.
		Files.copy(Path.of(System.getProperty("cbp.jar")), CBP_JAR, StandardCopyOption.REPLACE_EXISTING);
	}

	@Test
	void settingsAreStoredAndReadBack() {
		Config.sourceFile = "/tmp/a.cbp";
		Config.rconPort = 25575;
		Config.rconPW = "a=b";
		Config.baseX = 1;
		Config.baseY = 2;
		Config.baseZ = 3;
		Config.outSchematic = true;
		Config.checkForUpdate = false;
		Config.storeConfig();
		Config.sourceFile = "";
		// The chained assignment sets all four to null, so the assertions pass only if
		// tryReadConfig restores the values.
		Config.rconPort = Config.baseX = Config.baseY = Config.baseZ = null;
		Config.rconPW = "";
		Config.outSchematic = false;
		Config.checkForUpdate = true;
		Config.tryReadConfig();
		assertEquals("/tmp/a.cbp", Config.sourceFile);
		assertEquals(List.of(25575, 1, 2, 3), List.of(Config.rconPort, Config.baseX, Config.baseY, Config.baseZ));
		assertEquals("a=b", Config.rconPW);
		assertEquals(List.of(true, false), List.of(Config.outSchematic, Config.checkForUpdate));
	}

	@Test
	void parseRunsCbpAndCollectsWarningsAndErrors() throws Exception {
		Path source = dir.resolve("src.cbp");
		Files.writeString(source, ":G PULSE 4 4 4\nLOOP 5 1 + 1\nsay never\nEND\nEND\nsay hi\n");
		Main.fullPathSourceFile = source.toString();
		Main.arguments.clear();
		Main.arguments.add("-w");
		Main.arguments.add("2");
		assertEquals(3, Main.runCBP());
		// runCBP replaces arguments with the whole command line.
		assertEquals("java", Main.arguments.get(0));
		assertEquals(List.of("[src.cbp 2] LOOP starts in a finished state", "\tLOOP 5 1 + 1"), Main.warnings);
		assertEquals(List.of("[src.cbp 5] END does not belong to any valid FUNC, LOOP or IF", "\tEND"), Main.errors);
		Main.fullPathSourceFile = dir.resolve("missing.cbp").toString();
		// The jar still exists, so the missing source gives 1; once the jar is deleted, the jar
		// check comes first and gives 0.
		assertEquals(1, Main.runCBP());
		Files.delete(CBP_JAR);
		assertEquals(0, Main.runCBP());
	}

	@Test
	void updateCheckOffersANewerBuildOnly() throws Exception {
		String tools = Files.readString(Path.of(System.getProperty("cbp.stubs"), "tools.json"));
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		for (String version : new String[] { "60", "59", "none" }) {
			// The "none" context serves "{}". The others serve the stub document with its version
			// rewritten to the path's number.
			byte[] body = (version.equals("none") ? "{}" : tools.replace("\"version\":\"60\"", "\"version\":\"" + version + "\"")).getBytes();
			server.createContext("/" + version + "/tools.json", exchange -> {
				exchange.sendResponseHeaders(200, body.length);
				exchange.getResponseBody().write(body);
				exchange.close();
			});
		}
		server.start();
		try {
			String base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
			System.setProperty("cbp.toolsurl", base + "60/tools.json");
			// Only version 60 yields a result, the version and the jar link from the stub; 59 and
			// a document without a version give null.
			assertArrayEquals(new String[] { "60", "http://127.0.0.1:8000/CBP.jar" }, Updater.checkVersion());
			System.setProperty("cbp.toolsurl", base + "59/tools.json");
			assertNull(Updater.checkVersion());
			System.setProperty("cbp.toolsurl", base + "none/tools.json");
			assertNull(Updater.checkVersion());
		} finally {
			server.stop(0);
		}
	}
}
