// Stand-in for the Minecraft/NeoForge host API, written for this project.
package net.minecraft.server.packs.resources;

/** The stand-in has no resource packs; reload listeners receive no manager. */
public interface ResourceManager {
}
