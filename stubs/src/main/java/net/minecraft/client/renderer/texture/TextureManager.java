// Stand-in for the Minecraft/NeoForge host API, written for this project.
package net.minecraft.client.renderer.texture;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.resources.ResourceLocation;

public class TextureManager {
    private final Map<ResourceLocation, DynamicTexture> textures = new HashMap<>();

    public void register(ResourceLocation id, DynamicTexture texture) {
        DynamicTexture old = textures.put(id, texture);
        if (old != null && old != texture) {
            old.close();
        }
    }

    public void release(ResourceLocation id) {
        DynamicTexture texture = textures.remove(id);
        if (texture != null) {
            texture.close();
        }
    }

    /**
     * An unregistered id gives null here, unlike Minecraft, which loads it as a texture from
     * resources.
     */
    public DynamicTexture getTexture(ResourceLocation id) {
        return textures.get(id);
    }
}
