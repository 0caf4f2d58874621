// Stand-in for FTB Library's SidebarButton (dev.ftb.mods.ftblibrary.api.sidebar): a button of the inventory sidebar.
package dev.ftb.mods.ftblibrary.api.sidebar;

import java.util.function.BooleanSupplier;
import net.minecraft.resources.ResourceLocation;

public interface SidebarButton {
    ResourceLocation getId();

    /** The button shows only while every condition added holds. */
    void addVisibilityCondition(BooleanSupplier condition);
}
