// Stand-in for net.minecraft.world.entity.player.Player (Minecraft): a living entity with a profile, an inventory, cooldowns and the player's actions.
package net.minecraft.world.entity.player;

import com.mojang.authlib.GameProfile;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.item.ItemCooldowns;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.ItemAttributeModifiers;
import net.minecraft.world.level.Level;
import org.jetbrains.annotations.Nullable;

public abstract class Player extends LivingEntity {
    private final GameProfile gameProfile;
    private final Inventory inventory = new Inventory(this);
    private final ItemCooldowns cooldowns = new ItemCooldowns();
    public final InventoryMenu inventoryMenu = new InventoryMenu(this);
    // Ticks since the last swing; a player who has not swung yet starts fully charged.
    private int attackStrengthTicker = Integer.MAX_VALUE / 2;

    protected Player(Level level, GameProfile gameProfile) {
        super(EntityType.PLAYER, level);
        this.gameProfile = gameProfile;
        this.uuid = gameProfile.getId();
    }

    public GameProfile getGameProfile() { return gameProfile; }
    public Inventory getInventory() { return inventory; }
    public ItemCooldowns getCooldowns() { return cooldowns; }

    @Override
    public Component getName() { return Component.literal(gameProfile.getName()); }

    @Override
    public String getScoreboardName() { return gameProfile.getName(); }

    @Override
    public float getEyeHeight() { return isShiftKeyDown() ? 1.27f : 1.62f; }

    @Override
    public void tick() {
        super.tick();
        cooldowns.tick();
        attackStrengthTicker++;
    }

    public boolean hasPermissions(int level) { return level <= 0; }

    public void displayClientMessage(Component message, boolean actionBar) { }

    // Hands map onto the inventory: the selected hotbar slot and the off-hand slot.
    @Override
    public ItemStack getItemInHand(InteractionHand hand) {
        return hand == InteractionHand.MAIN_HAND ? inventory.getSelected() : inventory.offhand.get(0);
    }

    @Override
    public void setItemInHand(InteractionHand hand, ItemStack stack) {
        if (hand == InteractionHand.MAIN_HAND) inventory.items.set(inventory.selected, stack);
        else inventory.offhand.set(0, stack);
    }

    // Ticks a full swing takes: 20 / attack speed, the base 4.0 plus the main-hand item's ATTACK_SPEED modifiers.
    private float getCurrentItemAttackStrengthDelay() {
        double speed = Attributes.ATTACK_SPEED.value().getDefaultValue();
        for (ItemAttributeModifiers.Entry e : getMainHandItem().getItem().getDefaultAttributeModifiers().modifiers())
            if (e.attribute().equals(Attributes.ATTACK_SPEED) && e.slot().test(EquipmentSlot.MAINHAND)) speed += e.modifier().amount();
        return (float) (20.0 / speed);
    }

    public float getAttackStrengthScale(float partialTick) {
        return Math.min(1.0f, (attackStrengthTicker + partialTick) / getCurrentItemAttackStrengthDelay());
    }

    public void resetAttackStrengthTicker() { attackStrengthTicker = 0; }

    // Throws a stack out at eye height into the level; returns the spawned item entity.
    @Nullable
    public ItemEntity drop(ItemStack stack, boolean includeThrowerName) {
        if (stack.isEmpty()) return null;
        ItemEntity entity = new ItemEntity(level(), getX(), getEyeY() - 0.3, getZ(), stack);
        entity.setDeltaMovement(getLookAngle().scale(0.3));
        if (includeThrowerName) entity.setThrower(this);
        level().addFreshEntity(entity);
        return entity;
    }

    // Left click on an entity: the held item may take over; otherwise a melee hit.
    public void attack(Entity target) {
        ItemStack stack = getMainHandItem();
        if (!stack.isEmpty() && stack.getItem().onLeftClickEntity(stack, this, target)) return;
        if (!(target instanceof LivingEntity living) || target == this || !living.isAlive()) return;
        float scale = getAttackStrengthScale(0.5f);
        float damage = 1.0f * (0.2f + scale * scale * 0.8f);
        resetAttackStrengthTicker();
        if (living.hurt(damageSources().playerAttack(this), damage) && !stack.isEmpty()) {
            if (stack.getItem().hurtEnemy(stack, living, this)) stack.getItem().postHurtEnemy(stack, living, this);
            if (stack.isEmpty() && stack == getMainHandItem()) setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        }
    }

    // Right click on an entity with the given hand.
    public InteractionResult interactOn(Entity target, InteractionHand hand) {
        ItemStack stack = getItemInHand(hand);
        if (stack.isEmpty() || !(target instanceof LivingEntity living)) return InteractionResult.PASS;
        InteractionResult result = stack.getItem().interactLivingEntity(stack, this, living, hand);
        if (stack.isEmpty()) setItemInHand(hand, ItemStack.EMPTY);
        return result;
    }
}
