/*
 * Computes per-point storm hazard fields from a StormSnapshot: rain intensity, hail amount, an
 * outflow wind vector and a radar echo value, plus a test for whether a block position is open to
 * the sky. Each field is measured in a frame aligned with the storm's horizontal travel direction
 * from motion(). Rain, hail and outflow are centred on rainCenter(), and each fades out through
 * the smooth() easing curve. Rainfall is the larger of an elliptical precipitation core and a
 * hook-shaped band around the storm centre, and the radar echo returns rainfall unchanged.
 */
package com.fendavex.realistictornadomod.weather;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.Vec3;

public final class StormHazards {
    private StormHazards() {
    }

    /**
     * True only when the chunk is loaded and the position sits at or above the motion-blocking
     * heightmap, meaning nothing that blocks motion lies above it in its column.
     */
    public static boolean precipitationExposed(Level level, BlockPos position) {
        return level.hasChunkAt(position)
                && level.getHeight(Heightmap.Types.MOTION_BLOCKING, position.getX(), position.getZ()) <= position.getY();
    }

    /**
     * Unit horizontal direction of travel; below a speed of 1e-7 the storm is treated as heading
     * toward +X so callers never divide by zero.
     */
    public static Vec3 motion(StormSnapshot storm) {
        double speed = Math.hypot(storm.velocityX(), storm.velocityZ());
        return speed < 1.0E-7 ? new Vec3(1.0, 0.0, 0.0)
                : new Vec3(storm.velocityX() / speed, 0.0, storm.velocityZ() / speed);
    }

    /**
     * Offsets the core 0.56 radius along travel and 0.17 radius along (-motion.z, motion.x), then
     * pulls it back 10% of the depth below cloud base; e.g. radius 100, moving +X, cloud base 120,
     * height 70 gives shift 5 and a centre at x+51, z+17.
     */
    public static Vec3 rainCenter(StormSnapshot storm, double height) {
        Vec3 motion = motion(storm);
        double shift = Math.max(0.0, storm.cloudBase() - height) * 0.10;
        return new Vec3(storm.x() + (motion.x * 0.56 - motion.z * 0.17) * storm.radius() - motion.x * shift,
                height, storm.z() + (motion.z * 0.56 + motion.x * 0.17) * storm.radius() - motion.z * shift);
    }

    public static float rainfall(StormSnapshot storm, Vec3 point) {
        if (point.y > storm.cloudBase()) {
            return 0f;
        }
        Vec3 offset = point.subtract(rainCenter(storm, point.y));
        Vec3 motion = motion(storm);
        // Flooring the radius at 1 keeps the divisions below finite when a storm reports zero
        // radius.
        double radius = Math.max(1f, storm.radius());
        // Dividing by 0.73 and 0.65 radius stretches the core into an ellipse longer along travel;
        // bulk stays full up to a normalised distance of 0.38 and reaches zero at 1.0.
        double forward = (offset.x * motion.x + offset.z * motion.z) / (radius * 0.73);
        double side = (-offset.x * motion.z + offset.z * motion.x) / (radius * 0.65);
        double distance = Math.hypot(forward, side);
        float bulk = 1.0F - smooth((distance - 0.38) / 0.62);
        return Math.max(storm.precipitation() * bulk, hookEcho(storm, point));
    }

    public static float hail(StormSnapshot storm, Vec3 point) {
        if (storm.stage() == StormStage.DEVELOPING || storm.stage() == StormStage.DISSIPATING
                || point.y > storm.cloudBase()) {
            return 0f;
        }
        Vec3 core = rainCenter(storm, point.y);
        double distance = Math.hypot(point.x - core.x, point.z - core.z);
        double radius = Math.max(12.0, storm.radius() * 0.32);
        // The instability factor ramps from 0 at 0.38 to full at 0.80, and hail fades out over
        // max(12, 0.32 radius) from the rain core.
        return storm.precipitation() * smooth((storm.instability() - 0.38) / 0.42)
                * (1.0F - smooth(distance / radius));
    }

    public static Vec3 outflow(StormSnapshot storm, Vec3 point) {
        if (storm.stage() == StormStage.DEVELOPING || point.y > storm.cloudBase()) {
            return Vec3.ZERO;
        }
        Vec3 core = rainCenter(storm, point.y);
        double dx = point.x - core.x;
        double dz = point.z - core.z;
        double distance = Math.hypot(dx, dz);
        double radius = Math.max(16.0, storm.radius() * 1.15);
        // The distance test excludes the core, where the outward direction is undefined, and
        // everything past the gust radius.
        if (distance < 0.001 || distance >= radius) {
            return Vec3.ZERO;
        }
        // sin² makes the gust zero at the core and edge and strongest halfway out; e.g.
        // instability 0.5, precipitation 1, near the ground at half radius gives speed
        // (8+10)·1·1·1 = 18, with a downward part of 0.63.
        double ring = Math.sin(Math.PI * Math.min(1.0, distance / radius));
        // Full strength up to 8 blocks above ground, fading to zero 98 blocks above it.
        double height = 1.0F - smooth((point.y - storm.groundY() - 8.0) / 90.0);
        double speed = (8.0F + 20.0F * storm.instability()) * storm.precipitation() * ring * ring * height;
        return new Vec3(dx / distance * speed, -speed * 0.035, dz / distance * speed);
    }

    public static float radarEcho(StormSnapshot storm, Vec3 point) {
        return rainfall(storm, point);
    }

    private static float hookEcho(StormSnapshot storm, Vec3 point) {
        if (storm.organization() < 0.35F) {
            return 0f;
        }
        // Unlike rainfall this measures from the storm's own centre, not the rain core.
        Vec3 offset = point.subtract(new Vec3(storm.x(), point.y, storm.z()));
        Vec3 motion = motion(storm);
        double along = offset.x * motion.x + offset.z * motion.z;
        double across = -offset.x * motion.z + offset.z * motion.x;
        double radius = Math.max(8.0, storm.radius() * 0.25);
        // A Gaussian ring of radius max(8, 0.25 radius) whose width scale is 26% of that radius.
        double band = Math.exp(-Math.pow((Math.hypot(along, across) - radius) / (radius * 0.26), 2.0));
        // Zero where along + across is −0.2 radius, rising to full near 1.23 radius, so only one
        // side of the ring carries the hook.
        double openSlot = smooth(((along / radius) + (across / radius) + 0.20) * 0.70);
        return (float) (band * openSlot * storm.precipitation() * storm.organization() * 0.75);
    }

    /**
     * Clamps to [0,1] then applies 3t²−2t³; e.g. 0.25 gives 0.15625 and 0.5 gives 0.5.
     */
    private static float smooth(double value) {
        double t = Math.clamp(value, 0.0, 1.0);
        return (float) (t * t * (3.0 - 2.0 * t));
    }
}
