// Stand-in for the Minecraft/NeoForge host API, written for this project.
package com.mojang.blaze3d.pipeline;

public interface RenderCall {
    void execute();
}
