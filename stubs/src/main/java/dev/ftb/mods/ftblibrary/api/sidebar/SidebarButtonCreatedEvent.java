// Stand-in for FTB Library's SidebarButtonCreatedEvent (dev.ftb.mods.ftblibrary.api.sidebar): fired for each sidebar button made on a resource reload.
package dev.ftb.mods.ftblibrary.api.sidebar;

import dev.architectury.event.Event;
import dev.ftb.mods.ftblibrary.sidebar.RegisteredSidebarButton;
import java.util.function.Consumer;

public class SidebarButtonCreatedEvent {
    public static final Event<Consumer<SidebarButtonCreatedEvent>> EVENT = new Event<>(listeners -> event -> listeners.forEach(l -> l.accept(event)));

    private final RegisteredSidebarButton button;

    public SidebarButtonCreatedEvent(RegisteredSidebarButton button) {
        this.button = button;
    }

    public RegisteredSidebarButton getButton() {
        return button;
    }
}
