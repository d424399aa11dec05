// Stand-in for the Minecraft/NeoForge host API, written for this project.
package net.minecraft.client.player;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;

/** The client's player; standin.Client makes it follow the ServerPlayer every client tick. */
public class LocalPlayer extends Player {
    public LocalPlayer(ClientLevel level) {
        super(level);
    }

    /** Copies position, motion, rotation, hands, sneaking, game mode and flying from the server's player. */
    public void follow(Player source) {
        setPos(source.getX(), source.getY(), source.getZ());
        setDeltaMovement(source.getDeltaMovement());
        setYRot(source.getYRot());
        setXRot(source.getXRot());
        setYHeadRot(source.getYHeadRot());
        setItemInHand(InteractionHand.MAIN_HAND, source.getMainHandItem());
        setItemInHand(InteractionHand.OFF_HAND, source.getOffhandItem());
        setShiftKeyDown(source.isShiftKeyDown());
        gameMode = source.isCreative() ? "creative" : source.isSpectator() ? "spectator" : "survival";
        getAbilities().flying = source.getAbilities().flying;
    }
}
