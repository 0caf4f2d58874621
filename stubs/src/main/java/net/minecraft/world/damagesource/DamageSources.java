// Stand-in for net.minecraft.world.damagesource.DamageSources (Minecraft): factory of the common damage sources.
package net.minecraft.world.damagesource;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import org.jetbrains.annotations.Nullable;

public class DamageSources {
    public DamageSource generic() { return new DamageSource("generic", null, null); }
    public DamageSource magic() { return new DamageSource("magic", null, null); }
    public DamageSource playerAttack(Player attacker) { return new DamageSource("player", attacker, attacker); }
    public DamageSource mobAttack(LivingEntity attacker) { return new DamageSource("mob", attacker, attacker); }
    public DamageSource thrown(Entity projectile, @Nullable Entity thrower) { return new DamageSource("thrown", projectile, thrower); }
    public DamageSource mobProjectile(Entity projectile, @Nullable LivingEntity shooter) { return new DamageSource("mob", projectile, shooter); }
}
