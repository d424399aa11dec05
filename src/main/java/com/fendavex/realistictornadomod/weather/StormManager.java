/*
 * Per-dimension saved data that owns the active storm cells, a persistent sky seed and a
 * simulation tick counter that drives cloud movement. The create, grow, form, remove and clear
 * methods change the list, mark the data dirty and push the change to clients through
 * StormNetwork. tick advances storms only while the server ticks normally and a living
 * non-spectator player is present. It refreshes ground samples, drops finished storms, runs
 * StormEffects and the natural spawner, and sends a full sync every fourth simulation tick.
 * Everything is written and read back through save and load under a fixed data name.
 */
package com.fendavex.realistictornadomod.weather;

import com.fendavex.realistictornadomod.Config;
import com.fendavex.realistictornadomod.network.StormNetwork;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.level.saveddata.SavedData;

public final class StormManager extends SavedData {
    private static final String DATA_NAME = "fendavex_storms";
    /**
     * Fresh data comes from the constructor and stored data from load.
     */
    private static final Factory<StormManager> FACTORY = new Factory<>(StormManager::new, StormManager::load);
    private final List<StormCell> storms = new ArrayList<>();
    /**
     * Negative means no countdown has been chosen yet; the spawner picks one on first use.
     */
    private int ticksUntilNaturalStorm = -1;
    private long simulationTicks;
    private long skySeed;

    public static StormManager get(ServerLevel level) {
        StormManager manager = level.getDataStorage().computeIfAbsent(FACTORY, DATA_NAME);
        // A zero seed counts as unassigned, which covers new data and saves without the key, so
        // one is mixed from the world seed and dimension name; a zero mix is replaced by 1 so
        // later calls do not redo this.
        if (manager.skySeed == 0L) {
            manager.skySeed = CloudField.mix(level.getSeed() ^ 0x3A28E41D99BL
                    ^ level.dimension().location().hashCode());
            if (manager.skySeed == 0L) {
                manager.skySeed = 1L;
            }
            manager.setDirty();
        }
        return manager;
    }

    /** Returns the persisted cloud-layout seed. */
    public long skySeed() {
        return skySeed;
    }

    /** Returns the simulation tick count that cloud movement is based on. */
    public long skyTime() {
        return simulationTicks;
    }

    public List<StormCell> storms() {
        // A read-only view backed by the live list, so it reflects later additions and removals.
        return Collections.unmodifiableList(storms);
    }

    public Optional<StormCell> byId(UUID id) {
        return storms.stream().filter(storm -> storm.id().equals(id)).findFirst();
    }

    public StormCell createSupercell(ServerLevel level, double x, double z,
                                     long seed, boolean tornadic, int tier, TornadoShape shape, boolean startTornadoNow) {
        // Taking min and max first tolerates swapped config bounds.
        int minimumDuration = Math.min(
                Config.MIN_STORM_DURATION_MINUTES.get(), Config.MAX_STORM_DURATION_MINUTES.get());
        int maximumDuration = Math.max(
                Config.MIN_STORM_DURATION_MINUTES.get(), Config.MAX_STORM_DURATION_MINUTES.get());
        // floorMod keeps negative seeds in range, so the same seed always gives the same duration;
        // e.g. bounds 20 and 40 map the seed into 20–40 minutes, then 1200 ticks per minute.
        int durationMinutes = minimumDuration + (int) Math.floorMod(seed, maximumDuration - minimumDuration + 1L);
        StormTerrain.Surface surface = StormTerrain.sample(level, x, z, level.getSeaLevel(), MapColor.DIRT.col);
        AtmosphericProfile atmosphere = AtmosphericProfile.sample(level, x, z, seed);
        // Forced cells get a strengthened atmosphere and skip straight to the tornado stage;
        // otherwise a tornadic cell may become cyclic with two or three cycles from seeded rolls.
        if (startTornadoNow) {
            atmosphere = atmosphere.strengthenedForDemo(tier);
        }
        StormCell cell = StormCell.create(seed, x, z, surface.height(), surface.color(),
                durationMinutes * 60 * 20, tornadic, Mth.clamp(tier, 0, 5), shape, atmosphere);
        if (startTornadoNow) {
            cell.forceTornadoStage();
        } else if (tornadic && CloudField.random(seed, 70) < Config.CYCLIC_STORM_CHANCE.get()) {
            cell.setCycleCount(CloudField.random(seed, 73) > 0.82F ? 3 : 2);
        }
        // No check against MAX_ACTIVE_STORMS is made here; callers that need the cap check it
        // first.
        storms.add(cell);
        setDirty();
        StormNetwork.sendFull(level, this);
        return cell;
    }

    /**
     * Returns how many storms were dropped; the full sync lets clients drop theirs too.
     */
    public int clearAll(ServerLevel level) {
        int count = storms.size();
        storms.clear();
        setDirty();
        StormNetwork.sendFull(level, this);
        return count;
    }

    public Optional<StormCell> formTornado(ServerLevel level, double x, double z, long seed,
                                           int tier, TornadoShape shape) {
        // Reuses the closest storm within 256 blocks that has no ground circulation yet and is not
        // dissipating.
        Optional<StormCell> parent = storms.stream()
                .filter(storm -> !storm.snapshot().hasGroundCirculation()
                        && storm.stage() != StormStage.DISSIPATING)
                .filter(storm -> Math.hypot(storm.x() - x, storm.z() - z) <= 256.0)
                .min(Comparator.comparingDouble(storm -> Math.hypot(storm.x() - x, storm.z() - z)));
        StormCell cell;
        if (parent.isPresent()) {
            cell = parent.get();
        } else {
            // A new cell is made only under the active-storm cap, placed on a free cloud when one
            // is found, otherwise at the requested point.
            if (storms.size() >= Config.MAX_ACTIVE_STORMS.get()) {
                return Optional.empty();
            }
            Optional<CloudField.Cloud> cloud = nearestCloud(level, x, z);
            double px = cloud.map(CloudField.Cloud::x).orElse(x);
            double pz = cloud.map(CloudField.Cloud::z).orElse(z);
            cell = createSupercell(level, px, pz, seed, true, tier, shape, false);
            if (cloud.isPresent()) {
                cell.inherit(cloud.get());
            }
        }
        // Formation lead time is the seeded formation ticks scaled by config, rounded to whole
        // ticks.
        int lead = Math.round(TornadoProfile.formationTicks(cell.seed())
                * Config.FORMATION_TIME_SCALE.get().floatValue());
        cell.beginFormation(tier, shape, lead);
        setDirty();
        StormNetwork.sendFull(level, this);
        return Optional.of(cell);
    }

    /**
     * Only the overworld has clouds; returns the first cloud within 256 blocks, in
     * CloudField.nearby order, that has density of at least 0.30, is not already the origin of a
     * storm, and whose column is loaded and inside the world border.
     */
    public Optional<CloudField.Cloud> nearestCloud(ServerLevel level, double x, double z) {
        if (level.dimension() != Level.OVERWORLD) {
            return Optional.empty();
        }
        return CloudField.nearby(skySeed, simulationTicks, x, z, 256.0).stream()
                .filter(cloud -> cloud.density() >= 0.30F)
                .filter(cloud -> storms.stream().noneMatch(storm -> storm.origin().id().equals(cloud.id())))
                .filter(cloud -> {
                    BlockPos position = BlockPos.containing(
                            cloud.x(), level.getSeaLevel(), cloud.z());
                    return level.hasChunkAt(position)
                            && level.getWorldBorder().isWithinBounds(position);
                })
                .findFirst();
    }

    public StormCell growSupercell(ServerLevel level, double x, double z,
                                   long seed, boolean tornadic, int tier, TornadoShape shape) {
        // Like createSupercell, but moved onto a free cloud when one is found and inheriting its
        // state.
        Optional<CloudField.Cloud> cloud = nearestCloud(level, x, z);
        StormCell cell = createSupercell(level, cloud.map(CloudField.Cloud::x).orElse(x),
                cloud.map(CloudField.Cloud::z).orElse(z), seed, tornadic, tier, shape, false);
        cloud.ifPresent(cell::inherit);
        setDirty();
        StormNetwork.sendFull(level, this);
        return cell;
    }

    public boolean remove(ServerLevel level, UUID id) {
        // Storage is marked dirty and a removal packet sent only when something matched.
        boolean removed = storms.removeIf(storm -> storm.id().equals(id));
        if (removed) {
            setDirty();
            StormNetwork.sendRemove(level, id);
        }
        return removed;
    }

    public Optional<StormCell> nearest(double x, double z) {
        // Compares squared distances; empty when no storms exist.
        return storms.stream().min((left, right) ->
                Double.compare(distanceSq(left, x, z), distanceSq(right, x, z)));
    }

    private static double distanceSq(StormCell storm, double x, double z) {
        return Mth.square(storm.x() - x) + Mth.square(storm.z() - z);
    }

    public void tick(ServerLevel level) {
        // A frozen or stepping tick rate stops the whole simulation, including cloud time.
        if (!level.getServer().tickRateManager().runsNormally()) {
            return;
        }
        List<ServerPlayer> activePlayers = level.players().stream()
                .filter(LivingEntity::isAlive)
                .filter(player -> !player.isSpectator())
                .toList();
        // With no living non-spectator player, nothing advances, including simulationTicks, so
        // clouds stand still.
        if (activePlayers.isEmpty()) {
            return;
        }
        simulationTicks++;
        setDirty();
        boolean changed = false;
        Iterator<StormCell> iterator = storms.iterator();
        while (iterator.hasNext()) {
            StormCell storm = iterator.next();
            storm.tick();
            changed = true;
            // Ground height and colour are resampled every fifth tick of each storm's age.
            if (storm.age() % 5 == 0) {
                StormTerrain.Surface surface = StormTerrain.sample(level, storm.x(), storm.z(),
                        storm.groundY(), storm.groundColor());
                storm.trackGroundSurface(surface.height(), surface.color());
            }
            if (storm.isFinished()) {
                // Removing through the iterator avoids a concurrent modification error; clients
                // are told at once rather than at the next full sync.
                iterator.remove();
                StormNetwork.sendRemove(level, storm.id());
            }
        }
        // Effects run only after finished storms are gone, and before the spawner adds any new
        // one.
        StormEffects.tick(level, this);
        tickNaturalSpawner(level, activePlayers);
        if (changed) {
            setDirty();
        }
        // Full syncs go out every four simulation ticks.
        if (simulationTicks % 4L == 0L) {
            StormNetwork.sendFull(level, this);
        }
    }

    private void tickNaturalSpawner(ServerLevel level, List<ServerPlayer> players) {
        if (level.dimension() != Level.OVERWORLD || !Config.NATURAL_STORMS.get()) {
            return;
        }
        if (ticksUntilNaturalStorm < 0) {
            ticksUntilNaturalStorm = chooseNextInterval(level);
        }
        // Counts down once per active tick; a new interval is drawn before any spawn check, so an
        // attempt stopped by the cap or border waits a full interval.
        if (--ticksUntilNaturalStorm > 0) {
            setDirty();
            return;
        }
        ticksUntilNaturalStorm = chooseNextInterval(level);
        setDirty();
        if (storms.size() >= Config.MAX_ACTIVE_STORMS.get()) {
            setDirty();
            return;
        }
        ServerPlayer target = players.get(level.random.nextInt(players.size()));
        double angle = level.random.nextDouble() * Math.PI * 2.0;
        // Spawns on a ring 176–288 blocks from a random active player.
        double distance = 176.0 + level.random.nextDouble() * 112.0;
        double x = target.getX() + Math.cos(angle) * distance;
        double z = target.getZ() + Math.sin(angle) * distance;
        BlockPos borderCheck = BlockPos.containing(x, target.getY(), z);
        if (!level.getWorldBorder().isWithinBounds(borderCheck)) {
            return;
        }
        long seed = level.random.nextLong();
        AtmosphericProfile atmosphere = AtmosphericProfile.sample(level, x, z, seed);
        // Potential 0 scales the configured chance by 0.72 and potential 1 by 1.2.
        double adjustedChance = Config.TORNADO_CHANCE.get()
                * (0.72 + atmosphere.potential() * 0.48);
        boolean tornadic = level.random.nextDouble() < adjustedChance;
        // Higher potential raises the roll, which means stronger tiers; potential 1.0 adds 12.
        int adjustedRoll = Mth.clamp(level.random.nextInt(100)
                + Math.round((atmosphere.potential() - 0.5F) * 24.0F), 0, 99);
        int tier = tornadic ? randomTier(adjustedRoll) : 0;
        growSupercell(level, x, z, seed, tornadic, tier, chooseShape(seed, tier));
    }

    /**
     * Roll bands give tier 0 for 0–7, 1 for 8–52, 2 for 53–80, 3 for 81–92, 4 for 93–98 and 5 for
     * 99.
     */
    private static int randomTier(int roll) {
        if (roll < 8) return 0;
        if (roll < 53) return 1;
        if (roll < 81) return 2;
        if (roll < 93) return 3;
        if (roll < 99) return 4;
        return 5;
    }

    /**
     * Deterministic per seed. Tier 5 is wedge 85%, cone 12%, rope 3%; tier 4 takes wedge below 62;
     * tiers up to 1 take rope below 44. Otherwise cone below 45, stovepipe to 71, drill to 89 and
     * rope above, so tier 1 at value 44 is a cone.
     */
    public static TornadoShape chooseShape(long seed, int tier) {
        int value = (int) (CloudField.random(seed, 58) * 100.0F);
        if (tier == 5) return value < 85 ? TornadoShape.WEDGE
                : value < 97 ? TornadoShape.CONE : TornadoShape.ROPE;
        if (tier >= 4 && value < 62) return TornadoShape.WEDGE;
        if (tier <= 1 && value < 44) return TornadoShape.ROPE;
        return value < 45 ? TornadoShape.CONE
                : value < 72 ? TornadoShape.STOVEPIPE
                : value < 90 ? TornadoShape.DRILL
                : TornadoShape.ROPE;
    }

    private static int chooseNextInterval(ServerLevel level) {
        int min = Math.min(Config.MIN_NATURAL_INTERVAL_MINUTES.get(), Config.MAX_NATURAL_INTERVAL_MINUTES.get());
        int max = Math.max(Config.MIN_NATURAL_INTERVAL_MINUTES.get(), Config.MAX_NATURAL_INTERVAL_MINUTES.get());
        // Uniform whole minutes in [min, max] inclusive, converted at 20 ticks per second.
        return (min + level.random.nextInt(max - min + 1)) * 60 * 20;
    }

    /** Returns an unmodifiable list of snapshots of every active storm. */
    public List<StormSnapshot> snapshots() {
        // Stream.toList returns an unmodifiable list.
        return storms.stream().map(StormCell::snapshot).toList();
    }

    public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
        ListTag list = new ListTag();
        storms.forEach(storm -> list.add(storm.save()));
        tag.put("Storms", list);
        tag.putInt("TicksUntilNaturalStorm", ticksUntilNaturalStorm);
        tag.putLong("SimulationTicks", simulationTicks);
        tag.putLong("SkySeed", skySeed);
        return tag;
    }

    private static StormManager load(CompoundTag tag, HolderLookup.Provider registries) {
        StormManager manager = new StormManager();
        // Type 10 selects compound entries.
        ListTag list = tag.getList("Storms", 10);
        for (int i = 0; i < list.size(); i++) {
            try {
                manager.storms.add(StormCell.load(list.getCompound(i)));
            } catch (RuntimeException ignored) {
                // Skip a record that fails to load and keep the rest.
            }
        }
        // Missing keys read as zero; a zero countdown makes the next spawner tick attempt a spawn
        // at once, and a zero sky seed is derived anew in get.
        manager.ticksUntilNaturalStorm = tag.getInt("TicksUntilNaturalStorm");
        manager.simulationTicks = tag.getLong("SimulationTicks");
        manager.skySeed = tag.getLong("SkySeed");
        return manager;
    }
}
