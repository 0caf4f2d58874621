// Stand-in for DeferredBlock (NeoForge): a deferred holder of a block; as an ItemLike it names the block's item.
package net.neoforged.neoforge.registries;

import java.util.function.Supplier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.block.Block;

public class DeferredBlock<T extends Block> extends DeferredHolder<Block, T> implements ItemLike {
    protected DeferredBlock(ResourceKey<Block> key, Supplier<? extends T> factory) {
        super(key, factory);
    }

    @Override
    public Item asItem() { return get().asItem(); }

    public ItemStack toStack() { return new ItemStack(this); }
}
