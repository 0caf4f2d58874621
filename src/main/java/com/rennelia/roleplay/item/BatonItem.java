package com.rennelia.roleplay.item;

import com.rennelia.roleplay.config.RolePlayConfig;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/**
 * The baton slows its target on hit, at most once per cooldown.
 */
public class BatonItem extends Item {
    public BatonItem(Properties properties) {
        super(properties);
    }

    @Override
    public boolean hurtEnemy(ItemStack stack, LivingEntity target, LivingEntity attacker) {
        // Both hit callbacks call applySlow, and the cooldown stops the second call from applying
        // the effect twice.
        applySlow(stack, target, attacker);
        return true;
    }

    @Override
    public void postHurtEnemy(ItemStack stack, LivingEntity target, LivingEntity attacker) {
        applySlow(stack, target, attacker);
        super.postHurtEnemy(stack, target, attacker);
    }

    // The cooldown set here keeps a second call for the same hit from applying the effect again.
    public static void applySlow(ItemStack stack, LivingEntity target, LivingEntity attacker) {
        if (target == null || target.level().isClientSide || !(attacker instanceof ServerPlayer player)) return;
        if (stack.getItem() instanceof BatonItem && !player.getCooldowns().isOnCooldown(stack.getItem())) {
            // Duration is config seconds times 20 ticks, so 5 seconds gives 100 ticks. Amplifier 3
            // is Slowness IV.
            target.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, RolePlayConfig.BATON_SLOW_SECONDS.get() * 20, 3, false, true, true));
            // At least one tick, so a zero-second cooldown still covers the other calls for this hit.
            player.getCooldowns().addCooldown(stack.getItem(), Math.max(1, RolePlayConfig.BATON_COOLDOWN_SECONDS.get() * 20));
            // Durability is only lost when the slow actually applies.
            stack.hurtAndBreak(1, player, EquipmentSlot.MAINHAND);
        }
    }
}
