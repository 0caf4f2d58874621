package com.rennelia.passport.block;

import com.rennelia.passport.authority.AuthorityHooks;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

/**
 * Base of the officer-only facility blocks. A right-click on the server opens the facility for a
 * nation officer and tells anyone else that the facility is for officers.
 */
public abstract class OfficerBlock extends Block {

    protected OfficerBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    /** The facility's name as it appears in the refusal message. */
    protected abstract String facilityName();

    /** Opens the facility for an officer who clicked the block at {@code pos}. */
    protected abstract void openFor(ServerPlayer officer, BlockPos pos);

    /**
     * useItemOn passes to this by default, so a click with an item in hand lands here too. The
     * click is consumed on both sides, whether or not the player may use the facility.
     */
    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        if (!level.isClientSide && player instanceof ServerPlayer serverPlayer) {
            if (AuthorityHooks.isOfficer(serverPlayer)) {
                openFor(serverPlayer, pos);
            } else {
                // Sent to chat, as ServerHandlers.validateBlock does for the same refusal.
                serverPlayer.sendSystemMessage(Component.literal(AuthorityHooks.denyMessage(facilityName())));
            }
        }
        return InteractionResult.sidedSuccess(level.isClientSide);
    }
}
