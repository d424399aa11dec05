/*
 * Draws a one-line radar banner centred at the top of the screen while the player holds the storm
 * radar in either hand. Its text and accent colour follow the dimension, the age of the client's
 * storm snapshot, and the forecast for the first storm StormForecast.ranked returns within radar
 * range.
 */
package com.fendavex.realistictornadomod.client;

import com.fendavex.realistictornadomod.ClientConfig;
import com.fendavex.realistictornadomod.fendavex;
import com.fendavex.realistictornadomod.weather.StormForecast;
import com.fendavex.realistictornadomod.weather.StormSnapshot;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.world.level.Level;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RenderGuiEvent;

@EventBusSubscriber(modid = "fendavex", value = Dist.CLIENT)
public final class StormRadarHud {
    private StormRadarHud() {
    }

    @SubscribeEvent
    public static void render(RenderGuiEvent.Post event) {
        Minecraft client = Minecraft.getInstance();
        // && binds tighter than ||, so the last two tests form one term: the banner hides only
        // when neither hand holds the radar.
        if (client.player == null || client.level == null || client.screen != null || client.options.hideGui
                || !ClientConfig.RADAR_HUD.get()
                || !client.player.getMainHandItem().is(fendavex.STORM_RADAR.get())
                        && !client.player.getOffhandItem().is(fendavex.STORM_RADAR.get())) {
            return;
        }
        ClientStormState state = ClientStormState.instance();
        MutableComponent message = Component.translatable("radar.fendavex.hud_live");
        int accent = 0xFF9FE9C1;
        if (client.level.dimension() != Level.OVERWORLD) {
            message = Component.translatable("radar.fendavex.dimension");
            accent = 0xFFFFC565;
        } else if (state.snapshotAge() > 100L) {
            message = Component.translatable("radar.fendavex.stale");
            accent = 0xFFFFC565;
        } else {
            List<StormSnapshot> ranked = StormForecast.ranked(state.sample(0F), client.player.position(), state.radarRange());
            if (!ranked.isEmpty()) {
                StormForecast forecast = StormForecast.at(ranked.getFirst(), client.player.position());
                // Level 0 keeps the live message; level 3 maps to emergency, 2 to warning, and any
                // other positive level to watch.
                if (forecast.level() > 0) {
                    String key = switch (forecast.level()) {
                        case 3 -> "emergency";
                        case 2 -> "warning";
                        default -> "watch";
                    };
                    message = Component.translatable("radar.fendavex.hud", Component.translatable("warning.fendavex." + key),
                            forecast.distance(), Component.translatable("direction.fendavex." + forecast.bearing()));
                    if (forecast.intersectsPath()) {
                        // Arrival time is appended only when the forecast says the storm's path
                        // crosses the player.
                        message.append(Component.translatable("radar.fendavex.hud_arrival", forecast.arrivalSeconds()));
                    }
                    accent = forecast.level() >= 2 ? 0xFFFFA292 : 0xFFFFD277;
                }
            }
        }
        GuiGraphics graphics = event.getGuiGraphics();
        // Cut to the GUI width less 24 pixels, then centred: in a 400 wide GUI a 100 pixel line
        // starts at 150 and its panel spans 144 to 256.
        String text = client.font.plainSubstrByWidth(message.getString(), graphics.guiWidth() - 24);
        int width = client.font.width(text);
        int left = (graphics.guiWidth() - width) / 2;
        graphics.fill(left - 6, 7, left + width + 6, 25, 0xCF09151D);
        // The panel's bottom pixel row is redrawn in the accent colour as an underline.
        graphics.fill(left - 6, 24, left + width + 6, 25, accent);
        graphics.drawString(client.font, text, left, 12, accent, false);
    }
}
