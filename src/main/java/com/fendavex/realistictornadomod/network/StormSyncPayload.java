/*
 * Carries the full storm state to clients. It holds the server game time, up to eight storm
 * snapshots, the shared sky seed and sky time, and three server config values the client must
 * mirror. The shorter constructors fill the config fields from the server's Config when the
 * payload is built. Decoding checks the storm count and the radar range, throwing DecoderException
 * if either is out of bounds, so a malformed packet fails instead of building a partial state.
 */
package com.fendavex.realistictornadomod.network;

import com.fendavex.realistictornadomod.Config;
import com.fendavex.realistictornadomod.weather.StormSnapshot;

import io.netty.handler.codec.DecoderException;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record StormSyncPayload(long serverGameTime, List<StormSnapshot> storms,
                               long skySeed, long skyTime, boolean outflowEnabled,
                               boolean hailDamageEnabled, int radarRange) implements CustomPacketPayload {
    /**
     * Sky seed and sky time default to 0 here. Config values are still read through the next
     * constructor.
     */
    public StormSyncPayload(long serverGameTime, List<StormSnapshot> storms) {
        this(serverGameTime, storms, 0, 0);
    }

    /**
     * Reads the Config values at construction time, so the payload carries whatever the server
     * config held when it was sent.
     */
    public StormSyncPayload(long serverGameTime, List<StormSnapshot> storms,
                            long skySeed, long skyTime) {
        this(serverGameTime, storms, skySeed, skyTime, Config.STORM_OUTFLOW.get(),
                Config.HAIL_DAMAGE.get(), Config.RADAR_RANGE.get());
    }
    public static final Type<StormSyncPayload> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("fendavex", "storm_sync"));

    public static final StreamCodec<RegistryFriendlyByteBuf, StormSyncPayload> STREAM_CODEC =
            new StreamCodec<>() {
                @Override
                public StormSyncPayload decode(RegistryFriendlyByteBuf buffer) {
                    long time = buffer.readVarLong();
                    int count = buffer.readVarInt();
                    // Eight is the maximum storm count. The encoder trims to the same limit, so
                    // well-formed packets never hit this.
                    if (count < 0 || count > 8) {
                        throw new DecoderException("Invalid storm count: " + count);
                    }
                    List<StormSnapshot> storms = new ArrayList<>(count);
                    for (int i = 0; i < count; i++) {
                        storms.add(StormSnapshot.read(buffer));
                    }
                    long seed = buffer.readLong();
                    long skyTime = buffer.readVarLong();
                    boolean outflow = buffer.readBoolean();
                    boolean hail = buffer.readBoolean();
                    int range = buffer.readVarInt();
                    // Radar range must be within 128 to 2048 inclusive. A server config value
                    // outside that range makes every sync fail to decode on the client.
                    if (range < 128 || range > 2048) {
                        throw new DecoderException("Invalid radar range: " + range);
                    }
                    // List.copyOf gives the record an unmodifiable list that the decoder's working
                    // list cannot change.
                    return new StormSyncPayload(time, List.copyOf(storms), seed, skyTime, outflow, hail, range);
                }

                @Override
                public void encode(RegistryFriendlyByteBuf buffer, StormSyncPayload payload) {
                    buffer.writeVarLong(payload.serverGameTime);
                    // Any storms past the eighth are silently left out. The count written is the
                    // number actually encoded, not the list size.
                    int count = Math.min(payload.storms.size(), 8);
                    buffer.writeVarInt(count);
                    for (int i = 0; i < count; i++) {
                        payload.storms.get(i).write(buffer);
                    }
                    buffer.writeLong(payload.skySeed);
                    buffer.writeVarLong(payload.skyTime);
                    buffer.writeBoolean(payload.outflowEnabled);
                    buffer.writeBoolean(payload.hailDamageEnabled);
                    buffer.writeVarInt(payload.radarRange);
                }
            };

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
