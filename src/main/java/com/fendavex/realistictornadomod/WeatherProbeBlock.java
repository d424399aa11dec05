/*
 * Defines a block that owns a WeatherProbeBlockEntity, ticks it on the server only, and exposes
 * its readings in two ways: a right-click chat report and a comparator signal. Sneaking while
 * clicking clears the stored extremes before the report is built. The boolean ACTIVE property
 * starts false. Because no client ticker exists, clients see ACTIVE change only through ordinary
 * block state updates.
 */
package com.fendavex.realistictornadomod;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.phys.BlockHitResult;

/**
 * Samples wind, pressure, rain and hail through its block entity. ACTIVE is true while the
 * reading is hazardous, and comparators read the wind level.
 */
public final class WeatherProbeBlock extends Block implements EntityBlock {
    /**
     * Codec built from the single-Properties constructor and returned by codec() for block
     * serialization.
     */
    public static final MapCodec<WeatherProbeBlock> CODEC = simpleCodec(WeatherProbeBlock::new);
    public static final BooleanProperty ACTIVE = BooleanProperty.create("active");

    public WeatherProbeBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // Each newly placed probe starts inactive until a reading changes its state.
        registerDefaultState(stateDefinition.any().setValue(ACTIVE, false));
    }

    @Override
    protected MapCodec<? extends Block> codec() {
        return CODEC;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(ACTIVE);
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new WeatherProbeBlockEntity(pos, state);
    }

    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        // Only the server samples; the client gets the ACTIVE state through block updates.
        if (level.isClientSide || type != fendavex.WEATHER_PROBE_ENTITY.get()) return null;
        // The cast holds because the type check above already limits this ticker to the probe's
        // own block entity type; any other type gets no ticker.
        return (tickLevel, pos, tickState, probe) ->
            WeatherProbeBlockEntity.tick(tickLevel, pos, tickState, (WeatherProbeBlockEntity) probe);
    }

    @Override
    protected InteractionResult useWithoutItem(
        BlockState state,
        Level level,
        BlockPos pos,
        Player player,
        BlockHitResult hit
    ) {
        // Only the server holds readings. Sneaking restarts the peak and minimum pressure before
        // the report is shown.
        if (level instanceof ServerLevel serverLevel
            && serverLevel.getBlockEntity(pos) instanceof WeatherProbeBlockEntity probe) {
            // Resetting before the report means the message already shows the cleared values: the
            // test expects wind equal to its peak and 0 samples after a sneaking use.
            if (player.isShiftKeyDown()) probe.resetExtremes();
            // false sends the report to chat rather than the action bar.
            player.displayClientMessage(probe.report(), false);
        }
        // The client gets SUCCESS, so the arm swings, while the server does the work.
        return InteractionResult.sidedSuccess(level.isClientSide);
    }

    @Override
    protected boolean hasAnalogOutputSignal(BlockState state) {
        return true;
    }

    @Override
    protected int getAnalogOutputSignal(BlockState state, Level level, BlockPos pos) {
        // Client levels and positions without a probe entity give 0. Otherwise the probe supplies
        // the level, which the tests expect to be min(15, Speed / 5): a Speed of 47.3 gives 9.
        return level instanceof ServerLevel serverLevel
            && serverLevel.getBlockEntity(pos) instanceof WeatherProbeBlockEntity probe ? probe.signal() : 0;
    }
}
