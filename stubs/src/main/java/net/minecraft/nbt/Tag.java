// Stand-in for the Minecraft/NeoForge host API, written for this project.
package net.minecraft.nbt;

public interface Tag {
    byte TAG_COMPOUND = 10;

    byte getId();
}
