/*
 * Runs client-facing scenarios through GameRun.play: volumetric rendering, vanilla cloud
 * replacement, local atmosphere, storm sounds, the config screen, both benchmarks and showcase
 * capture. config writes a per-side TOML file before a run starts. The tests then judge the
 * results from log text parsed with regexes, from dark-pixel counts in screenshots, and from files
 * the run writes under the temp directory. Each test gets its own directory through the @TempDir
 * field.
 */
package com.fendavex.realistictornadomod;

import static org.junit.jupiter.api.Assertions.*;

import com.google.gson.JsonParser;
import java.awt.image.BufferedImage;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.imageio.ImageIO;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.spongepowered.asm.mixin.injection.Inject;

class ClientJobsTest {
	/**
	 * Puts the player at (-480, -170) facing yaw -90, then spawns a tier 4 wedge demo with seed 5
	 * at (0, 64, 0), about 509 blocks away.
	 */
	private static final String FAR = "tp -480 64 -170 -90 0\n/tornado demo wedge 4 0 64 0 5\n";

	@TempDir
	Path dir;

	private void config(String side, String text) throws Exception {
		Files.createDirectories(dir.resolve("config"));
		// Written before GameRun.play starts, so the game reads these settings at launch.
		Files.writeString(dir.resolve("config/fendavex-" + side + ".toml"), text);
	}

	private BufferedImage image(String name) throws Exception {
		return ImageIO.read(dir.resolve("screenshots/" + name + ".png").toFile());
	}

	private int dark(String name) throws Exception {
		BufferedImage image = image(name);
		int count = 0;
		for (int x = 0; x < image.getWidth(); x++) {
			for (int y = 0; y < image.getHeight(); y++) {
				int c = image.getRGB(x, y);
				// A pixel counts as dark when its three channels sum below 450 out of 765; the
				// shifts and masks ignore alpha.
				if ((c >> 16 & 255) + (c >> 8 & 255) + (c & 255) < 450) count++;
			}
		}
		return count;
	}

	private static List<Double> values(String out, String regex) {
		List<Double> found = new ArrayList<>();
		// Parses group 1 of every match as a double, keeping the order in which they appear in the
		// log.
		for (Matcher m = Pattern.compile(regex).matcher(out); m.find(); ) found.add(Double.parseDouble(m.group(1)));
		return found;
	}

	private static int count(String text, String part) {
		// The -1 limit keeps trailing empty strings, so a match at the very end still counts: "ab
		// ab" split on "ab" gives 3 parts, which means 2 matches.
		return text.split(Pattern.quote(part), -1).length - 1;
	}

	@Test // job 24
	void volumetricRendering() throws Exception {
		config("client", "replaceVanillaClouds = false\nquality = \"LOW\"\n");
		String out = GameRun.play(dir, "tp -480 64 -170 -90 0\nshot before\n/tornado demo wedge 4 0 64 0 5\ntick 1600\nshot storm\n"
			+ "graphics fabulous\nshot fab1\nshot fab2\ngraphics fancy\nreload\nshot r1\nshot r2");
		assertEquals(0, dark("before"));
		// No pixel is dark before the storm, and more than 2000 are dark after 1600 ticks of
		// looking at it.
		assertTrue(dark("storm") > 2000, out);
		// Under Fabulous no storm pixels are drawn, and the fallback notice is logged only once
		// across two shots.
		assertEquals(0, dark("fab1"));
		assertEquals(1, count(out, "using fallback effects on Fabulous"), out);
		// Shaders are initialized at start and again after the reload.
		assertEquals(2, count(out, "Volumetric supercell shaders initialized"), out);
		assertTrue(dark("r2") > 2000);
	}

	@Test // job 25
	void vanillaCloudReplacement() throws Exception {
		config("client", "quality = \"LOW\"\n");
		GameRun.play(dir, "tp 0.5 64 0.5 0 -20\nshot on\ngraphics fabulous\nshot fab\ngraphics fast\nshot fast\n"
			+ "config replaceVanillaClouds false\nshot off\nconfig replaceVanillaClouds true\ndimension nether\ntick 1\nshot nether");
		assertTrue(dark("on") > 500);
		assertTrue(dark("fast") > 500);
		// Cloud replacement shows under default and fast graphics, but not under Fabulous, with
		// the option off, or in the nether.
		assertEquals(0, dark("fab") + dark("off") + dark("nether"));
		var mixins = JsonParser.parseString(resource("fendavex.mixins.json")).getAsJsonObject();
		// The mixin must be listed under client, its first declared method must carry a
		// cancellable injection into renderClouds, and mods.toml must load the mixin config.
		assertTrue(mixins.getAsJsonArray("client").toString().contains("\"StormCloudLayerMixin\""));
		Class<?> mixin = Class.forName(mixins.get("package").getAsString() + ".StormCloudLayerMixin");
		Inject inject = mixin.getDeclaredMethods()[0].getAnnotation(Inject.class);
		assertTrue(inject.cancellable() && List.of(inject.method()).contains("renderClouds"));
		assertTrue(resource("META-INF/neoforge.mods.toml").contains("config = \"fendavex.mixins.json\""));
	}

	private static String resource(String name) throws Exception {
		try (InputStream in = ClientJobsTest.class.getClassLoader().getResourceAsStream(name)) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	@Test // job 26
	void localAtmosphere() throws Exception {
		config("common", "hailDamage = false\nstormOutflow = false\n");
		config("client", "volumetricStorms = false\n");
		String out = GameRun.play(dir, "shot clear\n/tornado demo wedge 4 0 64 0 5\ntick 600\ntp 187 64 -109\nparticles\nsounds\ntick 24\n"
			+ "particles\nsounds\nshot storm\nconfig localAtmosphere false\ntp 187 64 -109\ntick 24\nparticles\nsounds\nshot off");
		List<Double> particles = values(out, "particles (\\d+)");
		// Index 0 is read before waiting, 1 after 24 ticks near the storm, and 2 after
		// localAtmosphere is turned off; more than 100 particles must appear, then none.
		assertTrue(particles.get(1) - particles.get(0) > 100, out);
		assertEquals(particles.get(1), particles.get(2));
		// Splitting on each particles line makes parts[2] the output after the second count and
		// parts[3] the output after the third.
		String[] parts = out.split("particles \\d+");
		assertEquals(2, count(parts[2], "minecraft:block.stone.hit"), out);
		assertEquals(0, count(parts[3], "minecraft:block.stone.hit"));
		int clear = image("clear").getRGB(5, 5), storm = image("storm").getRGB(5, 5);
		double red = (storm >> 16 & 255) / (double) (clear >> 16 & 255), blue = (storm & 255) / (double) (clear & 255);
		// The sky at (5, 5) darkens: red drops below 95% of clear sky while blue keeps a larger
		// share, for example ratios of 0.80 and 0.90. With the option off, the pixel matches clear
		// sky again.
		assertTrue(red < 0.95 && blue > red, red + " " + blue);
		assertEquals(clear, image("off").getRGB(5, 5));
	}

	@Test // job 27
	void stormSounds() {
		// Each of the 1400 loops runs one tick and prints entities and sounds, so each "player "
		// line in the log marks one tick.
		String out = GameRun.play(dir, FAR + "tick 1\nentities\nsounds\n".repeat(1400) + "tick 325\n/storm status\nfreeze on\n"
			+ "tp 100 64 -120\ntick 80\nsounds\nplace stone 100 67 -120\ntick 80\nsounds\nconfig weatherSoundVolume 0.5\ntick 80\nsounds\n"
			+ "tp -480 64 -170\ntick 80\nsounds");
		// head is everything before the /storm status output; tail holds the volume readings taken
		// afterwards.
		String head = out.substring(0, out.indexOf("Active storms")), tail = out.substring(head.length());
		Matcher bolt = Pattern.compile("lightning_bolt \\w+ pos=([-\\d.]+),[-\\d.]+,([-\\d.]+)").matcher(head);
		assertTrue(bolt.find() && head.contains("thunder_distant"), out);
		double distance = Math.hypot(Double.parseDouble(bolt.group(1)) + 480, Double.parseDouble(bolt.group(2)) + 170);
		int delay = count(head.substring(0, head.indexOf("thunder_distant")), "player ") - count(head.substring(0, bolt.start()), "player ");
		// Thunder must lag the bolt by distance / 343 seconds at 20 ticks each, so a bolt 686
		// blocks away gives 40 ticks.
		assertEquals(Math.round(distance / 343 * 20), delay);
		// Index 0 is the open position, 1 is after stone above the player, 2 is after
		// weatherSoundVolume 0.5, and 3 is after returning far away.
		List<Double> wind = values(tail, "storm_wind ([\\d.]+)"), inside = values(tail, "storm_wind_muffled ([\\d.]+)");
		List<Double> roar = values(tail, "tornado_roar ([\\d.]+)"), rain = values(tail, "storm_rain ([\\d.]+)");
		assertTrue(wind.get(0) > 0.3 && roar.get(0) > 0.3 && rain.get(0) > 0.02 && inside.get(0) == 0, tail);
		assertEquals(0, wind.get(1) + rain.get(1));
		// Under cover, wind switches to its muffled sound at 60% of the open volume, rain at 45%
		// and the roar at 28%.
		assertEquals(wind.get(0) * 0.6, inside.get(1), 0.02);
		assertEquals(rain.get(0) * 0.45, values(tail, "storm_rain_muffled ([\\d.]+)").get(1), 0.01);
		assertEquals(roar.get(0) * 0.28, roar.get(1), 0.02);
		// A volume setting of 0.5 halves each reading.
		assertEquals(inside.get(1) / 2, inside.get(2), 0.01);
		assertEquals(roar.get(1) / 2, roar.get(2), 0.01);
		// Far away, the roar is nearly silent and wind falls below a quarter of its open value.
		assertTrue(roar.get(3) < 0.005 && wind.get(3) < wind.get(0) / 4, tail);
	}

	@Test // job 28: the mods list's Config button, then the screen's Done button
	void configScreen() throws Exception {
		config("client", "volumetricStorms = false\n");
		GameRun.play(dir, "configscreen\nshot open\nclick 213 226\nshot closed");
		// The open screen must darken more than 300000 pixels, and none remain dark after Done.
		assertTrue(dark("open") > 300000);
		assertEquals(0, dark("closed"));
	}

	@Test // job 29
	void serverBenchmark() throws Exception {
		String out = GameRun.play(dir, FAR + "tick 1400\n/storm status\ntick 200", "-Dfendavex.serverBenchmark=true",
			"-Dfendavex.serverBenchmarkTicks=20");
		// The capture message must follow the status output and report 20 ticks with one storm.
		assertTrue(out.indexOf("Active storms") < out.indexOf("Weather benchmark captured 20 ticks with 1 active storm"), out);
		List<String> csv = Files.readAllLines(dir.resolve("benchmark/server-weather.csv"));
		assertEquals("storm_count,sample,weather_tick_ms,tick_gap_ms", csv.get(0));
		// The header plus more than 15 rows are required, and every data row records a storm count
		// of 1.
		assertTrue(csv.size() > 15 && csv.stream().skip(1).allMatch(line -> line.startsWith("1,")));
		assertTrue(Files.readString(dir.resolve("benchmark/server-weather.md")).contains("| 1 | 20 |"));
	}

	@Test // job 30 (volumetric drawing off: 120 frames at MEDIUM take minutes on llvmpipe)
	void clientBenchmark() throws Exception {
		config("client", "volumetricStorms = false\n");
		String out = GameRun.play(dir, FAR + "tick 1700\nrun 12", "-Dfendavex.clientBenchmark=true",
			"-Dfendavex.clientBenchmarkSeconds=1");
		Matcher id = Pattern.compile("Spawned tornadic storm (\\w{8})").matcher(out);
		assertTrue(id.find(), out);
		String md = Files.readString(dir.resolve("benchmark/client-weather.md"));
		// The report names the MEDIUM preset and the 8-character id of the spawned storm.
		assertTrue(md.contains("Preset: MEDIUM") && md.contains("Storm ID: " + id.group(1)), md);
		assertTrue(values(md, "Frame samples: (\\d+)").get(0) >= 120);
		List<String> csv = Files.readAllLines(dir.resolve("benchmark/client-weather.csv"));
		// The header is followed by more than 120 sample lines.
		assertTrue(csv.get(0).equals("sample,frame_ms,weather_gpu_ms") && csv.size() > 120);
		assertNotNull(ImageIO.read(dir.resolve("screenshots/fendavex-benchmark.png").toFile()));
	}

	@Test // job 31
	void showcaseCapture() throws Exception {
		config("client", "replaceVanillaClouds = false\n");
		// Control file that sets the capture quality, the probe screenshot name, follow and
		// flying.
		Files.writeString(dir.resolve("qa-control.properties"), "quality=LOW\nscreenshot=probe\nfollow=true\nflying=true\n");
		String out = GameRun.play(dir, "tp -480 64 -170 90 0\n/tornado demo wedge 4 0 64 0 5\ntick 20\nrun 4\nentities\n/storm inspect\n" + "shot s\n".repeat(10)
			+ "/storm clear all\ntick 1\nshot end", "-Dfendavex.showcaseCapture=true", "-Dfendavex.showcaseFps=100");
		assertTrue(Files.exists(dir.resolve("screenshots/qa-probe.png")));
		assertTrue(out.indexOf("Cleared 1") < out.indexOf("showcase capture complete"), out);
		String done = Files.readString(dir.resolve("showcase/capture-complete.txt"));
		assertTrue(values(done, "frames=(\\d+)").get(0) >= 20, done);
		// The first frame has no dark pixels and frame 19 has more than 1000, so the camera turned
		// toward the storm.
		assertEquals(0, dark("../showcase/frames/frame_00000"));
		assertTrue(dark("../showcase/frames/frame_00019") > 1000, "the camera faces the storm");
		assertTrue(Files.readString(dir.resolve("showcase/frame-times.csv")).startsWith("frame_00000.png,"));
		assertFollowsNearest(out);
		// Among several storms the camera follows the nearest one.
		config("common", "maxActiveStorms = 4\n");
		assertFollowsNearest(GameRun.play(dir, "tp -480 64 -170 90 0\n/tornado demo wedge 4 0 64 0 5\n/storm spawn supercell 300 64 300 1\n"
			+ "/storm spawn supercell 300 64 300 2\n/storm spawn supercell -480 64 -170 3\ntick 20\nrun 4\nentities\n/storm inspect", "-Dfendavex.showcaseCapture=true"));
	}

	/** The player, starting at (-480, -170), ends over 10 blocks nearer to the inspected storm's offset point. */
	private static void assertFollowsNearest(String out) {
		Matcher storm = Pattern.compile("Storm \\w{8} at (-?\\d+), (-?\\d+):").matcher(out);
		Matcher player = Pattern.compile("player \\w+ pos=([-\\d.]+),[-\\d.]+,([-\\d.]+)").matcher(out);
		assertTrue(storm.find() && player.find(), out);
		// Subtracts 145 from each coordinate of the first inspected storm to get the reference
		// point.
		double x = Double.parseDouble(storm.group(1)) - 145, z = Double.parseDouble(storm.group(2)) - 145;
		// The player must end more than 10 blocks nearer that point than the start at (-480, -170)
		// was.
		assertTrue(Math.hypot(Double.parseDouble(player.group(1)) - x, Double.parseDouble(player.group(2)) - z) < Math.hypot(-480 - x, -170 - z) - 10, out);
	}
}
