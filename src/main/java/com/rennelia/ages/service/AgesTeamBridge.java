/*
 * Keeps an FTB Teams party in step with each nation. When a nation is created, the nation-created
 * handler finds or makes a party for its leader. When a nation is disbanded, the disband handler
 * force-disbands the mapped party and strips the stages recorded as applied for that nation.
 * AgesSavedData is the shared state: it holds the nation-to-party mapping and the per-nation
 * stage, player and player-state records that every method reads or writes. reconcileMembership
 * moves a player from the party of their previously recorded nation to that of their current
 * nation by calling removeMember and then ensureMember.
 */
package com.rennelia.ages.service;

import com.alessandro.astages.api.holder.AHolder;
import com.alessandro.astages.api.util.AStagesUtils;
import com.mojang.authlib.GameProfile;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.rennelia.ages.AgesIntegration;
import com.rennelia.api.NationEvents;
import com.rennelia.nation.Nation;
import com.rennelia.nation.NationManager;
import com.rennelia.nation.NationsSavedData;

import dev.ftb.mods.ftblibrary.icon.Color4I;
import dev.ftb.mods.ftbteams.api.FTBTeamsAPI;
import dev.ftb.mods.ftbteams.api.Team;
import dev.ftb.mods.ftbteams.api.TeamManager;
import dev.ftb.mods.ftbteams.api.property.TeamProperties;
import dev.ftb.mods.ftbteams.data.PartyTeam;

import java.util.HashSet;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

public final class AgesTeamBridge {
    /**
     * Guards register so that calling it again does not add the two handlers to the nation event
     * lists a second time.
     */
    private static boolean registered;

    private AgesTeamBridge() {}

    public static void register() {
        if (registered) return;
        registered = true;
        NationEvents.NATION_CREATED.add(AgesTeamBridge::onNationCreated);
        NationEvents.NATION_DISBANDED.add(AgesTeamBridge::onNationDisbanded);
    }

    public static void onNationCreated(Nation nation) {
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        // Returns without recording a mapping if there is no server or the team manager is not
        // loaded yet; a later ensureNationTeam call, for example through ensureMember, can still
        // adopt or create the party.
        if (server == null || !FTBTeamsAPI.api().isManagerLoaded()) return;
        ensureNationTeam(server, nation);
    }

    public static void onNationDisbanded(Nation nation) {
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (server == null) return;
        AgesSavedData data = AgesSavedData.get(server);

        UUID teamId = data.ftbTeamForNation(nation.getId());
        if (teamId != null) {
            disbandTeam(server, teamId);
            data.clearNationTeam(nation.getId());
        }

        // Copied before clearNationStages runs, so the count in the log line below still reflects
        // what was cleared.
        Set<String> stages = new HashSet<>(data.stagesForNation(nation.getId()));
        Map<UUID, Set<String>> applied = data.appliedStagesForNation(nation.getId());
        // Each entry maps a player UUID to the stages applied to that player for this nation, and
        // only those stages are removed; players with an empty set are skipped.
        for (Map.Entry<UUID, Set<String>> entry : applied.entrySet()) {
            if (!entry.getValue().isEmpty()) {
                AStagesUtils.removeStages(AHolder.player(entry.getKey()), entry.getValue(), false, false, false);
            }
        }
        // The stage and player records are cleared only after the removal loop, because that loop
        // reads appliedStagesForNation.
        data.clearNationStages(nation.getId());
        data.clearPlayersForNation(nation.getId());
        if (!stages.isEmpty()) {
            AgesIntegration.LOGGER.info("Cleared {} stage(s) for disbanded nation {}", stages.size(), nation.getName());
        }
    }

    /**
     * Tries three sources in order: a still-valid mapped party, then a party the leader already
     * owns, then a new party created for the online leader. It returns empty if the manager is not
     * loaded, if the leader is offline and owns no party, or if creation fails.
     */
    public static Optional<PartyTeam> ensureNationTeam(MinecraftServer server, Nation nation) {
        if (!FTBTeamsAPI.api().isManagerLoaded()) return Optional.empty();
        AgesSavedData data = AgesSavedData.get(server);
        UUID mapped = data.ftbTeamForNation(nation.getId());
        if (mapped != null) {
            Optional<PartyTeam> existing = partyTeam(mapped);
            if (existing.isPresent() && existing.get().isValid()) {
                syncTeamName(existing.get(), nation);
                return existing;
            }
            // A mapping whose team is gone or invalid is dropped before the fallbacks run, so it
            // is not consulted again.
            data.clearNationTeam(nation.getId());
        }

        // A party is adopted only if the leader is its owner; a party where the leader is merely a
        // member is not taken over.
        Optional<PartyTeam> owned = FTBTeamsAPI.api().getManager().getTeamForPlayerID(nation.getLeaderId())
                .filter(Team::isPartyTeam)
                .filter(team -> nation.getLeaderId().equals(team.getOwner()))
                .map(team -> (PartyTeam) team);
        if (owned.isPresent()) {
            syncTeamName(owned.get(), nation);
            data.setNationTeam(nation.getId(), owned.get().getId());
            return owned;
        }

        // Creating a party needs an online ServerPlayer, so an offline leader yields empty and the
        // mapping stays unset until a later call.
        ServerPlayer leader = server.getPlayerList().getPlayer(nation.getLeaderId());
        if (leader == null) return Optional.empty();
        try {
            // getTeamForPlayerID resolves a player to a single team, so the leader first leaves
            // any party they are in before the new one is made.
            leaveCurrentParty(leader.getUUID());
            // The nation name becomes the party name, and "Nation <name>" is the description; the
            // colour may be null when the nation's colour cannot be parsed.
            Team created = FTBTeamsAPI.api().getManager().createPartyTeam(
                    leader,
                    nation.getName(),
                    "Nation " + nation.getName(),
                    parseColor(nation.getColor()));
            // If the created team is not a PartyTeam, nothing is mapped and the method falls
            // through to empty.
            if (created instanceof PartyTeam party) {
                data.setNationTeam(nation.getId(), party.getId());
                AgesIntegration.LOGGER.info("Created FTB party {} for nation {}", party.getShortName(), nation.getName());
                return Optional.of(party);
            }
        } catch (CommandSyntaxException | RuntimeException exception) {
            AgesIntegration.LOGGER.warn("Failed to create FTB party for nation {}: {}", nation.getName(), exception.getMessage());
        }
        return Optional.empty();
    }

    /**
     * Does nothing if the player is already a member. An offline player joins with a null
     * ServerPlayer and a profile whose name is the UUID string.
     */
    public static void ensureMember(MinecraftServer server, Nation nation, UUID playerId) {
        ensureNationTeam(server, nation).ifPresent(party -> {
            if (party.getMembers().contains(playerId)) return;
            try {
                leaveCurrentParty(playerId);
                ServerPlayer player = server.getPlayerList().getPlayer(playerId);
                String name = player != null ? player.getGameProfile().getName() : playerId.toString();
                party.join(player, new GameProfile(playerId, name));
            } catch (CommandSyntaxException | RuntimeException exception) {
                AgesIntegration.LOGGER.warn("Failed to add {} to FTB party for nation {}: {}", playerId, nation.getName(), exception.getMessage());
            }
        });
    }

    /**
     * If the leaving player is the owner and others remain, ownership passes to the first other
     * UUID that getMembers yields, so the player can then be kicked. Example: owner A with members
     * B and C becomes owned by B or C, and A is kicked. An owner who is alone instead
     * force-disbands the party, and the mapping is cleared.
     */
    public static void removeMember(MinecraftServer server, UUID playerId, UUID previousNationId) {
        if (previousNationId == null || !FTBTeamsAPI.api().isManagerLoaded()) return;
        AgesSavedData data = AgesSavedData.get(server);
        UUID teamId = data.ftbTeamForNation(previousNationId);
        if (teamId == null) return;
        partyTeam(teamId).ifPresent(party -> {
            if (!party.getMembers().contains(playerId)) return;
            try {
                if (party.isOwner(playerId) && party.getMembers().size() > 1) {
                    UUID next = party.getMembers().stream().filter(id -> !id.equals(playerId)).findFirst().orElse(null);
                    if (next != null) {
                        party.transferOwnership(server.createCommandSourceStack(), new GameProfile(next, ""));
                    }
                }
                if (party.isOwner(playerId) && party.getMembers().size() == 1) {
                    party.forceDisband(server.createCommandSourceStack());
                    data.clearNationTeam(previousNationId);
                } else {
                    party.kick(server.createCommandSourceStack(), Set.of(new GameProfile(playerId, "")));
                }
            } catch (CommandSyntaxException | RuntimeException exception) {
                AgesIntegration.LOGGER.warn("Failed to remove {} from FTB party {}: {}", playerId, teamId, exception.getMessage());
            }
        });
    }

    /**
     * The removal runs only when the stored player state names a nation that differs from the
     * current one or the player now has no nation; this method does not update the stored player
     * state itself.
     */
    public static void reconcileMembership(MinecraftServer server, UUID playerId) {
        NationsSavedData nations = NationManager.getData(server);
        Nation nation = nations.getPlayerNation(playerId);
        AgesSavedData data = AgesSavedData.get(server);
        AgesSavedData.PlayerState old = data.playerState(playerId);
        if (old != null && old.nationId() != null && (nation == null || !old.nationId().equals(nation.getId()))) {
            removeMember(server, playerId, old.nationId());
        }
        if (nation != null) ensureMember(server, nation, playerId);
    }

    /**
     * Only acts if the id still resolves to a party team; failures are logged, not rethrown.
     */
    private static void disbandTeam(MinecraftServer server, UUID teamId) {
        partyTeam(teamId).ifPresent(party -> {
            try {
                party.forceDisband(server.createCommandSourceStack());
                AgesIntegration.LOGGER.info("Disbanded FTB party {}", party.getShortName());
            } catch (CommandSyntaxException | RuntimeException exception) {
                AgesIntegration.LOGGER.warn("Failed to disband FTB party {}: {}", teamId, exception.getMessage());
            }
        });
    }

    /**
     * Only party teams are left; any other kind of team the player belongs to stays as it is.
     */
    private static void leaveCurrentParty(UUID playerId) throws CommandSyntaxException {
        TeamManager manager = FTBTeamsAPI.api().getManager();
        Optional<Team> current = manager.getTeamForPlayerID(playerId);
        if (current.isPresent() && current.get().isPartyTeam()) {
            ((PartyTeam) current.get()).leave(playerId);
        }
    }

    private static Optional<PartyTeam> partyTeam(UUID teamId) {
        return FTBTeamsAPI.api().getManager().getTeamByID(teamId)
                .filter(Team::isPartyTeam)
                .map(team -> (PartyTeam) team);
    }

    /**
     * markDirty is called only when a value actually changes. A null parsed colour leaves the
     * party's existing colour in place.
     */
    private static void syncTeamName(PartyTeam party, Nation nation) {
        if (!nation.getName().equals(party.getProperty(TeamProperties.DISPLAY_NAME))) {
            party.setProperty(TeamProperties.DISPLAY_NAME, nation.getName());
            party.markDirty();
        }
        Color4I color = parseColor(nation.getColor());
        if (color != null && !color.equals(party.getProperty(TeamProperties.COLOR))) {
            party.setProperty(TeamProperties.COLOR, color);
            party.markDirty();
        }
    }

    /**
     * Accepts hex with or without a leading '#', so "#3A7BD5" and "3A7BD5" both give rgb 0x3A7BD5.
     * Non-hex text such as "blue", or a value too large for int such as "FFFFFFFF", throws
     * NumberFormatException and returns null.
     */
    private static Color4I parseColor(String color) {
        if (color == null || color.isBlank()) return null;
        try {
            String hex = color.startsWith("#") ? color.substring(1) : color;
            return Color4I.rgb(Integer.parseInt(hex, 16));
        } catch (NumberFormatException ignored) {
            return null;
        }
    }
}
