// Stand-in for the Minecraft/NeoForge host API, written for this project.
package net.minecraft.server.level;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.function.Predicate;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.border.WorldBorder;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.saveddata.storage.DimensionDataStorage;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import standin.GameRegistry;
import standin.NbtIo;
import standin.Server;

/**
 * One dimension: flat columns (changed blocks kept per column), block entities, scheduled block ticks,
 * entities, game and day time, and saved data under its own directory.
 */
public class ServerLevel extends Level {
    private final MinecraftServer server;
    private final long seed;
    private final boolean nether;
    private final Path dir;
    private final Map<Long, TreeMap<Integer, BlockState>> columns = new HashMap<>();
    private final Map<BlockPos, BlockEntity> blockEntities = new LinkedHashMap<>();
    private final List<ScheduledTick> scheduledTicks = new ArrayList<>();
    private final List<Entity> entities = new ArrayList<>();
    private final WorldBorder worldBorder = new WorldBorder();
    private final GameRules gameRules = new GameRules();
    private final DamageSources damageSources = new DamageSources();
    private final DimensionDataStorage dataStorage;
    private final Holder<Biome> biome;
    private long gameTime;
    private long dayTime;
    /** Loaded chunks: those with chunk x and z in [-chunkRadius, chunkRadius). */
    public int chunkRadius = 32;

    private record ScheduledTick(BlockPos pos, Block block, long due) {
    }

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension, long seed, Path dir) {
        super(dimension, false, RandomSource.create(seed ^ dimension.location().hashCode()));
        this.server = server;
        this.seed = seed;
        this.nether = dimension == Level.NETHER;
        this.dir = dir;
        this.dataStorage = new DimensionDataStorage(dir.resolve("data"));
        this.biome = Holder.direct(new Biome(nether
            ? new Biome.ClimateSettings(false, 2.0F, 0.0F)
            : new Biome.ClimateSettings(true, 0.8F, 0.4F)));
    }

    public MinecraftServer getServer() {
        return server;
    }

    public long getSeed() {
        return seed;
    }

    public List<ServerPlayer> players() {
        List<ServerPlayer> players = new ArrayList<>();
        for (Entity entity : entities) {
            if (entity instanceof ServerPlayer player) players.add(player);
        }
        return players;
    }

    // ---- blocks

    public int getMinBuildHeight() {
        return nether ? 0 : -64;
    }

    public int getMaxBuildHeight() {
        return nether ? 256 : 320;
    }

    public int getSeaLevel() {
        return nether ? 32 : 63;
    }

    /**
     * Loaded means a fixed square of chunks set by chunkRadius; the game answers from the chunks
     * it has actually loaded.
     */
    @Override
    public boolean hasChunkAt(BlockPos pos) {
        int cx = pos.getX() >> 4;
        int cz = pos.getZ() >> 4;
        return cx >= -chunkRadius && cx < chunkRadius && cz >= -chunkRadius && cz < chunkRadius;
    }

    private BlockState baseState(int y) {
        if (y == getMinBuildHeight()) return Blocks.BEDROCK.defaultBlockState();
        if (nether) return (y > 0 && y <= 32 ? Blocks.NETHERRACK : Blocks.AIR).defaultBlockState();
        if (y < -64 || y > 63) return Blocks.AIR.defaultBlockState();
        return (y < 59 ? Blocks.STONE : y < 63 ? Blocks.DIRT : Blocks.GRASS_BLOCK).defaultBlockState();
    }

    private static long columnKey(int x, int z) {
        return ((long) x << 32) | (z & 0xFFFFFFFFL);
    }

    @Override
    public BlockState getBlockState(BlockPos pos) {
        TreeMap<Integer, BlockState> column = columns.get(columnKey(pos.getX(), pos.getZ()));
        BlockState changed = column == null ? null : column.get(pos.getY());
        return changed != null ? changed : baseState(pos.getY());
    }

    /**
     * Sets the state. When the block changes, the old block entity goes and the new block's is made; then
     * the new block's onPlace runs. Returns false if nothing changed or pos is outside the build height.
     */
    public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        // flags is never read: no neighbour or client updates happen and the old state's onRemove
        // is not called, unlike the game.
        if (pos.getY() < getMinBuildHeight() || pos.getY() >= getMaxBuildHeight()) return false;
        BlockState old = getBlockState(pos);
        if (old.equals(state)) return false;
        long key = columnKey(pos.getX(), pos.getZ());
        if (state.equals(baseState(pos.getY()))) {
            TreeMap<Integer, BlockState> column = columns.get(key);
            if (column != null) {
                column.remove(pos.getY());
                if (column.isEmpty()) columns.remove(key);
            }
        } else {
            columns.computeIfAbsent(key, k -> new TreeMap<>()).put(pos.getY(), state);
        }
        BlockEntity blockEntity = blockEntities.get(pos);
        if (old.getBlock() != state.getBlock()) {
            if (blockEntity != null) blockEntities.remove(pos).setRemoved();
            if (state.getBlock() instanceof EntityBlock entityBlock) {
                BlockEntity created = entityBlock.newBlockEntity(pos, state);
                if (created != null) {
                    blockEntities.put(pos, created);
                }
            }
        } else if (blockEntity != null) {
            blockEntity.setBlockState(state);
        }
        state.onPlace(this, pos, old, false);
        return true;
    }

    public boolean destroyBlock(BlockPos pos, boolean dropBlock) {
        // No break effect plays and nothing drops even when dropBlock is true, unlike the game.
        if (getBlockState(pos).isAir()) return false;
        return setBlock(pos, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
    }

    public BlockEntity getBlockEntity(BlockPos pos) {
        return blockEntities.get(pos);
    }

    /** Comparators are not simulated; read the output with BlockState.getAnalogOutputSignal. */
    public void updateNeighbourForOutputSignal(BlockPos pos, Block block) {
    }

    @Override
    public int getHeight(Heightmap.Types type, int x, int z) {
        TreeMap<Integer, BlockState> column = columns.get(columnKey(x, z));
        int top = Math.max(getSeaLevel(), column == null ? getMinBuildHeight() : column.lastKey());
        for (int y = Math.min(top, getMaxBuildHeight() - 1); y >= getMinBuildHeight(); y--) {
            if (type.isOpaque(getBlockState(new BlockPos(x, y, z)))) return y + 1;
        }
        return getMinBuildHeight();
    }

    @Override
    public void scheduleTick(BlockPos pos, Block block, int delay) {
        for (ScheduledTick tick : scheduledTicks) {
            if (tick.pos().equals(pos) && tick.block() == block) return;
        }
        scheduledTicks.add(new ScheduledTick(pos, block, gameTime + delay));
    }

    /** Steps the ray in eighths of a block; any block with a collision shape stops it as a full cube. */
    public BlockHitResult clip(ClipContext context) {
        Vec3 from = context.getFrom();
        Vec3 delta = context.getTo().subtract(from);
        int steps = Math.max(1, (int) Math.ceil(delta.length() * 8));
        BlockPos last = null;
        for (int i = 0; i <= steps; i++) {
            Vec3 point = from.add(delta.scale((double) i / steps));
            BlockPos pos = BlockPos.containing(point);
            if (pos.equals(last)) continue;
            last = pos;
            // The context's block and fluid modes are never consulted, so outline shapes and
            // fluids cannot stop the ray as they can in the game.
            if (!getBlockState(pos).getCollisionShape(this, pos).isEmpty()) return new BlockHitResult(pos, false);
        }
        return new BlockHitResult(BlockPos.containing(context.getTo()), true);
    }

    // ---- world data

    public Holder<Biome> getBiome(BlockPos pos) {
        // One biome for every position, hot and dry in the nether, elsewhere 0.8 temperature with
        // precipitation; the game looks it up per position.
        return biome;
    }

    public WorldBorder getWorldBorder() {
        return worldBorder;
    }

    public GameRules getGameRules() {
        return gameRules;
    }

    public DamageSources damageSources() {
        return damageSources;
    }

    public DimensionDataStorage getDataStorage() {
        return dataStorage;
    }

    @Override
    public long getGameTime() {
        return gameTime;
    }

    @Override
    public long getDayTime() {
        return dayTime;
    }

    // ---- entities

    /** Adds the entity unless a listener cancels its EntityJoinLevelEvent. */
    public boolean addFreshEntity(Entity entity) {
        if (NeoForge.EVENT_BUS.post(new EntityJoinLevelEvent(entity, this)).isCanceled()) return false;
        // No UUID check: the game refuses an entity whose UUID is already in the level, here it is
        // added again.
        entity.setLevel(this);
        entities.add(entity);
        return true;
    }

    /** Moves an entity from another level into this one without a join event. */
    public void addDuringTeleport(Entity entity) {
        entity.setLevel(this);
        entities.add(entity);
    }

    public void removeEntity(Entity entity) {
        entities.remove(entity);
    }

    public Entity getEntity(UUID id) {
        for (Entity entity : entities) {
            if (!entity.isRemoved() && entity.getUUID().equals(id)) return entity;
        }
        return null;
    }

    public List<Entity> getEntities(Entity except, AABB area, Predicate<? super Entity> filter) {
        List<Entity> found = new ArrayList<>();
        for (Entity entity : entities) {
            if (entity != except && !entity.isRemoved() && entity.getBoundingBox().intersects(area) && filter.test(entity)) {
                found.add(entity);
            }
        }
        return found;
    }

    public List<Entity> getAllEntities() {
        return List.copyOf(entities);
    }

    // ---- client effects

    public void playSound(Player except, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) {
        // except is ignored and the sound goes to the single client sink; the game sends it to
        // nearby players other than except.
        if (Server.clientSink != null) {
            Server.clientSink.sound(this, pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5, sound, source, volume, pitch);
        }
    }

    public int sendParticles(ParticleOptions type, double x, double y, double z, int count,
                             double dx, double dy, double dz, double speed) {
        // Spread offsets and speed are dropped, and the result is count, not the number of players
        // reached as the game returns.
        if (Server.clientSink != null) Server.clientSink.particles(this, type, x, y, z, count);
        return count;
    }

    // ---- ticking

    /** One game tick: time, due block ticks, block entity tickers, then entities. */
    public void tick() {
        gameTime++;
        // Day time always advances here, even when doDaylightCycle is off, which stops it in the
        // game.
        dayTime++;
        List<ScheduledTick> due = scheduledTicks.stream().filter(t -> t.due() <= gameTime)
            .sorted(Comparator.comparingLong(ScheduledTick::due)).toList();
        scheduledTicks.removeAll(due);
        for (ScheduledTick tick : due) {
            BlockState state = getBlockState(tick.pos());
            if (state.is(tick.block())) state.tick(this, tick.pos(), random);
        }
        // Block entities tick before entities here; the game ticks them after entities.
        for (BlockEntity blockEntity : new ArrayList<>(blockEntities.values())) {
            if (!blockEntity.isRemoved()) tickBlockEntity(blockEntity);
        }
        for (Entity entity : new ArrayList<>(entities)) {
            if (!entity.isRemoved()) entity.tick();
        }
        entities.removeIf(Entity::isRemoved);
    }

    @SuppressWarnings("unchecked")
    private <T extends BlockEntity> void tickBlockEntity(T blockEntity) {
        BlockState state = blockEntity.getBlockState();
        if (!(state.getBlock() instanceof EntityBlock entityBlock)) return;
        BlockEntityTicker<T> ticker = entityBlock.getTicker(this, state, (BlockEntityType<T>) blockEntity.getType());
        if (ticker != null) ticker.tick(this, blockEntity.getBlockPos(), state, blockEntity);
    }

    // ---- persistence

    /** Writes saved data, block entities with their states, and the times under this level's directory. */
    public void save() {
        dataStorage.save();
        CompoundTag root = new CompoundTag();
        root.putLong("GameTime", gameTime);
        root.putLong("DayTime", dayTime);
        // Only blocks with a block entity are saved, so other placed blocks revert to the flat
        // terrain on reload; the game saves whole chunks.
        ListTag list = new ListTag();
        blockEntities.forEach((pos, blockEntity) -> {
            CompoundTag entry = new CompoundTag();
            entry.putInt("X", pos.getX());
            entry.putInt("Y", pos.getY());
            entry.putInt("Z", pos.getZ());
            BlockState state = getBlockState(pos);
            entry.putString("Block", String.valueOf(GameRegistry.idOf(Registries.BLOCK, state.getBlock())));
            CompoundTag properties = new CompoundTag();
            state.getValues().forEach((property, value) -> properties.putString(property.getName(), value.toString()));
            entry.put("Properties", properties);
            entry.put("Data", blockEntity.saveWithoutMetadata(HolderLookup.Provider.EMPTY));
            list.add(entry);
        });
        root.put("BlockEntities", list);
        NbtIo.write(root, dir.resolve("level.dat"));
    }

    /** Reads back what save wrote, if there is a save: times, then block entities re-placed and loaded. */
    public void load() {
        Path file = dir.resolve("level.dat");
        if (!Files.isRegularFile(file)) return;
        CompoundTag root = NbtIo.read(file);
        gameTime = root.getLong("GameTime");
        dayTime = root.getLong("DayTime");
        ListTag list = root.getList("BlockEntities", 10);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag entry = list.getCompound(i);
            if (!(GameRegistry.get(Registries.BLOCK, ResourceLocation.parse(entry.getString("Block"))) instanceof Block block)) continue;
            BlockState state = block.defaultBlockState();
            CompoundTag properties = entry.getCompound("Properties");
            for (Property<?> property : block.getStateDefinition().getProperties()) {
                if (properties.contains(property.getName())) state = with(state, property, properties.getString(property.getName()));
            }
            BlockPos pos = new BlockPos(entry.getInt("X"), entry.getInt("Y"), entry.getInt("Z"));
            setBlock(pos, state, Block.UPDATE_ALL);
            BlockEntity blockEntity = getBlockEntity(pos);
            if (blockEntity != null) blockEntity.loadWithComponents(entry.getCompound("Data"), HolderLookup.Provider.EMPTY);
        }
    }

    private static <T extends Comparable<T>> BlockState with(BlockState state, Property<T> property, String text) {
        T value = property.parse(text);
        return value == null ? state : state.setValue(property, value);
    }
}
