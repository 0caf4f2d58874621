// Stand-in for NeoForge's ModConfigSpec: typed values with paths and defaults, loaded from a TOML file with night-config.
package net.neoforged.neoforge.common;

import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import com.electronwill.nightconfig.core.Config;
import com.electronwill.nightconfig.toml.TomlParser;
import net.neoforged.fml.config.IConfigSpec;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class ModConfigSpec implements IConfigSpec {
    private static final Logger LOGGER = LoggerFactory.getLogger("ModConfigSpec");
    private final List<ConfigValue<?>> values;

    private ModConfigSpec(List<ConfigValue<?>> values) {
        this.values = List.copyOf(values);
    }

    public List<ConfigValue<?>> getValues() { return values; }

    @Override
    public void load(Path tomlFile) {
        for (ConfigValue<?> v : values) v.reset();
        // An absent file keeps the defaults and nothing is written, whereas NeoForge creates the
        // file with the default values.
        if (!Files.isRegularFile(tomlFile)) return;
        Config config;
        try (Reader reader = Files.newBufferedReader(tomlFile, StandardCharsets.UTF_8)) {
            config = new TomlParser().parse(reader);
        } catch (IOException | RuntimeException e) {
            LOGGER.warn("Config {} could not be read, using defaults: {}", tomlFile, e.toString());
            return;
        }
        for (ConfigValue<?> v : values) {
            Object raw = config.get(v.path);
            if (raw == null) continue;
            if (!v.accept(raw)) LOGGER.warn("Config {}: invalid value {} for {}, using the default", tomlFile, raw, String.join(".", v.path));
        }
    }

    public static final class Builder {
        private final List<String> current = new ArrayList<>();
        private final List<ConfigValue<?>> values = new ArrayList<>();
        private final Set<List<String>> paths = new HashSet<>();
        private String pendingComment;

        public Builder() {}

        public Builder comment(String... lines) {
            pendingComment = String.join("\n", lines);
            return this;
        }

        public Builder push(String path) {
            current.addAll(split(path));
            return this;
        }

        public Builder pop() {
            if (current.isEmpty()) throw new IllegalStateException("pop() without a matching push()");
            current.remove(current.size() - 1);
            return this;
        }

        public BooleanValue define(String name, boolean defaultValue) {
            return add(new BooleanValue(path(name), defaultValue));
        }

        public IntValue defineInRange(String name, int defaultValue, int min, int max) {
            if (min > max || defaultValue < min || defaultValue > max) throw new IllegalArgumentException("Bad range for " + name);
            return add(new IntValue(path(name), defaultValue, min, max));
        }

        public <E extends Enum<E>> EnumValue<E> defineEnum(String name, E defaultValue) {
            return add(new EnumValue<>(path(name), defaultValue));
        }

        public ModConfigSpec build() {
            if (!current.isEmpty()) throw new IllegalStateException("Missing pop() for " + String.join(".", current));
            return new ModConfigSpec(values);
        }

        private List<String> path(String name) {
            List<String> p = new ArrayList<>(current);
            p.addAll(split(name));
            if (!paths.add(p)) throw new IllegalArgumentException("Config value defined twice: " + String.join(".", p));
            return Collections.unmodifiableList(p);
        }

        private <V extends ConfigValue<?>> V add(V value) {
            value.comment = pendingComment;
            pendingComment = null;
            values.add(value);
            return value;
        }

        private static List<String> split(String path) {
            return Arrays.asList(path.split("\\."));
        }
    }

    public abstract static class ConfigValue<T> {
        final List<String> path;
        private final T defaultValue;
        private T value;
        String comment;

        ConfigValue(List<String> path, T defaultValue) {
            this.path = path;
            this.defaultValue = defaultValue;
            this.value = defaultValue;
        }

        /**
         * This returns the default before any load, whereas NeoForge's get() throws
         * IllegalStateException until the config is loaded.
         */
        public T get() { return value; }

        public List<String> getPath() { return path; }

        public void set(T newValue) { value = correct(newValue); }

        void reset() { value = defaultValue; }

        /** Takes a value read from the file; false when it is not valid for this entry (the default stays). */
        boolean accept(Object raw) {
            T converted = convert(raw);
            if (converted == null) return false;
            value = correct(converted);
            return true;
        }

        abstract T convert(Object raw);

        T correct(T v) { return v; }
    }

    public static final class BooleanValue extends ConfigValue<Boolean> {
        BooleanValue(List<String> path, boolean defaultValue) { super(path, defaultValue); }

        @Override
        Boolean convert(Object raw) { return raw instanceof Boolean b ? b : null; }
    }

    public static final class IntValue extends ConfigValue<Integer> {
        private final int min, max;

        IntValue(List<String> path, int defaultValue, int min, int max) {
            super(path, defaultValue);
            this.min = min;
            this.max = max;
        }

        @Override
        Integer convert(Object raw) {
            if (!(raw instanceof Number n) || raw instanceof Double || raw instanceof Float) return null;
            return (int) Math.max(min, Math.min(max, n.longValue()));
        }

        @Override
        Integer correct(Integer v) { return Math.max(min, Math.min(max, v)); }
    }

    public static final class EnumValue<E extends Enum<E>> extends ConfigValue<E> {
        private final Class<E> type;

        EnumValue(List<String> path, E defaultValue) {
            super(path, defaultValue);
            this.type = defaultValue.getDeclaringClass();
        }

        @Override
        E convert(Object raw) {
            if (type.isInstance(raw)) return type.cast(raw);
            if (!(raw instanceof String s)) return null;
            for (E e : type.getEnumConstants()) {
                if (e.name().equalsIgnoreCase(s.trim())) return e;
            }
            return null;
        }
    }
}
