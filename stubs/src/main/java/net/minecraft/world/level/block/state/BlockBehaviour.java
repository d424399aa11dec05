// Stand-in for the Minecraft/NeoForge host API, written for this project.
package net.minecraft.world.level.block.state;

import java.util.function.ToIntFunction;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.phys.BlockHitResult;

/** The overridable behaviour of a block; BlockState calls these for the world. */
public abstract class BlockBehaviour {
    protected final Properties properties;

    protected BlockBehaviour(Properties properties) {
        this.properties = properties;
    }

    protected void onPlace(BlockState state, Level level, BlockPos pos, BlockState oldState, boolean movedByPiston) {
    }

    protected void tick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
    }

    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        return InteractionResult.PASS;
    }

    protected boolean isSignalSource(BlockState state) {
        return false;
    }

    protected boolean hasAnalogOutputSignal(BlockState state) {
        return false;
    }

    protected int getAnalogOutputSignal(BlockState state, Level level, BlockPos pos) {
        return 0;
    }

    protected int getSignal(BlockState state, BlockGetter level, BlockPos pos, Direction direction) {
        return 0;
    }

    public static class Properties {
        MapColor mapColor = MapColor.NONE;
        float destroyTime;
        boolean collision = true;
        boolean air;
        SoundType sound = SoundType.STONE;

        public static Properties of() {
            return new Properties();
        }

        public Properties mapColor(MapColor color) {
            mapColor = color;
            return this;
        }

        public Properties strength(float hardness) {
            destroyTime = hardness;
            return this;
        }

        /**
         * Ignored here, unlike Minecraft, where mining without the right tool then drops nothing.
         */
        public Properties requiresCorrectToolForDrops() {
            return this;
        }

        /**
         * Dropped here, so no block gives light, unlike Minecraft.
         */
        public Properties lightLevel(ToIntFunction<BlockState> light) {
            return this;
        }

        /**
         * Ignored here; in Minecraft it stops the block occluding neighbouring faces and light.
         */
        public Properties noOcclusion() {
            return this;
        }

        public Properties noCollission() {
            collision = false;
            return this;
        }

        public Properties sound(SoundType type) {
            sound = type;
            return this;
        }

        public Properties air() {
            air = true;
            return noCollission();
        }
    }
}
