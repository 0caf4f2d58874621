/*
 * Runs the customs desk block, whose block entity holds the handed-in passport stack. A
 * server-side click routes an officer according to whether the checkpoint is named, and sends
 * anyone else the refusal text in chat. The client decides nothing and only reports success; the
 * server makes every decision and consumes the click. When the block is replaced by a different
 * block, any held passport is dropped as an item before the block entity is removed.
 */
package com.rennelia.roleplay.block;

import com.mojang.serialization.MapCodec;
import com.rennelia.roleplay.block.entity.CustomsCheckpointBlockEntity;
import com.rennelia.roleplay.network.RolePlayNetwork;
import com.rennelia.roleplay.service.NationAccess;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

/**
 * Customs desk. Travellers hand in passports by using them nearby (PassportItem.use); an officer's
 * click opens the naming screen while the checkpoint is unnamed, then the customs screen with the
 * held passport.
 */
public class CustomsCheckpointBlock extends Block implements EntityBlock {
    public static final MapCodec<CustomsCheckpointBlock> CODEC = simpleCodec(CustomsCheckpointBlock::new);

    public CustomsCheckpointBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected MapCodec<CustomsCheckpointBlock> codec() {
        return CODEC;
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new CustomsCheckpointBlockEntity(pos, state);
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        if (level.isClientSide) {
            return InteractionResult.SUCCESS;
        }
        // A player that is not a ServerPlayer, or a spot that lacks this block entity, gets no
        // screen and no message, but the click is still consumed.
        if (player instanceof ServerPlayer officer && level.getBlockEntity(pos) instanceof CustomsCheckpointBlockEntity customs) {
            if (!NationAccess.isOfficerOrAbove(officer)) {
                officer.sendSystemMessage(Component.literal(NationAccess.denyMessage("Customs Checkpoint")));
            } else if (!customs.isNamed()) {
                RolePlayNetwork.openCustomsName(officer, pos);
            } else {
                // The screen is given a copy, so the stack sent with it is separate from the one
                // the block entity keeps holding.
                RolePlayNetwork.openCustoms(officer, pos, customs.getPassport().copy());
            }
        }
        return InteractionResult.CONSUME;
    }

    /** A held passport is dropped when the checkpoint goes, so it is never lost with the block. */
    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean movedByPiston) {
        // A state change within this same block keeps the passport; only a switch to another
        // block, such as air when the checkpoint is broken, drops it.
        if (!state.is(newState.getBlock()) && level.getBlockEntity(pos) instanceof CustomsCheckpointBlockEntity customs
                && !customs.getPassport().isEmpty()) {
            level.addFreshEntity(new ItemEntity(level, pos.getX() + 0.5, pos.getY() + 1.0, pos.getZ() + 0.5, customs.takePassport()));
        }
        // This runs after the drop because the base removal deletes the block entity that the drop
        // reads from.
        super.onRemove(state, level, pos, newState, movedByPiston);
    }
}
