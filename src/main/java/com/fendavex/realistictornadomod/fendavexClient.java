/*
 * Client-only entry point. It registers the standard config screen and resets the storm renderer
 * on every client resource reload. Each client tick drives the storm sounds and the showcase
 * capture controls. On logout it clears the client storm state, the sounds and the renderer, so
 * nothing from one session carries into the next.
 */
package com.fendavex.realistictornadomod;

import com.fendavex.realistictornadomod.client.ClientStormState;
import com.fendavex.realistictornadomod.client.ShowcaseCapture;
import com.fendavex.realistictornadomod.client.StormRenderer;
import com.fendavex.realistictornadomod.client.StormSoundController;

import net.minecraft.server.packs.resources.ResourceManagerReloadListener;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RegisterClientReloadListenersEvent;
import net.neoforged.neoforge.client.gui.ConfigurationScreen;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;

@Mod(value = "fendavex", dist = Dist.CLIENT)
@EventBusSubscriber(modid = "fendavex", value = Dist.CLIENT)
public final class fendavexClient {
    public fendavexClient(final IEventBus modEventBus, final ModContainer modContainer) {
        modContainer.registerExtensionPoint(IConfigScreenFactory.class, ConfigurationScreen::new);
        modEventBus.addListener(this::registerReloadListener);
    }

    private void registerReloadListener(final RegisterClientReloadListenersEvent event) {
        // Any resource reload discards renderer state, which is rebuilt from the reloaded
        // resources.
        event.registerReloadListener((ResourceManagerReloadListener)manager -> StormRenderer.reset());
    }

    @SubscribeEvent
    public static void clientTick(final ClientTickEvent.Post event) {
        StormSoundController.tick();
        ShowcaseCapture.tickControls();
    }

    @SubscribeEvent
    public static void logout(final ClientPlayerNetworkEvent.LoggingOut event) {
        ClientStormState.instance().clear();
        StormSoundController.clear();
        StormRenderer.reset();
    }
}
