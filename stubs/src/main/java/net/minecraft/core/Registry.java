// Stand-in for Registry (Minecraft): an ordered id <-> value map with holders and item/block tags.
package net.minecraft.core;

import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Stream;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import org.jetbrains.annotations.Nullable;

public class Registry<T> implements Iterable<T> {
    public static final ResourceLocation ROOT_REGISTRY_NAME = ResourceLocation.withDefaultNamespace("root");

    private final ResourceKey<? extends Registry<T>> key;
    private final Map<ResourceLocation, Holder.Reference<T>> byId = new LinkedHashMap<>();
    private final Map<T, Holder.Reference<T>> byValue = new IdentityHashMap<>();
    private final Map<TagKey<T>, Set<T>> tags = new HashMap<>();

    public Registry(ResourceKey<? extends Registry<T>> key) {
        this.key = key;
    }

    public ResourceKey<? extends Registry<T>> key() { return key; }

    public static <T> T register(Registry<? super T> registry, ResourceLocation id, T value) {
        registry.registerEntry(id, value);
        return value;
    }

    public static <T> Holder.Reference<T> registerForHolder(Registry<T> registry, ResourceLocation id, T value) {
        return registry.registerEntry(id, value);
    }

    /** Adds a value; registering the same value under the same id again is a no-op, anything else that clashes throws. */
    @SuppressWarnings("unchecked")
    public synchronized Holder.Reference<T> registerEntry(ResourceLocation id, Object value) {
        T v = (T) value;
        if (v == null) throw new NullPointerException("Registering null under " + id + " in " + key.location());
        // Unlike the game, whose registries throw on any repeated id and refuse all registration
        // once frozen, this stub never freezes and quietly accepts the same value under the same
        // id again.
        Holder.Reference<T> old = byId.get(id);
        if (old != null) {
            if (old.value() == v) return old;
            throw new IllegalStateException("Duplicate id " + id + " in registry " + key.location());
        }
        Holder.Reference<T> existing = byValue.get(v);
        if (existing != null) throw new IllegalStateException("Value already registered as " + existing.key().location() + " in " + key.location());
        Holder.Reference<T> ref = new Holder.Reference<>(ResourceKey.create(key, id), v);
        byId.put(id, ref);
        byValue.put(v, ref);
        return ref;
    }

    /**
     * Lookups here have no default: an unknown value gives null, and an unknown id in get gives
     * null, even for blocks and items, where the game's defaulted registries answer with air.
     */
    @Nullable
    public ResourceLocation getKey(T value) {
        Holder.Reference<T> ref = byValue.get(value);
        return ref == null ? null : ref.key().location();
    }

    @Nullable
    public T get(@Nullable ResourceLocation id) {
        Holder.Reference<T> ref = id == null ? null : byId.get(id);
        return ref == null ? null : ref.value();
    }

    public Optional<Holder.Reference<T>> getHolder(ResourceLocation id) { return Optional.ofNullable(byId.get(id)); }

    public boolean containsKey(ResourceLocation id) { return byId.containsKey(id); }

    public boolean containsValue(T value) { return byValue.containsKey(value); }

    public Set<ResourceLocation> keySet() { return Collections.unmodifiableSet(byId.keySet()); }

    public Set<Map.Entry<ResourceLocation, T>> entrySet() {
        Map<ResourceLocation, T> out = new LinkedHashMap<>();
        byId.forEach((id, ref) -> out.put(id, ref.value()));
        return out.entrySet();
    }

    public int size() { return byId.size(); }

    public Stream<T> stream() { return byId.values().stream().map(Holder.Reference::value); }

    @Override
    public Iterator<T> iterator() { return stream().iterator(); }

    // Tags: a configurable tag -> values table (the game fills it from data packs; here code and the host bind entries).
    /** For the host: drops a mod's entries, so that a second start in one JVM can register its new classes again. */
    public synchronized void removeNamespace(String namespace) {
        byId.values().removeIf(h -> h.key().location().getNamespace().equals(namespace) && byValue.remove(h.value()) != null);
    }

    public synchronized void bindTag(TagKey<T> tag, T value) {
        tags.computeIfAbsent(tag, t -> new LinkedHashSet<>()).add(value);
    }

    public synchronized boolean isInTag(TagKey<T> tag, T value) {
        Set<T> set = tags.get(tag);
        return set != null && set.contains(value);
    }

    @Override
    public String toString() { return "Registry[" + key.location() + "]"; }
}
