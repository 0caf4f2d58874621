// Stand-in for AStages' StageAddedPlayerEvent (com.alessandro.astages.api.event.player): one stage was added for an online player.
package com.alessandro.astages.api.event.player;

import com.alessandro.astages.api.event.custom.PlayerEvent;
import net.minecraft.world.entity.player.Player;

public class StageAddedPlayerEvent extends PlayerEvent {
    private final String stage;

    public StageAddedPlayerEvent(Player player, String stage) {
        super(player);
        this.stage = stage;
    }

    public String getStage() {
        return stage;
    }
}
