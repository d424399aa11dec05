/*
 * Simulates one storm's life as a timeline keyed to its age in ticks. Construction derives seeded
 * thresholds (thunder, supercell, tornado start and end, decay, duration). Each tick() advances
 * age, drifts the position along a slowly turning velocity, eases ground height toward its target,
 * and recomputes stage, intensity, condensation, funnel progress and precipitation from where age
 * falls on that timeline. beginFormation and the internal cycle chaining replace the timeline with
 * a ramp that starts at the current intensity. snapshot() packages everything for consumers, and
 * save/load round-trip the state through NBT, with fallbacks when keys are absent.
 */
package com.fendavex.realistictornadomod.weather;

import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.util.Mth;
import net.minecraft.world.level.material.MapColor;

public final class StormCell {
	private final UUID id;
	private final long seed;
	private int duration;
	private boolean tornadic;
	private int tier;
	private TornadoShape shape;
	private final AtmosphericProfile atmosphere;
	private double x;
	private double z;
	private double velocityX;
	private double velocityZ;
	private float groundY;
	private float groundTargetY;
	private float anchorGroundY;
	private int groundColor;

	private int age;
	private int cycleIndex;
	/**
	 * cycleIndex counts tornado cycles already begun. tick() starts another cycle only while
	 * cycleIndex + 1 < cycleCount.
	 */
	private int cycleCount = 1;

	/**
	 * Thresholds are ages in ticks. Construction keeps them in the order thunderAt < supercellAt <
	 * tornadoStart < decayAt, with tornadoEnd capped at decayAt.
	 */
	private int thunderAt;
	private int supercellAt;
	private int tornadoStart;
	private int tornadoEnd;
	private int decayAt;
	/**
	 * -1 means no formation request. A value of 0 or more is the age at which a formation or
	 * chained cycle began: updateDerivedState then uses its ramp branch and skips atmospheric
	 * scaling.
	 */
	private int requestedAt = -1;
	private float requestedIntensity;
	private float requestedGrowth;
	private float requestedOrganization;
	private CloudField.Origin origin = CloudField.Origin.NONE;
	private StormStage stage;
	private float intensity;
	private float condensation;
	private float funnelProgress;
	private float precipitation;

	private StormCell(UUID id, long seed, int duration, boolean tornadic, int tier, TornadoShape shape,
			AtmosphericProfile atmosphere, double x, double z, double velocityX, double velocityZ,
			float groundY, int groundColor, int age) {
		this.id = id;
		this.seed = seed;
		this.duration = Math.max(20, duration);
		this.tornadic = tornadic;
		this.tier = Mth.clamp(tier, 0, 5);
		this.shape = shape;
		this.atmosphere = atmosphere;
		this.x = x;
		this.z = z;
		this.velocityX = velocityX;
		this.velocityZ = velocityZ;
		this.groundY = groundY;
		this.groundTargetY = groundY;
		this.anchorGroundY = groundY;
		this.groundColor = groundColor;
		this.age = Math.max(0, age);
		// With duration 1000 and all three randoms at 0.5, the thresholds are thunderAt 150,
		// supercellAt 340, tornadoStart 515 and decayAt 820.
		this.thunderAt = Math.round(duration * (0.12f + CloudField.random(seed, 51) * 0.06f));
		this.supercellAt = Math.round(duration * (0.30f + CloudField.random(seed, 52) * 0.08f));
		this.tornadoStart = Math.round(duration * (0.48f + CloudField.random(seed, 53) * 0.07f));
		this.decayAt = Math.round(duration * 0.82f);
		// Capping at decayAt keeps the tornado window from running into the decay phase.
		this.tornadoEnd = Math.min(decayAt, tornadoStart + TornadoProfile.activeTicks(seed, tier));
		// Fills stage and the other derived values so a new or loaded cell is consistent before
		// its first tick.
		updateDerivedState();
	}

	public static StormCell create(long seed, double x, double z, float groundY, int duration,
			boolean tornadic, int tier, TornadoShape shape) {
		return create(seed, x, z, groundY, MapColor.DIRT.col, duration, tornadic, tier, shape,
				AtmosphericProfile.fromSeed(seed));
	}

	public static StormCell create(long seed, double x, double z, float groundY, int groundColor,
			int duration, boolean tornadic, int tier, TornadoShape shape,
			AtmosphericProfile atmosphere) {
		// The angle uses 16 seed bits mapped onto 0..2π. baseSpeed uses 8 bits, giving 0.055..0.11
		// blocks per tick. For shear 0..1 the speed factor is 0.76..1.24, so shear 0.5 leaves the
		// speed unchanged.
		double angle = ((seed >>> 17) & 0xFFFFL) / 65535.0 * Math.PI * 2.0;
		double baseSpeed = 0.055 + ((seed >>> 3) & 0xFFL) / 255.0 * 0.055;
		double speed = baseSpeed * (0.76 + atmosphere.shear() * 0.48);
		return new StormCell(UUID.randomUUID(), seed, duration, tornadic, tier, shape, atmosphere,
				x, z, Math.cos(angle) * speed, Math.sin(angle) * speed, groundY, groundColor, 0);
	}

	public void tick() {
		age++;
		// Chaining runs before movement and the recompute, so the new cycle's timeline applies on
		// this same tick.
		if (tornadic && age >= tornadoEnd && cycleIndex + 1 < cycleCount) {
			beginNextCycle();
		}
		// Each tick turns the velocity by roughly wobble radians. oldX holds the pre-update X,
		// which the Z update needs. Each axis is then clamped to ±0.14.
		double wobble = Math.sin(age * 0.006 + seed * 1.0e-6) * 0.0016;
		double oldX = velocityX;
		velocityX = Mth.clamp(velocityX - velocityZ * wobble, -0.14, 0.14);
		velocityZ = Mth.clamp(velocityZ + oldX * wobble, -0.14, 0.14);
		x += velocityX;
		z += velocityZ;
		// Eases 10% of the gap per tick, capped at 0.15 blocks. A 4-block gap gives 0.4, clamped
		// to 0.15.
		groundY += Mth.clamp((groundTargetY - groundY) * 0.10f, -0.15f, 0.15f);
		updateDerivedState();
	}

	/**
	 * Restarts the ramp from the current intensity, capped at 0.80, with growth and organization
	 * already at 1. Mixing cycleIndex into the seed gives each cycle its own draws. The next
	 * tornado starts 30..55 seconds (600..1100 ticks) later. Above 0.75 the tier drops by one.
	 * Decay follows 600 ticks after the tornado, and the end comes 900 ticks after that.
	 */
	private void beginNextCycle() {
		cycleIndex++;
		requestedAt = age;
		requestedIntensity = Math.min(0.80f, intensity);
		requestedGrowth = 1.0f;
		requestedOrganization = 1.0f;
		long s = CloudField.mix(seed + cycleIndex * 7_146_057_691_288_625_177L);
		tornadoStart = age + (30 + (int) (CloudField.random(s, 71) * 26.0f)) * 20;
		tier = Math.clamp(tier + (CloudField.random(s, 72) > 0.75f ? -1 : 0), 0, 5);
		shape = StormManager.chooseShape(s, tier);
		tornadoEnd = tornadoStart + TornadoProfile.activeTicks(s, tier);
		decayAt = tornadoEnd + 600;
		duration = decayAt + 900;
	}

	public void setCycleCount(int count) {
		// The lower bound is cycleIndex + 1, so cycleCount can't fall below the cycles already
		// begun. The upper bound is 3.
		cycleCount = Math.clamp(count, cycleIndex + 1, 3);
	}

	public int cycleIndex() { return cycleIndex; }
	public int cycleCount() { return cycleCount; }

	private void updateDerivedState() {
		// Only the TORNADIC branch sets these two, so every other stage reports zero.
		condensation = 0.0f;
		funnelProgress = 0.0f;
		if (requestedAt >= 0 && age < tornadoStart) {
			// progress runs from 0 at requestedAt to 1 at tornadoStart. With requestedIntensity
			// 0.5, progress 0.3 gives THUNDERSTORM and 0.5 gives SUPERCELL. Intensity eases from
			// the captured value toward 0.94.
			float progress = (float) (age - requestedAt) / Math.max(1, tornadoStart - requestedAt);
			stage = progress < 0.22f && requestedIntensity < 0.30f ? StormStage.DEVELOPING
					: progress < 0.48f && requestedIntensity < 0.65f ? StormStage.THUNDERSTORM : StormStage.SUPERCELL;
			intensity = requestedIntensity + (0.94f - requestedIntensity) * smooth(progress);
		} else if (age < thunderAt) {
			stage = StormStage.DEVELOPING;
			intensity = smooth((float) age / Math.max(1, thunderAt)) * 0.35f;
		} else if (age < supercellAt) {
			stage = StormStage.THUNDERSTORM;
			intensity = 0.35f + smooth((float) (age - thunderAt) / Math.max(1, supercellAt - thunderAt)) * 0.30f;
		} else if (age < tornadoStart) {
			stage = StormStage.SUPERCELL;
			intensity = 0.65f + smooth((float) (age - supercellAt) / Math.max(1, tornadoStart - supercellAt)) * 0.25f;
		} else if (tornadic && age < tornadoEnd) {
			stage = StormStage.TORNADIC;
			// At progress 0.5, intensity is 0.84 + 0.16·sin(π/2) = 1.0 and the funnel is fully
			// formed. It grows over the first 24% of the window and shrinks over the last 24%.
			float progress = (float) (age - tornadoStart) / Math.max(1, tornadoEnd - tornadoStart);
			intensity = 0.84f + (float) Math.sin(progress * Math.PI) * 0.16f;
			funnelProgress = progress < 0.24f ? smooth(progress / 0.24f)
					: progress > 0.76f ? 1.0f - smooth((progress - 0.76f) / 0.24f) : 1.0f;
			condensation = Mth.clamp(0.18f + funnelProgress * 0.82f + (float) Math.sin(age * 0.047 + seed) * 0.06f, 0.08f, 1.0f);
		} else if (age < decayAt) {
			stage = StormStage.SUPERCELL;
			intensity = 0.88f - smooth((float) (age - tornadoEnd) / Math.max(1, decayAt - tornadoEnd)) * 0.22f;
		} else {
			stage = StormStage.DISSIPATING;
			intensity = (1.0f - smooth((float) (age - decayAt) / Math.max(1, duration - decayAt))) * 0.66f;
		}
		// Requested ramps keep their own curve. Seeded timelines are scaled by 0.78..1.05 for
		// potential 0..1.
		if (requestedAt < 0) {
			intensity = Mth.clamp(intensity * (0.78f + atmosphere.potential() * 0.27f), 0.0f, 1.0f);
		}
		precipitation = switch (stage) {
			case DEVELOPING -> intensity * 0.12f;
			case THUNDERSTORM -> 0.20f + intensity * 0.50f;
			// Within SUPERCELL and TORNADIC the precipitation is fixed per seed rather than
			// following intensity.
			case SUPERCELL, TORNADIC -> 0.62f + CloudField.random(seed, 54) * 0.32f;
			case DISSIPATING -> intensity * 0.65f;
		};
		// Moisture scaling is applied last, so it multiplies every stage's value.
		condensation *= 0.62f + atmosphere.moisture() * 0.42f;
		precipitation *= 0.42f + atmosphere.moisture() * 0.68f;
	}

	private static float smooth(float value) {
		return TornadoProfile.smooth(value);
	}

	/**
	 * Copies the cloud's origin and drift. Once origin is present, organization() and snapshot()
	 * blend from that origin's geometry.
	 */
	public void inherit(CloudField.Cloud cloud) {
		origin = cloud.origin();
		velocityX = cloud.velocityX();
		velocityZ = cloud.velocityZ();
	}

	public void beginFormation(int requestedTier, TornadoShape requestedShape, int formationTicks) {
		// Both values are read before requestedAt is overwritten because they depend on it. Read
		// afterward, they would be computed from the new request.
		float organization = organization();
		float growth = cloudGrowth();
		requestedIntensity = intensity;
		requestedGrowth = growth;
		requestedOrganization = organization;
		requestedAt = age;
		cycleIndex = 0;
		cycleCount = 1;
		tornadic = true;
		tier = Mth.clamp(requestedTier, 0, 5);
		shape = requestedShape;
		// Formation takes at least 20 ticks. Setting thunderAt and supercellAt to the current age
		// means the seeded early stages never recur. Decay starts 360..740 ticks after the tornado
		// ends.
		tornadoStart = age + Math.max(20, formationTicks);
		tornadoEnd = tornadoStart + TornadoProfile.activeTicks(seed, tier);
		thunderAt = age;
		supercellAt = age;
		decayAt = tornadoEnd + 20 * (18 + (int) (CloudField.random(seed, 55) * 20.0f));
		duration = decayAt + 900;
		updateDerivedState();
	}

	public void forceTornadoStage() {
		// Jumps age to the middle of the tornado window and never moves it backward. With start
		// 500 and end 1500, age becomes 1000.
		age = Math.max(age, tornadoStart + Math.max(1, (tornadoEnd - tornadoStart) / 2));
		updateDerivedState();
	}

	public boolean isFinished() {
		return age >= duration;
	}

	public boolean tornadoThreat() {
		// During a requested ramp this reports a threat even before the supercell stage is
		// reached.
		return tornadic && age < tornadoEnd
				&& (requestedAt >= 0 || stage == StormStage.SUPERCELL || stage == StormStage.TORNADIC);
	}

	public int tornadoStartAge() {
		return tornadoStart;
	}

	public int tornadoEndAge() {
		return tornadoEnd;
	}

	public int thunderAge() {
		return thunderAt;
	}

	public int supercellAge() {
		return supercellAt;
	}

	public CloudField.Origin origin() {
		return origin;
	}

	/**
	 * Without a cloud origin the value is 1. With a request it eases from the captured value to 1
	 * by tornadoStart. Otherwise it ramps with age toward supercellAt.
	 */
	public float organization() {
		if (!origin.present()) return 1.0f;
		if (requestedAt >= 0) {
			return requestedOrganization + (1.0f - requestedOrganization)
					* smooth((float) (age - requestedAt) / Math.max(1, tornadoStart - requestedAt));
		}
		return smooth((float) age / Math.max(1, supercellAt));
	}

	private float cloudGrowth() {
		// A cell with an origin starts fully grown. Without one, growth ramps up by thunderAt, or
		// under a request it eases in over 65% of the formation span. The final factor fades
		// growth after decayAt.
		float growth = origin.present() ? 1.0f : smooth((float) age / Math.max(1, thunderAt));
		if (requestedAt >= 0 && !origin.present()) {
			growth = requestedGrowth + (1.0f - requestedGrowth)
					* smooth((age - requestedAt) / Math.max(1.0f, (tornadoStart - requestedAt) * 0.65f));
		}
		return growth * (1.0f - smooth((float) (age - decayAt) / Math.max(1, duration - decayAt)));
	}

	public StormSnapshot snapshot() {
		// The cloud base stays at least 114 blocks above anchorGroundY rather than the eased
		// groundY, so ground tracking doesn't move it.
		float cloudBase = Math.max(190.0f - atmosphere.moisture() * 24.0f - intensity * 9.0f
				+ CloudField.random(seed, 56) * 26.0f, anchorGroundY + 114.0f);
		float cloudTop = cloudBase + 80.0f + atmosphere.instability() * 98.0f + intensity * 35.0f;
		float radius = (119.0f + atmosphere.shear() * 60.0f + intensity * 105.0f)
				* (0.84f + CloudField.random(seed, 57) * 0.35f);
		float organization = organization();
		if (origin.present()) {
			// Linear blend from the origin cloud's geometry. Organization 0.5 lands halfway
			// between origin and computed values.
			cloudBase = origin.base() + (cloudBase - origin.base()) * organization;
			cloudTop = origin.top() + (cloudTop - origin.top()) * organization;
			radius = origin.radius() + (radius - origin.radius()) * organization;
		}
		return new StormSnapshot(id, seed, age, duration, stage, shape, tier, x, z, velocityX, velocityZ,
				groundY, cloudBase, cloudTop, radius, intensity, condensation, funnelProgress,
				precipitation, atmosphere.moisture(), atmosphere.instability(), atmosphere.shear(),
				groundColor, tornadoThreat(), tornadoStart, tornadoEnd, cloudGrowth(), organization,
				origin, cycleIndex, cycleCount, anchorGroundY);
	}

	public CompoundTag save() {
		CompoundTag tag = new CompoundTag();
		tag.putUUID("Id", id);
		tag.putLong("Seed", seed);
		tag.putInt("Duration", duration);
		tag.putBoolean("Tornadic", tornadic);
		tag.putInt("Tier", tier);
		tag.putInt("Shape", shape.ordinal());
		tag.putFloat("Moisture", atmosphere.moisture());
		tag.putFloat("Instability", atmosphere.instability());
		tag.putFloat("Shear", atmosphere.shear());
		tag.putDouble("X", x);
		tag.putDouble("Z", z);
		tag.putDouble("VelocityX", velocityX);
		tag.putDouble("VelocityZ", velocityZ);
		tag.putFloat("GroundY", groundY);
		tag.putFloat("GroundTargetY", groundTargetY);
		tag.putFloat("AnchorGroundY", anchorGroundY);
		tag.putInt("GroundColor", groundColor);
		tag.putInt("Age", age);
		tag.putInt("CycleIndex", cycleIndex);
		tag.putInt("CycleCount", cycleCount);
		tag.putInt("ThunderAt", thunderAt);
		tag.putInt("SupercellAt", supercellAt);
		tag.putInt("TornadoStart", tornadoStart);
		tag.putInt("TornadoEnd", tornadoEnd);
		tag.putInt("DecayAt", decayAt);
		tag.putInt("RequestedAt", requestedAt);
		tag.putFloat("RequestedIntensity", requestedIntensity);
		tag.putFloat("RequestedGrowth", requestedGrowth);
		tag.putFloat("RequestedOrganization", requestedOrganization);
		// The origin is written only when present. load reads CloudOrigin whenever TornadoStart
		// exists.
		if (origin.present()) tag.put("CloudOrigin", origin.save());
		return tag;
	}

	public static StormCell load(CompoundTag tag) {
		long seed = tag.getLong("Seed");
		// Stored atmosphere values are used when present. Otherwise the profile is regenerated
		// from the seed.
		AtmosphericProfile atmosphere = tag.contains("Moisture")
				? new AtmosphericProfile(tag.getFloat("Moisture"), tag.getFloat("Instability"), tag.getFloat("Shear"))
				: AtmosphericProfile.fromSeed(seed);
		int groundColor = tag.contains("GroundColor") ? tag.getInt("GroundColor") : MapColor.DIRT.col;
		// The constructor recomputes seeded thresholds, which are overwritten below when stored
		// values exist.
		StormCell cell = new StormCell(tag.getUUID("Id"), seed, tag.getInt("Duration"),
				tag.getBoolean("Tornadic"), tag.getInt("Tier"), TornadoShape.byId(tag.getInt("Shape")),
				atmosphere, tag.getDouble("X"), tag.getDouble("Z"), tag.getDouble("VelocityX"),
				tag.getDouble("VelocityZ"), tag.getFloat("GroundY"), groundColor, tag.getInt("Age"));
		if (tag.contains("GroundTargetY")) cell.groundTargetY = tag.getFloat("GroundTargetY");
		if (tag.contains("AnchorGroundY")) cell.anchorGroundY = tag.getFloat("AnchorGroundY");
		if (tag.contains("TornadoStart")) {
			cell.thunderAt = tag.getInt("ThunderAt");
			cell.supercellAt = tag.getInt("SupercellAt");
			cell.tornadoStart = tag.getInt("TornadoStart");
			cell.tornadoEnd = tag.getInt("TornadoEnd");
			cell.decayAt = tag.getInt("DecayAt");
			cell.requestedAt = tag.getInt("RequestedAt");
			cell.requestedIntensity = tag.getFloat("RequestedIntensity");
			cell.requestedGrowth = tag.getFloat("RequestedGrowth");
			cell.requestedOrganization = tag.getFloat("RequestedOrganization");
			cell.origin = CloudField.Origin.load(tag.getCompound("CloudOrigin"));
		} else {
			// Fixed fractions replace the seeded ones. oldSpan is 60..180 seconds (1200..3600
			// ticks), capped at 30% of duration with a 20-tick minimum.
			cell.thunderAt = Math.round(cell.duration * 0.15f);
			cell.supercellAt = Math.round(cell.duration * 0.35f);
			cell.tornadoStart = Math.round(cell.duration * 0.52f);
			cell.decayAt = Math.round(cell.duration * 0.82f);
			int oldSpan = Math.min((60 + (int) Math.floorMod(seed ^ (seed >>> 32), 121L)) * 20,
					Math.max(20, Math.round(cell.duration * 0.30f)));
			cell.tornadoEnd = Math.min(cell.decayAt, cell.tornadoStart + oldSpan);
		}
		// cycleCount is clamped to 1..3 and cycleIndex kept below it before the recompute.
		cell.cycleCount = tag.contains("CycleCount") ? Mth.clamp(tag.getInt("CycleCount"), 1, 3) : 1;
		cell.cycleIndex = Mth.clamp(tag.getInt("CycleIndex"), 0, cell.cycleCount - 1);
		cell.updateDerivedState();
		return cell;
	}

	public UUID id() { return id; }
	public long seed() { return seed; }
	public int age() { return age; }
	public int duration() { return duration; }
	public boolean tornadic() { return tornadic; }
	public int tier() { return tier; }
	public TornadoShape shape() { return shape; }
	public double x() { return x; }
	public double z() { return z; }
	public float groundY() { return groundY; }
	public int groundColor() { return groundColor; }
	public StormStage stage() { return stage; }
	public float intensity() { return intensity; }
	public AtmosphericProfile atmosphere() { return atmosphere; }

	/**
	 * Snaps all three heights at once. anchorGroundY changes only here, so this also fixes the
	 * cloud-base floor.
	 */
	public void setGroundSurface(float value, int color) {
		anchorGroundY = value;
		groundTargetY = value;
		groundY = value;
		groundColor = color;
	}

	/**
	 * Only the target moves. tick() then eases groundY toward it.
	 */
	public void trackGroundSurface(float value, int color) {
		groundTargetY = value;
		groundColor = color;
	}
}
