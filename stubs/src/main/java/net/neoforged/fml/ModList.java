// Stand-in for FML's ModList: answers which mods are loaded, from the set the host gives it.
package net.neoforged.fml;

import java.util.Set;

public final class ModList {
    private static final ModList INSTANCE = new ModList();
    private static volatile Set<String> loaded = Set.of();

    private ModList() {}

    public static ModList get() { return INSTANCE; }

    /** Host: the ids of the mods present in this session (the game itself counts as present). */
    public static void setLoaded(Set<String> ids) { loaded = Set.copyOf(ids); }

    public boolean isLoaded(String modId) {
        return loaded.contains(modId) || "minecraft".equals(modId) || "neoforge".equals(modId);
    }
}
