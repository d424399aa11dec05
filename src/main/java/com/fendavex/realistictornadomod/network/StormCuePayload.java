/*
 * Carries one sound cue from server to client: a world position, a cue kind, a delay in ticks and
 * a volume. The server works out the delay per player from that player's distance to the strike.
 * The codec writes the fields in a fixed order, and decode must read them back in exactly that
 * order.
 */
package com.fendavex.realistictornadomod.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/** Server-timed thunder that arrives according to sound distance from the strike. */
public record StormCuePayload(double x, double y, double z, int cue, int delayTicks, float volume)
        implements CustomPacketPayload {
    /**
     * The only cue kind defined here. It is sent as a varint and the client uses it to pick which
     * sound to play.
     */
    public static final int THUNDER = 0;
    public static final Type<StormCuePayload> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("fendavex", "storm_cue"));

    /**
     * Wire order is x, y, z as doubles, then cue and delay as varints, then volume as a float. Any
     * change to encode must be made in decode too.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, StormCuePayload> STREAM_CODEC =
            new StreamCodec<>() {
                @Override
                public StormCuePayload decode(RegistryFriendlyByteBuf buffer) {
                    return new StormCuePayload(
                            buffer.readDouble(), buffer.readDouble(), buffer.readDouble(),
                            buffer.readVarInt(), buffer.readVarInt(), buffer.readFloat());
                }

                @Override
                public void encode(RegistryFriendlyByteBuf buffer, StormCuePayload payload) {
                    buffer.writeDouble(payload.x);
                    buffer.writeDouble(payload.y);
                    buffer.writeDouble(payload.z);
                    buffer.writeVarInt(payload.cue);
                    buffer.writeVarInt(payload.delayTicks);
                    buffer.writeFloat(payload.volume);
                }
            };

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
