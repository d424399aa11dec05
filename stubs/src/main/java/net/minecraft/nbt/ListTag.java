// Stand-in for the Minecraft/NeoForge host API, written for this project.
package net.minecraft.nbt;

import java.util.ArrayList;
import java.util.List;

public class ListTag implements Tag {
    /**
     * Only compounds and lists are Tags here, so no number or string elements.
     */
    final List<Tag> items = new ArrayList<>();

    @Override
    public byte getId() {
        return 9;
    }

    public boolean add(Tag tag) {
        return items.add(tag);
    }

    public int size() {
        return items.size();
    }

    public CompoundTag getCompound(int index) {
        return index >= 0 && index < items.size() && items.get(index) instanceof CompoundTag c ? c : new CompoundTag();
    }

    @Override
    public String toString() {
        return items.toString();
    }
}
