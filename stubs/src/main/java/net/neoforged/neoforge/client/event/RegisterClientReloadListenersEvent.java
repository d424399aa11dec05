// Stand-in for the Minecraft/NeoForge host API, written for this project.
package net.neoforged.neoforge.client.event;

import net.minecraft.server.packs.resources.ResourceManagerReloadListener;
import net.neoforged.bus.api.Event;

/** Mod-bus event on the client: listeners added here run on every resource reload. */
public class RegisterClientReloadListenersEvent extends Event {
    public void registerReloadListener(ResourceManagerReloadListener listener) {
        standin.ModLoader.reloadListeners().add(listener);
    }
}
