/*
 * Holds the client's copy of the latest storm sync. Each payload updates the sky seed and time,
 * the server flags, the radar range and the track history, and for every storm id it keeps the
 * previous and current snapshot with the game tick they arrived. sample and renderAge blend from
 * previous to current over four ticks after arrival, which smooths storms between server updates.
 * Readers compare the current client level by identity with the level recorded at receipt and
 * return zero or empty results when they differ. accept clears storms and tracks on a level
 * change, and clear resets every field to its default.
 */
package com.fendavex.realistictornadomod.client;

import com.fendavex.realistictornadomod.network.StormSyncPayload;
import com.fendavex.realistictornadomod.weather.StormSnapshot;
import com.fendavex.realistictornadomod.weather.StormTrackHistory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;

public final class ClientStormState {
    private static final ClientStormState INSTANCE = new ClientStormState();
    private final StormTrackHistory tracks = new StormTrackHistory();

    public StormTrackHistory tracks() {
        return tracks;
    }

    /**
     * Keyed by storm id, so a repeated id in a later payload replaces its entry rather than adding
     * one.
     */
    private final Map<UUID, InterpolatedStorm> storms = new HashMap<>();
    /**
     * Level object current at the last payload; readers compare it by identity to reject data from
     * another world.
     */
    private ClientLevel receivedLevel;
    private long skySeed;
    private long skyTime;
    private long skyReceivedAt;
    private long lastReceivedNanos;
    private boolean outflowEnabled;
    private boolean hailDamageEnabled;
    /**
     * Default before any payload arrives; clear restores the same value.
     */
    private int radarRange = 1024;

    public boolean outflowEnabled() {
        return outflowEnabled;
    }

    public boolean hailDamageEnabled() {
        return hailDamageEnabled;
    }

    public int radarRange() {
        return radarRange;
    }

    /** Returns the sky seed received for the current world, otherwise zero. */
    public long skySeed() {
        var level = Minecraft.getInstance().level;
        return level == receivedLevel ? skySeed : 0L;
    }

    public double skyTime(float partial) {
        var level = Minecraft.getInstance().level;
        if (level == null || level != receivedLevel) {
            return 0.0D;
        }
        // Extrapolates from the received time by ticks elapsed plus partial tick, clamped to 0..8.
        // Example: received at tick 100 with skyTime 5000; at tick 103 with partial 0.5 this gives
        // 5003.5, and from tick 108 on it stays at 5008 until the next payload.
        return skyTime + Math.clamp(level.getGameTime() - skyReceivedAt + partial, 0.0D, 8.0D);
    }

    public static ClientStormState instance() {
        return INSTANCE;
    }

    public void accept(StormSyncPayload payload) {
        var minecraft = Minecraft.getInstance();
        // A new or null level means stored storms and tracks belong to another world, so they are
        // dropped before the payload is applied.
        if (receivedLevel != minecraft.level) {
            storms.clear();
            tracks.clear();
        }
        receivedLevel = minecraft.level;
        lastReceivedNanos = System.nanoTime();
        // Arrival tick used for interpolation and sky extrapolation; 0 when no level is loaded.
        long receivedAt = minecraft.level == null ? 0L : minecraft.level.getGameTime();
        skySeed = payload.skySeed();
        skyTime = payload.skyTime();
        skyReceivedAt = receivedAt;
        outflowEnabled = payload.outflowEnabled();
        hailDamageEnabled = payload.hailDamageEnabled();
        radarRange = payload.radarRange();
        tracks.accept(payload.storms());
        Set<UUID> incoming = payload.storms().stream().map(StormSnapshot::id).collect(Collectors.toSet());
        // Storms absent from this payload stop being interpolated. The track history is updated
        // separately by tracks.accept.
        storms.keySet().removeIf(id -> !incoming.contains(id));
        for (StormSnapshot snapshot : payload.storms()) {
            // A new storm starts with previous equal to current, so it appears at its snapshot
            // with no slide. A known storm blends from its last received snapshot, not from the
            // partly blended position it had reached.
            storms.compute(snapshot.id(), (ignored, existing) -> existing == null
                    ? new InterpolatedStorm(snapshot, snapshot, receivedAt)
                    : new InterpolatedStorm(existing.current, snapshot, receivedAt));
        }
    }

    /**
     * Removes the id from both the interpolation map and the track history.
     */
    public void remove(UUID id) {
        storms.remove(id);
        tracks.remove(id);
    }

    public void clear() {
        storms.clear();
        tracks.clear();
        receivedLevel = null;
        skyReceivedAt = 0L;
        skyTime = 0L;
        skySeed = 0L;
        hailDamageEnabled = false;
        outflowEnabled = false;
        radarRange = 1024;
        lastReceivedNanos = 0L;
    }

    /** Whether any storm from the latest snapshot is being tracked. */
    public boolean hasVisibleStorm() {
        return !storms.isEmpty();
    }

    /**
     * Staleness of the last payload in ticks; Long.MAX_VALUE when nothing has been received for
     * the current level.
     */
    public long snapshotAge() {
        var level = Minecraft.getInstance().level;
        if (level == null || level != receivedLevel || lastReceivedNanos == 0L) {
            return Long.MAX_VALUE;
        }
        long ticks = Math.max(0L, level.getGameTime() - skyReceivedAt);
        // Wall-clock age in ticks (50 ms each)
        long realTime = (System.nanoTime() - lastReceivedNanos) / 50_000_000L;
        // The larger of the two ages is returned, so staleness still grows when game time stops
        // advancing but wall-clock time does not.
        return Math.max(ticks, realTime);
    }

    public float renderAge(UUID id, float partialTick) {
        InterpolatedStorm storm = storms.get(id);
        var level = Minecraft.getInstance().level;
        if (storm == null || level == null) {
            return 0.0F;
        }
        // Four-tick ramp from arrival. Example: received at tick 200; at tick 202 with partial 0
        // alpha is 0.5, so the age lies halfway between the two serverAge values.
        float alpha = Math.clamp((level.getGameTime() - storm.receivedAt + partialTick) / 4.0F, 0.0F, 1.0F);
        return storm.previous.serverAge() + (storm.current.serverAge() - storm.previous.serverAge()) * alpha;
    }

    public List<StormSnapshot> sample(float partialTick) {
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.level == null || minecraft.level != receivedLevel) {
            return List.of();
        }
        double now = minecraft.level.getGameTime() + partialTick;
        List<StormSnapshot> result = new ArrayList<>(storms.size());
        for (InterpolatedStorm storm : storms.values()) {
            // Same four-tick ramp as renderAge, computed in double and clamped to 0..1.
            float alpha = (float) Math.max(0.0, Math.min(1.0, (now - storm.receivedAt) / 4.0));
            result.add(storm.previous.interpolate(storm.current, alpha));
        }
        return result;
    }

    /**
     * previous and current are the interpolation endpoints, and receivedAt is the game tick when
     * current arrived.
     */
    private record InterpolatedStorm(StormSnapshot previous, StormSnapshot current, long receivedAt) {
    }
}
