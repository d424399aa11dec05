/*
 * Drives scripted game sessions through GameRun.play and checks the results from screenshots and
 * the printed log. It covers client storm sync, the tornado detector, the weather probe, the radar
 * screen and the radar HUD. The static helpers load a PNG saved by a "shot" command, then either
 * count the pixels of one exact colour in a rectangle or hash a rectangle. Every assertion
 * therefore depends on fixed layout coordinates and exact accent colours.
 */
package com.fendavex.realistictornadomod;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.nio.file.Path;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.imageio.ImageIO;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class BlockAndRadarJobsTest {
	/**
	 * Exact RGB accent colours without alpha; the pixel counts compare against these exactly, so
	 * any palette change must be mirrored here.
	 */
	static final int LIVE = 0x9FE9C1, WATCH = 0xFFD277, WARNING = 0xFFA292, NOTICE = 0xFFC565, RADAR_LIVE = 0x84E6A9;

	static BufferedImage shot(Path dir, String name) {
		try {
			return ImageIO.read(dir.resolve("screenshots/" + name + ".png").toFile());
		} catch (IOException e) {
			throw new AssertionError(e);
		}
	}

	static int count(Path dir, String name, int x0, int y0, int x1, int y1, int rgb) {
		BufferedImage image = shot(dir, name);
		int n = 0;
		// getRGB returns ARGB, so the mask drops alpha before comparing; the bounds are half-open,
		// covering x0 to x1-1 and y0 to y1-1.
		for (int y = y0; y < y1; y++) for (int x = x0; x < x1; x++) if ((image.getRGB(x, y) & 0xFFFFFF) == rgb) n++;
		return n;
	}

	static int hud(Path dir, String name, int accent) {
		// Counts a single pixel row, y = 48, from x 0 to 853, which is where the HUD accent is
		// read.
		return count(dir, name, 0, 48, 854, 49, accent);
	}

	static int map(Path dir, String name, int rgb) {
		// The radar map square, 268 by 268 pixels starting at (36, 102).
		return count(dir, name, 36, 102, 304, 370, rgb);
	}

	static long region(Path dir, String name, int x0, int y0, int x1, int y1) {
		BufferedImage image = shot(dir, name);
		long hash = 0;
		// An order-sensitive polynomial hash, used only to test whether the same region is
		// identical in two shots.
		for (int y = y0; y < y1; y++) for (int x = x0; x < x1; x++) hash = hash * 31 + image.getRGB(x, y);
		return hash;
	}

	@Test // job 19: storms reach the client on join, after a dimension change and at once after a removal
	void clientSync(@TempDir Path dir) {
		// The storm is created in a separate run over the same directory, so the second run's
		// first shot checks that it arrives on join.
		GameRun.play(dir, "/tornado demo wedge 4 ~ ~ ~ 5\ntick 1");
		GameRun.play(dir, "tp 0.5 64 0.5 0 90\nhold fendavex:storm_radar\ntick 1\nshot join\ndimension nether\ntick 1\nshot nether\n"
				+ "dimension overworld\ntick 1\nshot back\n/storm clear all\ntick 1\nshot cleared");
		assertTrue(hud(dir, "join", WATCH) > 0);
		assertTrue(hud(dir, "nether", NOTICE) > 0);
		// In the nether the overworld storm must not appear as a watch; the HUD shows its notice
		// accent instead.
		assertEquals(0, hud(dir, "nether", WATCH));
		assertTrue(hud(dir, "back", WATCH) > 0);
		assertEquals(0, hud(dir, "cleared", WATCH));
		// One tick after clearing, the HUD has dropped the watch accent and falls back to the live
		// accent.
		assertTrue(hud(dir, "cleared", LIVE) > 0);
	}

	@Test // job 19: logging out clears the client's storms and tracks
	void logoutClearsClientState(@TempDir Path dir) throws Exception {
		standin.Game.start(dir);
		standin.Game.execute("/tornado demo wedge 4 ~ ~ ~ 5");
		standin.Game.execute("tick 8");
		var state = com.fendavex.realistictornadomod.client.ClientStormState.instance();
		// Takes the id of the first sampled storm; after these 8 ticks its track holds exactly one
		// point.
		var id = state.sample(0F).getFirst().id();
		assertEquals(1, state.tracks().points(id).size());
		standin.Client.logout();
		// Logout must empty the samples and that storm's track, and reset the sky seed to 0.
		assertTrue(state.sample(0F).isEmpty() && state.tracks().points(id).isEmpty() && state.skySeed() == 0L);
	}

	@Test // job 20
	void tornadoDetector(@TempDir Path dir) {
		String out = GameRun.play(dir, "/tornado demo wedge 4 ~ ~ ~ 5\nplace fendavex:tornado_detector 3 64 3\n"
				+ "place fendavex:tornado_detector 85 64 -173\nplace fendavex:tornado_detector 1000 64 1000\ntick 40\n"
				+ "block 3 64 3\nsounds\ntick 1000\nblock 3 64 3\nblock 85 64 -173\nblock 1000 64 1000\n"
				+ "use 85 64 -173\nuse 1000 64 1000\ntick 80\nsounds");
		// Warning levels 1 to 3 give comparator outputs 5, 10 and 15 while power stays at 15; the
		// detector at (1000, 1000) stays at level 0 with no power.
		assertTrue(out.contains("tornado_detector[powered=true,warning=1] signal=15 comparator=5"), out);
		assertTrue(out.contains("tornado_detector[powered=true,warning=2] signal=15 comparator=10"), out);
		assertTrue(out.contains("tornado_detector[powered=true,warning=3] signal=15 comparator=15"), out);
		assertTrue(out.contains("tornado_detector[powered=false,warning=0] signal=0 comparator=0"), out);
		// The sounds log must contain detector_siren entries with the values 0.700 and 1.600.
		assertTrue(out.contains("detector_siren 0.700") && out.contains("detector_siren 1.600"), out);
		assertTrue(out.contains("[actionbar] Tornado emergency: storm"), out);
		assertTrue(out.contains("[actionbar] No tornado threat within 384 blocks"), out);
	}

	@Test // job 21
	void weatherProbe(@TempDir Path dir) {
		StringBuilder ring = new StringBuilder();
		// Places eight stones at y 65 around (90, -165), leaving that probe's own column open, so
		// it sees open sky but blocked wind; the probe at (80, -180) gets one stone directly above
		// it instead.
		for (int x = 89; x <= 91; x++) for (int z = -166; z <= -164; z++) if (x != 90 || z != -165) ring.append("place stone " + x + " 65 " + z + "\n");
		String out = GameRun.play(dir, "/tornado demo wedge 4 ~ ~ ~ 5\nplace fendavex:weather_probe 85 64 -173\n"
				+ "place fendavex:weather_probe 80 64 -180\nplace stone 80 65 -180\nplace fendavex:weather_probe 90 64 -165\n" + ring
				+ "tick 1400\nuse 80 64 -180\nuse 90 64 -165\nuse 85 64 -173\nsneak on\nuse 85 64 -173\nblock 85 64 -173");
		// The roofed probe reads no rain or hail but open wind.
		assertTrue(out.contains("rain 0%, hail 0%, covered, wind open,"), out);
		assertTrue(out.contains("%, open sky, wind blocked,"), out);
		Matcher before = Pattern.compile("Wind (\\d+) km/h \\(peak (\\d+)\\), pressure ([\\d.]+) hPa.*open sky, wind open, (\\d+) samples").matcher(out);
		assertTrue(before.find(), out);
		// The open probe's peak must exceed its current wind, and its pressure must be below 1010
		// hPa.
		assertTrue(Integer.parseInt(before.group(2)) > Integer.parseInt(before.group(1)) && Double.parseDouble(before.group(3)) < 1010, out);
		int samples = Integer.parseInt(before.group(4));
		// Expects about 70 samples after 1400 ticks, with one sample of slack either way.
		assertTrue(samples >= 69 && samples <= 71, out);
		Matcher reset = Pattern.compile("Wind (\\d+) km/h \\(peak (\\d+)\\).* 0 samples").matcher(out);
		// After the sneaking use, the peak equals the current wind and the sample count restarts
		// at 0.
		assertTrue(reset.find() && reset.group(1).equals(reset.group(2)), out);
		Matcher block = Pattern.compile("weather_probe\\[active=(\\w+)\\] signal=0 comparator=(\\d+) data=\\{Speed: ([\\d.E-]+)").matcher(out);
		assertTrue(block.find(), out);
		double speed = Double.parseDouble(block.group(3));
		assertTrue(speed > 12, out);
		assertEquals("true", block.group(1));
		// The comparator level is the speed divided by 5 and capped at 15, so a Speed of 47.3
		// gives 9.
		assertEquals(Math.min(15, (int) (speed / 5)), Integer.parseInt(block.group(2)));
	}

	@Test // job 22
	void stormRadarScreen(@TempDir Path dir) {
		GameRun.play(dir, "/tornado demo wedge 4 ~ ~ ~ 5\n/storm spawn supercell -100 64 0 42\ntick 400\ntp -93 64 -178 0 90\n"
				+ "hold fendavex:storm_radar\nuse\ntick 5\nshot echo\nclick 51 217\ntick 5\nshot velocity\nclick 51 217\nclick 51 217\n"
				+ "click 120 217\nclick 120 217\ntick 5\nshot r128\nclick 120 217\ntick 5\nshot r256\nclick 120 217\nclick 72 117\n"
				+ "tick 5\nshot selected\nfreeze on\nrun 6\nshot stale\nfreeze off\ndimension nether\ntick 5\nshot nether");
		assertTrue(count(dir, "echo", 600, 30, 700, 50, RADAR_LIVE) > 0);
		assertTrue(map(dir, "echo", 0x5AAB77) > 0 && map(dir, "echo", 0x705951) > 0);
		assertTrue(map(dir, "velocity", 0xAC6058) > 0 && map(dir, "velocity", 0x317C9A) > 0);
		// Switching to the velocity view removes the echo colour from the map.
		assertEquals(0, map(dir, "velocity", 0x5AAB77));
		assertTrue(map(dir, "r128", 0x8BC8ED) > 0 && map(dir, "r128", 0x557B8B) > 0);
		assertEquals(0, map(dir, "r128", WATCH));
		// The watch colour is absent at one range setting and appears after the next range click.
		assertTrue(map(dir, "r256", WATCH) > 0);
		// Selecting the storm at (72, 117) leaves the strip under the map unchanged but changes
		// the side panel.
		assertEquals(region(dir, "echo", 36, 414, 304, 454), region(dir, "selected", 36, 414, 304, 454));
		assertEquals(0, map(dir, "selected", 0x705951));
		assertNotEquals(region(dir, "echo", 332, 130, 840, 180), region(dir, "selected", 332, 130, 840, 180));
		int stale = count(dir, "stale", 600, 30, 700, 50, NOTICE), nether = count(dir, "nether", 600, 30, 700, 50, NOTICE);
		// The frozen and nether notices must both show, but with different pixel counts, so they
		// are different messages.
		assertTrue(stale > 0 && nether > 0 && stale != nether);
		assertEquals(0, map(dir, "stale", WATCH) + map(dir, "nether", WATCH));
	}

	@Test // job 23
	void radarHud(@TempDir Path dir) {
		GameRun.play(dir, "tp 0.5 64 0.5 0 90\ntick 1\nshot empty\nhold fendavex:storm_radar\ntick 4\nshot live\n/tornado demo wedge 4 ~ ~ ~ 5\n"
				+ "tick 4\nshot watch\ntick 1040\nshot warning\nuse\nshot screen\nclose\nfreeze on\nrun 6\nshot stale\n"
				+ "freeze off\nconfig radarHud false\ntick 1\nshot hidden");
		assertEquals(0, hud(dir, "empty", LIVE));
		assertTrue(hud(dir, "live", LIVE) > 0);
		assertTrue(hud(dir, "watch", WATCH) > 0);
		assertTrue(hud(dir, "warning", WARNING) > 0);
		// While the radar screen is open, the HUD hides its warning.
		assertEquals(0, hud(dir, "screen", WARNING));
		assertTrue(hud(dir, "stale", NOTICE) > 0);
		// Turning radarHud off hides both the warning and the notice accents.
		assertEquals(0, hud(dir, "hidden", WARNING) + hud(dir, "hidden", NOTICE));
	}
}
