/*
 * Applies a storm's physical effects to the server world: wind pushes entities and hail hurts
 * them, tornadoes with ground circulation tear exposed blocks loose as flying debris or destroy
 * them, and mature storms spawn visual lightning paired with a thunder packet. tick is the entry
 * point; it splits a per-tick entity budget across relevant storms, rotating which storm goes
 * first by game time, then runs the terrain and lightning passes. Debris spawned here is tagged,
 * and its UUIDs are kept per level in a weak map. loadedDebris adds to that map when tagged debris
 * joins a level, and pruneDebris drops entities that are gone, once a second from tick.
 */
package com.fendavex.realistictornadomod.weather;

import com.fendavex.realistictornadomod.Config;
import com.fendavex.realistictornadomod.ModTags;
import com.fendavex.realistictornadomod.network.StormNetwork;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.WeakHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LightningBolt;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.item.FallingBlockEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;

public final class StormEffects {
    /**
     * Highest destroy hardness a block may have to break, indexed by tier clamped to 0..5;
     * canBreak also lets untagged blocks break only up to 72% of this value.
     */
    private static final float[] MAX_HARDNESS = {0.4F, 0.8F, 1.6F, 3.0F, 5.0F, 10.0F};
    /**
     * Per-level UUIDs of live debris, checked against the configured debris cap before more is
     * spawned; weak keys let an unloaded level's entry be collected.
     */
    private static final WeakHashMap<ServerLevel, Set<UUID>> DEBRIS = new WeakHashMap<>();

    private StormEffects() {}

    public static void tick(ServerLevel level, StormManager manager) {
        // The && binds tighter than the outer ||, so a storm counts when it has ground
        // circulation, or when outflow or hail is enabled and its precipitation exceeds 0.05.
        List<StormCell> relevant = manager.storms().stream()
                .filter(storm -> storm.snapshot().hasGroundCirculation()
                        || (Config.STORM_OUTFLOW.get() || Config.HAIL_DAMAGE.get())
                        && storm.snapshot().precipitation() > 0.05F)
                .toList();
        List<StormCell> tornadoes = relevant.stream()
                .filter(storm -> storm.snapshot().hasGroundCirculation())
                .toList();
        int entityBudget = Config.ENTITY_CHECKS_PER_TICK.get();
        // Shared by every storm this tick, so an entity inside overlapping storms is hit by hail
        // at most once per tick.
        Set<UUID> hail = new HashSet<>();
        for (int i = 0; i < relevant.size() && entityBudget > 0; i++) {
            // Starting at a game-time offset means the same storm is not always first when the
            // budget runs out.
            int turn = Math.floorMod((int) level.getGameTime() + i, relevant.size());
            StormCell storm = relevant.get(turn);
            // Remaining budget split over the remaining storms, at least 1; unused share flows on,
            // e.g. budget 10 over 3 storms gives 3, and if that storm used only 1, the last two
            // get 4 each.
            int share = Math.max(1, entityBudget / (relevant.size() - i));
            entityBudget -= applyWind(level, storm.snapshot(), share, hail);
        }
        if (!tornadoes.isEmpty()) processTerrain(level, tornadoes);
        processLightning(level, manager.storms());
        if (level.getGameTime() % 20L == 0L) pruneDebris(level);
    }

    /**
     * Pushes up to maximum entities in the storm's box and returns how many were picked, which
     * tick subtracts even for entities skipped later in the loop.
     */
    private static int applyWind(ServerLevel level, StormSnapshot storm, int maximum, Set<UUID> hail) {
        int tier = Mth.clamp(storm.tier(), 0, 5);
        // The box reaches the farther of the wind field's reach and, when outflow or hail is
        // enabled, 1.9 storm radii.
        double outflowRange = !Config.STORM_OUTFLOW.get() && !Config.HAIL_DAMAGE.get() ? 0 : storm.radius() * 1.9;
        double radius = Math.max(StormWindField.reach(storm), outflowRange);
        AABB area = new AABB(storm.x() - radius, storm.groundY() - 16.0F, storm.z() - radius,
                storm.x() + radius, storm.cloudBase() + 30.0F, storm.z() + radius);
        List<Entity> entities = level.getEntities((Entity) null, area, StormEffects::canAffect);
        int count = Math.min(maximum, entities.size());
        for (int n = 0; n < count; n++) {
            // The start index shifts with serverAge times maximum, so when there are more entities
            // than the budget, successive ticks visit different ones; floorMod keeps it in range.
            int choice = Math.floorMod(storm.serverAge() * Math.max(1, maximum) + n, entities.size());
            Entity entity = entities.get(choice);
            float fraction = storm.funnelHeight(entity.getY());
            Vec3 seek = new Vec3(storm.centerX(fraction), entity.getY(), storm.centerZ(fraction));
            Vec3 toward = seek.subtract(entity.position());
            // Horizontal distance to the funnel axis at the entity's height, floored at 0.75; the
            // check below turns the square box into a circle.
            double lateral = Math.max(0.75, Math.sqrt(toward.x * toward.x + toward.z * toward.z));
            if (lateral > radius) continue;
            Vec3 cyclone = StormWindField.velocity(storm, entity.position());
            Vec3 gustFront = Config.STORM_OUTFLOW.get() ? StormHazards.outflow(storm, entity.position()) : Vec3.ZERO;
            cyclone = cyclone.add(gustFront.scale(0.0025));
            float hailRate = Config.HAIL_DAMAGE.get() ? StormHazards.hail(storm, entity.position()) : 0.0F;
            // Hail hurts only living entities, once per second, in loaded chunks open to
            // precipitation; damage is 1 + 2 × rate, so rate 0.5 gives 2.0.
            if (hailRate > 0.18F && entity instanceof LivingEntity living
                    && level.getGameTime() % 20L == 0L && level.hasChunkAt(entity.blockPosition())
                    && StormHazards.precipitationExposed(level, entity.blockPosition())
                    && hail.add(entity.getUUID())) {
                living.hurt(level.damageSources().generic(), 1.0F + hailRate * 2.0F);
                level.sendParticles(ParticleTypes.ITEM_SNOWBALL, entity.getX(), entity.getEyeY(),
                        entity.getZ(), 5, 0.35, 0.3, 0.35, 0.04);
            }
            // Near-zero wind is skipped before normalize would divide by almost nothing.
            if (cyclone.lengthSqr() < 0.00000001) continue;
            // Point 32 blocks against the wind direction, used as the side target of the shelter
            // rays.
            Vec3 upwind = entity.position().subtract(cyclone.normalize().scale(32));
            float shelter = shelterExposure(level, entity, upwind);
            cyclone = cyclone.scale(shelter);
            // Existing motion decays 10% before the wind is added, then speed is capped at 0.75 +
            // 0.18 × tier²: 0.75 blocks per tick at tier 0, 5.25 at tier 5.
            Vec3 velocity = entity.getDeltaMovement().scale(0.9).add(cyclone);
            double maximumSpeed = 0.75 + tier * tier * 0.18;
            if (velocity.lengthSqr() > maximumSpeed * maximumSpeed)
                velocity = velocity.normalize().scale(maximumSpeed);
            entity.setDeltaMovement(velocity);
            entity.hurtMarked = true;
            // Fall distance is cleared in winds over 10 m/s, so height gained while lofted does
            // not count toward fall damage.
            if (!(entity instanceof FallingBlockEntity) && storm.hasGroundCirculation()
                    && StormWindField.metersPerSecond(storm, entity.position()) > 10) entity.fallDistance = 0.0F;
            // Mob pathing is stopped so navigation does not steer against the push.
            if (entity instanceof Mob mob) mob.getNavigation().stop();
            double shelteredSpeed = StormWindField.metersPerSecond(storm, entity.position()) * shelter;
            if (entity instanceof LivingEntity living && !(living instanceof Player player && player.isCreative())
                    && shelteredSpeed > 29 && level.getGameTime() % 10L == 0L) {
                float damage = (float) Math.min(12.0, (shelteredSpeed - 29) * (shelteredSpeed - 29) * 0.0016);
                living.hurt(level.damageSources().flyIntoWall(), damage);
            }
        }
        return count;
    }

    private static boolean canAffect(Entity entity) {
        if (!entity.isAlive()) return false;
        if (entity instanceof Player player && (player.isCreative() || player.isSpectator())) return false;
        return entity instanceof LivingEntity || entity instanceof ItemEntity || entity instanceof FallingBlockEntity;
    }

    /**
     * Wind multiplier: 1.0 when both the upwind ray and a ray 14 blocks straight up are open, 0.08
     * when both are blocked, 0.45 when only one is.
     */
    public static float shelterExposure(ServerLevel level, Entity entity, Vec3 windSource) {
        Vec3 eye = entity.getBoundingBox().getCenter();
        Vec3 wall = new Vec3(windSource.x - eye.x, 0, windSource.z - eye.z);
        // 1024 is 32 squared, so the horizontal ray never runs more than 32 blocks.
        if (wall.lengthSqr() > 1024.0) wall = wall.normalize().scale(32.0);
        Vec3 wallTarget = eye.add(wall).add(0, 0.2, 0);
        boolean side = rayOpen(level, entity, eye, wallTarget);
        Vec3 openAbove = eye.add(0, 14.0, 0);
        boolean overhead = rayOpen(level, entity, eye, openAbove);
        if (side && overhead) return 1.0F;
        if (!side && !overhead) return 0.08F;
        return 0.45F;
    }

    /**
     * Open only if points no more than 4 blocks apart along the ray all sit in loaded chunks and
     * the collider clip then misses every block; an unloaded point counts as blocked.
     */
    private static boolean rayOpen(ServerLevel level, Entity entity, Vec3 from, Vec3 to) {
        Vec3 delta = to.subtract(from);
        // A 14-block ray gives ceil(3.5) = 4 steps, so 5 points are checked, both ends included.
        int checks = Math.max(1, (int) Math.ceil(delta.length() / 4.0));
        for (int i = 0; i <= checks; i++) {
            Vec3 sample = from.add(delta.scale((double) i / checks));
            if (!level.hasChunkAt(BlockPos.containing(sample))) return false;
        }
        return level.clip(new ClipContext(from, to, ClipContext.Block.COLLIDER,
                ClipContext.Fluid.NONE, entity)).getType() == HitResult.Type.MISS;
    }

    /**
     * Splits the block-check budget evenly over tornadoes from a game-time offset and stops when
     * checks or removals run out; each successful sampleBlock uses one removal.
     */
    private static void processTerrain(ServerLevel level, List<StormCell> storms) {
        if (!Config.TERRAIN_DAMAGE.get() || Config.DESTRUCTION_MODE.get() == Config.DestructionMode.VISUAL_ONLY
                || !level.getGameRules().getBoolean(GameRules.RULE_MOBGRIEFING)) return;
        int total = Config.BLOCK_CHECKS_PER_TICK.get();
        // 100 checks over 3 storms gives 33 each; with fewer checks than storms each gets 1 and
        // remaining ends the loop early.
        int perStorm = Math.max(1, total / storms.size());
        int remaining = total;
        int removals = Config.BLOCK_REMOVALS_PER_TICK.get();
        for (int i = 0; i < storms.size() && removals > 0; i++) {
            int index = Math.floorMod((int) level.getGameTime() + i, storms.size());
            StormCell storm = storms.get(index);
            int checks = Math.min(perStorm, remaining);
            StormSnapshot snapshot = storm.snapshot();
            for (int n = 0; n < checks && removals > 0; n++) {
                if (sampleBlock(level, snapshot, n)) removals--;
            }
            remaining -= checks;
            if (remaining <= 0) return;
        }
    }

    /**
     * Picks a column within 1.65 funnel radii from seed, age and sample index, so equal inputs
     * pick the same spot, then removes its top block, or one up to 7 below on every fourth sample,
     * if material, exposure and local wind allow; returns true when a block was removed.
     */
    private static boolean sampleBlock(ServerLevel level, StormSnapshot storm, int sample) {
        int tier = Mth.clamp(storm.tier(), 0, 5);
        int radius = Math.max(1, Math.round(storm.funnelRadius(0) * 1.65F));
        if (radius <= 0 || storm.circulation() < 0.12) return false;
        long bits = mix(storm.seed() ^ storm.serverAge() * 0x9E3779B97F4A7C15L ^ sample * 7146057691288625177L);
        double angle = ((bits >>> 11) & 0xFFFFL) / 65535.0 * Math.PI * 2.0;
        // Taking the square root of a uniform value spreads samples evenly over the disc's area
        // instead of crowding the center.
        double span = Math.sqrt(((bits >>> 29) & 0xFFFFL) / 65535.0) * radius;
        int x = Mth.floor(storm.x() + Math.cos(angle) * span);
        int z = Mth.floor(storm.z() + Math.sin(angle) * span);
        // Sea level is used only so the loaded-chunk and world-border checks have a y.
        BlockPos query = new BlockPos(x, level.getSeaLevel(), z);
        if (!level.hasChunkAt(query) || !level.getWorldBorder().isWithinBounds(query)) return false;
        // The heightmap gives the first free y, so the surface block is one below.
        int ground = level.getHeight(Heightmap.Types.MOTION_BLOCKING, x, z) - 1;
        // Bits 47 to 49 give a depth of 0 to 7.
        int depth = sample % 4 == 0 ? (int) ((bits >>> 47) & 7L) : 0;
        BlockPos pos = new BlockPos(x, ground - depth, z);
        BlockState state = level.getBlockState(pos);
        if (!canBreak(level, pos, state, tier) || !blockExposed(level, pos)) return false;
        Vec3 gust = StormWindField.velocity(storm, Vec3.atCenterOf(pos));
        if (gust.lengthSqr() < 0.0004) return false;
        double localSpeed = StormWindField.metersPerSecond(storm, Vec3.atCenterOf(pos));
        if (localSpeed < failureSpeed(level, pos, state)) return false;
        boolean priorityMaterial = state.is(BlockTags.DIRT) || state.is(BlockTags.SAND)
                || state.is(BlockTags.BASE_STONE_OVERWORLD) || state.is(Blocks.GRAVEL);
        // Dirt, sand, stone and gravel break only at tier 4 or above, no more than 2 below the
        // storm's ground y, and on one sample in eight by the low three bits.
        if (priorityMaterial && (tier < 4 || pos.getY() < storm.groundY() - 2 || (bits & 7) != 0)) return false;
        Set<UUID> tracked = DEBRIS.computeIfAbsent(level, ignored -> new HashSet<>());
        // Below the debris cap about a third of breaks become flying blocks; the rest, and every
        // break at the cap, are destroyed without drops.
        if (tracked.size() < Config.MAX_DEBRIS.get() && level.random.nextFloat() < 0.34F) {
            FallingBlockEntity debris = FallingBlockEntity.fall(level, pos, state);
            if (debris != null) {
                tracked.add(debris.getUUID());
                debris.addTag("fendavex_debris");
                // Launched at 1.6 times the local wind plus an upward kick of 0.28 + 0.08 × tier;
                // it hurts entities it lands on by 1 + 0.7 × tier per block fallen, up to 24.
                debris.setDeltaMovement(gust.scale(1.6).add(0, 0.28 + tier * 0.08, 0));
                debris.dropItem = false;
                debris.disableDrop();
                debris.setHurtsEntities(1.0F + tier * 0.7F, 24);
            }
        } else level.destroyBlock(pos, false);
        level.playSound(null, pos, state.getSoundType().getBreakSound(), SoundSource.BLOCKS,
                0.55F, 0.75F + level.random.nextFloat() * 0.3F);
        return true;
    }

    /**
     * A block is exposed when any of its six neighbours is loaded and air.
     */
    private static boolean blockExposed(ServerLevel level, BlockPos pos) {
        for (Direction side : Direction.values()) {
            BlockPos neighbour = pos.relative(side);
            if (level.hasChunkAt(neighbour) && level.getBlockState(neighbour).isAir()) return true;
        }
        return false;
    }

    /**
     * In natural-only mode only the natural-fragile tag decides; otherwise resistant blocks need
     * tier 5, and the rest break if fragile-tagged or at most 72% of the tier limit, e.g. 1.152
     * hardness at tier 2.
     */
    private static boolean canBreak(ServerLevel level, BlockPos pos, BlockState state, int tier) {
        if (state.isAir() || state.is(ModTags.TORNADO_PROTECTED)
                || !state.getFluidState().isEmpty()) return false;
        if (Config.PROTECT_BLOCK_ENTITIES.get() && level.getBlockEntity(pos) != null) return false;
        float hardness = state.getDestroySpeed(level, pos);
        if (hardness < 0.0F || hardness > MAX_HARDNESS[tier]) return false;
        if (Config.DESTRUCTION_MODE.get() == Config.DestructionMode.NATURAL_ONLY)
            return state.is(ModTags.TORNADO_NATURAL_FRAGILE);
        if (state.is(ModTags.TORNADO_RESISTANT) && tier < 5) return false;
        return state.is(ModTags.TORNADO_FRAGILE) || hardness <= MAX_HARDNESS[tier] * 0.72F;
    }

    /**
     * Wind speed in m/s at which a block fails, with the first matching rule winning; the fallback
     * adds 9 per hardness point to 39, so hardness 1.5 gives 52.5.
     */
    public static double failureSpeed(ServerLevel level, BlockPos pos, BlockState state) {
        if (state.is(BlockTags.LEAVES) || state.is(BlockTags.FLOWERS)) return 20.0;
        if (state.is(Blocks.GLASS) || state.is(Blocks.GLASS_PANE)
                || state.getDestroySpeed(level, pos) < 0.5) return 29.0;
        if (state.is(BlockTags.PLANKS) || state.is(BlockTags.WOODEN_STAIRS)
                || state.is(BlockTags.WOODEN_SLABS)) return 43.0;
        if (state.is(BlockTags.LOGS)) return 52.0;
        if (state.is(ModTags.TORNADO_RESISTANT)) return 86.0;
        if (state.is(BlockTags.DIRT) || state.is(BlockTags.SAND) || state.is(Blocks.GRAVEL)) return 82.0;
        return 39.0F + Math.max(0.0F, state.getDestroySpeed(level, pos)) * 9.0F;
    }

    public static boolean canBreakBlockForTest(ServerLevel level, BlockPos pos, BlockState state, int tier) {
        return canBreak(level, pos, state, Mth.clamp(tier, 0, 5));
    }

    public static int trackedDebrisForTest(ServerLevel level) {
        pruneDebris(level);
        return DEBRIS.getOrDefault(level, Set.of()).size();
    }

    public static void clearDebrisForTest(ServerLevel level) {
        DEBRIS.remove(level);
    }

    /**
     * Tracks tagged debris joining a server level and cancels the join once the cap is reached;
     * pruning first frees slots held by entities that are gone.
     */
    public static void loadedDebris(EntityJoinLevelEvent event) {
        if (!(event.getLevel() instanceof ServerLevel level)
                || !(event.getEntity() instanceof FallingBlockEntity debris)
                || !debris.getTags().contains("fendavex_debris")) return;
        pruneDebris(level);
        Set<UUID> tracked = DEBRIS.computeIfAbsent(level, ignored -> new HashSet<>());
        if (tracked.size() >= Config.MAX_DEBRIS.get()) {
            event.setCanceled(true);
            return;
        }
        debris.disableDrop();
        debris.dropItem = false;
        tracked.add(debris.getUUID());
    }

    private static void processLightning(ServerLevel level, List<StormCell> storms) {
        if (!Config.LIGHTNING.get()) return;
        for (StormCell storm : storms) {
            if (storm.stage() == StormStage.DEVELOPING || storm.stage() == StormStage.DISSIPATING) continue;
            // A storm that is neither developing nor dissipating strikes with a 1-in-chance each
            // tick: intensity 0.5 gives 1 in 725, and about 1.28 or more hits the floor of 1 in
            // 220.
            int chance = Math.max(220, (int) (1050 - storm.intensity() * 650));
            if (level.random.nextInt(chance) != 0) continue;
            double angle = level.random.nextDouble() * Math.PI * 2.0;
            // Distance is uniform in radius up to 80% of the storm radius, so strikes cluster
            // toward the center.
            double distance = level.random.nextDouble() * storm.snapshot().radius() * 0.8;
            double x = storm.x() + Math.cos(angle) * distance;
            double z = storm.z() + Math.sin(angle) * distance;
            BlockPos query = BlockPos.containing(x, level.getSeaLevel(), z);
            if (!level.hasChunkAt(query) || !level.getWorldBorder().isWithinBounds(query)) continue;
            int y = level.getHeight(Heightmap.Types.MOTION_BLOCKING, Mth.floor(x), Mth.floor(z));
            LightningBolt bolt = EntityType.LIGHTNING_BOLT.create(level);
            if (bolt != null) {
                bolt.moveTo(x, y, z);
                // The bolt is visual and silent, so thunder is sent separately through the network
                // layer.
                bolt.setVisualOnly(true);
                bolt.setSilent(true);
                level.addFreshEntity(bolt);
                StormNetwork.sendThunder(level, x, y, z, 1.1F + storm.intensity() * 0.9F);
            }
        }
    }

    /**
     * Drops UUIDs whose entity can no longer be found or has been removed.
     */
    private static void pruneDebris(ServerLevel level) {
        Set<UUID> tracked = DEBRIS.get(level);
        if (tracked != null) tracked.removeIf(id -> {
            Entity entity = level.getEntity(id);
            return entity == null || entity.isRemoved();
        });
    }

    /**
     * Alternating xor-shifts and multiplies scramble the bits, so neighbouring samples get
     * unrelated angles, spans and depths.
     */
    private static long mix(long value) {
        value ^= value >>> 30;
        value *= 0xBF58476D1CE4E5B9L;
        value ^= value >>> 27;
        value *= 0x94D049BB133111EBL;
        return value ^ (value >>> 31);
    }
}
