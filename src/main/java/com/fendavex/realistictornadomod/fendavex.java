/*
 * Entry point of the mod, declaring the deferred registers and the entries held in them: the
 * detector block and item, the probe block, its item and block entity type, the radar item and a
 * creative tab. The constructor attaches those registers and the sound register to the mod bus,
 * registers common and client configs, and subscribes this instance to the game bus. On the
 * server, each level tick advances its StormManager. In the overworld, with benchmarking enabled,
 * it also times that tick. Players receive a full storm sync on datapack sync and on dimension
 * change.
 */
package com.fendavex.realistictornadomod;

import com.mojang.logging.LogUtils;
import com.fendavex.realistictornadomod.network.StormNetwork;
import com.fendavex.realistictornadomod.weather.StormEffects;
import com.fendavex.realistictornadomod.weather.StormManager;
import com.fendavex.realistictornadomod.weather.WeatherBenchmark;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.MapColor;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.BuildCreativeModeTabContentsEvent;
import net.neoforged.neoforge.event.OnDatapackSyncEvent;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.LevelTickEvent;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

import org.slf4j.Logger;

@Mod(fendavex.MODID)
public final class fendavex {
	public static final String MODID = "fendavex";
	public static final Logger LOGGER = LogUtils.getLogger();
	public static final DeferredRegister.Blocks BLOCKS = DeferredRegister.createBlocks(MODID);
	public static final DeferredRegister.Items ITEMS = DeferredRegister.createItems(MODID);
	public static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITIES =
		DeferredRegister.create(Registries.BLOCK_ENTITY_TYPE, MODID);
	public static final DeferredRegister<CreativeModeTab> TABS =
		DeferredRegister.create(Registries.CREATIVE_MODE_TAB, MODID);

	/**
	 * The detector emits light level 15 while its POWERED property is true.
	 */
	public static final DeferredBlock<TornadoDetectorBlock> TORNADO_DETECTOR = BLOCKS.register(
		"tornado_detector",
		() -> new TornadoDetectorBlock(BlockBehaviour.Properties.of()
			.mapColor(MapColor.METAL)
			.strength(3.0F)
			.requiresCorrectToolForDrops()
			.lightLevel(state -> state.getValue(TornadoDetectorBlock.POWERED) ? 15 : 0))
	);
	public static final DeferredItem<BlockItem> TORNADO_DETECTOR_ITEM =
		ITEMS.registerSimpleBlockItem("tornado_detector", TORNADO_DETECTOR);
	public static final DeferredBlock<WeatherProbeBlock> WEATHER_PROBE = BLOCKS.register(
		"weather_probe",
		() -> new WeatherProbeBlock(BlockBehaviour.Properties.of()
			.mapColor(MapColor.METAL)
			.strength(3.5F)
			.requiresCorrectToolForDrops()
			.noOcclusion())
	);
	public static final DeferredItem<BlockItem> WEATHER_PROBE_ITEM =
		ITEMS.registerSimpleBlockItem("weather_probe", WEATHER_PROBE);
	/**
	 * The probe's block entity type is bound to the probe block alone, and WeatherProbeBlockEntity
	 * obtains its type from this holder. Passing null to build supplies no data-fixer type.
	 */
	public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<WeatherProbeBlockEntity>>
		WEATHER_PROBE_ENTITY = BLOCK_ENTITIES.register(
			"weather_probe",
			() -> BlockEntityType.Builder.of(
				WeatherProbeBlockEntity::new,
				WEATHER_PROBE.get()
			).build(null)
		);
	public static final DeferredItem<StormRadarItem> STORM_RADAR =
		ITEMS.register("storm_radar", () -> new StormRadarItem(new Item.Properties().stacksTo(1)));
	/**
	 * The tab sits after the vanilla redstone tab and uses the detector as its icon.
	 */
	public static final DeferredHolder<CreativeModeTab, CreativeModeTab> WEATHER_TAB =
		TABS.register(
			"weather",
			() -> CreativeModeTab.builder()
				.title(Component.translatable("itemGroup.fendavex"))
				.withTabsBefore(CreativeModeTabs.REDSTONE_BLOCKS)
				.icon(() -> TORNADO_DETECTOR_ITEM.get().getDefaultInstance())
				.displayItems((parameters, output) -> {
					output.accept(TORNADO_DETECTOR_ITEM.get());
					output.accept(STORM_RADAR.get());
					output.accept(WEATHER_PROBE_ITEM.get());
				})
				.build()
		);

	public fendavex(final IEventBus modEventBus, final ModContainer modContainer) {
		BLOCKS.register(modEventBus);
		ITEMS.register(modEventBus);
		TABS.register(modEventBus);
		BLOCK_ENTITIES.register(modEventBus);
		ModSounds.register(modEventBus);
		modEventBus.addListener(StormNetwork::register);
		modEventBus.addListener(this::addToVanillaTab);
		modContainer.registerConfig(ModConfig.Type.COMMON, Config.SPEC);
		modContainer.registerConfig(ModConfig.Type.CLIENT, ClientConfig.SPEC);
		NeoForge.EVENT_BUS.register(this);
		NeoForge.EVENT_BUS.addListener(StormEffects::loadedDebris);
	}

	/**
	 * The detector is also listed in the vanilla redstone tab, alongside this mod's own tab.
	 */
	private void addToVanillaTab(final BuildCreativeModeTabContentsEvent event) {
		if (event.getTabKey() == CreativeModeTabs.REDSTONE_BLOCKS) {
			event.accept(TORNADO_DETECTOR_ITEM);
		}
	}

	@SubscribeEvent
	public void registerCommands(final RegisterCommandsEvent event) {
		StormCommands.register(event.getDispatcher());
	}

	@SubscribeEvent
	public void levelTick(final LevelTickEvent.Post event) {
		// Storms advance only on server levels and only while the tick rate runs normally.
		if (!(event.getLevel() instanceof final ServerLevel level)) return;
		if (!level.getServer().tickRateManager().runsNormally()) return;
		final var manager = StormManager.get(level);
		// Without benchmarking, or outside the overworld, the manager is ticked with no timing.
		if (!WeatherBenchmark.enabled() || level.dimension() != Level.OVERWORLD) {
			manager.tick(level);
			return;
		}
		final var started = System.nanoTime();
		manager.tick(level);
		// A storm count is recorded only when some alive non-spectator player exists and every
		// storm is mature (circulation above 0.85, funnel above 0.95). Otherwise 0 is recorded.
		// With no storms, allMatch is true but the count is still 0.
		final var active = level.players().stream()
			.anyMatch(player -> player.isAlive() && !player.isSpectator());
		final var mature = manager.storms().stream().allMatch(storm ->
			storm.snapshot().circulation() > 0.85F && storm.snapshot().funnelProgress() > 0.95F
		);
		WeatherBenchmark.record(
			started,
			System.nanoTime() - started,
			active && mature ? manager.storms().size() : 0
		);
	}

	@SubscribeEvent
	public void datapackSync(final OnDatapackSyncEvent event) {
		// Every player affected by the datapack sync gets a full storm state.
		event.getRelevantPlayers().forEach(StormNetwork::sendFull);
	}

	@SubscribeEvent
	public void changedDimension(final PlayerEvent.PlayerChangedDimensionEvent event) {
		// The new dimension's storms replace what the client held for the old one.
		if (event.getEntity() instanceof final ServerPlayer player) StormNetwork.sendFull(player);
	}
}
