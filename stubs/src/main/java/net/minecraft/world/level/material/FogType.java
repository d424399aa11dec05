// Stand-in for the Minecraft/NeoForge host API, written for this project.
package net.minecraft.world.level.material;

public enum FogType {
    NONE
}
