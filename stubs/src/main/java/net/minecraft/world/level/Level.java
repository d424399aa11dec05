// Stand-in for the Minecraft/NeoForge host API, written for this project.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;

/** Base of both sides' levels; ServerLevel holds the world, ClientLevel mirrors it. */
public class Level implements BlockGetter {
    public static final ResourceKey<Level> OVERWORLD = key("overworld");
    public static final ResourceKey<Level> NETHER = key("the_nether");

    public final boolean isClientSide;
    public final RandomSource random;
    private final ResourceKey<Level> dimension;

    protected Level(ResourceKey<Level> dimension, boolean isClientSide, RandomSource random) {
        this.dimension = dimension;
        this.isClientSide = isClientSide;
        this.random = random;
    }

    private static ResourceKey<Level> key(String name) {
        return ResourceKey.create(Registries.DIMENSION, ResourceLocation.fromNamespaceAndPath("minecraft", name));
    }

    public ResourceKey<Level> dimension() {
        return dimension;
    }

    /**
     * Always air in this base class, unlike Minecraft, which reads the loaded chunk.
     */
    public BlockState getBlockState(BlockPos pos) {
        return Blocks.AIR.defaultBlockState();
    }

    public boolean hasChunkAt(BlockPos pos) {
        return false;
    }

    public int getHeight(Heightmap.Types type, int x, int z) {
        return 0;
    }

    public long getGameTime() {
        return 0;
    }

    public long getDayTime() {
        return 0;
    }

    /**
     * Minecraft decides this from sky darkness and gives false in fixed-time dimensions; here only
     * day time counts, which is 0 in this class, so it gives true.
     */
    public boolean isDay() {
        return Math.floorMod(getDayTime(), 24000L) < 12000L;
    }

    public void scheduleTick(BlockPos pos, Block block, int delay) {
    }
}
