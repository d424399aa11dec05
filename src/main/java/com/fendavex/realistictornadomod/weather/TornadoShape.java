package com.fendavex.realistictornadomod.weather;

/**
 * Funnel shapes. The ordinal is saved in NBT, sent as a byte and passed to the shader as uShape,
 * so the declaration order must never change.
 */
public enum TornadoShape {
	ROPE,
	DRILL,
	STOVEPIPE,
	CONE,
	WEDGE;

	private static final TornadoShape[] VALUES = values();

	/**
	 * An unknown id from a corrupt save or packet falls back to CONE, the common middle shape.
	 */
	public static TornadoShape byId(int id) {
		return id >= 0 && id < VALUES.length ? VALUES[id] : CONE;
	}
}
