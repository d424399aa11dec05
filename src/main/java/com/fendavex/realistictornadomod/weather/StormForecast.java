/*
 * Builds a per-observer forecast for one storm by extrapolating its horizontal velocity in a
 * straight line: distance, compass bearing, time and distance of closest approach, the window
 * during which the observer lies inside the hazard radius, and a motion class. Times are computed
 * in ticks, limited to a horizon of at most 2400 ticks, and reported in seconds. description turns
 * a forecast into a localized message, and ranked orders storms in range by alert level, then
 * soonest arrival, then distance, then id.
 */
package com.fendavex.realistictornadomod.weather;

import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import net.minecraft.network.chat.Component;
import net.minecraft.world.phys.Vec3;

/**
 * arrivalSeconds and departureSeconds are both −1 when no impact falls within the horizon.
 */
public record StormForecast(
        int level,
        int distance,
        String bearing,
        int closestApproachSeconds,
        int closestDistance,
        int arrivalSeconds,
        int departureSeconds,
        StormForecast.Motion motion
) {
    public enum Motion { STATIONARY, APPROACHING, RECEDING, PASSING }

    public boolean intersectsPath() {
        return arrivalSeconds >= 0;
    }

    /**
     * Ticks left until the tornado end, or the storm duration when there is no threat, clamped to
     * 0..2400: age 1000 with end 5000 gives 2400.
     */
    public static int horizonTicks(StormSnapshot storm) {
        int end = storm.tornadoThreat() ? storm.tornadoEnd() : storm.duration();
        return Math.max(0, Math.min(2400, end - storm.serverAge()));
    }

    public static StormForecast at(StormSnapshot storm, Vec3 observer) {
        double dx = storm.x() - observer.x;
        double dz = storm.z() - observer.z;
        double distance = Math.hypot(dx, dz);
        double speedSquared = storm.velocityX() * storm.velocityX()
                + storm.velocityZ() * storm.velocityZ();
        double relativeSpeed = dx * storm.velocityX() + dz * storm.velocityZ();
        double horizon = horizonTicks(storm);
        // Minimizes |d + v·t| with t = −(d·v)/|v|², clamped to the horizon; e.g. d = (100, 0) and
        // v = (−1, 0) give t = 100 ticks, distance 0 and 5 seconds.
        double closestTick = speedSquared < 1.0e-8 ? 0.0
                : Math.clamp(-relativeSpeed / speedSquared, 0.0, horizon);
        int closestDistance = (int) Math.round(Math.hypot(
                dx + storm.velocityX() * closestTick,
                dz + storm.velocityZ() * closestTick));

        // Without ground circulation the hazard radius is 3.6 × base radius + 7 × tier, held
        // within 20..560.
        double radius = storm.hasGroundCirculation()
                ? StormWindField.reach(storm)
                : Math.min(560.0, Math.max(20.0, storm.baseRadius() * 3.6 + storm.tier() * 7));
        double activeStart = Math.max(0.0, storm.tornadoStart() - storm.serverAge());
        int arrival = -1;
        int departure = -1;
        // Solves |d + v·t| = radius as a quadratic in t; with d = (100, 0), v = (−1, 0) and radius
        // 20, entry is 80 ticks and exit 120, so arrival is 4 seconds and departure 6.
        if (storm.tornadoThreat() && horizon >= activeStart) {
            double enter;
            double exit;
            if (speedSquared < 1.0e-8) {
                // A stationary storm covers the observer for the whole horizon if it is inside the
                // radius now, and otherwise never.
                enter = distance <= radius ? 0.0 : Double.POSITIVE_INFINITY;
                exit = horizon;
            } else {
                double discriminant = relativeSpeed * relativeSpeed
                        - speedSquared * (distance * distance - radius * radius);
                if (discriminant < 0.0) {
                    enter = Double.POSITIVE_INFINITY;
                    exit = -1.0;
                } else {
                    double root = Math.sqrt(discriminant);
                    enter = (-relativeSpeed - root) / speedSquared;
                    exit = (-relativeSpeed + root) / speedSquared;
                }
            }
            enter = Math.max(activeStart, enter);
            exit = Math.min(horizon, exit);
            if (enter <= exit && enter <= horizon && exit >= 0.0) {
                arrival = (int) Math.ceil(Math.max(0.0, enter) / 20.0);
                departure = (int) Math.ceil(Math.max(0.0, exit) / 20.0);
            }
        }
        // Clear without a threat, watch without ground circulation, emergency within radius + 48
        // blocks or arrival within 30 seconds, warning otherwise.
        int level = !storm.tornadoThreat() ? 0
                : !storm.hasGroundCirculation() ? 1
                : distance <= radius + 48.0 || arrival >= 0 && arrival <= 30 ? 3
                : 2;
        String[] names = {"north", "northeast", "east", "southeast", "south", "southwest", "west", "northwest"};
        // atan2(dx, −dz) measures clockwise from north, which is −z, in 45° steps; a storm due
        // east gives 2, "east".
        int sector = Math.floorMod((int) Math.round(Math.atan2(dx, -dz) / (Math.PI / 4)), 8);
        // PASSING when the offset projected on the heading is under one block; otherwise a
        // negative dot product means the storm is approaching.
        Motion motion = speedSquared < 1.0e-8 ? Motion.STATIONARY
                : Math.abs(relativeSpeed) < Math.sqrt(speedSquared) ? Motion.PASSING
                : relativeSpeed < 0.0 ? Motion.APPROACHING
                : Motion.RECEDING;
        return new StormForecast(level, (int) Math.round(distance), names[sector],
                (int) Math.round(closestTick / 20.0), closestDistance,
                arrival, departure, motion);
    }

    /**
     * at is recomputed for a storm on each comparison that uses it.
     */
    public static List<StormSnapshot> ranked(List<StormSnapshot> storms, Vec3 observer, double maximumDistance) {
        return storms.stream()
                .filter(storm -> Math.hypot(storm.x() - observer.x, storm.z() - observer.z) <= maximumDistance)
                .sorted(Comparator.comparingInt((StormSnapshot storm) -> at(storm, observer).level()).reversed()
                        .thenComparingInt(storm -> {
                            int arrival = at(storm, observer).arrivalSeconds();
                            // Storms with no arrival sort after every storm that has one.
                            return arrival < 0 ? Integer.MAX_VALUE : arrival;
                        })
                        .thenComparingDouble(storm -> Math.hypot(
                                storm.x() - observer.x, storm.z() - observer.z))
                        .thenComparing(StormSnapshot::id))
                .toList();
    }

    public Component description() {
        String level = switch (this.level) {
            case 3 -> "emergency";
            case 2 -> "warning";
            case 1 -> "watch";
            default -> "clear";
        };
        Component path = Component.translatable(
                "message.fendavex.motion." + motion.name().toLowerCase(Locale.ROOT),
                closestApproachSeconds, closestDistance);
        // An impact window replaces the motion line with arrival and departure times.
        if (intersectsPath()) {
            path = Component.translatable("message.fendavex.impact",
                    arrivalSeconds, departureSeconds);
        }
        return Component.translatable(
                "message.fendavex.forecast",
                Component.translatable("warning.fendavex." + level),
                distance, Component.translatable("direction.fendavex." + bearing),
                path);
    }
}
