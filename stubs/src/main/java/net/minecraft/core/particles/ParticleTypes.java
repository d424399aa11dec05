// Stand-in for the Minecraft/NeoForge host API, written for this project.
package net.minecraft.core.particles;

public final class ParticleTypes {
    public static final ParticleOptions RAIN = new ParticleOptions();
    public static final ParticleOptions ITEM_SNOWBALL = new ParticleOptions();

    private ParticleTypes() {
    }
}
