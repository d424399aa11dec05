// Stand-in for the Minecraft/NeoForge host API, written for this project.
package net.minecraft.core;

public interface Holder<T> {
    T value();

    static <T> Holder<T> direct(T value) {
        return () -> value;
    }
}
