// Stand-in for net.minecraft.world.damagesource.DamageSource (Minecraft): what hurt an entity, and who is to blame.
package net.minecraft.world.damagesource;

import net.minecraft.world.entity.Entity;
import org.jetbrains.annotations.Nullable;

public class DamageSource {
    private final String msgId;
    @Nullable private final Entity directEntity;
    @Nullable private final Entity causingEntity;

    public DamageSource(String msgId, @Nullable Entity directEntity, @Nullable Entity causingEntity) {
        this.msgId = msgId;
        this.directEntity = directEntity;
        this.causingEntity = causingEntity;
    }

    public DamageSource(@Nullable Entity directEntity, @Nullable Entity causingEntity) {
        this(causingEntity == null ? "generic" : "mob", directEntity, causingEntity);
    }

    public DamageSource(@Nullable Entity attacker) {
        this(attacker, attacker);
    }

    // The entity to blame (the shooter of a projectile).
    @Nullable
    public Entity getEntity() { return causingEntity; }

    public boolean isDirect() { return directEntity == causingEntity; }

    @Override
    public String toString() {
        return "DamageSource (" + msgId + ")";
    }
}
