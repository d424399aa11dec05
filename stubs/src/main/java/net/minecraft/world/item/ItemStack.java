// Stand-in for the Minecraft/NeoForge host API, written for this project.
package net.minecraft.world.item;

public final class ItemStack {
    public static final ItemStack EMPTY = new ItemStack((ItemLike) null);

    private final Item item;

    public ItemStack(ItemLike item) {
        this.item = item == null ? null : item.asItem();
    }

    /** The item, or null for the empty stack. */
    public Item getItem() {
        return item;
    }

    public boolean isEmpty() {
        return item == null;
    }

    public boolean is(Item other) {
        return item != null && item == other;
    }

    @Override
    public String toString() {
        return isEmpty() ? "empty" : String.valueOf(standin.GameRegistry.idOf(net.minecraft.core.registries.Registries.ITEM, item));
    }
}
