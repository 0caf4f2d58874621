// Stand-in for Immersive Paintings' client painting cache: the paintings the client knows and their image ids.
package net.conczin.immersive_paintings;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;

import net.minecraft.resources.ResourceLocation;

public final class ClientPaintingManager {
    private static final Map<ResourceLocation, Painting> PAINTINGS = new LinkedHashMap<>();

    private ClientPaintingManager() {}

    public static Optional<Painting> getPainting(ResourceLocation id) {
        return Optional.ofNullable(PAINTINGS.get(id));
    }

    /** The texture id of a painting image in the given size; DEFAULT_IDENTIFIER for an unknown painting. */
    public static ResourceLocation getImageIdentifier(ResourceLocation id, Painting.Size size) {
        if (id == null || !PAINTINGS.containsKey(id)) return Painting.DEFAULT_IDENTIFIER;
        return ResourceLocation.fromNamespaceAndPath("immersive_paintings",
                id.getNamespace() + "/" + id.getPath() + "/" + size.name().toLowerCase(Locale.ROOT));
    }

    public static Map<ResourceLocation, Painting> getPaintings() {
        return Collections.unmodifiableMap(PAINTINGS);
    }

    /** Adds (or replaces) a painting in the client cache, as a sync from the server would. */
    public static void add(ResourceLocation id, Painting painting) {
        PAINTINGS.put(id, painting);
    }

    public static void clear() {
        PAINTINGS.clear();
    }
}
