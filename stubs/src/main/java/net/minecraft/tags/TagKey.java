// Stand-in for the Minecraft/NeoForge host API, written for this project.
package net.minecraft.tags;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import standin.GameRegistry;

/**
 * A named tag of registry entries. The members come from data/&lt;ns&gt;/tags/&lt;registry&gt;/&lt;path&gt;.json files on
 * the classpath ("ns:id" and "#ns:tag" entries, merged over all files), resolved on first use.
 */
public record TagKey<T>(ResourceKey<? extends Registry<T>> registry, ResourceLocation location) {
    /**
     * Cached for the life of the process and never cleared, while the game rebinds tags on each
     * data reload.
     */
    private static final Map<TagKey<?>, Set<Object>> RESOLVED = new ConcurrentHashMap<>();

    public static <T> TagKey<T> create(ResourceKey<? extends Registry<T>> registry, ResourceLocation location) {
        return new TagKey<>(registry, location);
    }

    /** Whether the registry entry belongs to this tag. */
    public boolean contains(Object value) {
        return RESOLVED.computeIfAbsent(this, key -> {
            Set<Object> members = Collections.newSetFromMap(new IdentityHashMap<>());
            for (ResourceLocation id : ids(location, new HashSet<>())) {
                Object entry = GameRegistry.get(registry, id);
                // Unknown ids are skipped silently even when marked required, where the game fails
                // to load the tag.
                if (entry != null) members.add(entry);
            }
            return members;
        }).contains(value);
    }

    private Set<ResourceLocation> ids(ResourceLocation tag, Set<ResourceLocation> visiting) {
        Set<ResourceLocation> ids = new HashSet<>();
        if (!visiting.add(tag)) return ids;
        String file = "data/" + tag.getNamespace() + "/tags/" + registry.location().getPath() + "/" + tag.getPath() + ".json";
        try {
            Enumeration<URL> urls = TagKey.class.getClassLoader().getResources(file);
            while (urls.hasMoreElements()) {
                try (Reader reader = new InputStreamReader(urls.nextElement().openStream(), StandardCharsets.UTF_8)) {
                    // All matching files merge and "replace" is ignored, unlike the game, where
                    // replace: true drops earlier packs' entries.
                    for (JsonElement element : JsonParser.parseReader(reader).getAsJsonObject().getAsJsonArray("values")) {
                        String entry = element.isJsonObject() ? element.getAsJsonObject().get("id").getAsString() : element.getAsString();
                        if (entry.startsWith("#")) ids.addAll(ids(ResourceLocation.parse(entry.substring(1)), visiting));
                        else ids.add(ResourceLocation.parse(entry));
                    }
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return ids;
    }
}
