// Stand-in for the Minecraft/NeoForge host API, written for this project.
package net.minecraft.client.gui;

import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

/** Measures text with the one small AWT font the stand-in's GUI draws with. */
public class Font {
    public final int lineHeight = 9;
    private final java.awt.Font awt = new java.awt.Font(java.awt.Font.MONOSPACED, java.awt.Font.PLAIN, 8);
    private final FontMetrics metrics;

    public Font() {
        Graphics2D graphics = new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB).createGraphics();
        metrics = graphics.getFontMetrics(awt);
        graphics.dispose();
    }

    public int width(String text) {
        return metrics.stringWidth(text);
    }

    public String plainSubstrByWidth(String text, int maxWidth) {
        int end = 0;
        while (end < text.length() && width(text.substring(0, end + 1)) <= maxWidth) {
            end++;
        }
        return text.substring(0, end);
    }

    /** The AWT font and its ascent, for drawing. */
    public java.awt.Font awt() {
        return awt;
    }

    public int ascent() {
        return metrics.getAscent();
    }
}
