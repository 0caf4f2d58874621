// Stand-in for AStages' AHolder (com.alessandro.astages.api.holder): whose stages are meant (a player, online or not).
package com.alessandro.astages.api.holder;

import java.util.UUID;

public final class AHolder {
    private final UUID playerId;

    private AHolder(UUID playerId) {
        this.playerId = playerId;
    }

    public static AHolder player(UUID playerId) {
        return new AHolder(playerId);
    }

    public UUID playerId() {
        return playerId;
    }
}
