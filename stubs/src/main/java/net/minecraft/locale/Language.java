// Stand-in for Language (Minecraft): the translation table; the host injects the mod's en_us.json on top of a few vanilla names.
package net.minecraft.locale;

import java.util.HashMap;
import java.util.Map;

public class Language {
    /**
     * Only these vanilla keys resolve, so any other vanilla key comes back as the key itself,
     * whereas the game loads its full translation table.
     */
    private static final Map<String, String> VANILLA = Map.ofEntries(
            Map.entry("block.minecraft.air", "Air"), Map.entry("block.minecraft.stone", "Stone"),
            Map.entry("block.minecraft.dirt", "Dirt"), Map.entry("block.minecraft.iron_bars", "Iron Bars"),
            Map.entry("item.minecraft.tnt", "TNT"), Map.entry("block.minecraft.tnt", "TNT"),
            Map.entry("item.minecraft.diamond", "Diamond"), Map.entry("item.minecraft.iron_ingot", "Iron Ingot"),
            Map.entry("item.minecraft.paper", "Paper"), Map.entry("item.minecraft.book", "Book"),
            Map.entry("item.minecraft.gold_ingot", "Gold Ingot"), Map.entry("item.minecraft.emerald", "Emerald"),
            Map.entry("item.minecraft.bread", "Bread"),
            Map.entry("effect.minecraft.slowness", "Slowness"), Map.entry("effect.minecraft.speed", "Speed"),
            Map.entry("effect.minecraft.glowing", "Glowing"), Map.entry("effect.minecraft.blindness", "Blindness"),
            Map.entry("item.durability", "Durability: %s / %s"), Map.entry("item.components", "%s component(s)"));

    private static volatile Language instance = new Language(new HashMap<>(VANILLA));

    private final Map<String, String> table;

    protected Language(Map<String, String> table) {
        this.table = table;
    }

    public static Language getInstance() { return instance; }

    /** Replaces the loaded translations with the vanilla names plus the given ones (the host passes en_us.json). */
    public static void inject(Map<String, String> translations) {
        Map<String, String> t = new HashMap<>(VANILLA);
        t.putAll(translations);
        instance = new Language(t);
    }

    public String getOrDefault(String key) { return getOrDefault(key, key); }

    public String getOrDefault(String key, String fallback) { return table.getOrDefault(key, fallback); }

    public boolean has(String key) { return table.containsKey(key); }
}
