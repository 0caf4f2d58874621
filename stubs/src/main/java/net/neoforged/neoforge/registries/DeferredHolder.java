// Stand-in for DeferredHolder (NeoForge): a registry entry made on demand; get() builds it once (memoised) and keeps that instance.
package net.neoforged.neoforge.registries;

import java.util.Optional;
import java.util.function.Supplier;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import org.jetbrains.annotations.Nullable;

public class DeferredHolder<R, T extends R> implements Holder<R>, Supplier<T> {
    protected final ResourceKey<R> key;
    @Nullable
    private final Supplier<? extends T> factory;
    @Nullable
    private T value;

    protected DeferredHolder(ResourceKey<R> key, @Nullable Supplier<? extends T> factory) {
        this.key = key;
        this.factory = factory;
    }

    /** A holder for an entry that someone else registers: get() reads it from the registry. */

    @Override
    @SuppressWarnings("unchecked")
    public synchronized T get() {
        if (value == null) {
            if (factory != null) {
                value = factory.get();
                if (value == null) throw new IllegalStateException("Registry entry supplier returned null for " + key.location());
            } else {
                Registry<?> registry = BuiltInRegistries.byKey(registryKey());
                Object found = registry == null ? null : registry.get(key.location());
                if (found == null) throw new IllegalStateException("Trying to access unbound value: " + key.location());
                value = (T) found;
            }
        }
        return value;
    }

    private ResourceKey<? extends Registry<?>> registryKey() {
        return ResourceKey.createRegistryKey(key.registry());
    }

    /** Puts the (memoised) value into the registry; again with the same instance is a no-op. */
    void registerInto(Registry<R> registry) {
        Registry.register(registry, key.location(), get());
    }

    @Override
    public R value() { return get(); }

    public ResourceLocation getId() { return key.location(); }

    public ResourceKey<R> getKey() { return key; }

    @Override
    public Optional<ResourceKey<R>> unwrapKey() { return Optional.of(key); }

    @Override
    public boolean equals(Object o) { return this == o || o instanceof DeferredHolder<?, ?> h && h.key == key; }

    @Override
    public int hashCode() { return key.hashCode(); }

    @Override
    public String toString() { return "DeferredHolder{" + key + "}"; }
}
