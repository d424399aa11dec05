// Stand-in for the Minecraft/NeoForge host API, written for this project.
package net.minecraft.server;

import net.minecraft.world.TickRateManager;

public class MinecraftServer {
    private final TickRateManager tickRateManager = new TickRateManager();

    public TickRateManager tickRateManager() {
        return tickRateManager;
    }
}
