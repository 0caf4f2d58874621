// Stand-in for FTB Teams' TeamStagesHelper (dev.ftb.mods.ftbteams.api): a team's stages; a change fires PROPERTIES_CHANGED with the properties from before it.
package dev.ftb.mods.ftbteams.api;

import dev.ftb.mods.ftbteams.api.event.TeamEvent;
import dev.ftb.mods.ftbteams.api.event.TeamPropertiesChangedEvent;
import dev.ftb.mods.ftbteams.api.property.TeamProperties;
import dev.ftb.mods.ftbteams.api.property.TeamPropertyCollection;
import java.util.Collection;
import java.util.Collections;
import java.util.Set;
import java.util.TreeSet;

public final class TeamStagesHelper {
    private TeamStagesHelper() {
    }

    public static int addTeamStages(Team team, Collection<String> stages) {
        Set<String> next = new TreeSet<>(getStages(team));
        next.addAll(stages);
        return update(team, next);
    }

    public static int removeTeamStages(Team team, Collection<String> stages) {
        Set<String> next = new TreeSet<>(getStages(team));
        next.removeAll(stages);
        return update(team, next);
    }

    public static Collection<String> getStages(Team team) {
        return team.getProperty(TeamProperties.TEAM_STAGES);
    }

    /** Returns how many stages were added or removed. */
    private static int update(Team team, Set<String> next) {
        int changed = Math.abs(next.size() - getStages(team).size());
        if (changed == 0) return 0;
        TeamPropertyCollection previous = team.getProperties().copy();
        team.setProperty(TeamProperties.TEAM_STAGES, Collections.unmodifiableSet(next));
        team.markDirty();
        TeamEvent.PROPERTIES_CHANGED.invoker().accept(new TeamPropertiesChangedEvent(team, previous));
        return changed;
    }
}
