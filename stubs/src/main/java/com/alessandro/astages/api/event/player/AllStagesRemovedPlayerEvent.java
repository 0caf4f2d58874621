// Stand-in for AStages' AllStagesRemovedPlayerEvent (com.alessandro.astages.api.event.player): a set of stages was removed for an online player.
package com.alessandro.astages.api.event.player;

import com.alessandro.astages.api.event.custom.PlayerEvent;
import java.util.Set;
import net.minecraft.world.entity.player.Player;

public class AllStagesRemovedPlayerEvent extends PlayerEvent {
    private final Set<String> stages;

    public AllStagesRemovedPlayerEvent(Player player, Set<String> stages) {
        super(player);
        this.stages = stages;
    }

    public Set<String> getStages() {
        return stages;
    }
}
