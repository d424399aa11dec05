// Stand-in for the Minecraft/NeoForge host API, written for this project.
package net.neoforged.fml;

import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.common.ModConfigSpec;

public class ModContainer {
    private final String modId;

    public ModContainer(String modId) {
        this.modId = modId;
    }

    public void registerConfig(ModConfig.Type type, ModConfigSpec spec) {
        standin.ModLoader.addConfig(modId, type, spec);
    }

    public <T> void registerExtensionPoint(Class<T> point, T extension) {
        standin.ModLoader.addExtension(point, extension);
    }
}
