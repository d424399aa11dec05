// Stand-in for the Minecraft/NeoForge host API, written for this project.
package net.minecraft.world.entity;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.level.Level;

public abstract class LivingEntity extends Entity {
    private float health;

    protected LivingEntity(EntityType<?> type, Level level) {
        super(type, level);
        health = getMaxHealth();
    }

    public float getMaxHealth() {
        return 20.0F;
    }

    public float getHealth() {
        return health;
    }

    @Override
    public boolean isAlive() {
        return super.isAlive() && health > 0.0F;
    }

    /** Takes the damage; at 0 health the entity dies and (unless it is a player) is removed. */
    public boolean hurt(DamageSource source, float amount) {
        if (!isAlive() || amount <= 0.0F) return false;
        health = Math.max(0.0F, health - amount);
        if (health <= 0.0F) die(source);
        return true;
    }

    protected void die(DamageSource source) {
        discard();
    }

    @Override
    protected double getGravity() {
        return 0.08;
    }
}
