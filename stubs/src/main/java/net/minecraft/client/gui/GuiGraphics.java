// Stand-in for the Minecraft/NeoForge host API, written for this project.
package net.minecraft.client.gui;

import com.mojang.blaze3d.vertex.PoseStack;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import org.joml.Matrix4f;

/** Draws the GUI into an ARGB image of the GUI size; the pose transform applies to every draw, the scissor does not. */
public class GuiGraphics {
    private final BufferedImage image;
    private final Graphics2D graphics;
    private final PoseStack pose = new PoseStack();

    public GuiGraphics(BufferedImage image) {
        this.image = image;
        this.graphics = image.createGraphics();
    }

    public int guiWidth() {
        return image.getWidth();
    }

    public PoseStack pose() {
        return pose;
    }

    public void fill(int x1, int y1, int x2, int y2, int argb) {
        place();
        graphics.setColor(new Color(argb, true));
        graphics.fillRect(Math.min(x1, x2), Math.min(y1, y2), Math.abs(x2 - x1), Math.abs(y2 - y1));
    }

    public void hLine(int x1, int x2, int y, int argb) {
        fill(Math.min(x1, x2), y, Math.max(x1, x2) + 1, y + 1, argb);
    }

    public void vLine(int x, int y1, int y2, int argb) {
        fill(x, Math.min(y1, y2), x + 1, Math.max(y1, y2) + 1, argb);
    }

    public int drawString(Font font, String text, int x, int y, int argb, boolean shadow) {
        place();
        graphics.setFont(font.awt());
        if (shadow) {
            graphics.setColor(new Color(argb & 0xFF000000 | (argb & 0xFCFCFC) >> 2, true));
            graphics.drawString(text, x + 1, y + 1 + font.ascent());
        }
        graphics.setColor(new Color(argb, true));
        graphics.drawString(text, x, y + font.ascent());
        return x + font.width(text) + (shadow ? 1 : 0);
    }

    public int drawString(Font font, Component text, int x, int y, int argb, boolean shadow) {
        return drawString(font, text.getString(), x, y, argb, shadow);
    }

    /** Draws the region (u, v, width, height) of a registered DynamicTexture as last uploaded. */
    public void blit(ResourceLocation texture, int x, int y, float u, float v, int width, int height, int textureWidth, int textureHeight) {
        DynamicTexture dynamic = Minecraft.getInstance().getTextureManager().getTexture(texture);
        if (dynamic == null || dynamic.uploaded() == null) {
            return;
        }
        place();
        graphics.drawImage(dynamic.uploaded(), x, y, x + width, y + height, (int) u, (int) v, (int) u + width, (int) v + height, null);
    }

    public void enableScissor(int x1, int y1, int x2, int y2) {
        graphics.setTransform(new AffineTransform());
        graphics.setClip(Math.min(x1, x2), Math.min(y1, y2), Math.abs(x2 - x1), Math.abs(y2 - y1));
    }

    public void disableScissor() {
        graphics.setClip(null);
    }

    private void place() {
        Matrix4f m = pose.current();
        graphics.setTransform(new AffineTransform(m.m00(), m.m01(), m.m10(), m.m11(), m.m30(), m.m31()));
    }
}
