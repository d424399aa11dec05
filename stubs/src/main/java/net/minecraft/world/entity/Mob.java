// Stand-in for the Minecraft/NeoForge host API, written for this project.
package net.minecraft.world.entity;

import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.level.Level;

/** A simple mob (the pig); it stands still and falls. */
public class Mob extends LivingEntity {
    private final PathNavigation navigation = new PathNavigation();

    public Mob(EntityType<? extends Mob> type, Level level) {
        super(type, level);
    }

    public PathNavigation getNavigation() {
        return navigation;
    }

    @Override
    public float getMaxHealth() {
        return 10.0F;
    }
}
