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

    public boolean is(Item other) {
        return item != null && item == other;
    }
}
