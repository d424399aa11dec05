// Stand-in for the Minecraft/NeoForge host API, written for this project.
package net.minecraft.world;

public enum InteractionHand {
    MAIN_HAND,
    OFF_HAND
}
