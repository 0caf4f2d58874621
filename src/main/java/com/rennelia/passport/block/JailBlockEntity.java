package com.rennelia.passport.block;

import com.rennelia.passport.registry.ModRegistries;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Holds the jail id of one placed jail. The id is random for every new jail, so a jail rebuilt at
 * the same spot does not match links made to the old one. It is saved with the block entity, so
 * links and arrests survive a restart.
 */
public class JailBlockEntity extends BlockEntity {
    private static final String JAIL_ID = "jail_id";

    /** Made when the block entity is created; a saved id replaces it on load. */
    private UUID jailId = UUID.randomUUID();

    public JailBlockEntity(BlockPos pos, BlockState state) {
        super(ModRegistries.JAIL_BLOCK_ENTITY.get(), pos, state);
    }

    /** Never null. */
    public UUID getJailId() {
        return jailId;
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        tag.putUUID(JAIL_ID, jailId);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        // Data without an id keeps the one made at creation, so the id is never null.
        if (tag.hasUUID(JAIL_ID)) {
            jailId = tag.getUUID(JAIL_ID);
        }
    }
}
