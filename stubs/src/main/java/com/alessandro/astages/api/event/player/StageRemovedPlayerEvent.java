// Stand-in for AStages' StageRemovedPlayerEvent (com.alessandro.astages.api.event.player): one stage was removed for an online player.
package com.alessandro.astages.api.event.player;

import com.alessandro.astages.api.event.custom.PlayerEvent;
import net.minecraft.world.entity.player.Player;

public class StageRemovedPlayerEvent extends PlayerEvent {
    private final String stage;

    public StageRemovedPlayerEvent(Player player, String stage) {
        super(player);
        this.stage = stage;
    }

    public String getStage() {
        return stage;
    }
}
