// Stand-in for DeferredItem (NeoForge): a deferred holder of an item that can be used wherever an ItemLike is expected.
package net.neoforged.neoforge.registries;

import java.util.function.Supplier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;

public class DeferredItem<T extends Item> extends DeferredHolder<Item, T> implements ItemLike {
    protected DeferredItem(ResourceKey<Item> key, Supplier<? extends T> factory) {
        super(key, factory);
    }

    @Override
    public Item asItem() { return get(); }

    public ItemStack toStack(int count) { return new ItemStack(get(), count); }
}
