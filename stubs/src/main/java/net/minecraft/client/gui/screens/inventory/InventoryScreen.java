// Stand-in for the inventory screen (Minecraft client): only its static entity-preview drawer, which is inert.
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.world.entity.LivingEntity;

public final class InventoryScreen {
    private InventoryScreen() {}

    public static void renderEntityInInventoryFollowsAngle(GuiGraphics graphics, int x1, int y1, int x2, int y2, int scale,
                                                           float yOffset, float angleX, float angleY, LivingEntity entity) {}
}
