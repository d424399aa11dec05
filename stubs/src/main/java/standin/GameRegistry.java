// Stand-in host driver, written for this project: the registries (blocks, items, sounds, ...) keyed by registry and id.
package standin;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public final class GameRegistry {
    private static final Map<ResourceLocation, Map<ResourceLocation, Object>> REGISTRIES = new ConcurrentHashMap<>();
    private static final Set<String> NAMESPACES = ConcurrentHashMap.newKeySet();

    public static synchronized <T> void register(ResourceKey<? extends Registry<T>> registry, ResourceLocation id, T value) {
        Map<ResourceLocation, Object> entries = REGISTRIES.computeIfAbsent(registry.location(), k -> new LinkedHashMap<>());
        if (entries.containsKey(id)) {
            throw new IllegalStateException("Duplicate registration " + id + " in " + registry.location());
        }
        entries.put(id, value);
        NAMESPACES.add(id.getNamespace());
    }

    public static synchronized Object get(ResourceKey<?> registry, ResourceLocation id) {
        Map<ResourceLocation, Object> entries = REGISTRIES.get(registry.location());
        return entries == null ? null : entries.get(id);
    }

    /** The entries of one registry in registration order (empty if none). */
    public static synchronized Map<ResourceLocation, Object> entries(ResourceKey<?> registry) {
        Map<ResourceLocation, Object> entries = REGISTRIES.get(registry.location());
        return entries == null ? Map.of() : Collections.unmodifiableMap(new LinkedHashMap<>(entries));
    }

    /** The id a value is registered under, or null. */
    public static synchronized ResourceLocation idOf(ResourceKey<?> registry, Object value) {
        Map<ResourceLocation, Object> entries = REGISTRIES.getOrDefault(registry.location(), Map.of());
        for (Map.Entry<ResourceLocation, Object> entry : entries.entrySet()) {
            if (entry.getValue() == value) {
                return entry.getKey();
            }
        }
        return null;
    }

    /** Every namespace that has a registered entry. */
    public static Set<String> namespaces() {
        return NAMESPACES;
    }

    private GameRegistry() {
    }
}
