// Stand-in for the Minecraft/NeoForge host API, written for this project.
package net.minecraft.world.level.biome;

public class Biome {
    private final ClimateSettings climate;

    public Biome(ClimateSettings climate) {
        this.climate = climate;
    }

    public ClimateSettings getModifiedClimateSettings() {
        return climate;
    }

    public record ClimateSettings(boolean hasPrecipitation, float temperature, float downfall) {
    }
}
