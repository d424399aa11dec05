// Stand-in for the Minecraft/NeoForge host API, written for this project.
package net.neoforged.neoforge.common;

import net.neoforged.bus.api.IEventBus;

public final class NeoForge {
    public static final IEventBus EVENT_BUS = standin.ModLoader.newBus();

    private NeoForge() {
    }
}
