/*
 * Declares the common gameplay settings for natural storm spawning, storm lifetimes, tornado
 * chances, block and entity damage budgets, detectors and radar as one NeoForge config spec. Each
 * field chains a define call on the shared builder in declaration order, and SPEC is built from
 * that builder after the last one. Ranged numbers carry their allowed bounds in the spec itself,
 * and DestructionMode lists the three block-damage modes that the destructionMode entry chooses
 * from.
 */
package com.fendavex.realistictornadomod;

import net.neoforged.neoforge.common.ModConfigSpec;

public final class Config {

    public enum DestructionMode {
        SURVIVAL,
        NATURAL_ONLY,
        VISUAL_ONLY
    }

    /**
     * Has to come before every field that calls it, because static initializers run in source
     * order.
     */
    private static final ModConfigSpec.Builder BUILDER = new ModConfigSpec.Builder();

    public static final ModConfigSpec.BooleanValue NATURAL_STORMS = BUILDER
        .comment("Allow supercells to form naturally in the Overworld.")
        .define("naturalStorms", true);
    /**
     * This bound and the maximum below are ranged separately, each from 1 to 1440 minutes, and the
     * defaults give a window of 40 to 80 minutes.
     */
    public static final ModConfigSpec.IntValue MIN_NATURAL_INTERVAL_MINUTES = BUILDER
        .comment("Minimum active-player minutes between natural severe-weather opportunities.")
        .defineInRange("minNaturalIntervalMinutes", 40, 1, 1440);
    public static final ModConfigSpec.IntValue MAX_NATURAL_INTERVAL_MINUTES = BUILDER
        .comment("Maximum active-player minutes between natural severe-weather opportunities.")
        .defineInRange("maxNaturalIntervalMinutes", 80, 1, 1440);
    public static final ModConfigSpec.IntValue MAX_ACTIVE_STORMS = BUILDER
        .comment("Maximum storm systems in one dimension.")
        .defineInRange("maxActiveStorms", 2, 1, 8);
    /**
     * Both lifetime bounds share the range of 2 to 60 minutes, and their defaults are 8 and 12.
     */
    public static final ModConfigSpec.IntValue MIN_STORM_DURATION_MINUTES = BUILDER
        .comment("Minimum natural storm lifetime in minutes.")
        .defineInRange("minStormDurationMinutes", 8, 2, 60);
    public static final ModConfigSpec.IntValue MAX_STORM_DURATION_MINUTES = BUILDER
        .comment("Maximum natural storm lifetime in minutes.")
        .defineInRange("maxStormDurationMinutes", 12, 2, 60);
    public static final ModConfigSpec.DoubleValue TORNADO_CHANCE = BUILDER
        .comment("Chance that a naturally generated supercell becomes tornadic.")
        .defineInRange("tornadoChance", 0.33D, 0.0D, 1.0D);
    /**
     * If the period is multiplied by this value as its comment says, the default 1.0 keeps 40-75
     * seconds, the 4.0 limit gives 160-300 seconds, and the 0.5 limit gives 20-37.5 seconds.
     */
    public static final ModConfigSpec.DoubleValue FORMATION_TIME_SCALE = BUILDER
        .comment("Scale the seeded 40-75 second cloud-organization period for requested tornadoes. Funnel descent follows it.")
        .defineInRange("formationTimeScale", 1.0D, 0.5D, 4.0D);
    public static final ModConfigSpec.EnumValue<DestructionMode> DESTRUCTION_MODE = BUILDER
        .comment("SURVIVAL damages vulnerable structures, NATURAL_ONLY damages vegetation, VISUAL_ONLY preserves blocks.")
        .defineEnum("destructionMode", DestructionMode.SURVIVAL);
    public static final ModConfigSpec.BooleanValue TERRAIN_DAMAGE = BUILDER
        .comment("Allow tornado block damage. mobGriefing must also be enabled.")
        .define("terrainDamage", true);
    /**
     * One budget is drawn from per dimension per tick. With two storms at the default of 160, both
     * share the same 160 checks instead of getting 160 each.
     */
    public static final ModConfigSpec.IntValue BLOCK_CHECKS_PER_TICK = BUILDER
        .comment("Global block-sampling budget shared by every storm in a dimension each tick.")
        .defineInRange("blockChecksPerTick", 160, 1, 512);
    public static final ModConfigSpec.IntValue MAX_DEBRIS = BUILDER
        .comment("Maximum tornado-created falling-block entities in a dimension.")
        .defineInRange("maxDebris", 120, 0, 1024);
    public static final ModConfigSpec.BooleanValue PROTECT_BLOCK_ENTITIES = BUILDER
        .comment("Protect containers, machines, and all other block entities from tornado removal.")
        .define("protectBlockEntities", true);
    /**
     * This cap is also shared across storms, and its range of 0 to 128 allows 0.
     */
    public static final ModConfigSpec.IntValue BLOCK_REMOVALS_PER_TICK = BUILDER
        .comment("Maximum actual block removals per dimension per tick, shared across all storms.")
        .defineInRange("blockRemovalsPerTick", 32, 0, 128);
    /**
     * The lower bound is 8 rather than 0, so the spec does not accept fewer than eight evaluations
     * per tick.
     */
    public static final ModConfigSpec.IntValue ENTITY_CHECKS_PER_TICK = BUILDER
        .comment("Global limit on entity wind and shelter evaluations per dimension per tick.")
        .defineInRange("entityChecksPerTick", 192, 8, 2048);
    public static final ModConfigSpec.BooleanValue LIGHTNING = BUILDER
        .comment("Allow visual lightning and delayed thunder inside supercells.")
        .define("lightning", true);
    public static final ModConfigSpec.IntValue DETECTOR_RANGE = BUILDER
        .comment("Horizontal tornado-warning range in blocks.")
        .defineInRange("detectorRange", 384, 32, 1024);
    public static final ModConfigSpec.BooleanValue DETECTOR_SOUND = BUILDER
        .comment("Play the detector siren while a tornadic supercell is in range.")
        .define("detectorSound", true);
    public static final ModConfigSpec.BooleanValue STORM_OUTFLOW = BUILDER
        .comment("Push exposed entities with precipitation-driven storm outflow, even before a tornado forms.")
        .define("stormOutflow", true);
    public static final ModConfigSpec.BooleanValue HAIL_DAMAGE = BUILDER
        .comment("Strong hail cores hurt exposed living entities once per second. Solid roofs protect them.")
        .define("hailDamage", true);
    /**
     * Ranged from 128 to 2048 blocks, and its default of 1024 is larger than the detector range
     * default of 384.
     */
    public static final ModConfigSpec.IntValue RADAR_RANGE = BUILDER
        .comment("Maximum range of the craftable storm radar in blocks; no chunks are loaded by radar.")
        .defineInRange("radarRange", 1024, 128, 2048);
    public static final ModConfigSpec.DoubleValue CYCLIC_STORM_CHANCE = BUILDER
        .comment("Chance that a new naturally developing tornadic parent produces 2-3 cycles. Old saves and single-tornado demo commands are unchanged.")
        .defineInRange("cyclicStormChance", 0.38D, 0.0D, 1.0D);

    /**
     * Built last so it includes every entry above, and definitions added after this line fall
     * outside SPEC.
     */
    public static final ModConfigSpec SPEC = BUILDER.build();

    private Config() {
    }
}
