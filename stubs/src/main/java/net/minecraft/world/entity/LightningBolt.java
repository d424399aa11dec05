// Stand-in for the Minecraft/NeoForge host API, written for this project.
package net.minecraft.world.entity;

import net.minecraft.world.level.Level;

/** Shows for a few ticks, then goes; it never moves. */
public class LightningBolt extends Entity {
    public LightningBolt(EntityType<? extends LightningBolt> type, Level level) {
        super(type, level);
    }

    public void setVisualOnly(boolean visualOnly) {
    }

    @Override
    public void tick() {
        if (++tickCount > 8) discard();
    }
}
