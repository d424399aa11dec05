/*
 * Checks which block states a storm of a given tier may break, and at what wind speed each block
 * fails, against one shared server level. The break checks go through a test entry point that
 * takes the level, position, state and tier. They cover air and bedrock, blocks with block
 * entities, hardness margins, fragile tags and the NATURAL_ONLY mode. Config values changed here
 * are restored in finally blocks, because the config holders outlive each test.
 */
package com.fendavex.realistictornadomod.weather;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fendavex.realistictornadomod.Config;

import java.nio.file.Path;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class StormEffectsTest {
    private static final BlockPos POS = new BlockPos(0, 100, 0);
    private static ServerLevel level;

    @BeforeAll
    static void createLevel(@TempDir Path dir) {
        // One level with seed 1 in a temp directory serves every test; the chest placed in it
        // stays for the rest of the class.
        level = new ServerLevel(new MinecraftServer(), Level.OVERWORLD, 1L, dir);
    }

    private static boolean breaks(Block block, int tier) {
        // The state is checked at 0 100 0, where nothing has been placed, so only the state and
        // tier decide.
        return StormEffects.canBreakBlockForTest(level, POS, block.defaultBlockState(), tier);
    }

    private static double failureSpeed(Block block) {
        return StormEffects.failureSpeed(level, POS, block.defaultBlockState());
    }

    @Test
    void hardnessTagsAndModeDecideWhatATierBreaks() {
        assertFalse(breaks(Blocks.AIR, 5));
        assertFalse(breaks(Blocks.BEDROCK, 5));
        // A placed chest has a block entity: kept while protectBlockEntities is on, breakable when off.
        BlockPos chest = POS.above();
        level.setBlock(chest, Blocks.CHEST.defaultBlockState(), 3);
        assertFalse(StormEffects.canBreakBlockForTest(level, chest, Blocks.CHEST.defaultBlockState(), 5));
        Config.PROTECT_BLOCK_ENTITIES.set(false);
        try {
            assertTrue(StormEffects.canBreakBlockForTest(level, chest, Blocks.CHEST.defaultBlockState(), 5));
        } finally {
            Config.PROTECT_BLOCK_ENTITIES.set(true);
        }
        assertFalse(breaks(Blocks.OBSIDIAN, 5));
        // Stone (1.5) is within the tier 2 limit of 1.6, but not within its 72%; tier 3 (3.0) breaks it.
        assertFalse(breaks(Blocks.STONE, 2));
        assertTrue(breaks(Blocks.STONE, 3));
        // At tier 0 (limit 0.4) netherrack (0.4) is past 72%, while glass (0.3) is tagged fragile.
        assertFalse(breaks(Blocks.NETHERRACK, 0));
        assertTrue(breaks(Blocks.GLASS, 0));
        assertTrue(breaks(Blocks.SNOW_BLOCK, 0));
        // Resistant iron (5.0) within tier 5's margin (7.2).
        assertTrue(breaks(Blocks.IRON_BLOCK, 5));

        // The current mode is saved first, and the finally block puts it back even if an assertion
        // fails.
        Config.DestructionMode mode = Config.DESTRUCTION_MODE.get();
        Config.DESTRUCTION_MODE.set(Config.DestructionMode.NATURAL_ONLY);
        try {
            // In NATURAL_ONLY leaves break even at tier 0, while snow and glass stay even at tier
            // 5.
            assertTrue(breaks(Blocks.OAK_LEAVES, 0));
            assertFalse(breaks(Blocks.SNOW_BLOCK, 5));
            assertFalse(breaks(Blocks.GLASS, 5));
        } finally {
            Config.DESTRUCTION_MODE.set(mode);
        }
    }

    @Test
    void failureSpeedTakesTheFirstMatchingRule() {
        // The rules are tried in a fixed order and the first match wins. Dirt's hardness of 0.5
        // would give 39 + 4.5 = 43.5 under the fallback, so 82 must come from an earlier rule.
        assertEquals(20.0, failureSpeed(Blocks.OAK_LEAVES));
        assertEquals(29.0, failureSpeed(Blocks.SNOW_BLOCK));
        assertEquals(43.0, failureSpeed(Blocks.OAK_PLANKS));
        assertEquals(52.0, failureSpeed(Blocks.OAK_LOG));
        assertEquals(86.0, failureSpeed(Blocks.IRON_BLOCK));
        assertEquals(82.0, failureSpeed(Blocks.DIRT));
        // Otherwise 39 plus 9 per hardness point.
        assertEquals(57.0, failureSpeed(Blocks.COBBLESTONE));
    }
}
