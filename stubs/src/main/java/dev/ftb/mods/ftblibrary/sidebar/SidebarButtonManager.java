// Stand-in for FTB Library's SidebarButtonManager (dev.ftb.mods.ftblibrary.sidebar): makes the sidebar buttons the mods declare on a resource reload.
package dev.ftb.mods.ftblibrary.sidebar;

import dev.ftb.mods.ftblibrary.api.sidebar.SidebarButtonCreatedEvent;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.resources.ResourceLocation;

public final class SidebarButtonManager {
    private static final Map<ResourceLocation, RegisteredSidebarButton> BUTTONS = new LinkedHashMap<>();

    private SidebarButtonManager() {
    }

    /** Drops the old buttons, makes one fresh button per declared id and fires the created event for each. */
    public static void reload(Collection<ResourceLocation> declared) {
        BUTTONS.clear();
        for (ResourceLocation id : declared) {
            RegisteredSidebarButton button = new RegisteredSidebarButton(id);
            BUTTONS.put(id, button);
            SidebarButtonCreatedEvent.EVENT.invoker().accept(new SidebarButtonCreatedEvent(button));
        }
    }

    public static RegisteredSidebarButton get(ResourceLocation id) {
        return BUTTONS.get(id);
    }
}
