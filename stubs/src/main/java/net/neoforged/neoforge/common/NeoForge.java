// Stand-in for NeoForge's NeoForge class: holds the game event bus (the real net.neoforged:bus).
package net.neoforged.neoforge.common;

import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;

public final class NeoForge {
    public static IEventBus EVENT_BUS = BusBuilder.builder().build();

    private NeoForge() {}

    /** Host: a fresh game bus for a new session (drops every listener). */
    public static void resetBus() { EVENT_BUS = BusBuilder.builder().build(); }
}
