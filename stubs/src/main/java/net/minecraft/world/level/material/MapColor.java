// Stand-in for the Minecraft/NeoForge host API, written for this project.
package net.minecraft.world.level.material;

public class MapColor {
    public static final MapColor NONE = new MapColor(0);
    public static final MapColor GRASS = new MapColor(0x7CA854);
    public static final MapColor SAND = new MapColor(0xF0E6A8);
    public static final MapColor ICE = new MapColor(0xA6A6F5);
    public static final MapColor METAL = new MapColor(0xA5A5A5);
    public static final MapColor PLANT = new MapColor(0x2E7A12);
    public static final MapColor SNOW = new MapColor(0xF8F8F8);
    public static final MapColor CLAY = new MapColor(0xA0A6B2);
    public static final MapColor DIRT = new MapColor(0x946A4A);
    public static final MapColor STONE = new MapColor(0x6E6E6E);
    public static final MapColor WOOD = new MapColor(0x8D7448);
    public static final MapColor NETHER = new MapColor(0x6E0202);
    public static final MapColor COLOR_ORANGE = new MapColor(0xD47E34);
    public static final MapColor COLOR_PURPLE = new MapColor(0x7C3EB0);
    public static final MapColor COLOR_BLACK = new MapColor(0x181818);

    public final int col;

    /**
     * Stores only the colour; Minecraft's MapColor also carries a numeric id for each colour.
     */
    private MapColor(int col) {
        this.col = col;
    }
}
