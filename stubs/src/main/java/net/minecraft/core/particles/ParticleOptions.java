// Stand-in for the Minecraft/NeoForge host API, written for this project.
package net.minecraft.core.particles;

public class ParticleOptions {
}
