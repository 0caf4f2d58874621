package com.rennelia.passport.block;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

/**
 * The jail. Each placed jail gets a {@link JailBlockEntity} holding its jail id, which handcuff
 * links and arrests point to. It has no use handler, so a click with handcuffs reaches their
 * useOn.
 */
public class JailBlock extends Block implements EntityBlock {
    /**
     * simpleCodec rebuilds the block from its properties alone, so the constructor must take no
     * other state.
     */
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
