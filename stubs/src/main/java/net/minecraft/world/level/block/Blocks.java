// Stand-in for the Minecraft/NeoForge host API, written for this project.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour.Properties;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.MapColor;
import standin.GameRegistry;

/** The vanilla blocks the mod, the flat world and the tests use, each registered as minecraft:name. */
public final class Blocks {
    public static final Block AIR = register("air", Properties.of().air().sound(SoundType.EMPTY));
    public static final Block STONE = register("stone", solid(MapColor.STONE, 1.5F, SoundType.STONE));
    public static final Block DIRT = register("dirt", solid(MapColor.DIRT, 0.5F, SoundType.GRAVEL));
    public static final Block GRASS_BLOCK = register("grass_block", solid(MapColor.GRASS, 0.6F, SoundType.GRASS));
    public static final Block BEDROCK = register("bedrock", solid(MapColor.STONE, -1.0F, SoundType.STONE));
    public static final Block NETHERRACK = register("netherrack", solid(MapColor.NETHER, 0.4F, SoundType.NETHERRACK));
    /**
     * A plain block here, unlike Minecraft's sand and gravel, which fall when nothing is below
     * them.
     */
    public static final Block SAND = register("sand", solid(MapColor.SAND, 0.5F, SoundType.SAND));
    public static final Block GRAVEL = register("gravel", solid(MapColor.STONE, 0.6F, SoundType.GRAVEL));
    public static final Block GLASS = register("glass", solid(MapColor.NONE, 0.3F, SoundType.GLASS).noOcclusion());
    /**
     * A full solid cube here, unlike Minecraft's pane, a thin block that joins its neighbours.
     */
    public static final Block GLASS_PANE = register("glass_pane", solid(MapColor.NONE, 0.3F, SoundType.GLASS).noOcclusion());
    public static final Block OAK_LOG = register("oak_log", solid(MapColor.WOOD, 2.0F, SoundType.WOOD));
    public static final Block OAK_PLANKS = register("oak_planks", solid(MapColor.WOOD, 2.0F, SoundType.WOOD));
    /**
     * Stairs and slab are full cubes with no facing, half or slab-type properties here, unlike
     * Minecraft's shaped blocks.
     */
    public static final Block OAK_STAIRS = register("oak_stairs", solid(MapColor.WOOD, 2.0F, SoundType.WOOD));
    public static final Block OAK_SLAB = register("oak_slab", solid(MapColor.WOOD, 2.0F, SoundType.WOOD));
    public static final Block OAK_LEAVES = register("oak_leaves", solid(MapColor.PLANT, 0.2F, SoundType.GRASS).noOcclusion());
    public static final Block POPPY = register("poppy", solid(MapColor.PLANT, 0.0F, SoundType.GRASS).noCollission());
    public static final Block DANDELION = register("dandelion", solid(MapColor.PLANT, 0.0F, SoundType.GRASS).noCollission());
    public static final Block SHORT_GRASS = register("short_grass", solid(MapColor.PLANT, 0.0F, SoundType.GRASS).noCollission());
    public static final Block TERRACOTTA = register("terracotta", solid(MapColor.COLOR_ORANGE, 1.25F, SoundType.STONE));
    public static final Block OBSIDIAN = register("obsidian", solid(MapColor.COLOR_BLACK, 50.0F, SoundType.STONE));
    public static final Block IRON_BLOCK = register("iron_block", solid(MapColor.METAL, 5.0F, SoundType.METAL));
    public static final Block CHEST = register("chest", new Chest(solid(MapColor.WOOD, 2.5F, SoundType.WOOD)));
    public static final Block SNOW_BLOCK = register("snow_block", solid(MapColor.SNOW, 0.2F, SoundType.SNOW));
    public static final Block ICE = register("ice", solid(MapColor.ICE, 0.5F, SoundType.GLASS));
    public static final Block PACKED_ICE = register("packed_ice", solid(MapColor.ICE, 0.5F, SoundType.GLASS));
    public static final Block BLUE_ICE = register("blue_ice", solid(MapColor.ICE, 2.8F, SoundType.GLASS));
    public static final Block MYCELIUM = register("mycelium", solid(MapColor.COLOR_PURPLE, 0.6F, SoundType.GRASS));
    public static final Block COBBLESTONE = register("cobblestone", solid(MapColor.STONE, 2.0F, SoundType.STONE));

    private Blocks() {
    }

    /**
     * Sets only colour, hardness and sound, so, unlike Minecraft's stone, obsidian or iron block,
     * no block here needs the right tool for drops or has its own blast resistance.
     */
    private static Properties solid(MapColor color, float hardness, SoundType sound) {
        return Properties.of().mapColor(color).strength(hardness).sound(sound);
    }

    private static Block register(String name, Properties properties) {
        return register(name, new Block(properties));
    }

    private static Block register(String name, Block block) {
        GameRegistry.register(Registries.BLOCK, ResourceLocation.fromNamespaceAndPath("minecraft", name), block);
        return block;
    }

    /** A plain block with a block entity, standing for any container. */
    static final class Chest extends Block implements EntityBlock {
        static final BlockEntityType<BlockEntity> TYPE = new BlockEntityType<>();

        static {
            GameRegistry.register(Registries.BLOCK_ENTITY_TYPE, ResourceLocation.fromNamespaceAndPath("minecraft", "chest"), TYPE);
        }

        Chest(Properties properties) {
            super(properties);
        }

        @Override
        public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
            return new ChestEntity(pos, state);
        }
    }

    static final class ChestEntity extends BlockEntity {
        ChestEntity(BlockPos pos, BlockState state) {
            super(Chest.TYPE, pos, state);
        }
    }
}
