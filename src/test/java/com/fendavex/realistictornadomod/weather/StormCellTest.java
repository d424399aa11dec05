/*
 * Steps StormCell instances one tick at a time and checks the stage schedule, tornado threat,
 * countdown and intensity continuity for a natural storm. The other cases are requested formation,
 * forced touchdown, storms with several tornado cycles, a full save and load, and legacy or
 * corrupt tags. Most cases use one fixed seed, duration 12000 and tier 3, so the schedule windows
 * can be written as fixed tick ranges. Each storm is ticked until isFinished(), and age must then
 * equal the duration.
 */
package com.fendavex.realistictornadomod.weather;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.material.MapColor;

import org.junit.jupiter.api.Test;

class StormCellTest {
    private static final long SEED = 0x5EED_CAFEL;

    private static StormCell cell(boolean tornadic) {
        // The storm starts at x 0, z 0, ground height 64, lasts 12000 ticks, and is tier 3 with a
        // CONE shape.
        return StormCell.create(SEED, 0.0, 0.0, 64.0F, 12_000, tornadic, 3, TornadoShape.CONE);
    }

    private static void assertBetween(int low, int high, int value, String what) {
        assertTrue(value >= low && value <= high, what + " = " + value + ", expected " + low + ".." + high);
    }

    @Test
    void naturalScheduleRunsTheStagesInOrder() {
        StormCell cell = cell(true);
        int thunder = cell.thunderAge();
        int supercell = cell.supercellAge();
        int start = cell.tornadoStartAge();
        int end = cell.tornadoEndAge();
        // 12000 × 0.82 = 9840 ticks, the age at which dissipation begins.
        int decay = Math.round(12_000 * 0.82F);
        // As shares of 12000 ticks the windows are 12% to 18% for thunder, 30% to 38% for
        // supercell and 48% to 55% for touchdown. The tornado must then last at least 1200 ticks
        // and end by the start of decay.
        assertBetween(1440, 2160, thunder, "thunder");
        assertBetween(3600, 4560, supercell, "supercell");
        assertBetween(5760, 6600, start, "tornado start");
        assertBetween(start + 1200, decay, end, "tornado end");
        float previous = cell.intensity();
        while (!cell.isFinished()) {
            int age = cell.age();
            // After lift-off the storm returns to SUPERCELL until decay, not to a lower stage.
            StormStage expected = age < thunder ? StormStage.DEVELOPING
                    : age < supercell ? StormStage.THUNDERSTORM
                    : age < start ? StormStage.SUPERCELL
                    : age < end ? StormStage.TORNADIC
                    : age < decay ? StormStage.SUPERCELL : StormStage.DISSIPATING;
            StormSnapshot snapshot = cell.snapshot();
            assertEquals(expected, cell.stage(), "stage at age " + age);
            assertEquals(age >= supercell && age < end, snapshot.tornadoThreat(), "threat at age " + age);
            assertEquals(expected == StormStage.TORNADIC, snapshot.hasGroundCirculation(), "circulation at age " + age);
            // The countdown rounds up to whole seconds: 21 ticks before touchdown gives (21 + 19)
            // / 20 = 2, and at or after touchdown it is 0.
            assertEquals(Math.max(0, (start - age + 19) / 20), snapshot.secondsUntilCirculation());
            // Intensity joins up across every stage change except touchdown and lift-off.
            if (age != start && age != end) {
                assertEquals(previous, cell.intensity(), 0.01F, "intensity step at age " + age);
            }
            previous = cell.intensity();
            cell.tick();
        }
        assertEquals(12_000, cell.age());

        StormCell calm = cell(false);
        for (; !calm.isFinished(); calm.tick()) {
            assertNotEquals(StormStage.TORNADIC, calm.stage());
            assertFalse(calm.snapshot().tornadoThreat());
        }
    }

    @Test
    void requestedFormationTouchesDownOnTimeAndForcingJumpsToMidWindow() {
        StormCell cell = cell(false);
        for (int i = 0; i < 100; i++) cell.tick();
        // The request is made at age 100 with a lead of 800 ticks, so touchdown lands at 900.
        cell.beginFormation(4, TornadoShape.WEDGE, 800);
        assertEquals(900, cell.tornadoStartAge());
        assertTrue(cell.snapshot().tornadoThreat());
        for (; cell.age() < 900; cell.tick()) {
            assertNotEquals(StormStage.TORNADIC, cell.stage());
        }
        assertEquals(StormStage.TORNADIC, cell.stage());
        assertEquals(TornadoShape.WEDGE, cell.shape());

        StormCell quick = cell(false);
        // Even a 5-tick lead puts touchdown at 20, and tier 9 is stored as 5.
        quick.beginFormation(9, TornadoShape.ROPE, 5);
        assertEquals(20, quick.tornadoStartAge());
        assertEquals(5, quick.tier());

        StormCell forced = cell(true);
        forced.forceTornadoStage();
        int middle = forced.tornadoStartAge() + (forced.tornadoEndAge() - forced.tornadoStartAge()) / 2;
        assertEquals(middle, forced.age());
        assertEquals(StormStage.TORNADIC, forced.stage());
        assertEquals(1.0F, forced.snapshot().funnelProgress());
        forced.tick();
        // Forcing a storm that is already in its tornado stage does not move the age again; only
        // the one tick counts.
        forced.forceTornadoStage();
        assertEquals(middle + 1, forced.age());
    }

    @Test
    void cyclicStormTouchesDownOncePerCycle() {
        StormCell cell = cell(true);
        // The cycle count is held between 1 and 3, so 7 becomes 3 and 0 becomes 1.
        cell.setCycleCount(7);
        assertEquals(3, cell.cycleCount());
        cell.setCycleCount(0);
        assertEquals(1, cell.cycleCount());
        cell.setCycleCount(3);
        List<Integer> touchdowns = new ArrayList<>();
        int liftOff = -1;
        StormStage before = cell.stage();
        while (!cell.isFinished()) {
            cell.tick();
            StormStage now = cell.stage();
            if (now == StormStage.TORNADIC && before != StormStage.TORNADIC) {
                // Each new touchdown must follow the previous lift-off by 600 to 1100 ticks.
                if (liftOff >= 0) assertBetween(600, 1100, cell.age() - liftOff, "pause between cycles");
                touchdowns.add(cell.age());
            }
            if (now != StormStage.TORNADIC && before == StormStage.TORNADIC) liftOff = cell.age();
            if (!touchdowns.isEmpty() && touchdowns.size() < 3 && now != StormStage.TORNADIC) {
                // Between cycles the parent stays an organised threat.
                assertEquals(StormStage.SUPERCELL, now, "stage between cycles at age " + cell.age());
                assertTrue(cell.snapshot().tornadoThreat(), "threat between cycles at age " + cell.age());
            }
            before = now;
        }
        assertEquals(3, touchdowns.size(), "touchdowns " + touchdowns);
        // The cycle index counts from 0, so it is 2 after the third touchdown.
        assertEquals(2, cell.cycleIndex());
        // Decay follows 600 ticks after the last lift-off and lasts 900.
        assertEquals(liftOff + 1500, cell.age());
        // Once all three cycles have run, asking for 1 leaves the count at 3.
        cell.setCycleCount(1);
        assertEquals(3, cell.cycleCount());
    }

    @Test
    void saveAndLoadKeepTheWholeState() {
        // This overload also takes a position of 12.5 and -40.25, ground height 70, the colour
        // 0x123456 and an explicit atmosphere profile.
        StormCell cell = StormCell.create(SEED, 12.5, -40.25, 70.0F, 0x123456, 12_000, true, 4, TornadoShape.DRILL,
                new AtmosphericProfile(0.7F, 0.8F, 0.9F));
        cell.inherit(new CloudField.Cloud(UUID.randomUUID(), 5L, 30.0, 40.0, 180.0F, 230.0F, 120.0F, 0.5F, 0.02, -0.01));
        for (int i = 0; i < 500; i++) cell.tick();
        cell.beginFormation(4, TornadoShape.WEDGE, 900);
        cell.setCycleCount(2);
        cell.trackGroundSurface(80.0F, 0x777777);
        // The save is taken with a formation pending, two cycles set and an inherited cloud, so
        // all of that state must round-trip.
        StormCell loaded = StormCell.load(cell.save());
        // Equal now and on every later tick, through both touchdowns and the decay.
        for (; !cell.isFinished(); cell.tick(), loaded.tick()) {
            assertEquals(cell.snapshot(), loaded.snapshot(), "at age " + cell.age());
        }
        assertTrue(loaded.isFinished());
        // With two cycles the last index is 1.
        assertEquals(1, loaded.cycleIndex());
    }

    @Test
    void oldAndCorruptTagsLoadIntoRange() {
        CompoundTag old = new CompoundTag();
        old.putUUID("Id", UUID.randomUUID());
        old.putLong("Seed", SEED);
        old.putInt("Duration", 12_000);
        old.putBoolean("Tornadic", true);
        old.putInt("Tier", 2);
        old.putInt("Shape", TornadoShape.DRILL.ordinal());
        old.putFloat("GroundY", 64.0F);
        StormCell cell = StormCell.load(old);
        // Without a saved schedule the phases come from fixed fractions of the duration.
        assertEquals(1800, cell.thunderAge());
        assertEquals(4200, cell.supercellAge());
        assertEquals(6240, cell.tornadoStartAge());
        assertBetween(6240 + 1200, Math.round(12_000 * 0.82F), cell.tornadoEndAge(), "tornado end");
        assertEquals(AtmosphericProfile.fromSeed(SEED), cell.atmosphere());
        assertEquals(MapColor.DIRT.col, cell.groundColor());
        assertEquals(TornadoShape.DRILL, cell.shape());
        assertEquals(1, cell.cycleCount());

        CompoundTag corrupt = new CompoundTag();
        corrupt.putUUID("Id", UUID.randomUUID());
        corrupt.putInt("Duration", -5);
        corrupt.putInt("Age", -10);
        corrupt.putInt("Tier", 9);
        corrupt.putInt("Shape", 99);
        corrupt.putFloat("Moisture", 3.0F);
        corrupt.putFloat("Instability", -1.0F);
        corrupt.putFloat("Shear", 0.5F);
        corrupt.putInt("CycleCount", 7);
        corrupt.putInt("CycleIndex", 5);
        StormCell broken = StormCell.load(corrupt);
        // Duration -5 becomes 20, age -10 becomes 0, tier 9 becomes 5 and shape 99 becomes CONE.
        // Moisture 3 drops to 1 and instability -1 rises to 0, while shear 0.5 is kept. Cycle
        // count 7 becomes 3 and cycle index 5 becomes 2, the last valid index.
        assertEquals(20, broken.duration());
        assertEquals(0, broken.age());
        assertEquals(5, broken.tier());
        assertEquals(TornadoShape.CONE, broken.shape());
        assertEquals(new AtmosphericProfile(1.0F, 0.0F, 0.5F), broken.atmosphere());
        assertEquals(3, broken.cycleCount());
        assertEquals(2, broken.snapshot().cycleIndex());
    }
}
