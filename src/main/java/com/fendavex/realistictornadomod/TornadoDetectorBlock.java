/*
 * Polls the storm manager once a second and stores the highest forecast level among tornado
 * threats within the configured range in WARNING, with POWERED set whenever that level is above 0.
 * While powered, the redstone output is a constant 15, and comparators read WARNING times 5.
 * Right-clicking shows the top-ranked threat's forecast or an all-clear message. A siren sounds
 * when the block first powers and every fourth second after that.
 */
package com.fendavex.realistictornadomod;

import com.mojang.serialization.MapCodec;
import com.fendavex.realistictornadomod.weather.StormCell;
import com.fendavex.realistictornadomod.weather.StormForecast;
import com.fendavex.realistictornadomod.weather.StormManager;

import java.util.Comparator;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

public final class TornadoDetectorBlock extends Block {
    public static final MapCodec<TornadoDetectorBlock> CODEC = simpleCodec(TornadoDetectorBlock::new);
    public static final BooleanProperty POWERED = BlockStateProperties.POWERED;
    public static final IntegerProperty WARNING = IntegerProperty.create("warning", 0, 3);

    public TornadoDetectorBlock(BlockBehaviour.Properties properties) {
        super(properties);
        registerDefaultState(stateDefinition.any().setValue(POWERED, false).setValue(WARNING, 0));
    }

    @Override
    protected MapCodec<? extends Block> codec() {
        return CODEC;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(POWERED, WARNING);
    }

    @Override
    protected void onPlace(BlockState state, Level level, BlockPos pos, BlockState old, boolean moving) {
        if (!level.isClientSide && !old.is(this)) {
            // Places the first tick 1 to 20 ticks out based on the position hash, which spreads
            // detectors across a second. floorMod keeps the delay positive even for negative
            // hashes. Skipping replacements by the same block stops the setBlock calls in tick
            // from scheduling extra tick loops.
            level.scheduleTick(pos, this, 1 + Math.floorMod(pos.hashCode(), 20));
        }
    }

    /**
     * Keeps only tornado threats within range, comparing squared horizontal distance with range
     * cast to double first so it cannot overflow int. Results are sorted by forecast level,
     * highest first, then by nearest. reversed() applies only to the level comparison, so ties
     * still go nearest first.
     */
    public static List<StormCell> findThreats(ServerLevel level, Vec3 center, int range) {
        double rangeSq = (double) range * range;
        return StormManager.get(level).storms().stream()
            .filter(StormCell::tornadoThreat)
            .filter(storm -> distanceSq(storm, center) <= rangeSq)
            .sorted(Comparator
                .comparingInt((StormCell storm) -> StormForecast.at(storm.snapshot(), center).level()).reversed()
                .thenComparingDouble(storm -> distanceSq(storm, center)))
            .toList();
    }

    private static double distanceSq(StormCell storm, Vec3 center) {
        double dx = storm.x() - center.x;
        double dz = storm.z() - center.z;
        return dx * dx + dz * dz;
    }

    @Override
    protected void tick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        List<StormCell> threats = findThreats(level, Vec3.atCenterOf(pos), Config.DETECTOR_RANGE.get());
        // An empty threat list gives warning 0, which unpowers the block.
        int warning = threats.stream()
            .mapToInt(storm -> StormForecast.at(storm.snapshot(), Vec3.atCenterOf(pos)).level())
            .max()
            .orElse(0);
        boolean powered = warning > 0;
        // Writes the state and notifies comparators only when something changed, avoiding a block
        // update every second.
        if (powered != state.getValue(POWERED) || warning != state.getValue(WARNING)) {
            level.setBlock(pos, state.setValue(POWERED, powered).setValue(WARNING, warning), Block.UPDATE_ALL);
            level.updateNeighbourForOutputSignal(pos, this);
        }
        // The siren plays on the tick the block becomes powered, or whenever the game-second count
        // is divisible by 4, which is every 80 ticks. Pitch is 0.85 plus 0.09 per level, so level
        // 3 gives 1.12.
        if (powered && Config.DETECTOR_SOUND.get()
            && (!state.getValue(POWERED) || Math.floorMod(level.getGameTime() / 20L, 4L) == 0L)) {
            level.playSound(
                null,
                pos,
                ModSounds.DETECTOR_SIREN.get(),
                SoundSource.BLOCKS,
                warning == 1 ? 0.7F : 1.6F,
                0.85F + warning * 0.09F
            );
        }
        // Rescheduling on every tick keeps the one-second polling loop alive.
        level.scheduleTick(pos, this, 20);
    }

    @Override
    protected InteractionResult useWithoutItem(
        BlockState state,
        Level level,
        BlockPos pos,
        Player player,
        BlockHitResult hit
    ) {
        // Only the server looks up threats, while the client simply returns the sided success
        // result.
        if (level instanceof ServerLevel serverLevel) {
            List<StormCell> threats = findThreats(serverLevel, Vec3.atCenterOf(pos), Config.DETECTOR_RANGE.get());
            if (threats.isEmpty()) {
                player.displayClientMessage(
                    Component.translatable("message.fendavex.detector.clear", Config.DETECTOR_RANGE.get()),
                    true
                );
            } else {
                StormCell threat = threats.getFirst();
                player.displayClientMessage(
                    StormForecast.at(threat.snapshot(), Vec3.atCenterOf(pos)).description(),
                    true
                );
            }
        }
        return InteractionResult.sidedSuccess(level.isClientSide);
    }

    @Override
    protected boolean isSignalSource(BlockState state) {
        return true;
    }

    @Override
    protected boolean hasAnalogOutputSignal(BlockState state) {
        return true;
    }

    @Override
    protected int getAnalogOutputSignal(BlockState state, Level level, BlockPos pos) {
        // Warning levels 0 to 3 map to comparator strengths 0, 5, 10 and 15.
        return state.getValue(WARNING) * 5;
    }

    @Override
    protected int getSignal(BlockState state, BlockGetter level, BlockPos pos, Direction direction) {
        // Outputs the same strength on every side, whatever the warning level.
        return state.getValue(POWERED) ? 15 : 0;
    }
}
