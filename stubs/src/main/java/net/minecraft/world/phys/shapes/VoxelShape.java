// Stand-in for the Minecraft/NeoForge host API, written for this project.
package net.minecraft.world.phys.shapes;

/** Either nothing or the full block cube. */
public final class VoxelShape {
    public static final VoxelShape EMPTY = new VoxelShape(true);
    public static final VoxelShape BLOCK = new VoxelShape(false);

    private final boolean empty;

    private VoxelShape(boolean empty) {
        this.empty = empty;
    }

    public boolean isEmpty() {
        return empty;
    }
}
