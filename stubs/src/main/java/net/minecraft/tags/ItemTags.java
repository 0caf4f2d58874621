// Stand-in for ItemTags (Minecraft): the vanilla item tag keys the stand-in fills.
package net.minecraft.tags;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;

public final class ItemTags {
    public static final TagKey<Item> BEACON_PAYMENT_ITEMS = TagKey.create(Registries.ITEM, ResourceLocation.withDefaultNamespace("beacon_payment_items"));

    private ItemTags() {
    }
}
