// Stand-in for the Minecraft/NeoForge host API, written for this project.
package net.minecraft.client.renderer.texture;

import com.mojang.blaze3d.platform.NativeImage;
import java.awt.image.BufferedImage;

/** A CPU-side texture: upload() copies the NativeImage into the snapshot that GUI blits draw. */
public class DynamicTexture {
    private NativeImage pixels;
    private BufferedImage uploaded;

    public DynamicTexture(int width, int height, boolean clear) {
        pixels = new NativeImage(width, height, clear);
        upload();
    }

    public NativeImage getPixels() {
        return pixels;
    }

    public void upload() {
        if (pixels != null) {
            BufferedImage source = pixels.image();
            uploaded = new BufferedImage(source.getColorModel(), source.copyData(null), false, null);
        }
    }

    public BufferedImage uploaded() {
        return uploaded;
    }

    public void close() {
        if (pixels != null) {
            pixels.close();
        }
        pixels = null;
        uploaded = null;
    }
}
