// Stand-in for the Minecraft/NeoForge host API, written for this project.
package net.minecraft.world.entity.ai.navigation;

/** Mobs here do not path; the navigation only counts how often it was stopped. */
public class PathNavigation {
    private int stops;

    public void stop() {
        stops++;
    }

    public int stops() {
        return stops;
    }
}
