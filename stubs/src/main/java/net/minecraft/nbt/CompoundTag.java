// Stand-in for the Minecraft/NeoForge host API, written for this project.
package net.minecraft.nbt;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

/** Values are Byte, Integer, Long, Float, Double, String, int[] (UUID), CompoundTag or ListTag. */
public class CompoundTag implements Tag {
    final Map<String, Object> values = new LinkedHashMap<>();

    @Override
    public byte getId() {
        return TAG_COMPOUND;
    }

    public boolean contains(String key) {
        return values.containsKey(key);
    }

    public Tag put(String key, Tag tag) {
        values.put(key, tag);
        return tag;
    }

    public void putByte(String key, byte v) {
        values.put(key, v);
    }

    public void putBoolean(String key, boolean v) {
        putByte(key, (byte) (v ? 1 : 0));
    }

    public void putInt(String key, int v) {
        values.put(key, v);
    }

    public void putLong(String key, long v) {
        values.put(key, v);
    }

    public void putFloat(String key, float v) {
        values.put(key, v);
    }

    public void putDouble(String key, double v) {
        values.put(key, v);
    }

    public void putString(String key, String v) {
        values.put(key, v);
    }

    public void putUUID(String key, UUID id) {
        long hi = id.getMostSignificantBits();
        long lo = id.getLeastSignificantBits();
        values.put(key, new int[] {(int) (hi >> 32), (int) hi, (int) (lo >> 32), (int) lo});
    }

    private Number number(String key) {
        return values.get(key) instanceof Number n ? n : 0;
    }

    public byte getByte(String key) {
        return number(key).byteValue();
    }

    public boolean getBoolean(String key) {
        return getByte(key) != 0;
    }

    public int getInt(String key) {
        return number(key).intValue();
    }

    public long getLong(String key) {
        return number(key).longValue();
    }

    public float getFloat(String key) {
        return number(key).floatValue();
    }

    public double getDouble(String key) {
        return number(key).doubleValue();
    }

    public String getString(String key) {
        return values.get(key) instanceof String s ? s : "";
    }

    public boolean hasUUID(String key) {
        return values.get(key) instanceof int[] a && a.length == 4;
    }

    public UUID getUUID(String key) {
        if (!hasUUID(key)) {
            throw new IllegalArgumentException("No UUID under " + key);
        }
        int[] a = (int[]) values.get(key);
        return new UUID((long) a[0] << 32 | (a[1] & 0xFFFFFFFFL), (long) a[2] << 32 | (a[3] & 0xFFFFFFFFL));
    }

    public CompoundTag getCompound(String key) {
        return values.get(key) instanceof CompoundTag c ? c : new CompoundTag();
    }

    public ListTag getList(String key, int type) {
        if (values.get(key) instanceof ListTag list && (list.size() == 0 || list.items.get(0).getId() == type)) {
            return list;
        }
        return new ListTag();
    }

    /** Writes this tag in the stand-in's own binary format (see NbtIo). */
    public void write(DataOutput out) throws IOException {
        // The game writes each entry as its type, then its name, and ends with an end tag; this
        // writes a count, then each key, type byte and value, so the game cannot read these files.
        out.writeInt(values.size());
        for (Map.Entry<String, Object> e : values.entrySet()) {
            out.writeUTF(e.getKey());
            writeValue(out, e.getValue());
        }
    }

    public static CompoundTag read(DataInput in) throws IOException {
        CompoundTag tag = new CompoundTag();
        int n = in.readInt();
        for (int i = 0; i < n; i++) {
            String key = in.readUTF();
            tag.values.put(key, readValue(in));
        }
        return tag;
    }

    private static void writeValue(DataOutput out, Object v) throws IOException {
        switch (v) {
            case Byte b -> {
                out.writeByte(1);
                out.writeByte(b);
            }
            case Integer i -> {
                out.writeByte(3);
                out.writeInt(i);
            }
            case Long l -> {
                out.writeByte(4);
                out.writeLong(l);
            }
            case Float f -> {
                out.writeByte(5);
                out.writeFloat(f);
            }
            case Double d -> {
                out.writeByte(6);
                out.writeDouble(d);
            }
            case String s -> {
                out.writeByte(8);
                out.writeUTF(s);
            }
            case ListTag list -> {
                out.writeByte(9);
                // Every element carries its own type byte here, where the game's list writes one
                // element type, then the count.
                out.writeInt(list.items.size());
                for (Tag item : list.items) {
                    writeValue(out, item);
                }
            }
            case CompoundTag c -> {
                out.writeByte(10);
                c.write(out);
            }
            case int[] a -> {
                out.writeByte(11);
                out.writeInt(a.length);
                for (int x : a) {
                    out.writeInt(x);
                }
            }
            default -> throw new IOException("Unsupported tag value " + v);
        }
    }

    private static Object readValue(DataInput in) throws IOException {
        int type = in.readByte();
        return switch (type) {
            case 1 -> in.readByte();
            case 3 -> in.readInt();
            case 4 -> in.readLong();
            case 5 -> in.readFloat();
            case 6 -> in.readDouble();
            case 8 -> in.readUTF();
            case 9 -> {
                ListTag list = new ListTag();
                int n = in.readInt();
                for (int i = 0; i < n; i++) {
                    // Only compounds and lists are Tags here, so a list cannot hold numbers or
                    // strings as the game's lists can.
                    if (readValue(in) instanceof Tag t) {
                        list.add(t);
                    } else {
                        throw new IOException("List element is not a compound or list");
                    }
                }
                yield list;
            }
            case 10 -> read(in);
            case 11 -> {
                int[] a = new int[in.readInt()];
                for (int i = 0; i < a.length; i++) {
                    a[i] = in.readInt();
                }
                yield a;
            }
            default -> throw new IOException("Bad tag type " + type);
        };
    }

    @Override
    public String toString() {
        StringBuilder out = new StringBuilder("{");
        values.forEach((k, v) -> {
            if (out.length() > 1) {
                out.append(", ");
            }
            // A four-int array prints as a UUID here, not as the game's SNBT int-array text.
            out.append(k).append(": ").append(v instanceof int[] ? getUUID(k) : v);
        });
        return out.append('}').toString();
    }
}
