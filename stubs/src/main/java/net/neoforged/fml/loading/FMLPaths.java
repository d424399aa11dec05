// Stand-in for the Minecraft/NeoForge host API, written for this project.
package net.neoforged.fml.loading;

import java.nio.file.Path;

public enum FMLPaths {
    GAMEDIR;

    public Path get() {
        return standin.Host.gameDir;
    }
}
