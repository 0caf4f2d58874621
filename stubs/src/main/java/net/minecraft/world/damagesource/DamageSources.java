// Stand-in for net.minecraft.world.damagesource.DamageSources (Minecraft): factory of the common damage sources.
package net.minecraft.world.damagesource;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import org.jetbrains.annotations.Nullable;

public class DamageSources {
    public DamageSource playerAttack(Player attacker) { return new DamageSource("player", attacker, attacker); }
}
