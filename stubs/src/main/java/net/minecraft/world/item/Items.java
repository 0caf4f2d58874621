// Stand-in for Items (Minecraft): a few vanilla items, registered in BuiltInRegistries.ITEM on class init.
package net.minecraft.world.item;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.ItemTags;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

/**
 * Registers only these few items, and binds the beacon payment tag to four of them when the class
 * loads; Minecraft fills tags from data packs, and its tag also holds the netherite ingot.
 */
public final class Items {
    public static final Item AIR = block("air", Blocks.AIR);
    public static final Item STONE = block("stone", Blocks.STONE);
    public static final Item DIRT = block("dirt", Blocks.DIRT);
    public static final Item IRON_BARS = block("iron_bars", Blocks.IRON_BARS);
    /**
     * TNT here is a plain Item, not a BlockItem as in Minecraft, where it places the TNT block.
     */
    public static final Item TNT = item("tnt", new Item(new Item.Properties()));
    public static final Item DIAMOND = item("diamond", new Item(new Item.Properties()));
    public static final Item IRON_INGOT = item("iron_ingot", new Item(new Item.Properties()));
    public static final Item GOLD_INGOT = item("gold_ingot", new Item(new Item.Properties()));
    public static final Item EMERALD = item("emerald", new Item(new Item.Properties()));
    public static final Item PAPER = item("paper", new Item(new Item.Properties()));
    public static final Item BOOK = item("book", new Item(new Item.Properties()));
    public static final Item BREAD = item("bread", new Item(new Item.Properties()));

    static {
        // A vanilla item tag, so "#minecraft:..." rules have something real to match.
        for (Item i : new Item[] {DIAMOND, IRON_INGOT, GOLD_INGOT, EMERALD})
            BuiltInRegistries.ITEM.bindTag(ItemTags.BEACON_PAYMENT_ITEMS, i);
    }

    private Items() {
    }

    private static Item block(String name, Block block) { return item(name, new BlockItem(block, new Item.Properties())); }

    private static Item item(String name, Item item) {
        return Registry.register(BuiltInRegistries.ITEM, ResourceLocation.withDefaultNamespace(name), item);
    }
}
