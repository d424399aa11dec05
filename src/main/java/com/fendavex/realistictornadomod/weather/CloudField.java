/*
 * Builds a drifting grid of clouds from nothing but a sky seed and a sky time, so any side with
 * the same two values rebuilds the same clouds. Each grid cell holds one cloud, jittered inside
 * the cell and moved by a seed-derived wind. A cell's shape, its density that rises and falls over
 * time, and its UUID all come from a per-cell seed. Origin is the small, serializable description
 * of one cloud, used for network and NBT handoff.
 */
package com.fendavex.realistictornadomod.weather;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.RegistryFriendlyByteBuf;

/** Deterministic infinite cloud grid, reconstructed from seeds and time. */
public final class CloudField {
    public static final int SPACING = 320;

    private CloudField() {
    }

    public static long mix(long value) {
        value ^= value >>> 30;
        value *= -4658895280553007687L;
        value ^= value >>> 27;
        value *= -7723592293110705685L;
        return value ^ (value >>> 31);
    }

    /**
     * The salt selects an independent value from the same seed. The top 24 bits of the mixed
     * result give a float in [0, 1).
     */
    public static float random(long seed, int salt) {
        return (mix(seed + salt * -7046029254386353131L) >>> 40) / 16_777_216.0F;
    }

    /**
     * Drift per unit of sky time along X: 0.018 to 0.038, always positive. Along Z it ranges from
     * -0.0175 to 0.0175.
     */
    public static double windX(long skySeed) {
        return 0.018 + random(skySeed, 1) * 0.020;
    }

    public static double windZ(long skySeed) {
        return (random(skySeed, 2) - 0.5) * 0.035;
    }

    /**
     * The query point is shifted back by the total drift to find its home cell. Then (2·cells+1)²
     * cells are scanned. For example, radius 500 gives cells = ceil(1.5625)+1 = 3, so a 7×7 block
     * of 49 cells. Clouds whose drifted centre lies beyond the radius are dropped.
     */
    public static List<Cloud> nearby(long skySeed, double skyTime, double x, double z, double radius) {
        double windX = windX(skySeed) * skyTime;
        double windZ = windZ(skySeed) * skyTime;
        int centerX = (int) Math.floor((x - windX) / SPACING);
        int centerZ = (int) Math.floor((z - windZ) / SPACING);
        int cells = (int) Math.ceil(radius / SPACING) + 1;
        List<Cloud> clouds = new ArrayList<>();
        for (int cx = centerX - cells; cx <= centerX + cells; cx++) for (int cz = centerZ - cells; cz <= centerZ + cells; cz++) {
            // The cell seed depends on both cell coordinates and the sky seed, so every cell is
            // fixed for a given sky seed.
            long seed = mix(skySeed ^ mix(cx * 7146057691288625177L)
                    ^ Long.rotateLeft(mix(cz * -7046029254386353131L), 27));
            // Jitter keeps each centre between 0.24 and 0.76 of its cell. Clouds in adjacent cells
            // are therefore at least 0.48 × 320 = 153.6 blocks apart along that axis.
            double px = (cx + 0.24 + random(seed, 0) * 0.52) * SPACING + windX;
            double pz = (cz + 0.24 + random(seed, 1) * 0.52) * SPACING + windZ;
            if (Math.hypot(px - x, pz - z) > radius) continue;
            // Ranges are extent 90–175, base 176–215, and thickness 27–76 above the base.
            float extent = 90 + random(seed, 2) * 85;
            float base = 176 + random(seed, 3) * 39;
            float top = base + (27 + random(seed, 4) * 49);
            float phase = random(seed, 5) * 4700;
            // Density swings between 0.26 and 0.94 on a sine wave. The period is 2π(3100 + phase)
            // sky-time units, with a per-cell phase offset.
            float wave = (float) (0.5 + 0.5 * Math.sin(skyTime / (3100 + phase) + random(seed, 6) * 6.283));
            float density = 0.26F + wave * 0.68F;
            // The UUID comes only from the seeds, so the same cloud keeps the same id on every
            // call.
            UUID id = new UUID(mix(skySeed ^ seed), mix(seed));
            clouds.add(new Cloud(id, seed, px, pz, base, top, extent, density, windX(skySeed), windZ(skySeed)));
        }
        // Results come back nearest first.
        clouds.sort(Comparator.comparingDouble(cloud -> Math.hypot(cloud.x - x, cloud.z - z)));
        return clouds;
    }

    public record Cloud(UUID id, long seed, double x, double z, float base, float top,
                        float radius, float density, double velocityX, double velocityZ) {
        public Origin origin() {
            return new Origin(id, seed, base, top, radius, density);
        }
    }

    /** Immutable handoff metadata. A zero-radius origin means no cloud is present. */
    public record Origin(UUID id, long seed, float base, float top, float radius, float density) {
        /**
         * NONE has radius 0, so present() is false for it.
         */
        public static final Origin NONE = new Origin(new UUID(0, 0), 0, 0, 0, 0, 0);

        public boolean present() {
            return radius > 0;
        }

        /**
         * A single presence flag is written first, and the fields follow only when the origin is
         * present. read mirrors this and returns NONE when the flag is false.
         */
        public void write(RegistryFriendlyByteBuf buffer) {
            buffer.writeBoolean(present());
            if (!present()) return;
            buffer.writeUUID(id);
            buffer.writeLong(seed);
            buffer.writeFloat(base);
            buffer.writeFloat(top);
            buffer.writeFloat(radius);
            buffer.writeFloat(density);
        }

        public static Origin read(RegistryFriendlyByteBuf buffer) {
            return buffer.readBoolean()
                    ? new Origin(buffer.readUUID(), buffer.readLong(), buffer.readFloat(),
                    buffer.readFloat(), buffer.readFloat(), buffer.readFloat())
                    : NONE;
        }

        public CompoundTag save() {
            CompoundTag tag = new CompoundTag();
            tag.putUUID("Id", id);
            tag.putLong("Seed", seed);
            tag.putFloat("Base", base);
            tag.putFloat("Top", top);
            tag.putFloat("Radius", radius);
            tag.putFloat("Density", density);
            return tag;
        }

        /**
         * save always writes Id, even for NONE. NONE therefore loads back as an origin with radius
         * 0, which is still not present. A tag with no Id gives NONE.
         */
        public static Origin load(CompoundTag tag) {
            return tag.hasUUID("Id")
                    ? new Origin(tag.getUUID("Id"), tag.getLong("Seed"), tag.getFloat("Base"),
                    tag.getFloat("Top"), tag.getFloat("Radius"), tag.getFloat("Density"))
                    : NONE;
        }
    }
}
