// Stand-in for NeoForge's NetworkRegistry: the registered payload types, keyed by id and direction.
package net.neoforged.neoforge.network.registration;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadHandler;

public final class NetworkRegistry {
    public enum Direction { TO_CLIENT, TO_SERVER }

    public record Entry<T extends CustomPacketPayload>(CustomPacketPayload.Type<T> type,
            StreamCodec<? super RegistryFriendlyByteBuf, T> codec, IPayloadHandler<T> handler, Direction direction, String version) {
    }

    private static final Map<ResourceLocation, Entry<?>> TO_CLIENT = new HashMap<>();
    private static final Map<ResourceLocation, Entry<?>> TO_SERVER = new HashMap<>();

    private NetworkRegistry() {}

    static synchronized void register(Entry<?> entry) {
        ResourceLocation id = entry.type().id();
        if (TO_CLIENT.containsKey(id) || TO_SERVER.containsKey(id)) {
            throw new IllegalStateException("Payload " + id + " is already registered");
        }
        (entry.direction() == Direction.TO_CLIENT ? TO_CLIENT : TO_SERVER).put(id, entry);
    }

    /** The entry for a payload id sent in this direction, or null when none was registered. */
    public static synchronized Entry<?> get(ResourceLocation id, Direction direction) {
        return (direction == Direction.TO_CLIENT ? TO_CLIENT : TO_SERVER).get(id);
    }

    public static synchronized Set<ResourceLocation> ids() {
        Set<ResourceLocation> ids = new LinkedHashSet<>(TO_CLIENT.keySet());
        ids.addAll(TO_SERVER.keySet());
        return ids;
    }

    /** Host: forget every registration (a new session registers again). */
    public static synchronized void clear() {
        TO_CLIENT.clear();
        TO_SERVER.clear();
    }
}
