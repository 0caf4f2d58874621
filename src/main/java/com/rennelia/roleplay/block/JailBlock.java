package com.rennelia.roleplay.block;

import com.mojang.serialization.MapCodec;
import com.rennelia.roleplay.block.entity.JailBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

/**
 * The jail. Each placed jail carries a {@link JailBlockEntity} with its own jail id. It has no use
 * handler, so a sneak-click with handcuffs reaches their useOn.
 */
public class JailBlock extends Block implements EntityBlock {
    public static final MapCodec<JailBlock> CODEC = simpleCodec(JailBlock::new);

    public JailBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected MapCodec<JailBlock> codec() {
        return CODEC;
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new JailBlockEntity(pos, state);
    }
}
