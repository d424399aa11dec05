// Stand-in for the Minecraft/NeoForge host API, written for this project.
package net.minecraft.world;

public final class InteractionResultHolder<T> {
    private final boolean success;
    private final T object;

    private InteractionResultHolder(boolean success, T object) {
        this.success = success;
        this.object = object;
    }

    public static <T> InteractionResultHolder<T> success(T object) {
        return new InteractionResultHolder<>(true, object);
    }

    public static <T> InteractionResultHolder<T> pass(T object) {
        return new InteractionResultHolder<>(false, object);
    }

    public static <T> InteractionResultHolder<T> sidedSuccess(T object, boolean clientSide) {
        return new InteractionResultHolder<>(true, object);
    }

    public T getObject() {
        return object;
    }

    /** For the stand-in's console: whether the use did something. */
    public boolean consumesAction() {
        return success;
    }
}
