/*
 * Round-trips the three storm payloads and a storm snapshot through their stream codecs on plain
 * Netty buffers. It then feeds them damaged input. The roundTrip helper also fails if any written
 * byte is left unread, so the encoder and decoder must agree byte for byte. The damaged cases show
 * which fields throw a DecoderException, which throw IllegalArgumentException, and which unknown
 * ids fall back to a default.
 */
package com.fendavex.realistictornadomod.network;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.fendavex.realistictornadomod.weather.CloudField;
import com.fendavex.realistictornadomod.weather.StormSnapshot;
import com.fendavex.realistictornadomod.weather.StormStage;
import com.fendavex.realistictornadomod.weather.TornadoShape;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;
import io.netty.handler.codec.DecoderException;

import java.util.Collections;
import java.util.List;
import java.util.UUID;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;

import org.junit.jupiter.api.Test;

class StormPayloadCodecTest {
    /**
     * One fixed cloud origin is shared so that snapshots built with it compare equal after
     * decoding.
     */
    private static final CloudField.Origin ORIGIN = new CloudField.Origin(UUID.randomUUID(), 99L, 180.0F, 230.0F, 120.0F, 0.6F);

    /** Values that survive the wire exactly: float-sized velocities and moisture, instability, shear in 255ths. */
    private static StormSnapshot snapshot(int cycleIndex, int cycleCount, CloudField.Origin origin) {
        // Age 100 and duration 120 are both below 128, which keeps each to one var-int byte; the
        // byte offsets in the corrupt-packet test depend on that.
        return new StormSnapshot(UUID.randomUUID(), -7L, 100, 120, StormStage.TORNADIC, TornadoShape.WEDGE, 5,
                1.0e7 + 0.5, -3.25, 0.125, -0.0625, 70.5F, 190.0F, 320.0F, 250.0F, 0.9F, 0.7F, 1.0F, 0.8F,
                0.2F, 0.6F, 1.0F, 0x55AA33, true, 1000, 3000, 0.75F, 0.5F, origin, cycleIndex, cycleCount, 64.0F);
    }

    /** Encodes, decodes, and checks that the decoder read exactly what the encoder wrote. */
    private static <T> T roundTrip(StreamCodec<RegistryFriendlyByteBuf, T> codec, T value) {
        // The same ByteBuf is wrapped twice, so decoding starts at reader index 0, where encoding
        // began.
        ByteBuf raw = Unpooled.buffer();
        codec.encode(new RegistryFriendlyByteBuf(raw), value);
        T decoded = codec.decode(new RegistryFriendlyByteBuf(raw));
        assertEquals(0, raw.readableBytes(), "bytes left after decoding " + value);
        return decoded;
    }

    @Test
    void syncPayloadRoundTripsAndSendsAtMostEightStorms() {
        StormSyncPayload sent = new StormSyncPayload(987_654_321L,
                List.of(snapshot(2, 3, ORIGIN), snapshot(0, 1, CloudField.Origin.NONE)),
                -5L, 123_456L, false, true, 2048);
        assertEquals(sent, roundTrip(StormSyncPayload.STREAM_CODEC, sent));

        // Nine snapshots are written, but only the first eight come back, and the radar range of
        // 128 survives the cut.
        StormSyncPayload crowded = new StormSyncPayload(1L, Collections.nCopies(9, snapshot(0, 1, ORIGIN)),
                0L, 0L, true, false, 128);
        StormSyncPayload received = roundTrip(StormSyncPayload.STREAM_CODEC, crowded);
        assertEquals(crowded.storms().subList(0, 8), received.storms());
        assertEquals(128, received.radarRange());
    }

    @Test
    void removeAndCuePayloadsRoundTrip() {
        StormRemovePayload remove = new StormRemovePayload(UUID.randomUUID());
        assertEquals(remove, roundTrip(StormRemovePayload.STREAM_CODEC, remove));
        StormCuePayload cue = new StormCuePayload(-1.5e6, 95.25, 3.0e6, StormCuePayload.THUNDER, 321, 0.7F);
        assertEquals(cue, roundTrip(StormCuePayload.STREAM_CODEC, cue));
    }

    @Test
    void corruptPacketsAreRejectedOrFallBack() {
        // A hand-built header is a var-long time then a var-int count. A count of 9, above the
        // eight allowed, and a count of -1 must both be refused.
        for (int count : new int[] {9, -1}) {
            RegistryFriendlyByteBuf buffer = new RegistryFriendlyByteBuf(Unpooled.buffer());
            buffer.writeVarLong(1L);
            buffer.writeVarInt(count);
            assertThrows(DecoderException.class, () -> StormSyncPayload.STREAM_CODEC.decode(buffer), "count " + count);
        }
        // 127 and 2049 sit just outside 128 and 2048, the two ranges that round-trip above.
        for (int range : new int[] {127, 2049}) {
            ByteBuf raw = Unpooled.buffer();
            StormSyncPayload.STREAM_CODEC.encode(new RegistryFriendlyByteBuf(raw),
                    new StormSyncPayload(1L, List.of(), 0L, 0L, true, true, range));
            assertThrows(DecoderException.class,
                    () -> StormSyncPayload.STREAM_CODEC.decode(new RegistryFriendlyByteBuf(raw)), "range " + range);
        }

        // A snapshot is the UUID (16 bytes), the seed (8), age and duration (one var-int byte each), then the
        // stage and shape bytes; it ends with the cycle index, the cycle count and the anchor float.
        ByteBuf raw = Unpooled.buffer();
        snapshot(1, 2, CloudField.Origin.NONE).write(new RegistryFriendlyByteBuf(raw));
        // 16 + 8 + 1 + 1 = 26, so byte 26 is the stage and byte 27 the shape. Ids 200 and 7 decode
        // as DEVELOPING and CONE.
        raw.setByte(26, 200);
        raw.setByte(27, 7);
        // Reading a copy leaves raw's reader index at 0 for the second read.
        StormSnapshot unknownIds = StormSnapshot.read(new RegistryFriendlyByteBuf(raw.copy()));
        assertEquals(StormStage.DEVELOPING, unknownIds.stage());
        assertEquals(TornadoShape.CONE, unknownIds.shape());
        // The last six bytes are the cycle index, the cycle count and the four-byte anchor.
        // Setting the index to 2 with a count of 2 puts it out of range.
        raw.setByte(raw.writerIndex() - 6, 2);
        assertThrows(IllegalArgumentException.class, () -> StormSnapshot.read(new RegistryFriendlyByteBuf(raw)));
    }
}
