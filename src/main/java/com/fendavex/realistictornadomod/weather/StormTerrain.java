/*
 * Finds the ground height and a ground colour under a storm from loaded terrain. sample reads up
 * to nine columns in a 3×3 grid spaced 4 blocks apart and takes the median height, which smooths
 * out single spikes or pits. It uses the given fallback when the centre column is not loaded or
 * lies outside the world border.
 */
package com.fendavex.realistictornadomod.weather;

import java.util.Arrays;
import java.util.Comparator;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.Mth;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.material.MapColor;

public final class StormTerrain {

	private StormTerrain() {}

	public record Surface(float height, int color) {}

	public static Surface sample(ServerLevel level, double x, double z, float fallbackHeight, int fallbackColor) {
		final int centerX = Mth.floor(x);
		final int centerZ = Mth.floor(z);
		if (!available(level, centerX, centerZ)) {
			return new Surface(fallbackHeight, fallbackColor);
		}

		// Because the centre column was just checked, at least one sample is present and count is
		// at least 1.
		final Surface[] samples = new Surface[9];
		int count = 0;
		for (int dx = -4; dx <= 4; dx += 4) {
			for (int dz = -4; dz <= 4; dz += 4) {
				if (available(level, centerX + dx, centerZ + dz)) {
					samples[count++] = column(level, centerX + dx, centerZ + dz, fallbackColor);
				}
			}
		}
		// Only the filled prefix is sorted, since the slots past count stay null.
		Arrays.sort(samples, 0, count, Comparator.comparingDouble(Surface::height));
		final Surface middle = samples[count / 2];
		// With an even count, the two middle heights are averaged and the colour comes from the
		// upper one. For example, six samples use the mean of index 2 and 3 and the colour of
		// index 3.
		final float height = count % 2 == 0
			? (samples[count / 2 - 1].height() + middle.height()) * 0.5f
			: middle.height();
		return new Surface(height, middle.color());
	}

	private static boolean available(ServerLevel level, int x, int z) {
		// The check uses sea level only as a Y value; what matters is whether the column's chunk
		// is loaded and whether the column lies inside the world border.
		final BlockPos check = new BlockPos(x, level.getSeaLevel(), z);
		return level.hasChunkAt(check) && level.getWorldBorder().isWithinBounds(check);
	}

	private static Surface column(ServerLevel level, int x, int z, int fallbackColor) {
		int height = level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z);
		BlockPos surface = new BlockPos(x, height - 1, z);
		BlockState state = level.getBlockState(surface);
		// If the top block is neither fluid nor natural ground, such as a log or a building, the
		// loop scans up to 32 blocks below it for ground or fluid. If none is found, the original
		// top block is kept.
		if (state.getFluidState().isEmpty() && !naturalGround(state)) {
			for (int y = height - 2; y >= Math.max(level.getMinBuildHeight(), height - 33); y--) {
				final BlockPos candidate = new BlockPos(x, y, z);
				final BlockState candidateState = level.getBlockState(candidate);
				if (naturalGround(candidateState) || !candidateState.getFluidState().isEmpty()) {
					surface = candidate;
					state = candidateState;
					// The height is the top face of the chosen block, one above its Y.
					height = y + 1;
					break;
				}
			}
		}

		int color = state.getMapColor(level, surface).col;
		// Grass and mycelium report the dirt colour. Fluids then override with the clay colour,
		// and a colourless block falls back to the caller's colour.
		if (state.is(Blocks.GRASS_BLOCK) || state.is(Blocks.MYCELIUM)) {
			color = MapColor.DIRT.col;
		}
		if (!state.getFluidState().isEmpty()) {
			color = MapColor.CLAY.col;
		}
		return new Surface(height, color == MapColor.NONE.col ? fallbackColor : color);
	}

	private static boolean naturalGround(BlockState state) {
		return state.is(BlockTags.DIRT)
			|| state.is(BlockTags.SAND)
			|| state.is(BlockTags.BASE_STONE_OVERWORLD)
			|| state.is(BlockTags.BASE_STONE_NETHER)
			|| state.is(BlockTags.TERRACOTTA)
			|| state.is(Blocks.GRAVEL)
			|| state.is(Blocks.SNOW_BLOCK)
			|| state.is(Blocks.ICE)
			|| state.is(Blocks.PACKED_ICE)
			|| state.is(Blocks.BLUE_ICE)
			|| state.is(Blocks.BEDROCK);
	}
}
