// Stand-in for the Minecraft/NeoForge host API, written for this project.
package net.neoforged.fml.config;

public final class ModConfig {
    public enum Type {
        COMMON,
        CLIENT
    }

    private ModConfig() {
    }
}
