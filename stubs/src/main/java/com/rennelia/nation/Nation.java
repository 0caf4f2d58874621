// Stand-in for the Nations mod's nation (com.rennelia.nation): id, name, colour, leader and members with their roles.
package com.rennelia.nation;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public class Nation {
    public enum Role { LEADER, CO_LEADER, OFFICER, MEMBER }

    private final UUID id;
    private final String name;
    private final String color;
    private UUID leaderId;
    private final Map<UUID, Role> members = new LinkedHashMap<>();

    public Nation(UUID id, String name, String color, UUID leaderId) {
        this.id = id;
        this.name = name;
        this.color = color;
        this.leaderId = leaderId;
        members.put(leaderId, Role.LEADER);
    }

    public UUID getId() { return id; }

    public String getName() { return name; }

    public String getColor() { return color; }

    public UUID getLeaderId() { return leaderId; }

    public Map<UUID, Role> getMembers() { return members; }

    public Role getRole(UUID playerId) { return members.get(playerId); }

    /** Sets a member's role (null removes the member); a new LEADER replaces the old one, who becomes CO_LEADER. */
    void setRole(UUID playerId, Role role) {
        if (role == null) {
            members.remove(playerId);
            return;
        }
        if (role == Role.LEADER && !playerId.equals(leaderId)) {
            members.put(leaderId, Role.CO_LEADER);
            leaderId = playerId;
        }
        members.put(playerId, role);
    }
}
