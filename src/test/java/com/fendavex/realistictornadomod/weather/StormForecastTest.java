package com.fendavex.realistictornadomod.weather;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.UUID;

import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

class StormForecastTest {
    private static final Vec3 OBSERVER = new Vec3(0.0, 64.0, 0.0);

    private static StormSnapshot storm(StormStage stage, boolean threat, double x, double z, double vx, double vz,
            int age, int start, int end) {
        return new StormSnapshot(UUID.randomUUID(), 12345L, age, 100_000, stage, TornadoShape.CONE, 3, x, z, vx, vz,
                64.0F, 180.0F, 300.0F, 200.0F, 0.9F, 1.0F, 1.0F, 0.8F, 0.5F, 0.5F, 0.5F, 0, threat, start, end,
                1.0F, 1.0F, CloudField.Origin.NONE);
    }

    /** An active tornado, 1000 ticks into a 100000-tick window, so its forecast horizon is the 2400-tick cap. */
    private static StormSnapshot tornado(double x, double z, double vx, double vz) {
        return storm(StormStage.TORNADIC, true, x, z, vx, vz, 1000, 0, 100_000);
    }

    private static final double REACH = StormWindField.reach(tornado(0.0, 0.0, 0.0, 0.0));

    private static void assertForecast(StormForecast forecast, int level, String bearing, StormForecast.Motion motion,
            int arrival, int departure) {
        assertEquals(level, forecast.level(), "level of " + forecast);
        assertEquals(bearing, forecast.bearing(), "bearing of " + forecast);
        assertEquals(motion, forecast.motion(), "motion of " + forecast);
        assertEquals(arrival, forecast.arrivalSeconds(), "arrival of " + forecast);
        assertEquals(departure, forecast.departureSeconds(), "departure of " + forecast);
    }

    @Test
    void levelsMotionAndPathTimes() {
        // No threat: clear, and never an arrival.
        assertForecast(StormForecast.at(storm(StormStage.SUPERCELL, false, 10, 0, 0, 0, 0, 200, 1200), OBSERVER),
                0, "east", StormForecast.Motion.STATIONARY, -1, -1);
        // A threat without ground circulation is a watch; the window opens when the tornado starts (200 ticks)
        // and ends at the tornado's end (1200 ticks).
        assertForecast(StormForecast.at(storm(StormStage.SUPERCELL, true, 10, 0, 0, 0, 0, 200, 1200), OBSERVER),
                1, "east", StormForecast.Motion.STATIONARY, 10, 60);
        // Inside the reach of a stationary tornado: emergency, from now to the 2400-tick horizon.
        assertForecast(StormForecast.at(tornado(-REACH / 2, 0, 0, 0), OBSERVER),
                3, "west", StormForecast.Motion.STATIONARY, 0, 120);
        // Far and still: a warning, with the storm lying toward negative z.
        assertForecast(StormForecast.at(tornado(0, -(REACH + 200), 0, 0), OBSERVER),
                2, "north", StormForecast.Motion.STATIONARY, -1, -1);

        // Approaching at one block a tick: enters the reach after 410 ticks (21 s), which is within 30 s.
        double near = REACH + 410;
        StormForecast approaching = StormForecast.at(tornado(near, 0, -1, 0), OBSERVER);
        assertForecast(approaching, 3, "east", StormForecast.Motion.APPROACHING, 21, (int) Math.ceil((near + REACH) / 20));
        assertEquals(Math.round(near / 20), approaching.closestApproachSeconds());
        assertEquals(0, approaching.closestDistance());
        assertTrue(approaching.description().getString().contains("path crosses here in 21 s"),
                approaching.description().getString());
        // The same path from farther away arrives after 51 s: only a warning.
        assertForecast(StormForecast.at(tornado(REACH + 1010, 0, -1, 0), OBSERVER),
                2, "east", StormForecast.Motion.APPROACHING, 51, (int) Math.ceil((2 * REACH + 1010) / 20));

        // Moving away just outside the reach: still an emergency (within 48 blocks), but no arrival.
        StormForecast receding = StormForecast.at(tornado(-(REACH + 20), 0, -1, 0), OBSERVER);
        assertForecast(receding, 3, "west", StormForecast.Motion.RECEDING, -1, -1);
        assertEquals(0, receding.closestApproachSeconds());
        assertEquals(Math.round(REACH + 20), receding.closestDistance());
        assertTrue(receding.description().getString().contains("moving away, closest in 0 s"),
                receding.description().getString());

        // Crossing in front of the observer, too far to the side to reach it.
        assertForecast(StormForecast.at(tornado(0, REACH + 600, 1, 0), OBSERVER),
                2, "south", StormForecast.Motion.PASSING, -1, -1);

        // A tornado that ends in 100 ticks can't arrive in 410; its closest approach is clipped to its end.
        StormSnapshot ending = storm(StormStage.TORNADIC, true, 0, 0, 0, 0, 9900, 0, 10_000);
        double endingNear = StormWindField.reach(ending) + 410;
        StormForecast expiring = StormForecast.at(storm(StormStage.TORNADIC, true, endingNear, 0, -1, 0, 9900, 0, 10_000),
                OBSERVER);
        assertForecast(expiring, 2, "east", StormForecast.Motion.APPROACHING, -1, -1);
        assertEquals(5, expiring.closestApproachSeconds());
        assertEquals(Math.round(endingNear - 100), expiring.closestDistance());
    }

    @Test
    void horizonCountsToTheThreatOrStormEnd() {
        assertEquals(2400, StormForecast.horizonTicks(tornado(0, 0, 0, 0)));
        assertEquals(0, StormForecast.horizonTicks(storm(StormStage.SUPERCELL, true, 0, 0, 0, 0, 5000, 3000, 4000)));
        // Without a threat the horizon runs to the storm's own end (duration 100000).
        assertEquals(1000, StormForecast.horizonTicks(storm(StormStage.SUPERCELL, false, 0, 0, 0, 0, 99_000, 3000, 4000)));
    }

    @Test
    void rankedOrdersByLevelThenArrivalThenDistance() {
        StormSnapshot farCalm = storm(StormStage.SUPERCELL, false, 150, 0, 0, 0, 0, 0, 0);
        StormSnapshot nearCalm = storm(StormStage.SUPERCELL, false, 0, 50, 0, 0, 0, 0, 0);
        StormSnapshot warning = tornado(0, -(REACH + 200), 0, 0);
        StormSnapshot receding = tornado(-(REACH + 20), 0, -1, 0);
        StormSnapshot arriving = tornado(REACH + 410, 0, -1, 0);
        StormSnapshot outOfRange = tornado(0, 3000, 0, 0);
        List<StormSnapshot> ranked = StormForecast.ranked(
                List.of(farCalm, outOfRange, receding, nearCalm, warning, arriving), OBSERVER, 2000);
        assertEquals(List.of(arriving, receding, warning, nearCalm, farCalm), ranked);
    }
}
