package com.fendavex.realistictornadomod.weather;

/**
 * Lifecycle stages in order. The ordinal is sent as a byte and passed to the shader as uStage.
 */
public enum StormStage {
	DEVELOPING,
	THUNDERSTORM,
	SUPERCELL,
	TORNADIC,
	DISSIPATING;

	private static final StormStage[] VALUES = values();

	/**
	 * An unknown id from a corrupt packet falls back to DEVELOPING, which shows no funnel.
	 */
	public static StormStage byId(int id) {
		return id >= 0 && id < VALUES.length ? VALUES[id] : DEVELOPING;
	}
}
