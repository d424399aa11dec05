/*
 * Loads the mod in the test JVM against the standin host and a temp game directory, then checks
 * what loading registered. That covers blocks with their items, the radar item, the probe block
 * entity type, a creative tab, sound events, network payloads, command roots and both config
 * holders. A common config file holding maxActiveStorms = 5 is written before loading so the value
 * can be checked afterwards. No client file is written, and the client holder is expected to
 * report MEDIUM quality with the radar HUD on.
 */
package com.fendavex.realistictornadomod;

import static org.junit.jupiter.api.Assertions.*;

import com.fendavex.realistictornadomod.network.StormCuePayload;
import com.fendavex.realistictornadomod.network.StormRemovePayload;
import com.fendavex.realistictornadomod.network.StormSyncPayload;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.UUID;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.item.BlockItem;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.CommandRunner;
import standin.Console;
import standin.Game;
import standin.GameRegistry;
import standin.Host;
import standin.ModLoader;
import standin.Network;

class ModLoadingTest {
	// Job 1: loading registers the content, payloads, commands and both configs.
	@Test
	void modLoads(@TempDir Path dir) throws Exception {
		Files.createDirectories(dir.resolve("config"));
		Files.writeString(dir.resolve("config/fendavex-common.toml"), "maxActiveStorms = 5\n");
		// Host.gameDir and Host.client are set before ModLoader.load(), the call that performs all
		// the registration checked below.
		Host.gameDir = dir;
		Host.client = true;
		ModLoader.load();
		// Each block must have an item under the same id, and that item's getBlock() must return
		// the very same block instance, not an equal copy.
		for (String name : List.of("tornado_detector", "weather_probe")) {
			Object block = GameRegistry.get(Registries.BLOCK, id(name));
			assertNotNull(block, name);
			assertSame(block, ((BlockItem) GameRegistry.get(Registries.ITEM, id(name))).getBlock());
		}
		assertInstanceOf(StormRadarItem.class, GameRegistry.get(Registries.ITEM, id("storm_radar")));
		assertNotNull(GameRegistry.get(Registries.BLOCK_ENTITY_TYPE, id("weather_probe")));
		assertNotNull(GameRegistry.get(Registries.CREATIVE_MODE_TAB, id("weather")));
		// The two tab commands print item ids into Console.LOG: the weather tab lists detector,
		// radar and probe in that order, then the redstone tab adds the detector once more.
		Game.execute("tab fendavex:weather");
		Game.execute("tab minecraft:redstone_blocks");
		assertEquals(List.of("fendavex:tornado_detector", "fendavex:storm_radar", "fendavex:weather_probe", "fendavex:tornado_detector"), Console.LOG);
		// Each of the seven sound events must carry its own registry id as its location.
		for (String s : List.of("storm_wind", "storm_wind_muffled", "tornado_roar", "detector_siren", "thunder_distant", "storm_rain", "storm_rain_muffled"))
			assertEquals(id(s), ((SoundEvent) GameRegistry.get(Registries.SOUND_EVENT, id(s))).getLocation());
		assertEquals("6", Network.protocol());
		// One of each payload type is sent with a null target; Network must count all three.
		Network.send(null, new StormRemovePayload(UUID.randomUUID()));
		Network.send(null, new StormCuePayload(0, 64, 0, StormCuePayload.THUNDER, 5, 1F));
		Network.send(null, new StormSyncPayload(0L, List.of()));
		assertEquals(3, Network.sentCount());
		// Completing an empty input lists the root command names visible to this source; storm and
		// tornado must be among them.
		List<String> roots = CommandRunner.dispatcher().suggest("", new CommandSourceStack(null, 2));
		assertTrue(roots.containsAll(List.of("storm", "tornado")), roots.toString());
		assertEquals(5, Config.MAX_ACTIVE_STORMS.get());
		assertEquals(ClientConfig.Quality.MEDIUM, ClientConfig.QUALITY.get());
		assertTrue(ClientConfig.RADAR_HUD.get());
	}

	/**
	 * Builds an id in the fendavex namespace, for example id("storm_radar") gives
	 * fendavex:storm_radar.
	 */
	private static ResourceLocation id(String path) {
		return ResourceLocation.fromNamespaceAndPath("fendavex", path);
	}
}
