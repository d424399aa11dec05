/*
 * Declares the client-side settings for volumetric storm and cloud rendering, weather sound and
 * the radar HUD as one NeoForge config spec. Each static field adds an entry to the shared builder
 * in declaration order, and SPEC is built from that builder last, so the spec holds exactly the
 * entries declared above it. The Quality enum pairs a resolution scale with a ray step count for
 * each rendering preset.
 */
package com.fendavex.realistictornadomod;

import net.neoforged.neoforge.common.ModConfigSpec;

public final class ClientConfig {

    /**
     * Both values rise together from preset to preset: LOW uses a 0.40 scale with 40 ray steps,
     * and HIGH uses 0.75 with 92.
     */
    public enum Quality {
        LOW(0.40F, 40),
        MEDIUM(0.55F, 64),
        HIGH(0.75F, 92);

        private final float resolutionScale;
        private final int raySteps;

        Quality(float resolutionScale, int raySteps) {
            this.resolutionScale = resolutionScale;
            this.raySteps = raySteps;
        }

        public float resolutionScale() {
            return resolutionScale;
        }

        public int raySteps() {
            return raySteps;
        }
    }

    /**
     * Must stay above every define call, because static fields initialize in source order and a
     * builder declared later would still be null when they run.
     */
    private static final ModConfigSpec.Builder BUILDER = new ModConfigSpec.Builder();
    public static final ModConfigSpec.BooleanValue VOLUMETRIC_STORMS = BUILDER
        .comment("Render volumetric supercells and tornadoes on Fast and Fancy graphics.")
        .define("volumetricStorms", true);
    /**
     * Defaults to MEDIUM, which is a 0.55 resolution scale with 64 ray steps.
     */
    public static final ModConfigSpec.EnumValue<Quality> QUALITY = BUILDER
        .comment("Volumetric rendering preset.")
        .defineEnum("quality", Quality.MEDIUM);
    public static final ModConfigSpec.BooleanValue TEMPORAL_SMOOTHING = BUILDER
        .comment("Reuse reprojected history to reduce low-resolution shimmer.")
        .define("temporalSmoothing", true);
    public static final ModConfigSpec.BooleanValue ADAPTIVE_STORM_RESOLUTION = BUILDER
        .comment("Reduce weather-buffer resolution above two nearby storms to bound outbreak GPU cost. Disable for fixed preset resolution.")
        .define("adaptiveStormResolution", true);
    public static final ModConfigSpec.BooleanValue REPLACE_VANILLA_CLOUDS = BUILDER
        .comment("Replace vanilla Overworld clouds from world entry with the continuous volumetric cloud field.")
        .define("replaceVanillaClouds", true);
    public static final ModConfigSpec.BooleanValue LOCAL_ATMOSPHERE = BUILDER
        .comment("Darken local storm haze and add rain particles inside the precipitation curtain.")
        .define("localAtmosphere", true);
    /**
     * The spec accepts multipliers from 0.0 to 2.0, so the default of 1.0 sits halfway.
     */
    public static final ModConfigSpec.DoubleValue WEATHER_SOUND_VOLUME = BUILDER
        .comment("Volume multiplier for storm ambience and delayed thunder.")
        .defineInRange("weatherSoundVolume", 1.0D, 0.0D, 2.0D);
    public static final ModConfigSpec.IntValue CLOUD_DISTANCE = BUILDER
        .comment("Distance for fair-weather clouds, with a soft fade at the edge.")
        .defineInRange("cloudDistance", 960, 256, 1600);
    /**
     * Accepts 0 to 24 volumes, and 0 is an allowed value.
     */
    public static final ModConfigSpec.IntValue CLOUD_COUNT = BUILDER
        .comment("Maximum nearby fair-weather volumes. Storms have their own eight-volume limit.")
        .defineInRange("cloudCount", 20, 0, 24);
    public static final ModConfigSpec.DoubleValue CLOUD_DENSITY = BUILDER
        .comment("Fair-weather cloud opacity multiplier. Does not change server weather.")
        .defineInRange("cloudDensity", 1.0D, 0.0D, 1.5D);
    public static final ModConfigSpec.IntValue WEATHER_DISTANCE = BUILDER
        .comment("Distance for severe storm rendering.")
        .defineInRange("weatherDistance", 1280, 384, 1800);
    public static final ModConfigSpec.BooleanValue RADAR_HUD = BUILDER
        .comment("Show a compact warning while holding the radar, without opening its screen.")
        .define("radarHud", true);
    /**
     * Built after every define above, so an entry declared below this line would not be part of
     * SPEC.
     */
    public static final ModConfigSpec SPEC = BUILDER.build();

    private ClientConfig() {
    }
}
