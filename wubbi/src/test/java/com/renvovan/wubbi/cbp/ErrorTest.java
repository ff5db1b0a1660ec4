/*
 * Checks how the compiler reports bad input: a stray END, a group used without a type and size,
 * and a source that requires a newer build than the running one. Each case is judged by the
 * compiler's printed output and the files it leaves behind.
 */
package com.renvovan.wubbi.cbp;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ErrorTest {
	@TempDir
	Path dir;

	@Test
	void endWithoutSegmentIsReportedAndStopsTheSchematic() throws Exception {
		Cbp cbp = Cbp.compile(dir, ":G PULSE 8 8 8\nsay a\nEND\n", "-w", "3");
		assertTrue(cbp.out.contains("1 Error(s):\n[src.cbp 3] END does not belong to any valid FUNC, LOOP or IF\n\tEND\n"), cbp.out);
		// The parsed file is still written, but the error keeps the schematic from being made.
		assertTrue(Files.exists(dir.resolve("src_parsed.cbp")));
		assertFalse(Files.exists(dir.resolve("src.schematic")));
	}

	@Test
	void groupWithoutSizeIsReported() throws Exception {
		Cbp cbp = Cbp.compile(dir, ":G PULSE 8 8 8\nsay a\n:U\nsay u\n", "-w", "2");
		assertTrue(cbp.out.contains("[Packing] Found 1 undefined group(s):\n\tU\n"), cbp.out);
	}

	@Test
	void newerRequiredBuildSkipsTheCompile() throws Exception {
		Cbp cbp = Cbp.compile(dir, "//# -minbuild 60\n:G PULSE 8 8 8\nsay a\n", "-w", "2");
		assertTrue(cbp.out.contains("Code requires at least build 60, current is 59"), cbp.out);
		// The build check runs before parsing, so no parsed file appears.
		assertFalse(Files.exists(dir.resolve("src_parsed.cbp")));
	}
}
