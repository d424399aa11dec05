// Stand-in host driver, written for this project: finds and constructs the mod, loads its configs and posts the loading events.
package standin;

import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.net.JarURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.stream.Stream;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.packs.resources.ResourceManagerReloadListener;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.ItemStack;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.client.event.RegisterClientReloadListenersEvent;
import net.neoforged.neoforge.common.ModConfigSpec;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.BuildCreativeModeTabContentsEvent;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class ModLoader {
    private static final String MOD_PACKAGE = "com/fendavex/realistictornadomod";
    private static final List<ResourceKey<? extends Registry<?>>> REGISTRY_ORDER = List.of(
        Registries.BLOCK, Registries.ITEM, Registries.BLOCK_ENTITY_TYPE, Registries.SOUND_EVENT, Registries.CREATIVE_MODE_TAB);

    private static final IEventBus MOD_BUS = newBus();
    private static final List<DeferredRegister<?>> REGISTERS = new ArrayList<>();
    private static final List<Config> CONFIGS = new ArrayList<>();
    private static final Map<String, ModContainer> CONTAINERS = new HashMap<>();
    private static final Map<Class<?>, Object> EXTENSIONS = new HashMap<>();
    private static final Map<ResourceKey<CreativeModeTab>, List<ItemStack>> TABS = new LinkedHashMap<>();
    private static final List<ResourceManagerReloadListener> RELOAD_LISTENERS = new ArrayList<>();

    private record Config(Path file, ModConfigSpec spec) {
    }

    /** A bus from the real event library; log4j (used by the library) is pointed at its simple logger. */
    public static IEventBus newBus() {
        if (System.getProperty("log4j2.loggerContextFactory") == null) {
            System.setProperty("log4j2.loggerContextFactory", "org.apache.logging.log4j.simple.SimpleLoggerContextFactory");
        }
        return BusBuilder.builder().build();
    }

    public static void load() {
        FMLEnvironment.dist = Host.client ? Dist.CLIENT : Dist.DEDICATED_SERVER;
        // Mods are found only by listing classes under the mod's own package folders on the
        // classpath, not by reading mod metadata files as NeoForge's loader does.
        List<Class<?>> classes = modClasses();
        classes.stream()
            .filter(c -> c.isAnnotationPresent(Mod.class) && onThisSide(c.getAnnotation(Mod.class).dist()))
            .sorted(Comparator.comparing(c -> c.getAnnotation(Mod.class).dist().length == 1))
            .forEach(c -> construct(c, CONTAINERS.computeIfAbsent(c.getAnnotation(Mod.class).value(), ModContainer::new)));
        for (Class<?> c : classes) {
            if (c.isAnnotationPresent(EventBusSubscriber.class) && onThisSide(c.getAnnotation(EventBusSubscriber.class).value())) {
                NeoForge.EVENT_BUS.register(c);
            }
        }
        loadConfigs();

        for (ResourceKey<? extends Registry<?>> registry : REGISTRY_ORDER) {
            REGISTERS.stream().filter(r -> r.getRegistryKey() == registry).toList().forEach(DeferredRegister::bindAll);
        }

        MOD_BUS.post(new RegisterPayloadHandlersEvent());

        // Of the vanilla tabs, only the redstone tab gets a BuildCreativeModeTabContentsEvent
        // here, while the game posts that event for every tab.
        buildTab(CreativeModeTabs.REDSTONE_BLOCKS, null);
        GameRegistry.entries(Registries.CREATIVE_MODE_TAB).forEach((id, tab) ->
            buildTab(ResourceKey.create(Registries.CREATIVE_MODE_TAB, id), (CreativeModeTab) tab));

        if (Host.client) {
            MOD_BUS.post(new RegisterClientReloadListenersEvent());
        }
        // Commands are registered once at load, whereas the game posts RegisterCommandsEvent each
        // time a server starts or reloads its data packs.
        NeoForge.EVENT_BUS.post(new RegisterCommandsEvent(CommandRunner.dispatcher()));
    }

    private static boolean onThisSide(Dist[] dists) {
        return Arrays.asList(dists).contains(Host.client ? Dist.CLIENT : Dist.DEDICATED_SERVER);
    }

    private static void construct(Class<?> modClass, ModContainer container) {
        try {
            // Only an (IEventBus, ModContainer) constructor is accepted, while NeoForge's loader
            // also takes constructors with other combinations of those parameters and a Dist.
            Constructor<?> constructor = modClass.getDeclaredConstructor(IEventBus.class, ModContainer.class);
            constructor.setAccessible(true);
            constructor.newInstance(MOD_BUS, container);
        } catch (InvocationTargetException e) {
            throw new IllegalStateException("Mod " + modClass.getName() + " failed to construct", e.getCause());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Mod " + modClass.getName() + " has no (IEventBus, ModContainer) constructor", e);
        }
    }

    private static void buildTab(ResourceKey<CreativeModeTab> key, CreativeModeTab tab) {
        List<ItemStack> contents = new ArrayList<>();
        CreativeModeTab.Output output = item -> contents.add(new ItemStack(item));
        if (tab != null) {
            tab.buildContents(output);
        }
        MOD_BUS.post(new BuildCreativeModeTabContentsEvent(key, output));
        TABS.put(key, contents);
    }

    /** Every class under com/fendavex in each folder or jar that holds the mod's package. */
    private static List<Class<?>> modClasses() {
        ClassLoader loader = ModLoader.class.getClassLoader();
        List<String> names = new ArrayList<>();
        try {
            for (URL url : Collections.list(loader.getResources(MOD_PACKAGE))) {
                if (url.getProtocol().equals("jar")) {
                    try (var jar = ((JarURLConnection) url.openConnection()).getJarFile()) {
                        jar.stream().map(e -> e.getName()).filter(n -> n.startsWith("com/fendavex/")).forEach(names::add);
                    }
                } else {
                    Path dir = Path.of(url.toURI());
                    Path root = dir.getParent().getParent().getParent();
                    try (Stream<Path> files = Files.walk(dir.getParent())) {
                        files.forEach(p -> names.add(root.relativize(p).toString().replace('\\', '/')));
                    }
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException("Cannot list the mod's classes", e);
        }
        if (names.isEmpty()) {
            throw new IllegalStateException("The mod's classes are not on the classpath");
        }
        List<Class<?>> classes = new ArrayList<>();
        for (String name : names.stream().filter(n -> n.endsWith(".class")).sorted().toList()) {
            try {
                classes.add(Class.forName(name.substring(0, name.length() - 6).replace('/', '.'), false, loader));
            } catch (ClassNotFoundException | LinkageError e) {
                System.err.println("Skipping mod class " + name + ": " + e);
            }
        }
        return classes;
    }

    public static List<ItemStack> tabContents(ResourceKey<CreativeModeTab> tab) {
        return TABS.getOrDefault(tab, List.of());
    }

    /** The listeners from RegisterClientReloadListenersEvent (mutable: the event adds to it). */
    public static List<ResourceManagerReloadListener> reloadListeners() {
        return RELOAD_LISTENERS;
    }

    public static ModContainer container(String modId) {
        return CONTAINERS.get(modId);
    }

    public static <T> T extension(Class<T> point) {
        return point.cast(EXTENSIONS.get(point));
    }

    public static void track(DeferredRegister<?> register) {
        if (!REGISTERS.contains(register)) {
            REGISTERS.add(register);
        }
    }

    public static void addExtension(Class<?> point, Object extension) {
        EXTENSIONS.put(point, extension);
    }

    public static void addConfig(String modId, ModConfig.Type type, ModConfigSpec spec) {
        // Every config type, server included, maps to config/<modid>-<type>.toml under the game
        // directory, while NeoForge keeps server configs per world.
        Path file = Path.of("config", modId + "-" + type.name().toLowerCase(Locale.ROOT) + ".toml");
        CONFIGS.add(new Config(file, spec));
    }

    /** Resets every value, then reads `key = value` lines from each config file that exists; a bad value keeps its default. */
    public static void loadConfigs() {
        for (Config config : CONFIGS) {
            config.spec.values().forEach(ModConfigSpec.ConfigValue::reset);
            Path file = Host.gameDir.resolve(config.file);
            if (!Files.exists(file)) {
                continue;
            }
            try {
                for (String line : Files.readAllLines(file)) {
                    String[] pair = splitLine(line);
                    ModConfigSpec.ConfigValue<?> value = pair == null ? null : find(config.spec, pair[0]);
                    if (value != null && !value.parse(pair[1])) {
                        value.reset();
                    }
                }
            } catch (IOException e) {
                throw new IllegalStateException("Cannot read " + file, e);
            }
        }
    }

    /** Sets one value and saves its config file; false if the key is unknown or the value bad. */
    public static boolean setConfig(String key, String value) {
        for (Config config : CONFIGS) {
            ModConfigSpec.ConfigValue<?> found = find(config.spec, key);
            if (found != null) {
                if (!found.parse(unquote(value.trim()))) {
                    return false;
                }
                save(config);
                return true;
            }
        }
        return false;
    }

    public static List<String> configLines() {
        List<String> lines = new ArrayList<>();
        for (Config config : CONFIGS) {
            config.spec.values().forEach(v -> lines.add(v.key() + " = " + v.get()));
        }
        return lines;
    }

    private static void save(Config config) {
        StringBuilder out = new StringBuilder();
        for (ModConfigSpec.ConfigValue<?> value : config.spec.values()) {
            if (!value.comment().isEmpty()) {
                out.append("# ").append(value.comment()).append('\n');
            }
            Object current = value.get();
            out.append(value.key()).append(" = ").append(current instanceof Enum ? "\"" + current + "\"" : current).append("\n\n");
        }
        Path file = Host.gameDir.resolve(config.file);
        try {
            Files.createDirectories(file.getParent());
            Files.writeString(file, out);
        } catch (IOException e) {
            throw new IllegalStateException("Cannot write " + file, e);
        }
    }

    private static ModConfigSpec.ConfigValue<?> find(ModConfigSpec spec, String key) {
        return spec.values().stream().filter(v -> v.key().equals(key)).findFirst().orElse(null);
    }

    /** {key, value} from a `key = value` line, or null for blank lines, comments and [sections]. */
    private static String[] splitLine(String line) {
        // Each line is read on its own and [section] headers are skipped, so keys are matched
        // without their section, unlike the full TOML reader NeoForge uses.
        String text = line.trim();
        int equals = text.indexOf('=');
        if (text.isEmpty() || text.startsWith("#") || text.startsWith("[") || equals < 0) {
            return null;
        }
        String value = text.substring(equals + 1).trim();
        if (!value.startsWith("\"") && !value.startsWith("'") && value.indexOf('#') >= 0) {
            value = value.substring(0, value.indexOf('#')).trim();
        }
        return new String[] {unquote(text.substring(0, equals).trim()), unquote(value)};
    }

    private static String unquote(String text) {
        if (text.length() >= 2 && (text.startsWith("\"") || text.startsWith("'"))) {
            int end = text.indexOf(text.charAt(0), 1);
            return end < 0 ? text : text.substring(1, end);
        }
        return text;
    }

    private ModLoader() {
    }
}
