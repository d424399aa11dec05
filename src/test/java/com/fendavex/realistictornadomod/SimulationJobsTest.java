/*
 * Drives whole game sessions through GameRun and checks the simulation from the printed console
 * text alone. Each test builds a script of config changes, spawns, placements and tick counts,
 * plays it in a separate process and then filters the output lines. The helpers pull numbers out
 * of key=value text, pick the n-th dump of a tagged entity, build an eight-block ring of commands
 * and reduce block queries to their ids. Each test gets its own temp game directory. The
 * persistence test plays twice in that directory, so the second run reads the first run's save.
 */
package com.fendavex.realistictornadomod;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SimulationJobsTest {
	/**
	 * SHORT sets creative mode and gives both storm duration bounds the same value, 2. SUPERCELL
	 * adds tornadoChance 0 and spawns a supercell at the player with argument 2. ROPE5 halves
	 * formation time, allows 512 block checks per tick, starts a rope demo and runs 840 ticks.
	 */
	private static final String SHORT = "gamemode creative\nconfig minStormDurationMinutes 2\nconfig maxStormDurationMinutes 2\n";
	private static final String SUPERCELL = SHORT + "config tornadoChance 0\n/storm spawn supercell ~ ~ ~ 2\n";
	private static final String ROPE5 = "gamemode creative\nconfig formationTimeScale 0.5\nconfig blockChecksPerTick 512\n"
		+ "/tornado demo rope 5 ~ ~ ~ 26\ntick 840\n";

	@TempDir
	Path dir;

	private static List<String> lines(String out, String part) {
		return out.lines().filter(line -> line.contains(part)).toList();
	}

	/**
	 * A single value such as health=10 gives 10. A triple gives the length of its first and third
	 * components, ignoring the second: vel=0.3,5,0.4 gives sqrt(0.09 + 0.16) = 0.5.
	 */
	private static double value(String line, String key) {
		Matcher m = Pattern.compile(key + "=(-?[\\d.]+)(?:,(-?[\\d.]+),(-?[\\d.]+))?").matcher(line);
		assertTrue(m.find(), line);
		return m.group(2) == null ? Double.parseDouble(m.group(1))
			: Math.sqrt(Math.pow(Double.parseDouble(m.group(1)), 2) + Math.pow(Double.parseDouble(m.group(3)), 2));
	}

	/**
	 * Index 0 is the tagged entity's line in the first entities dump, and index 1 its line in the
	 * second.
	 */
	private static String entity(String out, String tag, int index) {
		return lines(out, "tags=[" + tag + "]").get(index);
	}

	/**
	 * Emits eight commands at 45 degree steps on a radius-12 circle around x 116, z -170 at y 64,
	 * with coordinates rounded. For example i = 0 gives 128 64 -170 and i = 2 gives 116 64 -158.
	 * Blocks repeat by i % length, so glass and oak_leaves alternate starting with glass; with no
	 * blocks only the verb and coordinates are written.
	 */
	private static String ring(String verb, String... blocks) {
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < 8; i++) {
			s.append(verb).append(blocks.length == 0 ? "" : " " + blocks[i % blocks.length]).append(' ')
				.append(116 + Math.round(12 * Math.cos(i * Math.PI / 4))).append(" 64 ")
				.append(-170 + Math.round(12 * Math.sin(i * Math.PI / 4))).append('\n');
		}
		return s.toString();
	}

	/**
	 * Keeps only lines with " signal=" and cuts each at the first space or '['.
	 */
	private static List<String> blocks(String out) {
		return lines(out, " signal=").stream().map(line -> line.split("[ \\[]")[0]).toList();
	}

	@Test // job 11
	void stormLifecycle() {
		// With tornadoChance 1 the storm can reach every stage. Two inspects around 200 ticks
		// spent in spectator mode must match. Twelve rounds of 200 ticks then cover 2400 ticks,
		// the storm's whole life.
		String out = GameRun.play(dir, SHORT + "config tornadoChance 1\n/storm spawn supercell ~ ~ ~ 42\n/storm inspect\n"
			+ "gamemode spectator\ntick 200\n/storm inspect\ngamemode creative\n" + "tick 200\n/storm status\n".repeat(12));
		List<String> inspect = lines(out, "Storm ");
		assertEquals(inspect.get(0), inspect.get(1), "paused without an active player");
		List<String> status = lines(out, " blocks away");
		int last = -1;
		// The first status line naming each stage must come later than the first line naming the
		// stage before it.
		for (String stage : List.of("developing", "thunderstorm", "supercell", "tornadic", "dissipating")) {
			int at = status.indexOf(lines(String.join("\n", status), stage).getFirst());
			assertTrue(at > last, stage + " in order:\n" + out);
			last = at;
		}
		assertTrue(away(status.getLast()) != away(status.getFirst()), "the storm moves");
		// The last command output must report no storms, because the finished storm has been
		// removed.
		assertTrue(lines(out, "[command]").getLast().contains("No active storms"), "removed when finished:\n" + out);
	}

	/**
	 * Takes the third word from the end, so "... 120 blocks away" yields 120.
	 */
	private static int away(String statusLine) {
		String[] words = statusLine.split(" +");
		return Integer.parseInt(words[words.length - 3]);
	}

	@Test // job 12
	void naturalStorms() {
		// The script runs 1300 ticks with natural storms off, 1300 in the nether, 1199 back in the
		// overworld, then 1 tick more and 2400 after. It expects no storms at the first three
		// checks and exactly one at the last two, because maxActiveStorms is 1.
		String out = GameRun.play(dir, "gamemode creative\nconfig minNaturalIntervalMinutes 1\nconfig maxNaturalIntervalMinutes 1\n"
			+ "config maxActiveStorms 1\nconfig naturalStorms false\ntick 1300\n/storm status\nconfig naturalStorms true\n"
			+ "dimension nether\ntick 1300\n/storm status\ndimension overworld\ntick 1199\n/storm status\ntick 1\n/storm status\n"
			+ "tick 2400\n/storm status\n");
		assertEquals(3, lines(out, "No active storms").size(), "none while off, in the nether, or before the interval:\n" + out);
		assertEquals(2, lines(out, "Active storms: 1").size(), "one at the interval, capped after:\n" + out);
		int distance = away(lines(out, " blocks away").getFirst());
		// The bound is 288 + 256 = 544 blocks.
		assertTrue(distance <= 288 + 256, "176 to 288 blocks out, then grown from a cloud within 256: " + distance);
	}

	@Test // job 13
	void windOnEntities() {
		// Stone fills the 3x3 ring at y 64 around the box pig's column at x 114, z -190, without
		// the centre, and a stone at y 65 above it closes the top.
		StringBuilder box = new StringBuilder("place stone 114 65 -190\n");
		for (int x = 113; x <= 115; x++) for (int z = -191; z <= -189; z++) if (x != 114 || z != -190) box.append("place stone " + x + " 64 " + z + "\n");
		String out = GameRun.play(dir, "gamemode creative\nconfig formationTimeScale 0.5\n/tornado demo cone 2 ~ ~ ~ 5\ntick 880\n"
			+ "tp 114 64 -160\nsummon pig 114.5 64 -150.5 open\nsummon item 104.5 64 -170.5 loose\nsummon pig 114.5 64 -190.5 box\n"
			+ box + "tick 20\nentities\n");
		String open = entity(out, "open", 0), loose = entity(out, "loose", 0), sheltered = entity(out, "box", 0);
		// The speed limit is 0.75 + 4 × 0.18 = 1.47.
		double cap = 0.75 + 4 * 0.18;
		assertTrue(value(open, "vel") > 0.1 && value(open, "vel") <= cap, open);
		assertTrue(value(loose, "vel") > 0.1 && value(loose, "vel") <= cap, loose);
		// The open pig must have halted navigation and lost health. The boxed pig must move at
		// under a quarter of the open pig's speed and keep all 10 health.
		assertTrue(value(open, "navStops") > 0 && value(open, "health") < 10, open);
		assertTrue(value(sheltered, "vel") < value(open, "vel") / 4 && value(sheltered, "health") == 10, sheltered);
		assertEquals(20.0, value(lines(out, "player ").getLast(), "health"), "creative player unhurt");
	}

	@Test // job 14
	void hailAndOutflow() {
		// The first 40 ticks run with hail and outflow off, so entities dump 0 is the off case and
		// dump 1 the on case. The roof pig stands under a stone placed two blocks above its feet.
		String out = GameRun.play(dir, SUPERCELL + "config hailDamage false\nconfig stormOutflow false\ntick 900\n"
			+ "summon pig 250.5 64 -144.5 hail\nsummon pig 253.5 64 -144.5 roof\nplace stone 253 66 -145\nsummon pig 250.5 64 -4.5 gust\n"
			+ "tick 40\nentities\nconfig hailDamage true\nconfig stormOutflow true\ntick 40\nentities\n");
		assertEquals(10.0, value(entity(out, "hail", 0), "health"), "hail off");
		assertEquals(0.0, value(entity(out, "gust", 0), "vel"), "outflow off");
		assertTrue(value(entity(out, "hail", 1), "health") < 10, "hail on an exposed pig");
		assertEquals(10.0, value(entity(out, "roof", 1), "health"), "roof shelters from hail");
		assertTrue(value(entity(out, "gust", 1), "vel") > 0.05, "outflow pushes before any tornado");
	}

	@Test // job 15
	void terrainDamage() {
		// maxDebris 2 caps the falling_block entities tagged fendavex_debris at two, while the
		// rope tornado must still break at least one of the eight glass blocks.
		String out = GameRun.play(dir, "config maxDebris 2\n" + ROPE5 + ring("place", "glass") + "tick 20\n" + ring("block") + "entities\n");
		assertTrue(blocks(out).stream().filter("minecraft:glass"::equals).count() < 8, out);
		long debris = lines(out, "fendavex_debris").stream().filter(l -> l.startsWith("falling_block")).count();
		assertTrue(debris >= 1 && debris <= 2, "debris " + debris);
	}

	@Test // job 15: the rules that refuse damage
	void terrainDamageRules() {
		// Each phase places or keeps a ring and then queries it with eight block commands, so the
		// queries for phase p sit at indices 8p to 8p+7. The phases are: mobGriefing off,
		// terrainDamage off, VISUAL_ONLY, NATURAL_ONLY with glass and leaves, zero removals per
		// tick, and SURVIVAL with glass, detector, glass, chest.
		String out = GameRun.play(dir, ROPE5 + "gamerule mobGriefing false\n" + ring("place", "glass") + "tick 20\n" + ring("block")
			+ "gamerule mobGriefing true\nconfig terrainDamage false\ntick 20\n" + ring("block")
			+ "config terrainDamage true\nconfig destructionMode VISUAL_ONLY\ntick 20\n" + ring("block")
			+ "config destructionMode NATURAL_ONLY\n" + ring("place", "glass", "oak_leaves") + "tick 20\n" + ring("block")
			+ "config destructionMode SURVIVAL\nconfig blockRemovalsPerTick 0\n" + ring("place", "glass") + "tick 20\n" + ring("block")
			+ "config blockRemovalsPerTick 32\n" + ring("place", "glass", "fendavex:tornado_detector", "glass", "chest") + "tick 20\n" + ring("block"));
		List<String> blocks = blocks(out);
		for (int phase : new int[] {0, 1, 2, 4}) assertTrue(blocks.subList(phase * 8, phase * 8 + 8).stream().allMatch("minecraft:glass"::equals), "phase " + phase);
		for (int i = 0; i < 8; i += 2) {
			assertEquals("minecraft:glass", blocks.get(24 + i), "natural only spares glass");
			// Phase 5 starts at index 40, so the odd ring slots 1, 3, 5 and 7 sit at 41 to 47.
			// Slot 1 and slot 5 held the detector (1 % 4 and 5 % 4 are 1), and slots 3 and 7 held
			// the chest.
			assertEquals(i % 4 == 0 ? "fendavex:tornado_detector" : "minecraft:chest", blocks.get(41 + i), "protected");
		}
		assertTrue(blocks.subList(24, 32).contains("minecraft:air"), "natural only breaks leaves");
		assertTrue(blocks.subList(40, 48).contains("minecraft:air"), "survival breaks glass");
	}

	@Test // job 16
	void debrisReload() {
		// Two tagged falling blocks and one untagged are summoned under maxDebris 1. Exactly one
		// tagged block and the untagged one must remain.
		String out = GameRun.play(dir, "config maxDebris 1\nsummon falling_block 0 90 0 fendavex_debris\n"
			+ "summon falling_block 3 90 0 fendavex_debris\nsummon falling_block 6 90 0\nentities\n");
		assertEquals(2, lines(out, "falling_block").size(), out);
		assertEquals(1, lines(out, "fendavex_debris").size(), out);
	}

	@Test // job 17
	void lightning() {
		// The player stands far from the storm and lightning stays off for 1000 ticks. Then 200
		// rounds of 5 ticks each dump entities and sounds.
		String out = GameRun.play(dir, SUPERCELL + "tp -450 64 150\nconfig lightning false\ntick 1000\nsounds\nentities\n"
			+ "config lightning true\n" + "tick 5\nentities\nsounds\n".repeat(200));
		// step counts player lines, one per entities dump, so step n is about 5n ticks after
		// lightning is enabled. -9 marks "not seen yet".
		int step = -1, bolt = -9, thunder = -9;
		for (String line : out.lines().toList()) {
			if (line.startsWith("player ")) step++;
			if (line.startsWith("lightning_bolt") && bolt == -9) bolt = step;
			if (line.contains("thunder_distant") && line.endsWith("once") && thunder == -9) thunder = step;
		}
		assertTrue(bolt > 0, "no bolt while off, then bolts:\n" + out);
		// Thunder heard once must come at least 4 steps, about 20 ticks, after the first bolt.
		assertTrue(thunder - bolt >= 4, "thunder comes after the sound's travel time: " + bolt + " " + thunder);
	}

	@Test // job 18
	void persistence() {
		// The first run ticks 700, spawns a storm with argument 7, records the probe and saves.
		// The second run reads them back, then clears and respawns. 700 + 499 ticks leave one
		// storm, and the 1200th tick, one minute, adds the natural one.
		String first = GameRun.play(dir, "gamemode creative\nconfig minNaturalIntervalMinutes 1\nconfig maxNaturalIntervalMinutes 1\n"
			+ "place fendavex:weather_probe 2 64 2\ntick 700\n/storm spawn supercell ~ ~ ~ 7\n/storm inspect\nblock 2 64 2\nsave\n");
		String second = GameRun.play(dir, "/storm inspect\nblock 2 64 2\n/storm clear all\n/storm spawn supercell ~ ~ ~ 7\n/storm inspect\n"
			+ "tick 499\n/storm status\ntick 1\n/storm status\n");
		List<String> before = lines(first, "Storm "), after = lines(second, "Storm ");
		assertEquals(before.get(0), after.get(0), "the storm survives");
		// Only the text after " at " is compared, because the respawned storm must be placed where
		// the first one was.
		assertEquals(before.get(0).split(" at ")[1], after.get(1).split(" at ")[1], "the sky time and seed place a new storm alike");
		assertEquals(lines(first, "weather_probe").getFirst(), lines(second, "weather_probe").getFirst(), "probe readings");
		assertEquals(List.of("[command] Active storms: 1", "[command] Active storms: 2"), lines(second, "Active storms"), "countdown");
	}
}
