// Stand-in for FTB Teams' TeamEvent (dev.ftb.mods.ftbteams.api.event): events about a team, and the properties-changed event hook.
package dev.ftb.mods.ftbteams.api.event;

import dev.architectury.event.Event;
import dev.ftb.mods.ftbteams.api.Team;
import java.util.function.Consumer;

public class TeamEvent {
    public static final Event<Consumer<TeamPropertiesChangedEvent>> PROPERTIES_CHANGED = new Event<>(listeners -> event -> listeners.forEach(l -> l.accept(event)));

    private final Team team;

    public TeamEvent(Team team) {
        this.team = team;
    }

    public Team getTeam() {
        return team;
    }
}
