/*
 * Holds one passport item at a customs checkpoint, together with the UUID of the player who
 * presented it and an authority name. Callers check canAcceptPassport before acceptPassport, and
 * takePassport empties the slot and clears the presenter. Each mutator marks the entity dirty and,
 * on the server, pushes a block update, so clients receive the same tag that is saved to disk.
 */
package com.rennelia.roleplay.block.entity;

import com.rennelia.roleplay.registry.RolePlayRegistries;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public class CustomsCheckpointBlockEntity extends BlockEntity {
    /**
     * ItemStack.EMPTY rather than null marks a free slot, so isEmpty checks need no null guard.
     */
    private ItemStack passport = ItemStack.EMPTY;
    /**
     * Null while no passport is held; setPassport leaves it unchanged.
     */
    private UUID presenterId;
    private String authorityName = "";
    private boolean named;

    public CustomsCheckpointBlockEntity(BlockPos pos, BlockState state) {
        super(RolePlayRegistries.CUSTOMS_BLOCK_ENTITY.get(), pos, state);
    }

    public boolean canAcceptPassport() {
        return passport.isEmpty();
    }

    public void acceptPassport(ItemStack stack, UUID presenter) {
        // Overwrites any passport already held, so callers check canAcceptPassport first; the copy
        // keeps later changes to the caller's stack out of the stored one.
        passport = stack.copy();
        presenterId = presenter;
        setChanged();
        sync();
    }

    public ItemStack getPassport() {
        return passport;
    }

    public void setPassport(ItemStack stack) {
        // Null clears the slot but keeps the previous presenter.
        passport = stack == null ? ItemStack.EMPTY : stack.copy();
        setChanged();
        sync();
    }

    public UUID getPresenterId() {
        return presenterId;
    }

    public ItemStack takePassport() {
        // Copies before resetting the slot; on an empty slot it returns an empty stack.
        ItemStack taken = passport.copy();
        passport = ItemStack.EMPTY;
        presenterId = null;
        setChanged();
        sync();
        return taken;
    }


    public boolean isNamed() {
        // Needs both the flag and a non-blank name, so a tag loaded with named=true and a blank
        // name still reads as unnamed.
        return named && authorityName != null && !authorityName.isBlank();
    }

    public String getAuthorityName() {
        return authorityName == null ? "" : authorityName;
    }

    public void setAuthorityName(String name) {
        // For example, "  Port Office " is stored as "Port Office" with named true, while "   "
        // becomes "" with named false.
        String clean = name == null ? "" : name.trim();
        this.authorityName = clean;
        this.named = !clean.isBlank();
        setChanged();
        sync();
    }

    private void sync() {
        // Only the server sends updates. UPDATE_ALL notifies neighbours and sends the change to
        // clients.
        if (level != null && !level.isClientSide) {
            level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_ALL);
        }
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        if (!passport.isEmpty()) {
            // The key is omitted when empty, and loadAdditional reads a missing key back as EMPTY.
            tag.put("passport", passport.save(registries));
        }
        if (presenterId != null) {
            tag.putUUID("presenter", presenterId);
        }
        tag.putString("authorityName", getAuthorityName());
        tag.putBoolean("named", named);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        passport = tag.contains("passport")
                ? ItemStack.parseOptional(registries, tag.getCompound("passport"))
                : ItemStack.EMPTY;
        presenterId = tag.hasUUID("presenter") ? tag.getUUID("presenter") : null;
        authorityName = tag.contains("authorityName") ? tag.getString("authorityName") : "";
        // Tags without a "named" key derive it from whether the name is non-blank.
        named = tag.contains("named") ? tag.getBoolean("named") : !authorityName.isBlank();
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        // Sends the full saved tag, passport and presenter included, to clients.
        return saveWithoutMetadata(registries);
    }

    @Override
    public Packet<ClientGamePacketListener> getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this);
    }
}
