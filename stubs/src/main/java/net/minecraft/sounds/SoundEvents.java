// Stand-in for the Minecraft/NeoForge host API, written for this project.
package net.minecraft.sounds;

import net.minecraft.resources.ResourceLocation;

public final class SoundEvents {
    public static final SoundEvent STONE_HIT =
        SoundEvent.createVariableRangeEvent(ResourceLocation.fromNamespaceAndPath("minecraft", "block.stone.hit"));

    private SoundEvents() {
    }
}
