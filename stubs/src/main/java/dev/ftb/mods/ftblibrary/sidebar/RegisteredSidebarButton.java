// Stand-in for FTB Library's RegisteredSidebarButton (dev.ftb.mods.ftblibrary.sidebar): a sidebar button with its id and visibility conditions.
package dev.ftb.mods.ftblibrary.sidebar;

import dev.ftb.mods.ftblibrary.api.sidebar.SidebarButton;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;
import net.minecraft.resources.ResourceLocation;

public class RegisteredSidebarButton implements SidebarButton {
    private final ResourceLocation id;
    private final List<BooleanSupplier> conditions = new CopyOnWriteArrayList<>();

    public RegisteredSidebarButton(ResourceLocation id) {
        this.id = id;
    }

    @Override
    public ResourceLocation getId() {
        return id;
    }

    @Override
    public void addVisibilityCondition(BooleanSupplier condition) {
        conditions.add(condition);
    }

    public boolean isVisible() {
        return conditions.stream().allMatch(BooleanSupplier::getAsBoolean);
    }
}
