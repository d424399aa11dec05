/*
 * An immutable record of one storm's state as sent over the network. write and read keep the same
 * field order, so the client gets back the same values, except velocity is narrowed to float and
 * three 0..1 fields are cut to a byte each. The other methods work out the tornado's shape from
 * these fields: how far through its life it is, how far it has roped out, its circulation
 * strength, and where its funnel's centre and radius sit at a given height. interpolate blends an
 * older snapshot toward a newer one for smooth rendering between updates.
 */
package com.fendavex.realistictornadomod.weather;

import java.util.UUID;

import net.minecraft.network.RegistryFriendlyByteBuf;

public record StormSnapshot(
	UUID id,
	long seed,
	int serverAge,
	int duration,
	StormStage stage,
	TornadoShape shape,
	int tier,
	double x,
	double z,
	double velocityX,
	double velocityZ,
	float groundY,
	float cloudBase,
	float cloudTop,
	float radius,
	float intensity,
	float condensation,
	float funnelProgress,
	float precipitation,
	float moisture,
	float instability,
	float shear,
	int groundColor,
	boolean tornadoThreat,
	int tornadoStart,
	int tornadoEnd,
	float cloudGrowth,
	float organization,
	CloudField.Origin origin,
	int cycleIndex,
	int cycleCount,
	float anchorGroundY
) {

	/**
	 * Requires cycleCount in 1..3 and cycleIndex in 0..cycleCount-1. For example, index 2 with
	 * count 3 passes, but index 3 with count 3 throws. Because interpolate and read also go
	 * through this constructor, a bad cycle pair is rejected there too.
	 */
	public StormSnapshot {
		if (cycleCount < 1 || cycleCount > 3 || cycleIndex < 0 || cycleIndex >= cycleCount) {
			throw new IllegalArgumentException("Invalid storm cycle");
		}
	}

	/**
	 * Builds a single-cycle storm (index 0 of 1) whose anchorGroundY starts equal to groundY.
	 */
	public StormSnapshot(
		UUID id,
		long seed,
		int serverAge,
		int duration,
		StormStage stage,
		TornadoShape shape,
		int tier,
		double x,
		double z,
		double velocityX,
		double velocityZ,
		float groundY,
		float cloudBase,
		float cloudTop,
		float radius,
		float intensity,
		float condensation,
		float funnelProgress,
		float precipitation,
		float moisture,
		float instability,
		float shear,
		int groundColor,
		boolean tornadoThreat,
		int tornadoStart,
		int tornadoEnd,
		float cloudGrowth,
		float organization,
		CloudField.Origin origin
	) {
		this(id, seed, serverAge, duration, stage, shape, tier, x, z, velocityX, velocityZ, groundY, cloudBase,
			cloudTop, radius, intensity, condensation, funnelProgress, precipitation, moisture, instability,
			shear, groundColor, tornadoThreat, tornadoStart, tornadoEnd, cloudGrowth, organization, origin, 0,
			1, groundY);
	}

	/**
	 * The byte order here must match read field for field, because a field that is added or moved
	 * on one side shifts every later field on the other.
	 */
	public void write(RegistryFriendlyByteBuf buffer) {
		buffer.writeUUID(id);
		buffer.writeLong(seed);
		buffer.writeVarInt(serverAge);
		buffer.writeVarInt(duration);
		// Enums travel as their ordinal in one byte and are turned back into values by byId on
		// read. Reordering enum constants therefore changes what a given byte means.
		buffer.writeByte(stage.ordinal());
		buffer.writeByte(shape.ordinal());
		buffer.writeByte(tier);
		buffer.writeDouble(x);
		buffer.writeDouble(z);
		buffer.writeFloat((float) velocityX);
		buffer.writeFloat((float) velocityZ);
		buffer.writeFloat(groundY);
		buffer.writeFloat(cloudBase);
		buffer.writeFloat(cloudTop);
		buffer.writeFloat(radius);
		buffer.writeFloat(intensity);
		buffer.writeFloat(condensation);
		buffer.writeFloat(funnelProgress);
		buffer.writeFloat(precipitation);
		// Moisture, instability and shear are expected in 0..1, because read maps a byte of 0..255
		// back to that range. For example, 0.5 becomes round(127.5) = 128 and reads back as about
		// 0.502.
		buffer.writeByte(Math.round(moisture * 255.0f));
		buffer.writeByte(Math.round(instability * 255.0f));
		buffer.writeByte(Math.round(shear * 255.0f));
		buffer.writeInt(groundColor);
		buffer.writeBoolean(tornadoThreat);
		buffer.writeVarInt(tornadoStart);
		buffer.writeVarInt(tornadoEnd);
		buffer.writeFloat(cloudGrowth);
		buffer.writeFloat(organization);
		origin.write(buffer);
		buffer.writeByte(cycleIndex);
		buffer.writeByte(cycleCount);
		buffer.writeFloat(anchorGroundY);
	}

	/**
	 * Each argument reads the next field in the order write put it there, so these arguments must
	 * follow write's order exactly.
	 */
	public static StormSnapshot read(RegistryFriendlyByteBuf buffer) {
		return new StormSnapshot(
			buffer.readUUID(),
			buffer.readLong(),
			buffer.readVarInt(),
			buffer.readVarInt(),
			StormStage.byId(buffer.readUnsignedByte()),
			TornadoShape.byId(buffer.readUnsignedByte()),
			buffer.readUnsignedByte(),
			buffer.readDouble(),
			buffer.readDouble(),
			buffer.readFloat(),
			buffer.readFloat(),
			buffer.readFloat(),
			buffer.readFloat(),
			buffer.readFloat(),
			buffer.readFloat(),
			buffer.readFloat(),
			buffer.readFloat(),
			buffer.readFloat(),
			buffer.readFloat(),
			buffer.readUnsignedByte() / 255.0f,
			buffer.readUnsignedByte() / 255.0f,
			buffer.readUnsignedByte() / 255.0f,
			buffer.readInt(),
			buffer.readBoolean(),
			buffer.readVarInt(),
			buffer.readVarInt(),
			buffer.readFloat(),
			buffer.readFloat(),
			CloudField.Origin.read(buffer),
			buffer.readUnsignedByte(),
			buffer.readUnsignedByte(),
			buffer.readFloat()
		);
	}

	/**
	 * Gives the fraction of the tornado window that has passed, clamped to 0..1. For example, with
	 * start 1000, end 3000 and age 2000 it returns 0.5. Math.max(1, …) avoids dividing by zero
	 * when start equals end.
	 */
	public float tornadoLife() {
		return Math.clamp((float) (serverAge - tornadoStart) / Math.max(1, tornadoEnd - tornadoStart), 0.0f, 1.0f);
	}

	public float ropeOut() {
		if (stage != StormStage.TORNADIC) {
			return 0.0f;
		}
		// Smoothsteps over the last 28% of life. For example, a life of 0.86 gives t = 0.5 and a
		// rope-out of 0.5, while any life up to 0.72 gives 0.
		final float t = Math.clamp((tornadoLife() - 0.72f) / 0.28f, 0.0f, 1.0f);
		return t * t * (3.0f - 2.0f * t);
	}

	public float circulation() {
		if (!hasGroundCirculation()) {
			return 0.0f;
		}
		// Circulation builds to full over the first 18% of life, then rope-out cuts it by up to
		// 94%. For example, intensity 1 at the end of life gives 0.06.
		final float forming = TornadoProfile.smooth(tornadoLife() / 0.18f);
		return intensity * forming * (1.0f - ropeOut() * 0.94f);
	}

	public boolean hasGroundCirculation() {
		return stage == StormStage.TORNADIC && intensity > 0.12f;
	}

	public float baseRadius() {
		return TornadoProfile.radius(seed, tier, shape);
	}

	public float peakMetersPerSecond() {
		return TornadoProfile.peakMetersPerSecond(seed, tier);
	}

	/**
	 * Converts ticks to whole seconds at 20 ticks per second, rounding up. For example, 21 ticks
	 * give (21+19)/20 = 2, and a start already past gives 0.
	 */
	public int secondsUntilCirculation() {
		return Math.max(0, (tornadoStart - serverAge + 19) / 20);
	}

	private double geometrySeed() {
		// floorMod keeps the phase non-negative and below 1000003, even for negative seeds, so the
		// trig offsets built from it stay bounded.
		return Math.floorMod(seed, 1000003L);
	}

	/**
	 * Maps a world Y to 0 at anchorGroundY and 1 at cloudBase. If the current ground lies more
	 * than a block below the midpoint, heights under the midpoint are instead stretched from
	 * groundY, so the funnel still reaches the lower ground. For example, with anchor 64, cloud
	 * base 164 and ground 60, the midpoint is 114 and Y 87 gives (27/54)·0.5 = 0.25.
	 */
	public float funnelHeight(double worldY) {
		final float span = Math.max(1.0f, cloudBase - anchorGroundY);
		final float join = anchorGroundY + span * 0.5f;
		final double h = worldY >= join || groundY >= join - 1.0f
			? (worldY - anchorGroundY) / span
			: (worldY - groundY) / Math.max(1.0f, join - groundY) * 0.5;
		return (float) Math.clamp(h, 0.0, 1.0);
	}

	public double centerX(float normalizedHeight) {
		final double phase = geometrySeed();
		// leanScale varies between 0.76 and 1.0 over time, so the lean breathes slowly instead of
		// staying fixed.
		final double leanScale = 0.88 + 0.12 * Math.sin(serverAge * 0.018 + phase * 0.00051);
		// The funnel tilts along the motion in proportion to height. At height 0 both lean and
		// curve vanish, so the base sits exactly on x.
		final double lean = velocityX * 38.0 * normalizedHeight * leanScale;
		final double curve = Math.sin(normalizedHeight * 5.2 + phase * 0.00031 + serverAge * 0.012)
			* radius * 0.025 * normalizedHeight;
		return x + lean + curve;
	}

	public double centerZ(float normalizedHeight) {
		final double phase = geometrySeed();
		final double leanScale = 0.88 + 0.12 * Math.sin(serverAge * 0.018 + phase * 0.00051);
		final double lean = velocityZ * 38.0 * normalizedHeight * leanScale;
		// The frequencies differ from centerX, so the X and Z wobble do not move in step and the
		// funnel traces a loose spiral rather than a line.
		final double curve = Math.cos(normalizedHeight * 4.7 + phase * 0.00027 + serverAge * 0.010)
			* radius * 0.025 * normalizedHeight;
		return z + lean + curve;
	}

	public float funnelRadius(float normalizedHeight) {
		final float h = Math.max(0.0f, Math.min(1.0f, normalizedHeight));
		final float base = baseRadius();
		// The top radius is at least 15, or 18% of the cloud radius if that is larger. The shape
		// switch blends from baseRadius at h = 0 toward this value.
		final float top = Math.max(15.0f, radius * 0.18f);
		final float shapeRadius = switch (shape) {
			case CONE -> base + (top - base) * (float) Math.pow(h, 0.72);
			case STOVEPIPE -> base * (0.93f + 0.10f * h)
				+ top * 0.28f * TornadoProfile.smooth((h - 0.75f) / 0.25f);
			case DRILL -> base * 0.70f + (top * 0.90f - base * 0.70f) * (float) Math.pow(h, 2.7);
			case WEDGE -> base * (1.0f - h * 0.28f) + top * h * 0.55f;
			case ROPE -> base * (0.75f + 0.30f * (float) Math.sin(h * 7.0f + geometrySeed() * 0.0013))
				+ (top * 0.45f - base * 0.45f) * h;
		};
		// Pulse adds ±7% that varies with time, seed and height.
		final float pulse = 0.93f + 0.07f * (float) Math.sin(serverAge * 0.035 + geometrySeed() * 0.00073 + h * 2.1f);
		// The funnel starts at 22% of its width and reaches full width after 26% of life.
		final float forming = 0.22f + 0.78f * TornadoProfile.smooth(tornadoLife() / 0.26f);
		// Rope-out narrows the funnel by up to 82% at the ground and 57% at the top.
		return shapeRadius * pulse * forming * (1.0f - ropeOut() * (0.82f - h * 0.25f));
	}

	/**
	 * Blends continuous fields linearly with alpha clamped to 0..1. Discrete and timing fields
	 * (stage, shape, tier, tornado window, origin, cycle) jump straight to newer's values, and
	 * serverAge is rounded back to an int.
	 */
	public StormSnapshot interpolate(StormSnapshot newer, float alpha) {
		final float t = Math.max(0.0f, Math.min(1.0f, alpha));
		return new StormSnapshot(
			newer.id,
			newer.seed,
			Math.round(serverAge + (newer.serverAge - serverAge) * t),
			newer.duration,
			newer.stage,
			newer.shape,
			newer.tier,
			x + (newer.x - x) * t,
			z + (newer.z - z) * t,
			velocityX + (newer.velocityX - velocityX) * t,
			velocityZ + (newer.velocityZ - velocityZ) * t,
			groundY + (newer.groundY - groundY) * t,
			cloudBase + (newer.cloudBase - cloudBase) * t,
			cloudTop + (newer.cloudTop - cloudTop) * t,
			radius + (newer.radius - radius) * t,
			intensity + (newer.intensity - intensity) * t,
			condensation + (newer.condensation - condensation) * t,
			funnelProgress + (newer.funnelProgress - funnelProgress) * t,
			precipitation + (newer.precipitation - precipitation) * t,
			moisture + (newer.moisture - moisture) * t,
			instability + (newer.instability - instability) * t,
			shear + (newer.shear - shear) * t,
			newer.groundColor,
			newer.tornadoThreat,
			newer.tornadoStart,
			newer.tornadoEnd,
			cloudGrowth + (newer.cloudGrowth - cloudGrowth) * t,
			organization + (newer.organization - organization) * t,
			newer.origin,
			newer.cycleIndex,
			newer.cycleCount,
			anchorGroundY + (newer.anchorGroundY - anchorGroundY) * t
		);
	}
}
