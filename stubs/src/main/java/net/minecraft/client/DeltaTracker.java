// Stand-in for the Minecraft/NeoForge host API, written for this project.
package net.minecraft.client;

public interface DeltaTracker {
    float getGameTimeDeltaPartialTick(boolean runsNormally);
}
