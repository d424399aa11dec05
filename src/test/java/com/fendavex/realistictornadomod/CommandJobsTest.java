/*
 * Checks the /storm and /tornado commands by running scripts through GameRun.play and matching the
 * printed [command] and [error] lines with regexes. stormClear instead starts the game in this JVM
 * through Game.start and reads Console.LOG directly. Commands run in script order, so each
 * multi-line pattern lists the expected lines in that same order. The op 0 lines confirm that
 * commands are refused without permission. match fails the test with the full output when a
 * pattern is absent, and find returns its first group.
 */
package com.fendavex.realistictornadomod;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Path;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.imageio.ImageIO;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.Console;
import standin.Game;

class CommandJobsTest {
	/**
	 * The error printed for commands the current permission level may not run; the tests pair it
	 * with op 0.
	 */
	private static final String REFUSED = "\\[error] Unknown or incomplete command";

	// Job 2
	@Test
	void stormHelp(@TempDir Path dir) {
		String out = GameRun.play(dir, "op 0\n/storm\n/storm help");
		String help = "[command] /storm: help | status | forecast | inspect | spawn supercell [pos] [seed] | clear all | clear nearest | clear <id>\n";
		// Both /storm alone and /storm help print the same usage line, so it must appear exactly
		// twice.
		assertEquals(2, out.split(Pattern.quote(help), -1).length - 1, out);
	}

	// Job 3
	@Test
	void stormStatus(@TempDir Path dir) {
		String out = GameRun.play(dir, "/storm status\n/storm spawn supercell 0 64 0 42\n/tornado spawn 3 400 64 400 7\n/storm status");
		String a = find(out, "Spawned supercell (\\w{8})"), b = find(out, "Spawned tornadic storm (\\w{8})");
		Matcher at = match(out, "Tornado forming at (-?\\d+), (-?\\d+) in");
		assertTrue(out.contains("[command] No active storms\n") && out.contains("[command] Active storms: 2\n"), out);
		assertTrue(out.contains("[command] " + a + "  developing  tier 0  "), out);
		int distance = Integer.parseInt(find(out, b + "  developing  tier 3  (\\d+) blocks away"));
		// Distance is measured from (0.5, 0.5) to the forming point, allowing 1.5 blocks for
		// rounding.
		assertEquals(Math.hypot(Integer.parseInt(at.group(1)) - 0.5, Integer.parseInt(at.group(2)) - 0.5), distance, 1.5);
	}

	// Job 4
	@Test
	void stormForecast(@TempDir Path dir) {
		String out = GameRun.play(dir, "/storm forecast\n/storm spawn supercell 0 64 0 42\n/storm forecast\n/tornado demo wedge 4 400 64 400 5\n/storm forecast\n"
			+ "/storm clear all\n/tornado demo wedge 4 0 64 0 5\n/storm forecast");
		String dir8 = "(north|northeast|east|southeast|south|southwest|west|northwest)";
		assertTrue(out.contains("[command] No active storms\n"), out);
		// In order, this expects: the first supercell reported as all clear, then a watch for the
		// demo storm 400 blocks off, then a watch with crossing times once a demo sits at the
		// origin.
		match(out, "\\[command] All clear: storm \\d+ blocks " + dir8 + ", (moving away|approaching|passing by|stationary), closest in \\d+ s at \\d+ blocks\n"
			+ "(.*\n)*\\[command] Tornado watch: storm \\d+ blocks " + dir8 + ", \\w.*\n"
			+ "(.*\n)*\\[command] Tornado watch: storm \\d+ blocks " + dir8 + ", path crosses here in \\d+ s, clears in \\d+ s\n");
	}

	// Job 5
	@Test
	void stormInspect(@TempDir Path dir) {
		String out = GameRun.play(dir, "/storm inspect\n/storm spawn supercell 400 64 400 42\n/tornado spawn 3 0 64 0 7\n/storm inspect\ntick 1000\n/storm inspect");
		Matcher f = match(out, "Spawned tornadic storm (\\w{8}).*\n.*Tornado forming at (-?\\d+, -?\\d+) in (\\d+) s");
		assertTrue(out.contains("[command] No active storms\n"), out);
		// Before ticking, the funnel is 0 and the circulation countdown equals the forming time;
		// after 1000 ticks the funnel is nonzero and the countdown is 0.
		match(out, "Storm " + f.group(1) + " at " + f.group(2) + ": funnel 0 blocks, base [1-9]\\d* blocks wide, peak [1-9]\\d* mph, circulation in " + f.group(3) + " s\n");
		match(out, "Storm " + f.group(1) + " at -?\\d+, -?\\d+: funnel [1-9]\\d* blocks, base [1-9]\\d* blocks wide, peak [1-9]\\d* mph, circulation in 0 s\n");
	}

	// Job 6
	@Test
	void spawnSupercell(@TempDir Path dir) {
		String out = GameRun.play(dir, "op 0\n/storm spawn supercell 0 64 0 1\nop 2\n/storm spawn supercell 0 -65 0 1\n/storm spawn supercell 0 320 0 1\n"
			+ "/storm spawn supercell 99999999 64 0 1\n/storm spawn supercell NaN 64 0 1\n/storm spawn supercell 600 64 0 1\n"
			+ "/storm spawn supercell 0 64 0 777777777777777\n/storm spawn supercell ~ ~ ~ 777777777777777\n/storm spawn supercell 0 64 0 3");
		// In order: refused at op 0; y -65 and 320 outside build height; x 99999999 and NaN
		// outside the border; x 600 not loaded; the long seed gives tier 4 wedge for both explicit
		// and relative positions; seed 3 hits the limit of 2.
		match(out, REFUSED + "\n\\[error] That position is outside the build height\n\\[error] That position is outside the build height\n"
			+ "\\[error] That position is outside the world border\n\\[error] That position is outside the world border\n\\[error] That position is not loaded\n"
			+ "\\[command] Spawned supercell \\w{8}: tier 4, wedge, seed 777777777777777\n\\[command] Spawned supercell \\w{8}: tier 4, wedge, seed 777777777777777\n"
			+ "\\[error] Storm limit of 2 reached\n");
	}

	// Job 7 (in this JVM, to use the random ids that it reads)
	@Test
	void stormClear(@TempDir Path dir) throws Exception {
		Game.start(dir);
		run("/storm clear nearest", "config volumetricStorms false", "hold fendavex:storm_radar", "/tornado demo wedge 4 0 64 0 5", "/storm spawn supercell 400 64 400 2", "tick 4", "shot before", "tick 4");
		String a = find(log(), "Spawned tornadic storm (\\w{8})"), b = find(log(), "Spawned supercell (\\w{8})");
		// Records where the log ends so that only the suggestion lines are read.
		int from = Console.LOG.size();
		run("suggest storm clear ");
		List<String> suggested = List.copyOf(Console.LOG.subList(from, Console.LOG.size()));
		String full = suggested.stream().filter(s -> s.startsWith(b)).findFirst().orElse("");
		// Suggestions must include all, nearest, and the full 36-character UUID of each storm.
		assertTrue(suggested.containsAll(List.of("all", "nearest")) && suggested.stream().anyMatch(s -> s.startsWith(a) && s.length() == 36), suggested.toString());
		assertTrue(full.matches("\\p{XDigit}{8}(-\\p{XDigit}{4}){3}-\\p{XDigit}{12}"), suggested.toString());
		// A 7-character prefix and an id matching no storm both fail with the same message.
		run("freeze on", "/storm clear " + a.substring(0, 7), "/storm clear 00000000", "/storm clear " + a, "tick 1", "shot after", "freeze off",
			"/storm clear " + full, "/storm spawn supercell 0 64 0 3", "/storm spawn supercell 400 64 400 4", "/storm clear nearest", "/storm clear all", "/storm status", "op 0", "/storm clear all");
		String near = find(log(), "Spawned supercell (\\w{8}): tier 0, \\w+, seed 3");
		match(log(), "\\[error] There are no storms to clear\n(.*\n)*"
			+ "\\[error] No single storm matches that id \\(give at least 8 characters\\)\n\\[error] No single storm matches that id \\(give at least 8 characters\\)\n"
			+ "\\[command] Cleared storm " + a + "\n(.*\n)*\\[command] Cleared storm " + full + "\n(.*\n)*\\[command] Cleared storm " + near + "\n"
			+ "\\[command] Cleared 1 storm\\(s\\)\n\\[command] No active storms\n" + REFUSED + "\n");
		// The HUD pixel at (427, 48) holds the watch accent while storms exist, and the live
		// accent one tick after the removal.
		assertEquals(0xFFFFD277, ImageIO.read(dir.resolve("screenshots/before.png").toFile()).getRGB(427, 48), "HUD watch accent");
		assertEquals(0xFF9FE9C1, ImageIO.read(dir.resolve("screenshots/after.png").toFile()).getRGB(427, 48), "HUD live accent once the removal arrived");
	}

	// Job 8
	@Test
	void tornadoSpawn(@TempDir Path dir) {
		String out = GameRun.play(dir, "/tornado\n/storm spawn supercell 0 64 0 42\n/tornado spawn 3 0 64 0 7\n/tornado spawn 6\n/tornado spawn -1\n"
			+ "/tornado spawn 2 400 64 400 7\n/tornado spawn 2 -400 64 -400 7\nop 0\n/tornado spawn 1");
		String a = find(out, "Spawned supercell (\\w{8})");
		assertTrue(out.contains("[command] /tornado: spawn <tier 0-5> [pos] [seed] | outbreak <tier 0-5> <cycles 1-3> [pos] [seed] | demo <rope|drill|stovepipe|cone|wedge> <tier 0-5> [pos] [seed]\n"), out);
		// A tornado spawned at the existing supercell reports that same id a, while the one at
		// (400, 400) must get a different id.
		match(out, "\\[command] Spawned tornadic storm " + a + ": tier 3, \\w+, seed 42\n\\[command] Tornado forming at -?\\d+, -?\\d+ in [1-9]\\d* s\n"
			+ "\\[error] Integer must not be more than 5, found 6\n\\[error] Integer must not be less than 0, found -1\n"
			+ "\\[command] Spawned tornadic storm (?!" + a + ")\\w{8}: tier 2, \\w+, seed 7\n\\[command] Tornado forming at -?\\d+, -?\\d+ in [1-9]\\d* s\n"
			+ "\\[error] Storm limit of 2 reached\n" + REFUSED + "\n");
	}

	// Job 9
	@Test
	void tornadoOutbreak(@TempDir Path dir) {
		// Twenty status checks, 200 ticks apart, record the outbreak storm's stage over time.
		String out = GameRun.play(dir, "/tornado outbreak 2 4\n/tornado outbreak 2 3 0 64 0 9\n" + "tick 200\n/storm status\n".repeat(20) + "op 0\n/tornado outbreak 2 3");
		String id = find(out, "\\[error] Integer must not be more than 3, found 4\n\\[command] Outbreak storm (\\w{8}) with 3 cycles, first tornado in [1-9]\\d* s\n");
		String stages = String.join(" ", Pattern.compile(id + "  (\\w+)  ").matcher(out).results().map(r -> r.group(1)).toList());
		// The stage must go tornadic, then one or more supercell readings, then tornadic again,
		// which shows a repeated cycle.
		assertTrue(stages.matches(".*tornadic( supercell)+ tornadic.*"), stages);
		match(out, REFUSED);
	}

	// Job 10
	@Test
	void tornadoDemo(@TempDir Path dir) {
		StringBuilder script = new StringBuilder("op 0\n/tornado demo rope 2\nop 2\n");
		List<String> shapes = List.of("rope", "drill", "stovepipe", "cone", "wedge");
		// Clearing before each demo keeps the storm count under the limit.
		shapes.forEach(s -> script.append("/storm clear all\n/tornado demo ").append(s).append(" 2 0 64 0 3\n"));
		String out = GameRun.play(dir, script.toString());
		match(out, REFUSED);
		for (String s : shapes)
			match(out, "\\[command] Spawned tornadic storm \\w{8}: tier 2, " + s + ", seed 3\n\\[command] Tornado forming at -?\\d+, -?\\d+ in [1-9]\\d* s\n");
	}

	private static void run(String... lines) {
		for (String line : lines) Game.execute(line);
	}

	private static String log() {
		// Joins the entries under the list's own lock, so the snapshot is taken in one step.
		synchronized (Console.LOG) {
			return String.join("\n", Console.LOG) + "\n";
		}
	}

	private static Matcher match(String out, String regex) {
		Matcher m = Pattern.compile(regex).matcher(out);
		// On failure, the message carries both the regex and the whole output.
		assertTrue(m.find(), "no match for " + regex + " in:\n" + out);
		return m;
	}

	private static String find(String out, String regex) {
		return match(out, regex).group(1);
	}
}
