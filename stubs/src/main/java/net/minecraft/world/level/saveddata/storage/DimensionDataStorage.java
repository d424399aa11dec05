// Stand-in for the Minecraft/NeoForge host API, written for this project.
package net.minecraft.world.level.saveddata.storage;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.saveddata.SavedData;
import standin.NbtIo;

/** Saved data by name, loaded from and saved to &lt;dir&gt;/&lt;name&gt;.dat. */
public class DimensionDataStorage {
    private final Path dir;
    private final Map<String, SavedData> cache = new LinkedHashMap<>();

    public DimensionDataStorage(Path dir) {
        this.dir = dir;
    }

    public <T extends SavedData> T computeIfAbsent(SavedData.Factory<T> factory, String name) {
        @SuppressWarnings("unchecked") T data = (T) cache.get(name);
        if (data == null) {
            Path file = dir.resolve(name + ".dat");
            data = Files.isRegularFile(file)
                ? factory.deserializer().apply(NbtIo.read(file).getCompound("data"), HolderLookup.Provider.EMPTY)
                : factory.constructor().get();
            cache.put(name, data);
        }
        return data;
    }

    public void save() {
        // Writes every cached entry on each call; Minecraft saves only data marked dirty.
        cache.forEach((name, data) -> {
            CompoundTag root = new CompoundTag();
            root.put("data", data.save(new CompoundTag(), HolderLookup.Provider.EMPTY));
            NbtIo.write(root, dir.resolve(name + ".dat"));
        });
    }
}
