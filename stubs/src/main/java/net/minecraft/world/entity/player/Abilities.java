// Stand-in for the Minecraft/NeoForge host API, written for this project.
package net.minecraft.world.entity.player;

public class Abilities {
    public boolean flying;
}
