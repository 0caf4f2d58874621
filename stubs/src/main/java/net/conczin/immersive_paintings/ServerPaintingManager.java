// Stand-in for Immersive Paintings' server painting list: the paintings known to each server.
package net.conczin.immersive_paintings;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.WeakHashMap;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;

public final class ServerPaintingManager {
    private static final Map<MinecraftServer, Map<ResourceLocation, Painting>> PAINTINGS = new WeakHashMap<>();

    private ServerPaintingManager() {}

    public static synchronized Optional<Painting> getPainting(MinecraftServer server, ResourceLocation id) {
        Map<ResourceLocation, Painting> known = PAINTINGS.get(server);
        return Optional.ofNullable(known == null ? null : known.get(id));
    }

    /** Adds (or replaces) a painting on the server, as an upload would. */
    public static synchronized void add(MinecraftServer server, ResourceLocation id, Painting painting) {
        PAINTINGS.computeIfAbsent(server, s -> new LinkedHashMap<>()).put(id, painting);
    }
}
