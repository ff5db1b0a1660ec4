/*
 * Each test compiles a short source text in a temporary directory, either with Cbp.commands or
 * with Cbp.compile. It then compares the generated commands, or the parsed and command output
 * files, against exact expected text. Group headers have the form ":Name PULSE x y z" and are
 * followed by that group's command lines.
 */
package com.renvovan.wubbi.cbp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Scoreboard and selector shorthands, labels, immediate commands, the reset group and calculations. */
class ShorthandTest {
	@TempDir
	Path dir;

	@Test
	void scoreboardAndSelectorShorthandsAndTheResetGroup() throws Exception {
		// A multiplication has no literal form, so "* 5" becomes an operation against the fake
		// player "5" on the CONST objective. The commands that follow then recreate every
		// objective used, as remove-then-add pairs: "vote" is made a trigger objective because it
		// is used with enable. The last command sets the constant 5.
		Cbp cbp = Cbp.compile(dir, ":G PULSE 8 8 8\n@p score + 5\n@p score - 2\n@p score * 5\n@p + boss\n@a enable vote\n@p say hi\n@e[type=Cow] @p score = 1\n", "-w", "2");
		assertEquals(List.of("scoreboard players add @p score 5", "scoreboard players remove @p score 2",
				"scoreboard players operation @p score *= 5 CONST", "scoreboard players tag @p add boss",
				"scoreboard players enable @a vote", "execute @p ~ ~ ~ say hi",
				"execute @e[type=Cow] ~ ~ ~ scoreboard players set @p score 1",
				"scoreboard objectives remove CONST", "scoreboard objectives add CONST dummy",
				"scoreboard objectives remove score", "scoreboard objectives add score dummy",
				"scoreboard objectives remove vote", "scoreboard objectives add vote trigger",
				"scoreboard players set 5 CONST 5"), cbp.commands());
		// Without "-noreset" the compiler appends its own reset group to the parsed source, here
		// at 16 16 16.
		assertTrue(cbp.file("src_parsed.cbp").contains("\n:AutomaticResetGroup PULSE 16 16 16\t\t"));
	}

	@Test
	void blockNameUsedAsObjectiveStaysAScoreboardOperation() throws Exception {
		// After a selector, a block name followed by "=" is read as a scoreboard objective.
		// Followed by anything else, it becomes a detect check with data -1, and a trailing "1 2"
		// is kept as the command text.
		assertEquals(List.of("scoreboard players set @p stone 5", "execute @p ~ ~ ~ detect ~ ~ ~ stone -1 say hi",
				"execute @p ~ ~ ~ detect ~ ~ ~ stone -1 1 2"),
				Cbp.commands(dir, ":G PULSE 8 8 8\n@p stone = 5\n@p stone say hi\n@p stone 1 2\n").subList(0, 3));
	}

	@Test
	void labelPointsAtTheTriggerCellOfTheGroup() throws Exception {
		// The label T inside the fill command is replaced by relative coordinates pointing from
		// the fill's block to the trigger cell of group T.
		assertEquals(List.of("say a", "fill ~-2 ~0 ~3 ~-2 ~0 ~3 redstone_block", "say t"),
				Cbp.commands(dir, ":G PULSE 8 8 8\nsay a\nfill T redstone_block\n:T PULSE 4 4 4\nsay t\n"));
	}

	@Test
	void immediateCommandsRunOnceFromTheirOwnGroup() throws Exception {
		// Lines before the first group header form the immediate group. CONDITION makes the next
		// line conditional, which the parsed output marks with " L ".
		Cbp cbp = Cbp.compile(dir, "say first\nCONDITION\nsay second\n:G PULSE 8 8 8\nsay a\n", "-w", "6", "-noreset");
		assertTrue(cbp.file("src_parsed.cbp").startsWith("say first\n L say second\n\n:G PULSE 8 8 8"));
		String commands = cbp.file("src_commands.cbp");
		// The immediate group starts with a repeating block that announces itself. The conditional
		// chain block has data 13, which is direction 5 plus the conditional bit 8. The final fill
		// covers x offsets -3 to 0 over two layers, removing the group's own blocks so it runs
		// only once.
		assertTrue(commands.contains("setblock 1 1 4 repeating_command_block 5 replace {Command:\"say Executing initial commands...\""));
		assertTrue(commands.contains("setblock 3 1 4 chain_command_block 13 replace {Command:\"say second\""));
		assertTrue(commands.contains("setblock 4 1 4 chain_command_block 5 replace {Command:\"fill ~-3 ~0 ~0 ~0 ~1 ~0 air\""));
	}

	@Test
	void calculations() throws Exception {
		// Shows how the calculation functions evaluate: CALC handles ternaries with or without
		// brackets, and "(2)3" multiplies to 6. MOD(7;3) is 1 and MOD(5;0) yields 0. ADD(1e400;1)
		// prints Infinity because 1e400 overflows a double. GROUP_VAL(G;cmdposition;0) is 0, and
		// NBT_SET replaces element 0 of "[1b,2b]" with 5b.
		assertEquals(List.of("say a 1 3", "say b 2 2 3", "say d 6", "say e 1 0 Infinity 0 [5b,2b]"),
				Cbp.commands(dir, ":G PULSE 8 8 8\nsay a CALC(2 - 1) ADD(1; 2)\nsay b CALC((1>0)?2:3) CALC(1>0?2:3) CALC((1<0)?2:(3))\nsay d CALC((2)3)\n"
						+ "say e MOD(7;3) MOD(5;0) ADD(1e400;1) GROUP_VAL(G;cmdposition;0) NBT_SET([1b,2b];5b;0)\n"));
	}

	@Test
	void groupValueOnALineWithoutCommandTakesNoReplacement() throws Exception {
		// The SET line carries no command, so its GROUP_VAL is not replaced and it adds no output;
		// only the say line appears.
		assertEquals(List.of("say size 4"),
				Cbp.commands(dir, ":grp PULSE 5 5 5\nSET Q GROUP_VAL(grp;size;z)\nsay size GROUP_VAL(grp;size;x)\n"));
	}
}
