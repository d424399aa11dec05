// Stand-in for the Minecraft/NeoForge host API, written for this project.
package net.minecraft.client.player;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

/** The client's player; standin.Client keeps it in step with the ServerPlayer every client tick and frame. */
public class LocalPlayer extends Player {
    private Player server;

    public LocalPlayer(ClientLevel level) {
        super(level);
    }

    /**
     * Hands its own rotation to the server's player, as the movement packet does (a new player first takes the
     * server's), then copies position, motion, hands, sneaking, game mode and flying from the server's player.
     */
    public void follow(Player source) {
        if (server != source) {
            server = source;
            setYRot(source.getYRot());
            setXRot(source.getXRot());
            setYHeadRot(source.getYHeadRot());
        }
        source.setYRot(getYRot());
        source.setXRot(getXRot());
        source.setYHeadRot(getYHeadRot());
        setPos(source.getX(), source.getY(), source.getZ());
        super.setDeltaMovement(source.getDeltaMovement());
        setItemInHand(InteractionHand.MAIN_HAND, source.getMainHandItem());
        setItemInHand(InteractionHand.OFF_HAND, source.getOffhandItem());
        setShiftKeyDown(source.isShiftKeyDown());
        gameMode = source.isCreative() ? "creative" : source.isSpectator() ? "spectator" : "survival";
        getAbilities().flying = source.getAbilities().flying;
    }

    /** The client's own motion goes to the server's player, whose physics move it. */
    @Override
    public void setDeltaMovement(Vec3 motion) {
        super.setDeltaMovement(motion);
        server.setDeltaMovement(motion);
    }

    /** Hands flying to the server's player, as the abilities packet does. */
    @Override
    public void onUpdateAbilities() {
        server.getAbilities().flying = getAbilities().flying;
    }
}
