/*
 * Estimates what a ground probe would read at one position, given the synchronized storm
 * snapshots. The wind is the strongest horizontal wind from any single storm, with outflow added
 * when that is enabled. Rain and hail are the maximum over all storms. Pressure falls off in a
 * Gaussian bowl around storms that have ground circulation.
 */
package com.fendavex.realistictornadomod.weather;

import java.util.List;

import net.minecraft.world.phys.Vec3;

/** Ground observations derived from synchronized storm snapshots. */
public record ProbeReading(Vec3 wind, double pressureHpa, float rain, float hail) {
    /**
     * Used when no storm applies: calm wind, 1013.25 hPa, and no rain or hail.
     */
    public static final ProbeReading CLEAR = new ProbeReading(Vec3.ZERO, 1013.25, 0, 0);

    public double speed() {
        return wind.horizontalDistance();
    }

    public static ProbeReading sample(List<StormSnapshot> storms, Vec3 position, boolean outflow) {
        Vec3 bestWind = Vec3.ZERO;
        double pressure = 1013.25;
        float rain = 0;
        float hail = 0;
        for (StormSnapshot storm : storms) {
            Vec3 wind = StormWindField.groundWind(storm, position)
                    .add(outflow ? StormHazards.outflow(storm, position) : Vec3.ZERO);
            // Winds from different storms are not added together; the strongest horizontal wind
            // wins.
            if (wind.horizontalDistanceSqr() > bestWind.horizontalDistanceSqr()) bestWind = wind;
            rain = Math.max(rain, StormHazards.rainfall(storm, position));
            hail = Math.max(hail, StormHazards.hail(storm, position));
            if (!storm.hasGroundCirculation()) continue;
            // The bowl width is at least 8 blocks, even when the funnel is smaller.
            double funnelRadius = Math.max(8, storm.funnelRadius(0));
            double distance = Math.hypot(position.x - storm.x(), position.z - storm.z());
            double windDeficit = storm.peakMetersPerSecond() * storm.circulation();
            // The centre drop is 0.006 × (peak speed × circulation)². For example, 50 gives a drop
            // of 15 hPa at the centre, falling to about 61% of that one bowl-width away.
            pressure = Math.min(pressure, 1013.25 - 0.006 * windDeficit * windDeficit
                    * Math.exp(-(distance * distance) / (2 * funnelRadius * funnelRadius)));
        }
        // The lowest reported pressure is 880 hPa.
        return new ProbeReading(bestWind, Math.clamp(pressure, 880, 1013.25), rain, hail);
    }
}
