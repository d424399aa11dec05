/*
 * Loads hand-built NBT tags into a fresh weather probe block entity and saves it back, to show the
 * values it keeps after clamping. The cases cover out-of-range readings, non-finite readings and
 * an empty tag.
 */
package com.fendavex.realistictornadomod;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Path;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.Host;
import standin.ModLoader;

class WeatherProbeBlockEntityTest {
    @BeforeAll
    static void loadMod(@TempDir Path gameDir) {
        try {
            fendavex.WEATHER_PROBE_ENTITY.get();
        } catch (IllegalStateException notLoaded) {
            Host.gameDir = gameDir;
            ModLoader.load();
        }
    }

    /** Loads the tag into a probe and returns what the probe saves back. */
    private static CompoundTag reload(CompoundTag tag) {
        // The probe is built at 0 64 0 from the registered block's default state, and its load and
        // save methods are called directly without a level.
        WeatherProbeBlockEntity probe = new WeatherProbeBlockEntity(new BlockPos(0, 64, 0),
                fendavex.WEATHER_PROBE.get().defaultBlockState());
        probe.loadAdditional(tag, HolderLookup.Provider.EMPTY);
        CompoundTag saved = new CompoundTag();
        probe.saveAdditional(saved, HolderLookup.Provider.EMPTY);
        return saved;
    }

    @Test
    void loadingClampsReadingsIntoRange() {
        CompoundTag high = new CompoundTag();
        high.putDouble("Speed", 500.0);
        high.putDouble("Peak", 10.0);
        high.putDouble("Pressure", 2000.0);
        high.putDouble("MinimumPressure", 100.0);
        high.putFloat("Rain", 5.0F);
        high.putFloat("Hail", -1.0F);
        high.putLong("Samples", -5L);
        CompoundTag saved = reload(high);
        // Speed 500 drops to 180, and Peak 10 comes back as 180, so a peak is never saved below
        // the speed. Pressure 2000 falls to 1013.25 and minimum 100 rises to 880. Rain 5 is capped
        // at 1, while hail -1 and samples -5 rise to 0.
        assertEquals(180.0, saved.getDouble("Speed"));
        assertEquals(180.0, saved.getDouble("Peak"));
        assertEquals(1013.25, saved.getDouble("Pressure"));
        assertEquals(880.0, saved.getDouble("MinimumPressure"));
        assertEquals(1.0F, saved.getFloat("Rain"));
        assertEquals(0.0F, saved.getFloat("Hail"));
        assertEquals(0L, saved.getLong("Samples"));

        // Non-finite values fall to the lower bound; a missing minimum follows the loaded pressure.
        CompoundTag broken = new CompoundTag();
        broken.putDouble("Speed", Double.NaN);
        broken.putDouble("Peak", Double.POSITIVE_INFINITY);
        broken.putDouble("Pressure", 950.0);
        broken.putFloat("Rain", Float.NaN);
        saved = reload(broken);
        assertEquals(0.0, saved.getDouble("Speed"));
        assertEquals(0.0, saved.getDouble("Peak"));
        assertEquals(950.0, saved.getDouble("MinimumPressure"));
        assertEquals(0.0F, saved.getFloat("Rain"));

        // An empty tag gives 1013.25 for the pressure, and the minimum follows it.
        saved = reload(new CompoundTag());
        assertEquals(1013.25, saved.getDouble("Pressure"));
        assertEquals(1013.25, saved.getDouble("MinimumPressure"));
    }
}
