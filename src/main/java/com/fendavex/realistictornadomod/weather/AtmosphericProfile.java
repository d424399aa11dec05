/*
 * Models storm ingredients as three values, each clamped to 0–1: moisture, instability and shear.
 * potential() folds them into a single weighted score. A profile starts from seed-derived
 * "synoptic" values. sample blends these with the local biome's climate when the chunk is loaded.
 * strengthenedForDemo raises each ingredient to a tier-dependent floor.
 */
package com.fendavex.realistictornadomod.weather;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.level.biome.Biome;

public record AtmosphericProfile(float moisture, float instability, float shear) {
    /**
     * Every construction path passes through this clamp, so all three fields always lie in 0–1.
     */
    public AtmosphericProfile {
        moisture = Mth.clamp(moisture, 0.0F, 1.0F);
        instability = Mth.clamp(instability, 0.0F, 1.0F);
        shear = Mth.clamp(shear, 0.0F, 1.0F);
    }

    /**
     * The weights add up to 1.0, so the score also stays in 0–1.
     */
    public float potential() {
        return moisture * 0.34F + instability * 0.36F + shear * 0.30F;
    }

    /** Demo mode guarantees favourable storm ingredients. */
    public AtmosphericProfile strengthenedForDemo(int tier) {
        // Tier is scaled to 0–1 over tiers 0–5. Tier 0 gives floors of 0.68, 0.72 and 0.70, and
        // tier 5 or above gives 0.80, 0.90 and 0.94. Values already above a floor are kept.
        float factor = Mth.clamp(tier / 5.0F, 0.0F, 1.0F);
        return new AtmosphericProfile(Math.max(moisture, 0.68F + factor * 0.12F),
                Math.max(instability, 0.72F + factor * 0.18F),
                Math.max(shear, 0.70F + factor * 0.24F));
    }

    public static AtmosphericProfile sample(ServerLevel level, double x, double z, long seed) {
        AtmosphericProfile synoptic = fromSeed(seed);
        BlockPos pos = BlockPos.containing(x, level.getSeaLevel(), z);
        // When the chunk is not loaded, the pure seed-based profile is returned, so the biome is
        // never read from an unloaded position.
        if (!level.hasChunkAt(pos)) return synoptic;
        Biome.ClimateSettings climate = level.getBiome(pos).value().getModifiedClimateSettings();
        // Biomes without precipitation keep only 35% of their downfall as moisture.
        float precipitationMoisture = climate.hasPrecipitation()
                ? climate.downfall()
                : climate.downfall() * 0.35F;
        // Maps biome temperature linearly so that -0.35 gives 0 and 1.45 gives 1. For example, 0.8
        // gives about 0.64. Values outside that span are clamped.
        float thermalInstability = Mth.clamp((climate.temperature() + 0.35F) / 1.8F, 0.0F, 1.0F);
        // At night, thermal instability is cut to 72% before blending. Shear always comes from the
        // seed alone.
        float daytime = level.isDay() ? 1.0F : 0.72F;
        return new AtmosphericProfile(precipitationMoisture * 0.72F + synoptic.moisture * 0.28F,
                thermalInstability * daytime * 0.62F + synoptic.instability * 0.38F,
                synoptic.shear);
    }

    /**
     * Each field uses a different XOR constant, so the three draws differ. The resulting ranges
     * are moisture 0.36–0.84, instability 0.34–0.90 and shear 0.30–0.94.
     */
    public static AtmosphericProfile fromSeed(long seed) {
        return new AtmosphericProfile(
                0.36F + unit(seed ^ 0x6A09E667F3BCC909L) * 0.48F,
                0.34F + unit(seed ^ 0xBB67AE8584CAA73BL) * 0.56F,
                0.30F + unit(seed ^ 0x3C6EF372FE94F82BL) * 0.64F);
    }

    /**
     * Scrambles the bits with shifts and multiplies. It then keeps the top 24 bits and divides by
     * 2^24, which gives a float in [0, 1).
     */
    private static float unit(long value) {
        value ^= value >>> 30;
        value *= -4658895280553007687L;
        value ^= value >>> 27;
        value *= -7723592293110705685L;
        value ^= value >>> 31;
        return (value >>> 40) / 16_777_216.0F;
    }
}
