package com.fendavex.realistictornadomod;

import com.fendavex.realistictornadomod.client.StormRadarScreen;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/**
 * Opens the storm radar screen. The screen reads the client's synchronized storm state, so the
 * server only reports success.
 */
public final class StormRadarItem extends Item {
    public StormRadarItem(Item.Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        // The client-only screen class is resolved only when this branch runs on the client.
        if (level.isClientSide) {
            StormRadarScreen.open();
        }
        return InteractionResultHolder.sidedSuccess(player.getItemInHand(hand), level.isClientSide);
    }
}
