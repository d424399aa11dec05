// Stand-in for the Minecraft/NeoForge host API, written for this project.
package net.minecraft.core;

/** Only a type marker here; the entries live in standin.GameRegistry. */
public interface Registry<T> {
}
