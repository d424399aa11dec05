// Stand-in for the Minecraft/NeoForge host API, written for this project.
package net.minecraft.world.level.block.state.properties;

import java.util.List;

public abstract class Property<T extends Comparable<T>> {
    private final String name;
    private final List<T> values;

    protected Property(String name, List<T> values) {
        this.name = name;
        this.values = values;
    }

    public String getName() {
        return name;
    }

    public List<T> getPossibleValues() {
        return values;
    }

    /** The value whose text form is the given string, or null. */
    public T parse(String text) {
        for (T value : values) {
            if (value.toString().equals(text)) return value;
        }
        return null;
    }
}
