// Stand-in for Blocks (Minecraft): the few vanilla blocks the host needs, registered in BuiltInRegistries.BLOCK on class init.
package net.minecraft.world.level.block;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.MapColor;

public final class Blocks {
    // Every field is set before the first registry access: registering starts BuiltInRegistries, which starts Items,
    // whose block items read these fields.
    public static final Block AIR = new AirBlock(BlockBehaviour.Properties.of().noCollission().air());
    public static final Block STONE = new Block(BlockBehaviour.Properties.of().mapColor(MapColor.STONE).strength(1.5f, 6.0f));
    public static final Block DIRT = new Block(BlockBehaviour.Properties.of().mapColor(MapColor.DIRT).strength(0.5f).sound(SoundType.GRAVEL));
    public static final Block IRON_BARS = new Block(BlockBehaviour.Properties.of().strength(5.0f, 6.0f).sound(SoundType.METAL).noOcclusion());

    static {
        register("air", AIR);
        register("stone", STONE);
        register("dirt", DIRT);
        register("iron_bars", IRON_BARS);
    }

    private Blocks() {
    }

    private static void register(String name, Block block) {
        Registry.register(BuiltInRegistries.BLOCK, ResourceLocation.withDefaultNamespace(name), block);
    }

    /** Air: no collision, nothing drawn. */
    private static final class AirBlock extends Block {
        AirBlock(BlockBehaviour.Properties properties) { super(properties); }

        @Override
        protected RenderShape getRenderShape(BlockState state) { return RenderShape.INVISIBLE; }
    }
}
