// Stand-in for net.minecraft.world.entity.projectile.Projectile (Minecraft): an entity with an owner that is shot along a direction and reacts to hits.
package net.minecraft.world.entity.projectile;

import java.util.UUID;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import org.jetbrains.annotations.Nullable;

public abstract class Projectile extends Entity {
    @Nullable private Entity owner;
    @Nullable private UUID ownerUUID;

    protected Projectile(EntityType<? extends Projectile> type, Level level) {
        super(type, level);
    }

    public void setOwner(@Nullable Entity owner) {
        this.owner = owner;
        this.ownerUUID = owner == null ? null : owner.getUUID();
    }

    @Nullable
    public Entity getOwner() { return owner; }

    public boolean ownedBy(Entity entity) { return ownerUUID != null && ownerUUID.equals(entity.getUUID()); }

    // Sets the motion to `velocity` blocks per tick along (x, y, z); the stand-in adds no random spread.
    public void shoot(double x, double y, double z, float velocity, float inaccuracy) {
        Vec3 motion = new Vec3(x, y, z).normalize().scale(velocity);
        setDeltaMovement(motion);
        setYRot((float) Math.toDegrees(Math.atan2(motion.x, motion.z)));
        setXRot((float) Math.toDegrees(Math.atan2(motion.y, motion.horizontalDistance())));
    }

    public void shootFromRotation(Entity shooter, float xRot, float yRot, float roll, float velocity, float inaccuracy) {
        double pitch = Math.toRadians(xRot), yaw = Math.toRadians(yRot), lift = Math.toRadians(xRot + roll);
        shoot(-Math.sin(yaw) * Math.cos(pitch), -Math.sin(lift), Math.cos(yaw) * Math.cos(pitch), velocity, inaccuracy);
        Vec3 carried = shooter.getDeltaMovement();
        setDeltaMovement(getDeltaMovement().add(carried.x, shooter.onGround() ? 0.0 : carried.y, carried.z));
    }

    protected boolean canHitEntity(Entity target) {
        return !target.isSpectator() && target.isAlive() && target != owner && !ownedBy(target) && target != this;
    }

    // Hooks. The ticking projectile calls onHitEntity (or onHitBlock) first and then onHit with the same result;
    // the base onHit does not dispatch again.
    protected void onHit(HitResult result) { }

    protected void onHitEntity(EntityHitResult result) { }

    protected void onHitBlock(BlockHitResult result) { }
}
