// Stand-in for the Minecraft/NeoForge host API, written for this project.
package net.minecraft.world.level.block;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;

public class SoundType {
    public static final SoundType STONE = new SoundType("stone");
    public static final SoundType GRAVEL = new SoundType("gravel");
    public static final SoundType GRASS = new SoundType("grass");
    public static final SoundType SAND = new SoundType("sand");
    public static final SoundType WOOD = new SoundType("wood");
    public static final SoundType GLASS = new SoundType("glass");
    public static final SoundType METAL = new SoundType("metal");
    public static final SoundType SNOW = new SoundType("snow");
    public static final SoundType NETHERRACK = new SoundType("netherrack");
    public static final SoundType EMPTY = new SoundType("empty");

    private final SoundEvent breakSound;

    /**
     * Only a break sound, minecraft:block.<name>.break, is kept; Minecraft's sound types also hold
     * volume, pitch and four other sounds.
     */
    public SoundType(String name) {
        breakSound = SoundEvent.createVariableRangeEvent(ResourceLocation.fromNamespaceAndPath("minecraft", "block." + name + ".break"));
    }

    public SoundEvent getBreakSound() {
        return breakSound;
    }
}
