// Stand-in for the Minecraft/NeoForge host API, written for this project.
package net.minecraft.world.entity.item;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

/** A falling block: it flies, and on landing sets its block where there is room, or just goes. */
public class FallingBlockEntity extends Entity {
    private BlockState blockState = Blocks.SAND.defaultBlockState();
    public boolean dropItem = true;

    public FallingBlockEntity(EntityType<? extends FallingBlockEntity> type, Level level) {
        super(type, level);
    }

    /** Lifts the block at pos into a new falling entity (server levels only). */
    public static FallingBlockEntity fall(Level level, BlockPos pos, BlockState state) {
        if (!(level instanceof ServerLevel server)) return null;
        FallingBlockEntity entity = new FallingBlockEntity(EntityType.FALLING_BLOCK, level);
        entity.blockState = state;
        entity.setPos(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5);
        server.setBlock(pos, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
        server.addFreshEntity(entity);
        return entity;
    }

    public BlockState getBlockState() {
        return blockState;
    }

    public void disableDrop() {
    }

    public void setHurtsEntities(float damagePerDistance, int maxDamage) {
    }

    @Override
    public void tick() {
        super.tick();
        if (onGround && level() instanceof ServerLevel server) {
            BlockPos pos = blockPosition();
            BlockState there = server.getBlockState(pos);
            if (there.getCollisionShape(server, pos).isEmpty() && there.getFluidState().isEmpty()) {
                server.setBlock(pos, blockState, Block.UPDATE_ALL);
            }
            discard();
        } else if (tickCount > 600) {
            discard();
        }
    }
}
