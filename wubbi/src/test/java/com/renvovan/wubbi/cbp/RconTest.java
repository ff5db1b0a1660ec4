/*
 * Launches the RconServer helper through Cbp.stub on a free local port with the password "secret",
 * then waits for its log to report it is listening. Each test compiles the shared sample source
 * with "-rcon" options and checks either the compiler output or the commands the server logged as
 * received, which are the log lines starting with "> ". The server process is destroyed after
 * every test.
 */
package com.renvovan.wubbi.cbp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class RconTest {
	@TempDir
	Path dir;
	Process server;
	String port;

	@BeforeEach
	void startServer() throws Exception {
		// Port 0 lets the operating system pick a free port; the socket is closed again right away
		// so the server helper can bind that same port.
		try (ServerSocket free = new ServerSocket(0)) {
			port = Integer.toString(free.getLocalPort());
		}
		server = Cbp.stub(dir, "RconServer", port, "secret");
		// Polls the log every 100 ms for at most 300 rounds (about 30 seconds); if "listening"
		// never appears, the loop simply ends and the test goes on.
		for (int i = 0; i < 300 && !Files.readString(dir.resolve("RconServer.log")).contains("listening"); i++)
			Thread.sleep(100);
	}

	@AfterEach
	void stopServer() {
		server.destroy();
	}

	@Test
	void commandsArriveAtTheServer() throws Exception {
		Cbp cbp = Cbp.compile(dir, OutputTest.SOURCE, "-w", "0", "-b", "10", "64", "10", "-rcon", "127.0.0.1", port, "secret");
		assertTrue(cbp.out.contains("0 Error(s):"), cbp.out);
		List<String> arrived = Files.readString(dir.resolve("RconServer.log")).lines().filter(l -> l.startsWith("> ")).toList();
		// The first command received must be the air fill that clears the structure's area, and it
		// starts at the base corner 10 64 10 given by "-b".
		assertEquals("> fill 10 64 10 14 66 15 air", arrived.get(0));
		assertTrue(arrived.contains("> setblock 12 65 11 command_block 5 replace {Command:\"say hi\",TrackOutput:1b,CustomName:\"CBP\",LastOutput:\"{\\\"text\\\":\\\"Made with CBP\\\"}\",auto:0b}"));
	}

	@Test
	void blocksOutsideTheWorldAreReported() throws Exception {
		// A base at y 300 must produce the RCON message about the structure lying outside loaded
		// chunks, not a normal build.
		Cbp cbp = Cbp.compile(dir, OutputTest.SOURCE, "-w", "0", "-b", "0", "300", "0", "-rcon", "127.0.0.1", port, "secret");
		assertTrue(cbp.out.contains("[RCON] Structure outside of loaded chunks"), cbp.out);
	}

	@Test
	void wrongPasswordIsReported() throws Exception {
		Cbp cbp = Cbp.compile(dir, OutputTest.SOURCE, "-w", "0", "-rcon", "127.0.0.1", port, "wrong");
		assertTrue(cbp.out.contains("[RCON] Error while connecting with RCON"), cbp.out);
	}
}
