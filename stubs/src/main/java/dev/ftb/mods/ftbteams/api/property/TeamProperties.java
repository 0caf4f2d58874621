// Stand-in for FTB Teams' TeamProperties (dev.ftb.mods.ftbteams.api.property): the team properties the callers read and write.
package dev.ftb.mods.ftbteams.api.property;

import dev.ftb.mods.ftblibrary.icon.Color4I;
import java.util.Set;

public final class TeamProperties {
    public static final TeamProperty<String> DISPLAY_NAME = new TeamProperty<>("display_name", () -> "");
    public static final TeamProperty<String> DESCRIPTION = new TeamProperty<>("description", () -> "");
    public static final TeamProperty<Color4I> COLOR = new TeamProperty<>("color", () -> null);
    /** Never changed in place: TeamStagesHelper stores a new set, so a copy of the properties keeps the old one. */
    public static final TeamProperty<Set<String>> TEAM_STAGES = new TeamProperty<>("team_stages", Set::of);

    private TeamProperties() {
    }
}
