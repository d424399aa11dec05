// Stand-in for the Minecraft/NeoForge host API, written for this project.
package net.minecraft.client.renderer;

/** Target of the mod's cloud mixin; the stand-in draws no vanilla clouds and applies no mixins. */
public class LevelRenderer {
    public void renderClouds() {
    }
}
