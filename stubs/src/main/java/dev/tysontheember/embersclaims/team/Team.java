// Stand-in for Ember's Teams and Claims team: id, name, colour, personal flag and members with ranks.
package dev.tysontheember.embersclaims.team;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public final class Team {
    private final UUID id;
    private final String name;
    private final int color;
    private final boolean personal;
    final Map<UUID, Rank> members = new LinkedHashMap<>();

    public Team(UUID id, String name, int color, boolean personal) {
        this.id = id;
        this.name = name;
        this.color = color;
        this.personal = personal;
    }

    public UUID id() { return id; }
    public String name() { return name; }
    public int color() { return color; }
    public boolean personal() { return personal; }

    public boolean isMember(UUID player) {
        return player != null && members.containsKey(player);
    }

    /** True when the player holds {@code rank} or a higher one in this team. */
    public boolean has(UUID player, Rank rank) {
        Rank held = player == null ? null : members.get(player);
        return held != null && held.atLeast(rank);
    }

    public Map<UUID, Rank> members() {
        return Map.copyOf(members);
    }
}
