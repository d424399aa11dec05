/*
 * Derives a tornado's peak speed, base radius and lifetime from its seed and tier. Tier is clamped
 * to 0..5 before indexing the tables. Each property calls CloudField.random with its own second
 * argument, 41 to 44, so each has its own draw.
 */
package com.fendavex.realistictornadomod.weather;

public final class TornadoProfile {

	private static final float[] MIN_MPH = {65, 86, 111, 136, 166, 205};
	private static final float[] MAX_MPH = {85, 110, 135, 165, 200, 280};
	private static final float[] RADIUS = {4, 8, 15, 26, 43, 70};

	private TornadoProfile() {}

	public static float peakMetersPerSecond(long seed, int tier) {
		final int t = Math.clamp(tier, 0, 5);
		// Interpolates between the tier's minimum and maximum mph, then converts to m/s. For
		// example, tier 2 with a draw of 0.5 gives 123 mph, about 54.99 m/s.
		final float mph = MIN_MPH[t] + (MAX_MPH[t] - MIN_MPH[t]) * CloudField.random(seed, 41);
		return mph * 0.44704f;
	}

	public static float radius(long seed, int tier, TornadoShape shape) {
		// For example, tier 3, a cone and a draw of 0 give 26 · 0.7 = 18.2.
		final float variation = 0.7f + CloudField.random(seed, 42) * 0.78f;
		final float shapeRadius = RADIUS[Math.clamp(tier, 0, 5)] * variation;
		return shapeRadius * switch (shape) {
			case ROPE -> 0.50f;
			case DRILL -> 0.62f;
			case STOVEPIPE -> 0.90f;
			case CONE -> 1.00f;
			case WEDGE -> 1.50f;
		};
	}

	public static int activeTicks(long seed, int tier) {
		// For example, a draw of 0.5 gives 60 + 50 = 110 s (2200 ticks), or 120 s (2400 ticks) at
		// tier 4 and above.
		final int seconds = 60 + (int) (CloudField.random(seed, 43) * (tier >= 4 ? 121 : 101));
		return seconds * 20;
	}

	public static int formationTicks(long seed) {
		// For example, a draw of 0.5 gives 40 + 18 = 58 s, which is 1160 ticks.
		return (40 + (int) (CloudField.random(seed, 44) * 36)) * 20;
	}

	/**
	 * This is smoothstep, 3t² − 2t³ after clamping to 0..1. For example, 0.25 maps to 0.15625 and
	 * 0.5 maps to 0.5.
	 */
	public static float smooth(float t) {
		t = Math.clamp(t, 0.0f, 1.0f);
		return t * t * (3.0f - 2.0f * t);
	}
}
