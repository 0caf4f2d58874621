// Stand-in for net.minecraft.world.entity.LivingEntity (Minecraft): an entity with health, held items and mob effects.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.core.Holder;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import org.jetbrains.annotations.Nullable;

public abstract class LivingEntity extends Entity {
    private final Map<Holder<MobEffect>, MobEffectInstance> activeEffects = new LinkedHashMap<>();
    private float health;
    private ItemStack mainHand = ItemStack.EMPTY;
    private ItemStack offHand = ItemStack.EMPTY;
    @Nullable private DamageSource lastDamageSource;

    protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
        this.health = getMaxHealth();
    }

    @Override
    public void tick() {
        super.tick();
        tickEffects();
    }

    protected void tickEffects() {
        // Each effect counts its duration down; ended ones are dropped.
        for (Holder<MobEffect> effect : new ArrayList<>(activeEffects.keySet())) {
            MobEffectInstance instance = activeEffects.get(effect);
            if (instance != null && !instance.tick()) activeEffects.remove(effect);
        }
    }

    // Effects, keyed by the effect holder.
    public boolean addEffect(MobEffectInstance instance) {
        // Replaces the whole instance here, whereas Minecraft merges the new one into the old
        // through its update, so an equal or weaker application can still change flags, and it
        // also fires effect events.
        MobEffectInstance old = activeEffects.get(instance.getEffect());
        if (old != null) {
            // A stronger effect replaces; an equal one only when it lasts longer (-1 lasts for ever).
            boolean longer = old.getDuration() >= 0 && (instance.getDuration() < 0 || instance.getDuration() > old.getDuration());
            boolean stronger = instance.getAmplifier() > old.getAmplifier();
            if (!stronger && !(instance.getAmplifier() == old.getAmplifier() && longer)) return false;
        }
        activeEffects.put(instance.getEffect(), instance);
        return true;
    }

    public boolean addEffect(MobEffectInstance instance, @Nullable Entity source) { return addEffect(instance); }

    @Nullable
    public MobEffectInstance getEffect(Holder<MobEffect> effect) { return activeEffects.get(effect); }

    public boolean removeEffect(Holder<MobEffect> effect) { return activeEffects.remove(effect) != null; }

    public boolean removeAllEffects() {
        boolean any = !activeEffects.isEmpty();
        activeEffects.clear();
        return any;
    }

    public Collection<MobEffectInstance> getActiveEffects() { return Collections.unmodifiableCollection(activeEffects.values()); }

    // Health and damage.
    public float getMaxHealth() { return 20.0f; }
    public float getHealth() { return health; }
    public void setHealth(float health) { this.health = Math.max(0.0f, Math.min(getMaxHealth(), health)); }

    @Override
    public boolean isAlive() { return !isRemoved() && health > 0.0f; }

    // Lowers health, tells the game bus, and lets the entity die when the health runs out.
    public boolean hurt(DamageSource source, float amount) {
        if (level().isClientSide || !isAlive() || amount <= 0.0f) return false;
        lastDamageSource = source;
        // The amount comes straight off health here, with no armour, resistance or invulnerability
        // ticks, which Minecraft applies.
        setHealth(health - amount);
        NeoForge.EVENT_BUS.post(new LivingDamageEvent.Post(this, source, amount));
        if (health <= 0.0f) die(source);
        return true;
    }

    public void die(DamageSource source) {
        // Removes the entity at once here, whereas Minecraft marks it dead, drops loot and removes
        // it only after the death animation.
        discard();
    }

    // Held items.
    public ItemStack getMainHandItem() { return getItemInHand(InteractionHand.MAIN_HAND); }
    public ItemStack getOffhandItem() { return getItemInHand(InteractionHand.OFF_HAND); }

    public ItemStack getItemInHand(InteractionHand hand) {
        return hand == InteractionHand.MAIN_HAND ? mainHand : offHand;
    }

    public void setItemInHand(InteractionHand hand, ItemStack stack) {
        if (hand == InteractionHand.MAIN_HAND) mainHand = stack;
        else offHand = stack;
    }

}
