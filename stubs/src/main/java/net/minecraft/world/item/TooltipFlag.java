// Stand-in for TooltipFlag (Minecraft): normal or advanced (F3+H) tooltips.
package net.minecraft.world.item;

public interface TooltipFlag {
    TooltipFlag NORMAL = Default.NORMAL;
    TooltipFlag ADVANCED = Default.ADVANCED;

    /**
     * Unlike Minecraft's TooltipFlag, this one has no isCreative.
     */
    boolean isAdvanced();

    record Default(boolean advanced, boolean creative) implements TooltipFlag {
        public static final Default NORMAL = new Default(false, false);
        public static final Default ADVANCED = new Default(true, false);

        @Override
        public boolean isAdvanced() { return advanced; }

    }
}
