// Stand-in host driver, written for this project: writes and reads CompoundTags to files in its own binary format.
package standin;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import net.minecraft.nbt.CompoundTag;

public final class NbtIo {
    private static final int MAGIC = 0x4E425431;

    private NbtIo() {
    }

    /**
     * Unlike the game's NbtIo, the file starts with a marker int followed by this project's own
     * tag encoding rather than standard NBT.
     */
    public static void write(CompoundTag tag, Path file) {
        try {
            if (file.getParent() != null) {
                Files.createDirectories(file.getParent());
            }
            try (DataOutputStream out = new DataOutputStream(Files.newOutputStream(file))) {
                out.writeInt(MAGIC);
                tag.write(out);
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static CompoundTag read(Path file) {
        try (DataInputStream in = new DataInputStream(Files.newInputStream(file))) {
            if (in.readInt() != MAGIC) {
                throw new IOException("Not a stand-in NBT file: " + file);
            }
            return CompoundTag.read(in);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
