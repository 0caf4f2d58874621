// Stand-in for FTB Teams' TeamPropertiesChangedEvent (dev.ftb.mods.ftbteams.api.event): a team's properties changed; carries them as they were before.
package dev.ftb.mods.ftbteams.api.event;

import dev.ftb.mods.ftbteams.api.Team;
import dev.ftb.mods.ftbteams.api.property.TeamPropertyCollection;

public class TeamPropertiesChangedEvent extends TeamEvent {
    private final TeamPropertyCollection previous;

    public TeamPropertiesChangedEvent(Team team, TeamPropertyCollection previous) {
        super(team);
        this.previous = previous;
    }

    public TeamPropertyCollection getPreviousProperties() {
        return previous;
    }
}
