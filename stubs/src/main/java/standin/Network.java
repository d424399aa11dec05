// Stand-in host driver, written for this project: the integrated connection that carries payloads from server to client.
package standin;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;
import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.Map;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.handling.IPayloadHandler;

public final class Network {
    private record Registration<T extends CustomPacketPayload>(StreamCodec<? super RegistryFriendlyByteBuf, T> codec,
            IPayloadHandler<T> handler) {
        void encode(RegistryFriendlyByteBuf buffer, CustomPacketPayload payload) {
            @SuppressWarnings("unchecked")
            T value = (T) payload;
            codec.encode(buffer, value);
        }

        void deliver(ResourceLocation id, ByteBuf bytes) {
            T value;
            try {
                value = codec.decode(new RegistryFriendlyByteBuf(bytes));
            } catch (RuntimeException e) {
                throw new IllegalStateException("Failed to decode payload " + id, e);
            }
            if (bytes.isReadable()) {
                throw new IllegalStateException("Payload " + id + " left " + bytes.readableBytes() + " bytes unread");
            }
            handler.handle(value, CONTEXT);
        }
    }

    private record Packet(ResourceLocation id, ByteBuf bytes) {
    }

    private static final IPayloadContext CONTEXT = new IPayloadContext() {
    };
    private static final Map<ResourceLocation, Registration<?>> REGISTRATIONS = new HashMap<>();
    private static final ArrayDeque<Packet> QUEUE = new ArrayDeque<>();
    private static String protocol;
    private static int sent;

    private Network() {
    }

    public static <T extends CustomPacketPayload> void register(String version, CustomPacketPayload.Type<T> type,
            StreamCodec<? super RegistryFriendlyByteBuf, T> codec, IPayloadHandler<T> handler) {
        // Only the most recently registered version is kept, and no version check between client
        // and server takes place.
        protocol = version;
        REGISTRATIONS.put(type.id(), new Registration<>(codec, handler));
    }

    /** Encodes the payload for the player's client; without a client the bytes are dropped after encoding. */
    public static void send(ServerPlayer player, CustomPacketPayload payload) {
        // Payloads stay queued in memory and reach their handlers only when deliver() runs,
        // instead of crossing a connection; with no client they are dropped.
        ResourceLocation id = payload.type().id();
        Registration<?> registration = REGISTRATIONS.get(id);
        if (registration == null) {
            throw new IllegalStateException("Payload type " + id + " was never registered");
        }
        ByteBuf bytes = Unpooled.buffer();
        registration.encode(new RegistryFriendlyByteBuf(bytes), payload);
        sent++;
        if (Host.client) {
            QUEUE.add(new Packet(id, bytes));
        }
    }

    /** Client side: decodes every queued packet with its codec and runs its handler. */
    public static void deliver() {
        while (!QUEUE.isEmpty()) {
            Packet packet = QUEUE.poll();
            REGISTRATIONS.get(packet.id()).deliver(packet.id(), packet.bytes());
        }
    }

    public static int sentCount() {
        return sent;
    }

    public static String protocol() {
        return protocol;
    }
}
