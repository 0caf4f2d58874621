// Stand-in for FTB Teams' TeamManager (dev.ftb.mods.ftbteams.api): the server's teams (a personal team per player who logged in, and parties), kept in saved data.
package dev.ftb.mods.ftbteams.api;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import dev.ftb.mods.ftblibrary.icon.Color4I;
import dev.ftb.mods.ftbteams.api.property.TeamProperties;
import dev.ftb.mods.ftbteams.data.AbstractTeam;
import dev.ftb.mods.ftbteams.data.PartyTeam;
import dev.ftb.mods.ftbteams.data.PlayerTeam;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.TreeSet;
import java.util.UUID;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.saveddata.SavedData;
import org.jetbrains.annotations.Nullable;

/**
 * A concrete SavedData class in this stub; in FTB Teams, TeamManager is an interface.
 */
public class TeamManager extends SavedData {
    private final Map<UUID, AbstractTeam> teams = new LinkedHashMap<>();

    public static TeamManager get(MinecraftServer server) {
        return server.overworld().getDataStorage().computeIfAbsent(new SavedData.Factory<>(TeamManager::new, TeamManager::load), "ftbteams");
    }

    /** The party the player is in, else his personal team (made at his first login). */
    public Optional<Team> getTeamForPlayerID(UUID playerId) {
        return teams.values().stream().filter(t -> t.isPartyTeam() && t.getMembers().contains(playerId)).findFirst()
                .or(() -> Optional.ofNullable(teams.get(playerId))).map(Team.class::cast);
    }

    public Optional<Team> getTeamByID(UUID teamId) {
        return Optional.ofNullable(teams.get(teamId));
    }

    public Team createPartyTeam(ServerPlayer owner, String name, @Nullable String description, @Nullable Color4I color) throws CommandSyntaxException {
        if (getTeamForPlayerID(owner.getUUID()).filter(Team::isPartyTeam).isPresent())
            throw new CommandSyntaxException(owner.getGameProfile().getName() + " is already in a party");
        PartyTeam party = new PartyTeam(this, UUID.randomUUID(), owner.getUUID());
        party.setProperty(TeamProperties.DISPLAY_NAME, name);
        if (description != null) party.setProperty(TeamProperties.DESCRIPTION, description);
        if (color != null) party.setProperty(TeamProperties.COLOR, color);
        teams.put(party.getId(), party);
        setDirty();
        return party;
    }

    /** Login: a player's personal team (id = his UUID) is made the first time he joins. */
    public void playerLoggedIn(ServerPlayer player) {
        if (teams.containsKey(player.getUUID())) return;
        PlayerTeam team = new PlayerTeam(this, player.getUUID());
        team.setProperty(TeamProperties.DISPLAY_NAME, player.getGameProfile().getName());
        teams.put(team.getId(), team);
        setDirty();
    }

    /** A disbanded or emptied party is gone; its members are back in their personal teams. */
    public void delete(AbstractTeam team) {
        teams.remove(team.getId());
        setDirty();
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
        ListTag list = new ListTag();
        for (AbstractTeam team : teams.values()) {
            CompoundTag t = new CompoundTag();
            t.putUUID("id", team.getId());
            t.putBoolean("party", team.isPartyTeam());
            t.putUUID("owner", team.getOwner());
            t.put("members", strings(team.getMembers().stream().map(UUID::toString).toList()));
            t.putString("name", team.getProperty(TeamProperties.DISPLAY_NAME));
            t.putString("description", team.getProperty(TeamProperties.DESCRIPTION));
            Color4I color = team.getProperty(TeamProperties.COLOR);
            if (color != null) t.putInt("color", color.rgb());
            t.put("stages", strings(team.getProperty(TeamProperties.TEAM_STAGES)));
            list.add(t);
        }
        tag.put("teams", list);
        return tag;
    }

    public static TeamManager load(CompoundTag tag, HolderLookup.Provider registries) {
        TeamManager manager = new TeamManager();
        ListTag list = tag.getList("teams", Tag.TAG_COMPOUND);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag t = list.getCompound(i);
            AbstractTeam team = t.getBoolean("party") ? new PartyTeam(manager, t.getUUID("id"), t.getUUID("owner")) : new PlayerTeam(manager, t.getUUID("id"));
            ListTag members = t.getList("members", Tag.TAG_STRING);
            for (int j = 0; j < members.size(); j++) team.addMember(UUID.fromString(members.getString(j)));
            team.setProperty(TeamProperties.DISPLAY_NAME, t.getString("name"));
            team.setProperty(TeamProperties.DESCRIPTION, t.getString("description"));
            if (t.contains("color")) team.setProperty(TeamProperties.COLOR, Color4I.rgb(t.getInt("color")));
            ListTag stages = t.getList("stages", Tag.TAG_STRING);
            Set<String> set = new TreeSet<>();
            for (int j = 0; j < stages.size(); j++) set.add(stages.getString(j));
            team.setProperty(TeamProperties.TEAM_STAGES, set);
            manager.teams.put(team.getId(), team);
        }
        return manager;
    }

    private static ListTag strings(Collection<String> values) {
        ListTag list = new ListTag();
        values.forEach(v -> list.add(StringTag.valueOf(v)));
        return list;
    }
}
