// Stand-in for the Minecraft/NeoForge host API, written for this project.
package net.neoforged.neoforge.client.gui;

import java.util.List;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.neoforged.fml.ModContainer;
import standin.ModLoader;

/** Lists every config value as "key = value" text, with a Done button back to the parent screen. */
public class ConfigurationScreen extends Screen {
    private final Screen parent;

    /**
     * The container is ignored here; NeoForge's screen uses it to find that mod's configs and
     * offers editable entries.
     */
    public ConfigurationScreen(ModContainer container, Screen parent) {
        super(Component.literal("Configuration"));
        this.parent = parent;
    }

    @Override
    protected void init() {
        addRenderableWidget(Button.builder(Component.translatable("gui.done"), button -> onClose())
                .bounds(width / 2 - 50, height - 24, 100, 20).build());
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        super.render(graphics, mouseX, mouseY, partialTick);
        graphics.drawString(font, title, 8, 6, 0xFFFFFFFF, true);
        List<String> lines = ModLoader.configLines();
        for (int i = 0; i < lines.size() && 20 + i * font.lineHeight < height - 26; i++) {
            graphics.drawString(font, font.plainSubstrByWidth(lines.get(i), width - 16), 8, 20 + i * font.lineHeight, 0xFFE0E0E0, false);
        }
    }

    @Override
    public void onClose() {
        minecraft.setScreen(parent);
    }
}
