/*
 * Declares four block tag keys in the fendavex namespace. Creating a key only names the tag, and
 * which blocks belong to it comes from tag data that the game loads.
 */
package com.fendavex.realistictornadomod;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.Block;

public final class ModTags {

    public static final TagKey<Block> TORNADO_NATURAL_FRAGILE = block("tornado_natural_fragile");
    public static final TagKey<Block> TORNADO_FRAGILE = block("tornado_fragile");
    public static final TagKey<Block> TORNADO_RESISTANT = block("tornado_resistant");
    public static final TagKey<Block> TORNADO_PROTECTED = block("tornado_protected");

    /**
     * Turns a path such as tornado_fragile into the key fendavex:tornado_fragile on the block
     * registry.
     */
    private static TagKey<Block> block(String path) {
        return TagKey.create(Registries.BLOCK, ResourceLocation.fromNamespaceAndPath("fendavex", path));
    }

    private ModTags() {
    }
}
