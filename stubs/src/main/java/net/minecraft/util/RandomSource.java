// Stand-in for the Minecraft/NeoForge host API, written for this project.
package net.minecraft.util;

import java.util.Random;

/**
 * Only four of the real interface's methods exist here, with no fork, setSeed or nextGaussian.
 */
public interface RandomSource {
    static RandomSource create(long seed) {
        Random random = new Random(seed);
        return new RandomSource() {
            public double nextDouble() {
                return random.nextDouble();
            }

            public float nextFloat() {
                return random.nextFloat();
            }

            public int nextInt(int bound) {
                return random.nextInt(bound);
            }

            public long nextLong() {
                return random.nextLong();
            }
        };
    }

    static RandomSource create() {
        return create(System.nanoTime());
    }

    double nextDouble();

    float nextFloat();

    int nextInt(int bound);

    long nextLong();
}
