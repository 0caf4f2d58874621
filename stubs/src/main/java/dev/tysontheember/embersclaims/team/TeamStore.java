// Stand-in for Ember's Teams and Claims team store: the teams, members, ranks and chunk claims of one server, kept as saved data.
package dev.tysontheember.embersclaims.team;

import dev.tysontheember.embersclaims.claim.Claim;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.saveddata.SavedData;

public final class TeamStore extends SavedData {
    /** The id of the server's own team (never a nation). */
    public static final UUID SERVER = new UUID(0L, 0L);
    private static final String DATA_NAME = "embersclaims_teams";

    private final Map<UUID, Team> teams = new LinkedHashMap<>();
    private final Map<String, Claim> claims = new LinkedHashMap<>();

    public TeamStore() {
        teams.put(SERVER, new Team(SERVER, "Server", 0, false));
    }

    public static TeamStore get(MinecraftServer server) {
        return server.overworld().getDataStorage().computeIfAbsent(new Factory<>(TeamStore::new, TeamStore::load), DATA_NAME);
    }

    /** The team the player belongs to, or null. */
    public Team party(UUID player) {
        for (Team team : teams.values()) {
            if (team.isMember(player)) return team;
        }
        return null;
    }

    public Team get(UUID teamId) {
        return teamId == null ? null : teams.get(teamId);
    }

    public Team byName(String name) {
        if (name == null) return null;
        for (Team team : teams.values()) {
            if (name.equalsIgnoreCase(team.name())) return team;
        }
        return null;
    }

    public Collection<Team> teams() {
        return List.copyOf(teams.values());
    }

    /** A new non-personal team led by {@code leader}, who leaves any team they were in. */
    public Team create(String name, int color, UUID leader) {
        if (byName(name) != null) throw new IllegalArgumentException("A team named " + name + " already exists");
        Team team = new Team(UUID.randomUUID(), name, color, false);
        teams.put(team.id(), team);
        setRank(team, leader, Rank.LEADER);
        return team;
    }

    /** Puts the player into {@code team} with {@code rank}, out of any other team. */
    public void setRank(Team team, UUID player, Rank rank) {
        removeMember(player);
        team.members.put(player, rank);
        setDirty();
    }

    /** The player leaves their team and gets a personal team of their own. */
    public Team leave(UUID player, String playerName) {
        Team current = party(player);
        if (current != null && current.personal()) return current;
        removeMember(player);
        Team own = new Team(UUID.randomUUID(), playerName, 0, true);
        own.members.put(player, Rank.LEADER);
        teams.put(own.id(), own);
        setDirty();
        return own;
    }

    private void removeMember(UUID player) {
        // A personal team is dropped with its only member.
        teams.values().removeIf(team -> team.members.remove(player) != null && team.personal() && team.members.isEmpty());
    }

    public Claim claimAt(ResourceLocation dimension, int chunkX, int chunkZ) {
        return claims.get(key(dimension, chunkX, chunkZ));
    }

    /** Claims the chunk for the team; a null team removes the claim. */
    public void claim(ResourceLocation dimension, int chunkX, int chunkZ, UUID team) {
        if (team == null) claims.remove(key(dimension, chunkX, chunkZ));
        else claims.put(key(dimension, chunkX, chunkZ), new Claim(team, dimension, chunkX, chunkZ));
        setDirty();
    }

    private static String key(ResourceLocation dimension, int chunkX, int chunkZ) {
        return dimension + "|" + chunkX + "|" + chunkZ;
    }

    private static TeamStore load(CompoundTag tag, HolderLookup.Provider registries) {
        TeamStore store = new TeamStore();
        ListTag list = tag.getList("teams", 10);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag entry = list.getCompound(i);
            Team team = new Team(entry.getUUID("id"), entry.getString("name"), entry.getInt("color"), entry.getBoolean("personal"));
            ListTag members = entry.getList("members", 10);
            for (int j = 0; j < members.size(); j++) {
                CompoundTag member = members.getCompound(j);
                team.members.put(member.getUUID("id"), Rank.valueOf(member.getString("rank")));
            }
            store.teams.put(team.id(), team);
        }
        ListTag claimList = tag.getList("claims", 10);
        for (int i = 0; i < claimList.size(); i++) {
            CompoundTag entry = claimList.getCompound(i);
            ResourceLocation dimension = ResourceLocation.parse(entry.getString("dimension"));
            int x = entry.getInt("x");
            int z = entry.getInt("z");
            store.claims.put(key(dimension, x, z), new Claim(entry.getUUID("team"), dimension, x, z));
        }
        return store;
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
        ListTag list = new ListTag();
        for (Team team : teams.values()) {
            CompoundTag entry = new CompoundTag();
            entry.putUUID("id", team.id());
            entry.putString("name", team.name() == null ? "" : team.name());
            entry.putInt("color", team.color());
            entry.putBoolean("personal", team.personal());
            ListTag members = new ListTag();
            for (Map.Entry<UUID, Rank> member : team.members.entrySet()) {
                CompoundTag m = new CompoundTag();
                m.putUUID("id", member.getKey());
                m.putString("rank", member.getValue().name());
                members.add(m);
            }
            entry.put("members", members);
            list.add(entry);
        }
        tag.put("teams", list);
        ListTag claimList = new ListTag();
        for (Claim claim : claims.values()) {
            CompoundTag entry = new CompoundTag();
            entry.putUUID("team", claim.team());
            entry.putString("dimension", claim.dimension().toString());
            entry.putInt("x", claim.chunkX());
            entry.putInt("z", claim.chunkZ());
            claimList.add(entry);
        }
        tag.put("claims", claimList);
        return tag;
    }
}
