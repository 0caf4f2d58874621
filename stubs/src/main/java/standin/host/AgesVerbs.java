// Stand-in host verbs and hooks for the ages companions (AStages, FTB Teams, FTB Library, Architectury): stages, a player's FTB team, the Teams button.
package standin.host;

import com.alessandro.astages.api.holder.AHolder;
import com.alessandro.astages.api.util.AStagesUtils;
import dev.ftb.mods.ftblibrary.api.sidebar.SidebarButtonCreatedEvent;
import dev.ftb.mods.ftblibrary.sidebar.RegisteredSidebarButton;
import dev.ftb.mods.ftblibrary.sidebar.SidebarButtonManager;
import dev.ftb.mods.ftbteams.api.FTBTeamsAPI;
import dev.ftb.mods.ftbteams.api.Team;
import dev.ftb.mods.ftbteams.api.TeamManager;
import dev.ftb.mods.ftbteams.api.TeamStagesHelper;
import dev.ftb.mods.ftbteams.api.event.TeamEvent;
import dev.ftb.mods.ftbteams.api.property.TeamProperties;
import dev.ftb.mods.ftbteams.client.FTBTeamsClient;
import dev.ftb.mods.ftbteams.net.OpenGUIMessage;
import java.util.List;
import java.util.UUID;
import java.util.stream.Collectors;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.fml.ModList;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

public final class AgesVerbs {
    private AgesVerbs() {
    }

    public static List<String> help() {
        return List.of(
                "stage add|remove PLAYER STAGE   AStages: give or take a stage (the player may be offline)",
                "stages PLAYER                   a player's AStages stages and FTB team (party, owner, members, team stages)",
                "teams-button                    press the FTB Teams button (or key) as the local player: sends OpenGUIMessage",
                "sidebar                         whether the FTB Teams sidebar button shows for the local player");
    }

    /** Before the mod loads: the companions' listeners of a previous start go, and FTB Teams makes personal teams at login. */
    static void beforeLoad() {
        TeamEvent.PROPERTIES_CHANGED.clearListeners();
        SidebarButtonCreatedEvent.EVENT.clearListeners();
        if (ModList.get().isLoaded("ftbteams"))
            NeoForge.EVENT_BUS.addListener(EventPriority.HIGHEST, PlayerEvent.PlayerLoggedInEvent.class,
                    e -> FTBTeamsAPI.api().getManager().playerLoggedIn((ServerPlayer) e.getEntity()));
    }

    /** The client's resource reload after setup: FTB Library makes the sidebar buttons (FTB Teams declares its Teams button). */
    static void reloadResources() {
        if (ModList.get().isLoaded("ftblibrary"))
            SidebarButtonManager.reload(ModList.get().isLoaded("ftbteams") ? List.of(FTBTeamsClient.OPEN_GUI_ID) : List.of());
    }

    /** Runs an ages verb and returns what it prints, or null when the verb is not one of these. */
    public static String handle(Host host, String[] w) {
        try {
            switch (w[0]) {
                case "stage": {
                    boolean add = w.length > 3 && w[1].equals("add");
                    if (w.length < 4 || !add && !w[1].equals("remove")) return "usage: stage add|remove PLAYER STAGE";
                    need("astages");
                    AHolder holder = AHolder.player(Host.offlineId(w[2]));
                    boolean changed = add ? AStagesUtils.addStage(holder, w[3]) : AStagesUtils.removeStage(holder, w[3]);
                    return w[2] + (changed ? (add ? " gained" : " lost") : (add ? " already has" : " does not have")) + " stage " + w[3];
                }
                case "stages": {
                    if (w.length < 2) return "usage: stages PLAYER";
                    need("astages");
                    UUID id = Host.offlineId(w[1]);
                    return w[1] + ": stages " + AStagesUtils.getStages(AHolder.player(id)) + (ModList.get().isLoaded("ftbteams") ? "\n" + w[1] + ": " + team(id) : "");
                }
                case "teams-button": {
                    need("ftbteams");
                    ServerPlayer player = host.acting();
                    if (player == null) return "Error: no local player (join NAME first)";
                    // Calls the message's server handler directly for the acting player, so unlike
                    // a real button press the message is never encoded or sent over a connection.
                    OpenGUIMessage.handle(new OpenGUIMessage(), () -> player);
                    return player.getGameProfile().getName() + " pressed the Teams button";
                }
                case "sidebar": {
                    need("ftblibrary");
                    RegisteredSidebarButton button = SidebarButtonManager.get(FTBTeamsClient.OPEN_GUI_ID);
                    LocalPlayer local = host.minecraft().player;
                    if (button == null) return "no Teams sidebar button";
                    return "Teams sidebar button: " + (button.isVisible() ? "shown" : "hidden") + " for " + (local == null ? "no local player" : local.getGameProfile().getName());
                }
                default:
                    return null;
            }
        } catch (IllegalArgumentException e) {
            return "Error: " + e.getMessage();
        }
    }

    private static void need(String modId) {
        if (!ModList.get().isLoaded(modId)) throw new IllegalArgumentException(modId + " is not loaded");
    }

    private static String team(UUID playerId) {
        TeamManager manager = FTBTeamsAPI.api().getManager();
        Team team = manager.getTeamForPlayerID(playerId).orElse(null);
        if (team == null) return "no FTB team";
        if (!team.isPartyTeam()) return "FTB personal team, team stages " + TeamStagesHelper.getStages(team);
        return "FTB party " + team.getProperty(TeamProperties.DISPLAY_NAME) + " (\"" + team.getProperty(TeamProperties.DESCRIPTION) + "\", colour "
                + team.getProperty(TeamProperties.COLOR) + "), owner " + name(manager, team.getOwner()) + ", members "
                + team.getMembers().stream().map(id -> name(manager, id)).collect(Collectors.joining(", ")) + ", team stages " + TeamStagesHelper.getStages(team);
    }

    /** A player's name from his personal team (made at his first login). */
    private static String name(TeamManager manager, UUID playerId) {
        return manager.getTeamByID(playerId).map(Team::getShortName).orElse(playerId.toString());
    }
}
