// Stand-in for the Minecraft/NeoForge host API, written for this project.
package net.minecraft.network.codec;

public interface StreamCodec<B, V> {
    V decode(B buffer);

    void encode(B buffer, V value);
}
