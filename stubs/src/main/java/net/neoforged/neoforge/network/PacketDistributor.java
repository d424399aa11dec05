// Stand-in for the Minecraft/NeoForge host API, written for this project.
package net.neoforged.neoforge.network;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import standin.Network;

public final class PacketDistributor {
    private PacketDistributor() {
    }

    /**
     * Takes one payload, unlike NeoForge's version, which also accepts extra payloads.
     */
    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload) {
        Network.send(player, payload);
    }

    public static void sendToPlayersInDimension(ServerLevel level, CustomPacketPayload payload) {
        for (ServerPlayer player : level.players()) {
            Network.send(player, payload);
        }
    }
}
