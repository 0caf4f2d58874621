/*
 * Defines the block side of a three-part walk-through detector frame, whose state carries which
 * part it is, its facing and whether it is powered. Placement builds the upper parts and removal
 * tears down every matching part. An officer's click opens the screen of the controller found
 * through ItemDetectorBlockEntity.controllerPos, and on the server a ticker runs
 * ItemDetectorBlockEntity.serverTick. The PART ordinal doubles as the part's height above the
 * bottom, which both placement and removal rely on.
 */
package com.rennelia.roleplay.block;

import com.mojang.serialization.MapCodec;
import com.rennelia.roleplay.block.entity.ItemDetectorBlockEntity;
import com.rennelia.roleplay.item.CheckpointLinkerItem;
import com.rennelia.roleplay.network.RolePlayNetwork;
import com.rennelia.roleplay.registry.RolePlayRegistries;
import com.rennelia.roleplay.service.NationAccess;

import java.util.Locale;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.StringRepresentable;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.phys.BlockHitResult;

import org.jetbrains.annotations.Nullable;

/**
 * Three-high walk-through detector frame. Placing the bottom part builds the middle and top above
 * it; breaking any part removes the whole frame. Every part carries an ItemDetectorBlockEntity, and
 * the bottom one (the controller) runs the scan. POWERED gives off a full redstone signal.
 */
public class ItemDetectorBlock extends BaseEntityBlock {
    public static final MapCodec<ItemDetectorBlock> CODEC = simpleCodec(ItemDetectorBlock::new);
    /**
     * Each Part's ordinal is its offset above the bottom: BOTTOM 0, MIDDLE 1, TOP 2.
     */
    public static final EnumProperty<Part> PART = EnumProperty.create("part", Part.class);
    public static final DirectionProperty FACING = BlockStateProperties.HORIZONTAL_FACING;
    public static final BooleanProperty POWERED = BlockStateProperties.POWERED;

    public ItemDetectorBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // The class does not override getStateForPlacement, so a placed detector takes this state:
        // a bottom part facing north and unpowered.
        registerDefaultState(stateDefinition.any().setValue(PART, Part.BOTTOM).setValue(FACING, Direction.NORTH).setValue(POWERED, false));
    }

    @Override
    protected MapCodec<ItemDetectorBlock> codec() { return CODEC; }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        // All three properties must be listed here, or setValue on this block's states throws.
        builder.add(PART, FACING, POWERED);
    }

    @Override
    protected RenderShape getRenderShape(BlockState state) { return RenderShape.MODEL; }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        // Every part gets a block entity, not only the bottom one.
        return new ItemDetectorBlockEntity(pos, state);
    }

    @Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        // The client gets no ticker. On the server, createTickerHelper returns a ticker only when
        // the requested type is the registered detector type, and it does so for every part.
        return level.isClientSide ? null
                : createTickerHelper(type, RolePlayRegistries.ITEM_DETECTOR_BLOCK_ENTITY.get(), ItemDetectorBlockEntity::serverTick);
    }

    @Override
    public void setPlacedBy(Level level, BlockPos pos, BlockState state, @Nullable LivingEntity placer, ItemStack stack) {
        super.setPlacedBy(level, pos, state, placer, stack);
        // The upper parts copy the placed state, keeping its FACING and POWERED and changing only
        // PART; UPDATE_ALL notifies neighbours and clients.
        level.setBlock(pos.above(), state.setValue(PART, Part.MIDDLE), Block.UPDATE_ALL);
        level.setBlock(pos.above(2), state.setValue(PART, Part.TOP), Block.UPDATE_ALL);
    }

    /** Removing one part removes the other parts of its frame. */
    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean movedByPiston) {
        // A state change within this block, such as POWERED toggling, keeps the frame; only a
        // change to another block tears it down.
        if (!state.is(newState.getBlock())) {
            // Steps down by the part's height to reach the bottom. For example, a TOP at y=66
            // gives a bottom at y=64, and the loop then checks y=64, 65 and 66.
            BlockPos bottom = pos.below(state.getValue(PART).ordinal());
            for (Part part : Part.values()) {
                BlockPos partPos = bottom.above(part.ordinal());
                BlockState partState = level.getBlockState(partPos);
                // Only a detector block holding the expected part at that height is removed, and
                // the position already being removed is skipped. Each removal runs onRemove again
                // for that part, but parts already gone no longer match, so the cascade stops.
                // removeBlock sets the spot to its fluid or air and drops no items.
                if (!partPos.equals(pos) && partState.is(this) && partState.getValue(PART) == part) {
                    level.removeBlock(partPos, false);
                }
            }
        }
        // Runs last, since the base removal deletes this part's block entity.
        super.onRemove(state, level, pos, newState, movedByPiston);
    }

    /** A checkpoint linker goes through to its own useOn instead of opening the detector. */
    @Override
    protected ItemInteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos, Player player,
                                              InteractionHand hand, BlockHitResult hit) {
        // Skipping the default interaction means useWithoutItem does not run and the linker's own
        // useOn handles the click; any other item falls through to the base handling, which leads
        // to useWithoutItem.
        if (stack.getItem() instanceof CheckpointLinkerItem) return ItemInteractionResult.SKIP_DEFAULT_BLOCK_INTERACTION;
        return super.useItemOn(stack, state, level, pos, player, hand, hit);
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        if (level.isClientSide) {
            return InteractionResult.SUCCESS;
        }
        if (player instanceof ServerPlayer officer) {
            if (!NationAccess.isOfficerOrAbove(officer)) {
                officer.sendSystemMessage(Component.literal(NationAccess.denyMessage("Item Detector")));
                // A refused click is still consumed, so nothing else reacts to it.
                return InteractionResult.CONSUME;
            }
            // The screen works on the controller, which keys the gate link and the trigger log.
            BlockPos controller = ItemDetectorBlockEntity.controllerPos(level, pos);
            // If no detector block entity sits at the controller position, the click is consumed
            // without opening a screen.
            if (level.getBlockEntity(controller) instanceof ItemDetectorBlockEntity detector) {
                RolePlayNetwork.openItemDetector(officer, controller, detector);
            }
        }
        return InteractionResult.CONSUME;
    }

    /**
     * Without this, redstone would not query getSignal for this block.
     */
    @Override
    protected boolean isSignalSource(BlockState state) { return true; }

    @Override
    protected int getSignal(BlockState state, BlockGetter level, BlockPos pos, Direction direction) {
        // This is a weak signal only, of 15 toward every side. getDirectSignal keeps its default
        // of 0, so the block does not strongly power the block it touches.
        return state.getValue(POWERED) ? 15 : 0;
    }

    public enum Part implements StringRepresentable {
        /**
         * The order here is the stacking order, because ordinals are heights; reordering it would
         * misplace parts during removal.
         */
        BOTTOM, MIDDLE, TOP;

        @Override
        public String getSerializedName() { return name().toLowerCase(Locale.ROOT); }
    }
}
