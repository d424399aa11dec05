// Stand-in for the Minecraft/NeoForge host API, written for this project.
package net.neoforged.neoforge.common;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/** A flat list of typed values; standin.ModLoader reads and writes them as `key = value` lines. */
public final class ModConfigSpec {
    private final List<ConfigValue<?>> values;

    private ModConfigSpec(List<ConfigValue<?>> values) {
        this.values = List.copyOf(values);
    }

    public List<ConfigValue<?>> values() {
        return values;
    }

    public static final class Builder {
        private final List<ConfigValue<?>> values = new ArrayList<>();
        private String comment = "";

        public Builder comment(String comment) {
            this.comment = comment;
            return this;
        }

        public BooleanValue define(String key, boolean defaultValue) {
            return add(new BooleanValue(key, comment, defaultValue));
        }

        public IntValue defineInRange(String key, int defaultValue, int min, int max) {
            return add(new IntValue(key, comment, defaultValue, min, max));
        }

        public DoubleValue defineInRange(String key, double defaultValue, double min, double max) {
            return add(new DoubleValue(key, comment, defaultValue, min, max));
        }

        public <E extends Enum<E>> EnumValue<E> defineEnum(String key, E defaultValue) {
            return add(new EnumValue<>(key, comment, defaultValue));
        }

        public ModConfigSpec build() {
            return new ModConfigSpec(values);
        }

        private <V extends ConfigValue<?>> V add(V value) {
            values.add(value);
            comment = "";
            return value;
        }
    }

    public abstract static class ConfigValue<T> {
        private final String key;
        private final String comment;
        private final T defaultValue;
        private T value;

        ConfigValue(String key, String comment, T defaultValue) {
            this.key = key;
            this.comment = comment;
            this.defaultValue = defaultValue;
            this.value = defaultValue;
        }

        /**
         * Gives the default until a value is set; NeoForge's get throws if the config file has not
         * been loaded yet.
         */
        public T get() {
            return value;
        }

        public void set(T value) {
            this.value = value;
        }

        public String key() {
            return key;
        }

        public String comment() {
            return comment;
        }

        public void reset() {
            value = defaultValue;
        }

        /** Sets the value from its text form; false (and unchanged) if the text is of the wrong type or out of range. */
        public boolean parse(String text) {
            T parsed;
            // Invalid text is rejected and the old value kept; NeoForge instead corrects an
            // invalid value in a loaded file to its default.
            try {
                parsed = convert(text.trim());
            } catch (RuntimeException e) {
                return false;
            }
            if (parsed == null) {
                return false;
            }
            value = parsed;
            return true;
        }

        /** The parsed value, or null if invalid. */
        abstract T convert(String text);
    }

    public static final class BooleanValue extends ConfigValue<Boolean> {
        BooleanValue(String key, String comment, boolean defaultValue) {
            super(key, comment, defaultValue);
        }

        @Override
        Boolean convert(String text) {
            return text.equalsIgnoreCase("true") ? Boolean.TRUE : text.equalsIgnoreCase("false") ? Boolean.FALSE : null;
        }
    }

    public static final class IntValue extends ConfigValue<Integer> {
        private final int min;
        private final int max;

        IntValue(String key, String comment, int defaultValue, int min, int max) {
            super(key, comment, defaultValue);
            this.min = min;
            this.max = max;
        }

        @Override
        Integer convert(String text) {
            int parsed = Integer.parseInt(text);
            return parsed >= min && parsed <= max ? parsed : null;
        }
    }

    public static final class DoubleValue extends ConfigValue<Double> {
        private final double min;
        private final double max;

        DoubleValue(String key, String comment, double defaultValue, double min, double max) {
            super(key, comment, defaultValue);
            this.min = min;
            this.max = max;
        }

        @Override
        Double convert(String text) {
            double parsed = Double.parseDouble(text);
            return parsed >= min && parsed <= max ? parsed : null;
        }
    }

    public static final class EnumValue<E extends Enum<E>> extends ConfigValue<E> {
        private final Class<E> type;

        EnumValue(String key, String comment, E defaultValue) {
            super(key, comment, defaultValue);
            this.type = defaultValue.getDeclaringClass();
        }

        @Override
        E convert(String text) {
            return Enum.valueOf(type, text.toUpperCase(Locale.ROOT));
        }
    }
}
