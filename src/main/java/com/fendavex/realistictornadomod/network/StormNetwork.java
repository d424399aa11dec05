/*
 * Registers the mod's three clientbound payloads and holds the server-side helpers that send them.
 * Full storm syncs and removals go to every player in a dimension, or a full sync goes to a single
 * player. Thunder cues are sent to each player separately, with a delay that depends on that
 * player's distance. On the client, the handlers pass sync and remove messages to the
 * ClientStormState singleton and pass cues to the sound controller.
 */
package com.fendavex.realistictornadomod.network;

import com.fendavex.realistictornadomod.client.ClientStormState;
import com.fendavex.realistictornadomod.client.StormSoundController;
import com.fendavex.realistictornadomod.weather.StormManager;

import java.util.UUID;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

public final class StormNetwork {
    private StormNetwork() {
    }

    public static void register(RegisterPayloadHandlersEvent event) {
        // Every payload below is registered under this one version string. A client and server
        // with different strings will not agree on the channel, so change it whenever any codec's
        // byte layout changes.
        PayloadRegistrar registrar = event.registrar("6");
        registrar.playToClient(StormSyncPayload.TYPE, StormSyncPayload.STREAM_CODEC, StormNetwork::handleSync);
        registrar.playToClient(StormRemovePayload.TYPE, StormRemovePayload.STREAM_CODEC, StormNetwork::handleRemove);
        registrar.playToClient(StormCuePayload.TYPE, StormCuePayload.STREAM_CODEC, StormNetwork::handleCue);
    }

    private static void handleSync(StormSyncPayload payload, IPayloadContext context) {
        // The handler only touches client-side classes on a client distribution. On a dedicated
        // server the payload is dropped.
        if (FMLEnvironment.dist.isClient()) {
            ClientStormState.instance().accept(payload);
        }
    }

    private static void handleRemove(StormRemovePayload payload, IPayloadContext context) {
        if (FMLEnvironment.dist.isClient()) {
            ClientStormState.instance().remove(payload.id());
        }
    }

    private static void handleCue(StormCuePayload payload, IPayloadContext context) {
        if (FMLEnvironment.dist.isClient()) StormSoundController.queue(payload);
    }

    /**
     * Sends one snapshot of every storm, plus the sky seed and sky time, to all players in this
     * level's dimension.
     */
    public static void sendFull(ServerLevel level, StormManager manager) {
        PacketDistributor.sendToPlayersInDimension(level, new StormSyncPayload(
                level.getGameTime(), manager.snapshots(), manager.skySeed(), manager.skyTime()));
    }

    /**
     * Sends the same full snapshot to one player, looking up the manager for that player's current
     * level.
     */
    public static void sendFull(ServerPlayer player) {
        ServerLevel level = player.serverLevel();
        StormManager manager = StormManager.get(level);
        PacketDistributor.sendToPlayer(player, new StormSyncPayload(
                level.getGameTime(), manager.snapshots(), manager.skySeed(), manager.skyTime()));
    }

    public static void sendRemove(ServerLevel level, UUID id) {
        PacketDistributor.sendToPlayersInDimension(level, new StormRemovePayload(id));
    }

    /**
     * Players more than 1024 blocks away get no cue. Closer players get a delay of distance / 343
     * blocks per second × 20 ticks. For example, 343 blocks gives 20 ticks, and 1024 blocks gives
     * 59.7, which rounds to 60. The result is capped at 120 ticks.
     */
    public static void sendThunder(ServerLevel level, double x, double y, double z, float volume) {
        for (ServerPlayer player : level.players()) {
            double distanceSq = player.distanceToSqr(x, y, z);
            if (distanceSq > 1024.0 * 1024.0) continue;
            int delay = Math.min(120, (int) Math.round(Math.sqrt(distanceSq) / 343.0 * 20.0));
            PacketDistributor.sendToPlayer(player, new StormCuePayload(
                    x, y, z, StormCuePayload.THUNDER, delay, volume));
        }
    }
}
