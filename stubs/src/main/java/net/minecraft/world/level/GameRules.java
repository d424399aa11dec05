// Stand-in for the Minecraft/NeoForge host API, written for this project.
package net.minecraft.world.level;

import java.util.HashMap;
import java.util.Map;

/** Boolean game rules, set by name. */
public class GameRules {
    public static final Key RULE_MOBGRIEFING = new Key("mobGriefing", true);
    private static final Map<String, Key> KEYS = Map.of(RULE_MOBGRIEFING.name(), RULE_MOBGRIEFING);

    private final Map<Key, Boolean> values = new HashMap<>();

    public boolean getBoolean(Key key) {
        return values.getOrDefault(key, key.defaultValue());
    }

    /** Sets a rule from text; unknown rules and non-boolean values are refused. */
    public void set(String name, String value) {
        Key key = KEYS.get(name);
        if (key == null) throw new IllegalArgumentException("unknown game rule " + name);
        if (!value.equals("true") && !value.equals("false")) throw new IllegalArgumentException("bad value " + value);
        values.put(key, Boolean.parseBoolean(value));
    }

    public record Key(String name, boolean defaultValue) {
    }
}
