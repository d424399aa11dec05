/*
 * Works out wind around a storm at a world point from its snapshot. groundWind gives a horizontal
 * wind vector in metres per second, and metersPerSecond is that vector's length. velocity gives a
 * smaller 3D push made of inflow, rotation and lift, plus sub-vortices for tier 4 and above. Both
 * return zero when the storm has no ground circulation or the point is beyond reach.
 */
package com.fendavex.realistictornadomod.weather;

import net.minecraft.world.phys.Vec3;

public final class StormWindField {

	private StormWindField() {}

	public static double reach(StormSnapshot storm) {
		// Reach is 3.6 times the ground funnel radius plus 7 per tier, clamped to 20..560. For
		// example, radius 10 at tier 2 gives 36 + 14 = 50.
		return Math.min(560.0, Math.max(20.0, storm.funnelRadius(0.0f) * 3.6 + storm.tier() * 7));
	}

	public static double metersPerSecond(StormSnapshot storm, Vec3 point) {
		return groundWind(storm, point).horizontalDistance();
	}

	public static Vec3 groundWind(StormSnapshot storm, Vec3 point) {
		if (!storm.hasGroundCirculation()) {
			return Vec3.ZERO;
		}
		final float h = storm.funnelHeight(point.y);
		final double width = Math.max(1.0f, storm.funnelRadius(h));
		final double d = Math.hypot(point.x - storm.centerX(h), point.z - storm.centerZ(h));
		final double reach = reach(storm);
		// Points above the cloud top get no wind, even when they are inside the reach.
		if (d >= reach || point.y > storm.cloudTop()) {
			return Vec3.ZERO;
		}

		// Inside the funnel the factor rises linearly from 0.38 at the centre to 1.0 at the edge.
		// Outside it decays as (width/d)^0.72, so twice the width gives about 0.61.
		final double radial = d < width ? 0.38 + (d / width) * 0.62 : Math.pow(width / Math.max(width, d), 0.72);
		// Edge fades the wind to zero over the outer 30% of reach, which avoids a hard cut at the
		// boundary.
		final double edge = Math.clamp((reach - d) / (reach * 0.30), 0.0, 1.0);
		final double gust = 0.93 + Math.sin(storm.serverAge() * 0.061 + point.x * 0.029 + point.z * 0.021) * 0.07;
		final double speed = storm.peakMetersPerSecond() * storm.circulation() * radial * edge * gust;
		// This is the unit vector toward the centre. The 0.01 floor keeps a point exactly on the
		// axis from dividing by zero.
		final double dx = (storm.centerX(h) - point.x) / Math.max(0.01, d);
		final double dz = (storm.centerZ(h) - point.z) / Math.max(0.01, d);
		// Mixes 28% inflow with 96% rotation along (-dz, dx), then adds the storm's own motion
		// scaled by 20, edge and circulation.
		return new Vec3((dx * 0.28 - dz * 0.96) * speed, 0.0, (dz * 0.28 + dx * 0.96) * speed)
			.add(storm.velocityX() * 20.0 * edge * storm.circulation(), 0.0, storm.velocityZ() * 20.0 * edge * storm.circulation());
	}

	public static Vec3 velocity(StormSnapshot storm, Vec3 point) {
		if (!storm.hasGroundCirculation()) {
			return Vec3.ZERO;
		}
		final float h = storm.funnelHeight(point.y);
		final double dx = storm.centerX(h) - point.x;
		final double dz = storm.centerZ(h) - point.z;
		// The 0.2 floor keeps inward from blowing up at the axis.
		final double distance = Math.max(0.2, Math.hypot(dx, dz));
		final double radius = reach(storm);
		if (distance >= radius) {
			return Vec3.ZERO;
		}
		final double width = Math.max(1.0f, storm.funnelRadius(h));
		// This is a Rankine-like profile: it rises linearly to 1 at the core edge, then falls as
		// (width/d)^0.85.
		final double rankine = distance < width ? distance / width : Math.pow(width / distance, 0.85);
		final double edge = Math.clamp((radius - distance) / (radius * 0.35), 0.0, 1.0);
		final double gust = 0.89 + Math.sin(storm.serverAge() * 0.13 + point.x * 0.055 + point.z * 0.043) * 0.11;
		final double peak = storm.peakMetersPerSecond();
		// Speed grows with the square of the peak. For example, a peak of 50 m/s gives 0.025 +
		// 0.1875 = 0.2125 before the circulation, edge and gust factors.
		final double speed = (0.025 + peak * peak * 0.000075) * storm.circulation() * edge * gust;

		final Vec3 inward = new Vec3(dx / distance, 0.0, dz / distance);
		final Vec3 tangent = new Vec3(-inward.z, 0.0, inward.x);
		// Inflow scales with 0.20 + 0.55·rankine and swirl with 1.32·rankine. Lift scales with
		// 0.62 + 0.075·tier and decays exponentially with distance over 1.65 widths.
		Vec3 velocity = inward.scale(speed * (0.20 + rankine * 0.55))
			.add(tangent.scale(speed * rankine * 1.32))
			.add(0.0, speed * (0.62 + storm.tier() * 0.075) * Math.exp(-distance / (width * 1.65)), 0.0);
		// For tier 4 and above, below 60% of funnel height, three sub-vortices 2.094 rad apart
		// orbit at 0.72 width. Each adds swirl and lift that fade to zero at h = 0.60.
		if (storm.tier() >= 4 && h < 0.60) {
			final double seed = Math.floorMod(storm.seed(), 1000003L);
			for (int v = 0; v < 3; v++) {
				final double a = storm.serverAge() * (0.075 + v * 0.011) + v * 2.094 + seed;
				final double sx = dx + Math.cos(a) * width * 0.72;
				final double sz = dz + Math.sin(a) * width * 0.72;
				final double sd = Math.max(0.30, Math.hypot(sx, sz));
				final double sub = Math.exp(-sd / Math.max(1.2, width * 0.18)) * speed * (1.0 - h / 0.60);
				velocity = velocity.add(-sz / sd * sub, sub * 0.75, sx / sd * sub);
			}
		}
		// About 17% of the storm's motion is added, fading with edge, so nearby objects drift
		// along with the storm.
		return velocity.add(storm.velocityX() * edge * 0.17, 0.0, storm.velocityZ() * edge * 0.17);
	}

}
