// Stand-in for the Minecraft/NeoForge host API, written for this project.
package net.minecraft.sounds;

public enum SoundSource {
    WEATHER,
    BLOCKS
}
