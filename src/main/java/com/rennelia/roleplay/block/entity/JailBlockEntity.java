package com.rennelia.roleplay.block.entity;

import com.rennelia.roleplay.registry.RolePlayRegistries;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Holds the id of one placed jail. A new jail gets a new random id, so a jail rebuilt at the same
 * spot does not match handcuff links or arrests made to the old one.
 */
public class JailBlockEntity extends BlockEntity {
    private UUID jailId = UUID.randomUUID();

    public JailBlockEntity(BlockPos pos, BlockState state) {
        super(RolePlayRegistries.JAIL_BLOCK_ENTITY.get(), pos, state);
    }

    /** Never null. */
    public UUID getJailId() {
        return jailId;
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        tag.putUUID("jail_id", jailId);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        // Data without an id keeps the one made at creation.
        if (tag.hasUUID("jail_id")) jailId = tag.getUUID("jail_id");
    }
}
