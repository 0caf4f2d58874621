package com.rennelia.passport.law;

import com.rennelia.passport.config.PassportConfig;
import com.rennelia.passport.registry.ModRegistries;

import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.ThrowableItemProjectile;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;

/**
 * The bolt a {@link TaserItem} fires. A living entity it hits gets Slowness V and Blindness for
 * the configured taser effect time; the bolt is gone after its first hit.
 */
public class TaserBoltEntity extends ThrowableItemProjectile {

    /** The EntityType factory form, used by the registered entity type. */
    public TaserBoltEntity(EntityType<? extends TaserBoltEntity> type, Level level) {
        super(type, level);
    }

    /** Fired by a shooter: starts at the shooter, who becomes the owner. */
    public TaserBoltEntity(Level level, LivingEntity shooter) {
        super(ModRegistries.TASER_BOLT_ENTITY.get(), shooter, level);
    }

    @Override
    protected Item getDefaultItem() {
        return ModRegistries.TASER_BOLT.get();
    }

    @Override
    protected void onHitEntity(EntityHitResult result) {
        super.onHitEntity(result);
        // Effects are applied on the server only; the client learns of them from the server.
        if (!level().isClientSide && result.getEntity() instanceof LivingEntity target) {
            // Config seconds to ticks, e.g. the default 10 s is 200 ticks.
            int ticks = PassportConfig.TASER_EFFECT_SECONDS.get() * 20;
            target.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, ticks, 4));
            target.addEffect(new MobEffectInstance(MobEffects.BLINDNESS, ticks, 0));
        }
    }

    @Override
    protected void onHit(HitResult result) {
        super.onHit(result);
        // One hit only: an entity or a block ends the bolt.
        if (!level().isClientSide) {
            discard();
        }
    }
}
