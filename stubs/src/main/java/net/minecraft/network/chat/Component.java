// Stand-in for the Minecraft/NeoForge host API, written for this project.
package net.minecraft.network.chat;

public interface Component {
    /** The text, translated with the en_us language files on the classpath. */
    String getString();

    static MutableComponent translatable(String key) {
        return new MutableComponent(key, null, new Object[0]);
    }

    static MutableComponent translatable(String key, Object... args) {
        return new MutableComponent(key, null, args);
    }

    static MutableComponent literal(String text) {
        return new MutableComponent(null, text, new Object[0]);
    }
}
