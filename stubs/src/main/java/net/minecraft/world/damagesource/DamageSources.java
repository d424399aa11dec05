// Stand-in for the Minecraft/NeoForge host API, written for this project.
package net.minecraft.world.damagesource;

public class DamageSources {
    private final DamageSource generic = new DamageSource();
    private final DamageSource flyIntoWall = new DamageSource();

    public DamageSource generic() {
        return generic;
    }

    public DamageSource flyIntoWall() {
        return flyIntoWall;
    }
}
