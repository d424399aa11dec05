/*
 * Tells clients that one storm, identified by its UUID, is gone. The message is sent to a whole
 * dimension and applied through ClientStormState.remove.
 */
package com.fendavex.realistictornadomod.network;

import java.util.UUID;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record StormRemovePayload(UUID id) implements CustomPacketPayload {
    public static final Type<StormRemovePayload> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("fendavex", "storm_remove"));

    /**
     * The wire form is just the UUID, written as two longs.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, StormRemovePayload> STREAM_CODEC =
            new StreamCodec<>() {
                @Override
                public StormRemovePayload decode(RegistryFriendlyByteBuf buffer) {
                    return new StormRemovePayload(buffer.readUUID());
                }

                @Override
                public void encode(RegistryFriendlyByteBuf buffer, StormRemovePayload payload) {
                    buffer.writeUUID(payload.id);
                }
            };

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
