/*
 * Checks two StormManager behaviours without a running world: loading saved data and the seeded
 * choice of tornado shape by tier. The load test builds its tag by hand and reaches the private
 * loader by reflection. It then saves the loaded manager and loads it again, so the save and load
 * formats are checked against each other.
 */
package com.fendavex.realistictornadomod.weather;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Method;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;

import org.junit.jupiter.api.Test;

class StormManagerTest {
    /** The saved-data factory's loader, which is private to StormManager. */
    private static StormManager load(CompoundTag tag) throws ReflectiveOperationException {
        // The loader is static, so invoke takes null as its receiver. setAccessible is needed
        // because the method is private, and any exception thrown inside it arrives wrapped in an
        // InvocationTargetException.
        Method load = StormManager.class.getDeclaredMethod("load", CompoundTag.class, HolderLookup.Provider.class);
        load.setAccessible(true);
        return (StormManager) load.invoke(null, tag, HolderLookup.Provider.EMPTY);
    }

    @Test
    void loadSkipsCorruptStormRecordsAndKeepsCountersAndSkySeed() throws ReflectiveOperationException {
        StormCell first = StormCell.create(1L, 0.0, 0.0, 64.0F, 12_000, true, 2, TornadoShape.CONE);
        StormCell second = StormCell.create(2L, 100.0, 100.0, 64.0F, 12_000, false, 0, TornadoShape.ROPE);
        // A record without its id is corrupt.
        CompoundTag corrupt = new CompoundTag();
        corrupt.putLong("Seed", 3L);
        corrupt.putInt("Duration", 12_000);
        ListTag storms = new ListTag();
        storms.add(first.save());
        // The corrupt record sits between the two valid ones, so the expected id list also checks
        // that skipping it keeps the rest in their saved order.
        storms.add(corrupt);
        storms.add(second.save());
        CompoundTag tag = new CompoundTag();
        tag.put("Storms", storms);
        tag.putInt("TicksUntilNaturalStorm", 4321);
        tag.putLong("SimulationTicks", 98_765L);
        tag.putLong("SkySeed", -42L);

        StormManager manager = load(tag);
        assertEquals(List.of(first.id(), second.id()), manager.storms().stream().map(StormCell::id).toList());
        assertEquals(98_765L, manager.skyTime());
        assertEquals(-42L, manager.skySeed());
        CompoundTag saved = manager.save(new CompoundTag(), HolderLookup.Provider.EMPTY);
        assertEquals(4321, saved.getInt("TicksUntilNaturalStorm"));
        // Comparing the string form of a second save with the first checks that a load followed by
        // a save keeps every key, not only the ones asserted above.
        assertEquals(saved.toString(), load(saved).save(new CompoundTag(), HolderLookup.Provider.EMPTY).toString());
    }

    @Test
    void shapeBandsFollowTheTier() {
        Set<TornadoShape> strongest = EnumSet.noneOf(TornadoShape.class);
        int wedges = 0;
        for (long seed = 0; seed < 2000; seed++) {
            TornadoShape top = StormManager.chooseShape(seed, 5);
            strongest.add(top);
            if (top == TornadoShape.WEDGE) wedges++;
            // Tiers 1 and 3 must never give a wedge for any of the 2000 seeds.
            assertNotEquals(TornadoShape.WEDGE, StormManager.chooseShape(seed, 1));
            assertNotEquals(TornadoShape.WEDGE, StormManager.chooseShape(seed, 3));
        }
        // Tier 5 is a wedge 85% of the time, otherwise a cone or a rope.
        assertEquals(EnumSet.of(TornadoShape.WEDGE, TornadoShape.CONE, TornadoShape.ROPE), strongest);
        // With 2000 seeds and an 85% rate the expected count is 1700, and the bounds allow 100
        // either way, so the test relies on chooseShape spreading consecutive seeds evenly.
        assertTrue(wedges > 1600 && wedges < 1800, "wedges " + wedges);
    }
}
