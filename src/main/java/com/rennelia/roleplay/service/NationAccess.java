package com.rennelia.roleplay.service;

import com.rennelia.nation.Nation;
import com.rennelia.nation.NationManager;

import java.util.Set;

import net.minecraft.server.level.ServerPlayer;

/**
 * Rank and membership checks, answered from the Nations mod's nation and role of the player. Roles
 * are compared by name; nation names compare the way BorderSavedData keys authorities (trimmed,
 * lower case).
 */
public final class NationAccess {
    private static final Set<String> OFFICER_ROLES = Set.of("LEADER", "CO_LEADER", "OFFICER");
    private static final Set<String> LEADER_ROLES = Set.of("LEADER", "CO_LEADER");

    private NationAccess() {
    }

    public static boolean isOfficerOrAbove(ServerPlayer player) {
        return OFFICER_ROLES.contains(role(player));
    }

    public static boolean isLeaderOrCoLeader(ServerPlayer player) {
        return LEADER_ROLES.contains(role(player));
    }

    public static String denyMessage(String facility) {
        return "Only nation Officers and above may use the " + facility + ".";
    }

    /** "" for a player in no nation, never null. */
    public static String nationName(ServerPlayer player) {
        Nation nation = NationManager.getPlayerNation(player);
        return nation == null || nation.getName() == null ? "" : nation.getName();
    }

    public static boolean isMemberOf(ServerPlayer player, String nationName) {
        return nationName != null && !nationName.isBlank()
                && BorderSavedData.authority(nationName(player)).equals(BorderSavedData.authority(nationName));
    }

    public static boolean isOfficerOf(ServerPlayer player, String nationName) {
        return isOfficerOrAbove(player) && isMemberOf(player, nationName);
    }

    /** Only officers of the authority a checkpoint is named for may stamp there. */
    public static boolean canOperateAuthority(ServerPlayer player, String authorityName) {
        return isOfficerOf(player, authorityName);
    }

    /** The role's name, or "" without a nation or role. */
    private static String role(ServerPlayer player) {
        Nation nation = NationManager.getPlayerNation(player);
        return nation == null || nation.getRole(player.getUUID()) == null ? "" : nation.getRole(player.getUUID()).name();
    }
}
