// Stand-in for the Minecraft/NeoForge host API, written for this project.
package net.neoforged.fml.loading;

import net.neoforged.api.distmarker.Dist;

public final class FMLEnvironment {
    /** Set by standin.ModLoader.load() from standin.Host.client. */
    public static Dist dist = Dist.DEDICATED_SERVER;

    private FMLEnvironment() {
    }
}
