// Stand-in for the Minecraft/NeoForge host API, written for this project.
package net.minecraft.world.level.levelgen;

import net.minecraft.tags.BlockTags;
import net.minecraft.world.level.block.state.BlockState;

public final class Heightmap {
    private Heightmap() {
    }

    public enum Types {
        MOTION_BLOCKING, MOTION_BLOCKING_NO_LEAVES;

        /** Whether the state counts as the top of the column for this map. */
        public boolean isOpaque(BlockState state) {
            boolean blocks = !state.getCollisionShape(null, null).isEmpty() || !state.getFluidState().isEmpty();
            return blocks && (this == MOTION_BLOCKING || !state.is(BlockTags.LEAVES));
        }
    }
}
