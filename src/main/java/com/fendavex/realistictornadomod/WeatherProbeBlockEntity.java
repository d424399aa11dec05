/*
 * Samples storm conditions at a weather probe block on the server and keeps both the current
 * values and the running extremes. The static tick gates work to one game tick in twenty per probe
 * and then calls sample. sample reads the storm snapshots at a point just above the block, adjusts
 * for cover and upwind obstructions, updates the comparator signal and toggles the block's ACTIVE
 * state. report formats the stored values for display, and the save and load methods persist them
 * with clamping on read.
 */
package com.fendavex.realistictornadomod;

import com.fendavex.realistictornadomod.weather.ProbeReading;
import com.fendavex.realistictornadomod.weather.StormHazards;
import com.fendavex.realistictornadomod.weather.StormManager;

import java.util.Locale;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

public final class WeatherProbeBlockEntity extends BlockEntity {
    private double speed;
    private double peak;
    /**
     * Pressure and its minimum both start at 1013.25 hPa, standard sea-level pressure, so the
     * first sample can only lower the minimum.
     */
    private double pressure = 1013.25;
    private double minimumPressure = 1013.25;
    private float rain;
    private float hail;
    private boolean covered;
    private boolean windBlocked;
    private long samples;

    public WeatherProbeBlockEntity(final BlockPos worldPosition, final BlockState blockState) {
        super(fendavex.WEATHER_PROBE_ENTITY.get(), worldPosition, blockState);
    }

    public static void tick(
        final Level level, final BlockPos position, final BlockState state, final WeatherProbeBlockEntity probe
    ) {
        // Skips client levels and ticks where the server's tick rate is frozen or stepping. Adding
        // the packed position staggers probes: with asLong() = 7, game time 13 gives 20 mod 20 = 0
        // and samples, and the next sample is at time 33.
        if (
            !(level instanceof ServerLevel serverLevel) ||
            !serverLevel.getServer().tickRateManager().runsNormally() ||
            Math.floorMod(level.getGameTime() + position.asLong(), 20) != 0L
        ) return;
        probe.sample(serverLevel);
    }

    public void sample(final ServerLevel level) {
        // The signal is read before any field changes so comparators are only notified when the
        // 0..15 output actually moves.
        final var previous = signal();
        // The point is 1.05 above the block's bottom centre, just clear of its top face, and it is
        // used for both the reading and the upwind ray.
        final var point = Vec3.atBottomCenterOf(worldPosition).add(0.0, 1.05, 0.0);
        final var reading = ProbeReading.sample(
            StormManager.get(level).snapshots(), point, Config.STORM_OUTFLOW.get()
        );
        // Exposure is tested at the block above, so any roof over the probe sets covered and
        // zeroes rain and hail below.
        covered = !StormHazards.precipitationExposed(level, worldPosition.above());
        windBlocked = blockedWind(level, point, reading.wind());
        // A blocked upwind path keeps 15% of the speed, so 20 becomes 3. Peak is taken from this
        // reduced value.
        speed = reading.speed() * (windBlocked ? 0.15 : 1.0);
        pressure = reading.pressureHpa();
        rain = covered ? 0.0F : reading.rain();
        hail = covered ? 0.0F : reading.hail();
        peak = Math.max(peak, speed);
        minimumPressure = Math.min(minimumPressure, pressure);
        samples++;
        setChanged();
        if (previous != signal()) level.updateNeighbourForOutputSignal(worldPosition, getBlockState().getBlock());
        // The hazard test uses the already reduced speed and zeroed hail. setBlock flag 2 sends
        // the change to clients without a neighbour update, and it only runs when the state
        // differs.
        final var hazardous = speed > 12.0 || hail > 0.15;
        if (getBlockState().getValue(WeatherProbeBlock.ACTIVE) != hazardous) {
            level.setBlock(worldPosition, getBlockState().setValue(WeatherProbeBlock.ACTIVE, hazardous), 2);
        }
    }

    /**
     * Walks eight points, one block apart, against the wind direction and reports blocked at the
     * first unloaded chunk or solid collision shape. A horizontal wind below 0.1 (squared below
     * 0.01) counts as open, which also avoids normalising a near-zero vector.
     */
    private static boolean blockedWind(final ServerLevel level, final Vec3 point, final Vec3 wind) {
        if (wind.horizontalDistanceSqr() < 0.01) return false;
        final var upwind = new Vec3(-wind.x, 0.0, -wind.z).normalize();
        for (var sample = 1; sample <= 8; sample++) {
            final var blockPos = BlockPos.containing(point.add(upwind.scale(sample)));
            if (!level.hasChunkAt(blockPos)) return true;
            if (!level.getBlockState(blockPos).getCollisionShape(level, blockPos).isEmpty()) return true;
        }
        return false;
    }

    public int signal() {
        // Five units of speed per signal level: 37 gives floor(7.4) = 7, and 75 or more gives the
        // cap of 15.
        return Math.clamp((int) Math.floor(speed / 5.0), 0, 15);
    }

    public double peak() { return peak; }

    public double pressure() { return pressure; }

    public double minimumPressure() { return minimumPressure; }

    public long samples() { return samples; }

    public float hail() { return hail; }

    /**
     * Extremes restart from the current reading rather than zero, so peak never falls below speed.
     */
    public void resetExtremes() {
        peak = speed;
        minimumPressure = pressure;
        samples = 0;
        setChanged();
    }

    /**
     * Speeds are multiplied by 3.6, the m/s to km/h factor, and rain and hail are shown as
     * percentages. The argument order must match the placeholders of the translation key.
     */
    public Component report() {
        return Component.translatable(
            "probe.fendavex.reading",
            Math.round(speed * 3.6),
            Math.round(peak * 3.6),
            String.format(Locale.ROOT, "%.1f", pressure),
            String.format(Locale.ROOT, "%.1f", minimumPressure),
            Math.round(rain * 100.0F),
            Math.round(hail * 100.0F),
            Component.translatable(covered ? "probe.fendavex.covered" : "probe.fendavex.exposed"),
            Component.translatable(windBlocked ? "probe.fendavex.blocked" : "probe.fendavex.open"),
            samples
        );
    }

    @Override
    protected void saveAdditional(final CompoundTag tag, final HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        tag.putDouble("Speed", speed);
        tag.putDouble("Peak", peak);
        tag.putDouble("Pressure", pressure);
        tag.putDouble("MinimumPressure", minimumPressure);
        tag.putFloat("Rain", rain);
        tag.putFloat("Hail", hail);
        tag.putBoolean("Covered", covered);
        tag.putBoolean("WindBlocked", windBlocked);
        tag.putLong("Samples", samples);
    }

    @Override
    protected void loadAdditional(final CompoundTag tag, final HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        // Loaded values are clamped. Peak is raised to at least speed, a missing Pressure defaults
        // to 1013.25, and a missing MinimumPressure falls back to the loaded pressure.
        speed = finite(tag.getDouble("Speed"), 0.0, 180.0);
        peak = Math.max(speed, finite(tag.getDouble("Peak"), 0.0, 180.0));
        pressure = tag.contains("Pressure") ? finite(tag.getDouble("Pressure"), 880.0, 1013.25) : 1013.25;
        minimumPressure = tag.contains("MinimumPressure")
            ? finite(tag.getDouble("MinimumPressure"), 880.0, 1013.25)
            : pressure;
        rain = (float) finite(tag.getFloat("Rain"), 0.0, 1.0);
        hail = (float) finite(tag.getFloat("Hail"), 0.0, 1.0);
        covered = tag.getBoolean("Covered");
        windBlocked = tag.getBoolean("WindBlocked");
        samples = Math.max(0, tag.getLong("Samples"));
    }

    /**
     * Non-finite values such as NaN or infinity become the lower bound, so corrupt pressure loads
     * as 880.
     */
    private static double finite(final double value, final double min, final double max) {
        return Double.isFinite(value) ? Math.clamp(value, min, max) : min;
    }
}
