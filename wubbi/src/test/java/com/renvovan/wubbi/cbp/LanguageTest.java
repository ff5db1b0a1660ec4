/*
 * Checks the source language by comparing the parsed file's command lines against expected lists;
 * compile prefixes a group header, so each source holds only commands.
 */
package com.renvovan.wubbi.cbp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The source-level rules: definitions, functions, loops, IF, IMPORT and USE. */
class LanguageTest {
	@TempDir
	Path dir;

	List<String> compile(String source) throws Exception {
		return Cbp.commands(dir, ":G PULSE 8 8 8\n" + source);
	}

	@Test
	void definitionsAreSetReplacedAndRemoved() throws Exception {
		// SET expands X in its value, giving "one two"; after UNSET and UNDEFINE the names stay as
		// plain text.
		assertEquals(List.of("say one", "say one two", "say three", "say Y", "say X"),
				compile("DEFINE X one\nsay X\nSET Y X two\nsay Y\nSET Y three\nsay Y\nUNSET Y\nsay Y\nUNDEFINE X\nsay X\n"));
	}

	@Test
	void functionParametersCountAndListTheArguments() throws Exception {
		// |-1| gives the argument count and |-2| the whole list; inside inner, |0|1| reaches the
		// outer call's first argument, "out".
		assertEquals(List.of("say a b n=2 all=(a;b)", "say in from out"),
				compile("FUNC f\nsay |0| |1| n=|-1| all=|-2|\nEND\nf(a;b)\nFUNC outer\nFUNC inner\nsay |0| from |0|1|\nEND\ninner(in)\nEND\nouter(out)\n"));
	}

	@Test
	void onlyAGlobalCallChangesTheCallersDefinitions() throws Exception {
		// A plain call's DEFINE stays inside g, so only the call marked GLOBAL replaces Z for the
		// caller.
		assertEquals(List.of("say outside", "say inside"), compile("FUNC g\nDEFINE Z inside\nEND\nDEFINE Z outside\ng()\nsay Z\ng() GLOBAL\nsay Z\n"));
	}

	@Test
	void loopsCountAndWalkLists() throws Exception {
		// Multiplying by 2 runs 1, 2 and 4, then stops because 8 passes 7; the second loop pairs
		// 3, 2 and 1 with a, b and then nothing, which leaves "say -1".
		assertEquals(List.of("say 1", "say 2", "say 4", "say a-3", "say b-2", "say -1"),
				compile("LOOP 1 7 * 2\nsay |0|\nEND\nLOOP (a;b) 3 1 - 1\nsay |0|-|1|\nEND\n"));
	}

	@Test
	void loopWhoseStepStopsMovingEnds() throws Exception {
		// Each loop also runs its end value 0 and stops once the step leaves the value unchanged,
		// as 0 * 0 and 0 / 2 do.
		assertEquals(List.of("say 5", "say 0", "say 8", "say 4", "say 2", "say 1", "say 0"),
				compile("LOOP 5 0 * 0\nsay |0|\nEND\nLOOP 8 0 / 2\nsay |0|\nEND\n"));
	}

	@Test
	void loopThatStartsFinishedLeavesNoParameterLayer() throws Exception {
		// The loop body never runs, and |0| afterwards still resolves to f's argument x.
		assertEquals(List.of("say p=x"), compile("FUNC f\nLOOP 5 1 + 1\nsay never\nEND\nsay p=|0|\nEND\nf(x)\n"));
	}

	@Test
	void groupRedeclaredWithAPositionMovesThere() throws Exception {
		Cbp cbp = Cbp.compile(dir, ":G\nsay a\n:G PULSE 4 4 4 10 0 0\nsay b\n", "-w", "2", "-noreset");
		// The second header gives G the position that the parsed file shows in brackets.
		assertTrue(cbp.file("src_parsed.cbp").startsWith(":G PULSE 4 4 4 10 0 0\t\t[10 0 0 |"), cbp.out);
	}

	@Test
	void ifRunsItsBodyOnlyWhenTrue() throws Exception {
		assertEquals(List.of("say yes"), compile("IF 0\nsay no\nEND\nIF 2 > 1\nsay yes\nEND\n"));
	}

	@Test
	void importAndUse() throws Exception {
		Files.writeString(dir.resolve("lib.cbp"), "say imported\nDEFINE FROMIMP yes\n");
		// USE prefixes each following command until UNUSE, and definitions made in the imported
		// file are visible afterwards.
		assertEquals(List.of("say imported", "say yes", "execute @a ~ ~ ~ say used", "say plain"),
				compile("IMPORT lib.cbp\nsay FROMIMP\nUSE execute @a ~ ~ ~\nsay used\nUNUSE\nsay plain\n"));
	}
}
