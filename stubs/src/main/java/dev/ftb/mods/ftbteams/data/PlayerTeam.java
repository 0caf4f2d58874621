// Stand-in for FTB Teams' PlayerTeam (dev.ftb.mods.ftbteams.data): a player's personal team; its id is his UUID.
package dev.ftb.mods.ftbteams.data;

import dev.ftb.mods.ftbteams.api.TeamManager;
import java.util.UUID;

public class PlayerTeam extends AbstractTeam {
    public PlayerTeam(TeamManager manager, UUID player) {
        super(manager, player, player);
        members.add(player);
    }
}
