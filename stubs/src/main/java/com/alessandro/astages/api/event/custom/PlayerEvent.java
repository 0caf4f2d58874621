// Stand-in for AStages' PlayerEvent (com.alessandro.astages.api.event.custom): a stage event about a player, posted on NeoForge.EVENT_BUS.
package com.alessandro.astages.api.event.custom;

import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.Event;

public abstract class PlayerEvent extends Event {
    private final Player player;

    protected PlayerEvent(Player player) {
        this.player = player;
    }

    public Player getPlayer() {
        return player;
    }
}
