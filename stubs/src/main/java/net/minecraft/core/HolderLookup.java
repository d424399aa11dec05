// Stand-in for the Minecraft/NeoForge host API, written for this project.
package net.minecraft.core;

public interface HolderLookup {
    /** Handed to saving and loading code; the stand-in's registries need no lookups. */
    interface Provider {
        Provider EMPTY = new Provider() {
        };
    }
}
