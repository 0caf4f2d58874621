// Stand-in for net.minecraft.world.entity.projectile.ThrowableProjectile (Minecraft): a thrown projectile that flies each tick, falls a little and hits living entities or solid blocks.
package net.minecraft.world.entity.projectile;

import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;
import org.jetbrains.annotations.Nullable;

public abstract class ThrowableProjectile extends Projectile {
    private static final int MAX_AGE = 200;

    protected ThrowableProjectile(EntityType<? extends ThrowableProjectile> type, Level level) {
        super(type, level);
    }

    protected ThrowableProjectile(EntityType<? extends ThrowableProjectile> type, double x, double y, double z, Level level) {
        this(type, level);
        setPos(x, y, z);
    }

    // Starts at the shooter's eyes, owned by the shooter.
    protected ThrowableProjectile(EntityType<? extends ThrowableProjectile> type, LivingEntity shooter, Level level) {
        this(type, shooter.getX(), shooter.getEyeY() - 0.1, shooter.getZ(), level);
        setOwner(shooter);
    }

    protected double getDefaultGravity() { return 0.03; }

    @Override
    public void tick() {
        super.tick();
        if (tickCount > MAX_AGE) {
            discard();
            return;
        }
        Vec3 from = position();
        Vec3 motion = getDeltaMovement();
        Vec3 to = from.add(motion);
        BlockHitResult blockHit = findBlockHit(from, motion);
        Vec3 end = blockHit == null ? to : blockHit.getLocation();
        EntityHitResult entityHit = findEntityHit(from, end);
        if (entityHit != null) {
            onHitEntity(entityHit);
            onHit(entityHit);
        } else if (blockHit != null) {
            onHitBlock(blockHit);
            onHit(blockHit);
        }
        if (isRemoved()) return;
        setPos(to);
        // Drag is always 0.99 here; Minecraft slows a projectile in water to 0.8 instead.
        setDeltaMovement(motion.scale(0.99).add(0, -getDefaultGravity(), 0));
    }

    // Nearest living entity (not the owner) whose slightly grown box the segment crosses.
    @Nullable
    private EntityHitResult findEntityHit(Vec3 from, Vec3 to) {
        AABB sweep = new AABB(from, to).inflate(1.0);
        // Only living entities are candidates here, while Minecraft tests every entity that
        // canHitEntity lets through.
        List<LivingEntity> candidates = level().getEntitiesOfClass(LivingEntity.class, sweep, this::canHitEntity);
        EntityHitResult best = null;
        double bestDist = Double.MAX_VALUE;
        for (LivingEntity candidate : candidates) {
            Vec3 point = candidate.getBoundingBox().inflate(0.3).clip(from, to).orElse(null);
            if (point == null) continue;
            double dist = from.distanceToSqr(point);
            if (dist < bestDist) {
                bestDist = dist;
                best = new EntityHitResult(candidate, point);
            }
        }
        return best;
    }

    // First block with a collision shape along the segment, walked in small steps.
    @Nullable
    private BlockHitResult findBlockHit(Vec3 from, Vec3 motion) {
        double length = motion.length();
        if (length < 1.0E-7) return null;
        int steps = (int) Math.ceil(length / 0.05);
        BlockPos last = BlockPos.containing(from.x, from.y, from.z);
        for (int i = 1; i <= steps; i++) {
            Vec3 point = from.add(motion.scale((double) i / steps));
            BlockPos pos = BlockPos.containing(point.x, point.y, point.z);
            if (pos.equals(last)) continue;
            last = pos;
            BlockState state = level().getBlockState(pos);
            if (!state.getCollisionShape(level(), pos).isEmpty()) {
                // The face comes from the largest motion axis, and the location is the first
                // sampled point inside the block. Minecraft ray-traces the collision shape for the
                // exact face and point.
                return new BlockHitResult(point, faceHit(motion), pos, false);
            }
        }
        return null;
    }

    private static Direction faceHit(Vec3 motion) {
        double ax = Math.abs(motion.x), ay = Math.abs(motion.y), az = Math.abs(motion.z);
        if (ax >= ay && ax >= az) return motion.x > 0 ? Direction.WEST : Direction.EAST;
        if (ay >= az) return motion.y > 0 ? Direction.DOWN : Direction.UP;
        return motion.z > 0 ? Direction.NORTH : Direction.SOUTH;
    }
}
