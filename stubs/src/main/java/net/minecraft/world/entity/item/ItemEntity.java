// Stand-in for net.minecraft.world.entity.item.ItemEntity (Minecraft): a dropped stack lying in the level; despawns after 5 minutes.
package net.minecraft.world.entity.item;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import org.jetbrains.annotations.Nullable;

public class ItemEntity extends Entity {
    private static final int LIFETIME = 6000;
    private ItemStack item = ItemStack.EMPTY;
    @Nullable private Entity thrower;
    private int age;

    public ItemEntity(EntityType<? extends ItemEntity> type, Level level) {
        super(type, level);
    }

    public ItemEntity(Level level, double x, double y, double z, ItemStack stack) {
        this(EntityType.ITEM, level);
        setPos(x, y, z);
        setItem(stack);
    }

    public ItemStack getItem() { return item; }
    public void setItem(ItemStack stack) { this.item = stack; }

    @Nullable
    public Entity getOwner() { return thrower; }
    public void setThrower(@Nullable Entity thrower) { this.thrower = thrower; }

    @Override
    public net.minecraft.network.chat.Component getName() {
        return item.isEmpty() ? super.getName() : item.getHoverName();
    }

    @Override
    public void tick() {
        super.tick();
        // Only ages and despawns here, whereas Minecraft's item entity also falls, moves and
        // merges with nearby stacks.
        if (item.isEmpty() || ++age >= LIFETIME) discard();
    }
}
