// Stand-in for the Minecraft/NeoForge host API, written for this project.
package net.minecraft.world.level.border;

import net.minecraft.core.BlockPos;

/** A square border centred on the origin. */
public class WorldBorder {
    private double size = 60_000_000;

    public boolean isWithinBounds(BlockPos pos) {
        double half = size / 2;
        return pos.getX() + 1 > -half && pos.getX() < half && pos.getZ() + 1 > -half && pos.getZ() < half;
    }
}
