/*
 * Registers the chat commands /warrant (issue, serve, status, revoke) and /extradition (request,
 * approve), whose executors call static methods that return 1 on success and 0 after telling the
 * officer why they stopped. Every action first passes the officer rank gate, then reads or changes
 * WarrantSavedData and JailSavedData of the officer's server. Issue, revoke, request and approve
 * are audited into BorderSavedData with the officer's position; serve is not. Nations are matched
 * through BorderSavedData.authority keys, so names differing only in case or surrounding spaces
 * count as one nation. Extradition takes two calls: request creates a pending record, and approve
 * records each side and, once both sides agree, moves the prisoner through WarrantService.
 */
package com.rennelia.roleplay.service;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.rennelia.roleplay.config.RolePlayConfig;
import com.rennelia.roleplay.item.HandcuffItem;
import com.rennelia.roleplay.service.model.RolePlayModels;

import java.time.Instant;
import java.util.UUID;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;

/**
 * Chat commands for warrants and extradition, one per dashboard action. The dashboard calls the
 * same methods, so each checks rank itself. A warrant takes its jail from the issuing officer's
 * linked handcuffs (main hand, then off hand); serving uses the warrant's jail, else the serving
 * officer's cuffs, for the configured jail minutes.
 */
public final class LegalCommands {
    private LegalCommands() {
    }

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        // Minutes are bounded to 1..10080 by Brigadier before issue runs; 10080 minutes is seven
        // days. The reason is a greedy string, so it takes the rest of the line and has to stay
        // the last argument. Every executor calls getPlayerOrException, so these commands fail for
        // a non-player source such as the console.
        dispatcher.register(Commands.literal("warrant")
                .then(Commands.literal("issue")
                        .then(Commands.argument("player", EntityArgument.player())
                                .then(Commands.argument("minutes", IntegerArgumentType.integer(1, 10080))
                                        .then(Commands.argument("reason", StringArgumentType.greedyString())
                                                .executes(context -> issue(
                                                        context.getSource().getPlayerOrException(),
                                                        EntityArgument.getPlayer(context, "player"),
                                                        IntegerArgumentType.getInteger(context, "minutes"),
                                                        StringArgumentType.getString(context, "reason")))))))
                .then(Commands.literal("serve")
                        .then(Commands.argument("player", EntityArgument.player())
                                .executes(context -> serve(
                                        context.getSource().getPlayerOrException(),
                                        EntityArgument.getPlayer(context, "player")))))
                .then(Commands.literal("status")
                        .then(Commands.argument("id", StringArgumentType.word())
                                .executes(context -> warrantStatus(
                                        context.getSource().getPlayerOrException(),
                                        StringArgumentType.getString(context, "id")))))
                .then(Commands.literal("revoke")
                        .then(Commands.argument("id", StringArgumentType.word())
                                .executes(context -> revoke(
                                        context.getSource().getPlayerOrException(),
                                        StringArgumentType.getString(context, "id"))))));
        // Extradition ids, like warrant ids, are taken as single words and parsed as UUIDs later,
        // so malformed text reaches the methods and is answered there with a chat message.
        dispatcher.register(Commands.literal("extradition")
                .then(Commands.literal("request")
                        .then(Commands.argument("player", EntityArgument.player())
                                .executes(context -> requestExtradition(
                                        context.getSource().getPlayerOrException(),
                                        EntityArgument.getPlayer(context, "player")))))
                .then(Commands.literal("approve")
                        .then(Commands.argument("id", StringArgumentType.word())
                                .executes(context -> approveExtradition(
                                        context.getSource().getPlayerOrException(),
                                        StringArgumentType.getString(context, "id"))))));
    }

    /** A warrant of the officer's nation, valid for the given minutes. */
    static int issue(ServerPlayer officer, ServerPlayer target, int minutes, String reason) {
        // The rank check comes first so that no saved data is read or written for a player below
        // Officer.
        if (!officer(officer, "Warrant Registry")) return 0;
        String nation = NationAccess.nationName(officer);
        long now = System.currentTimeMillis();
        // Expiry is now plus minutes times 60000 ms, computed in long; 30 minutes gives an expiry
        // 1,800,000 ms after issue. The jail comes from the officer's handcuffs at this moment and
        // may be null, in which case the warrant is still issued.
        WarrantSavedData.Warrant warrant = WarrantSavedData.get(officer.getServer()).issue(target.getUUID(),
                target.getGameProfile().getName(), nation, officer.getUUID(), officer.getGameProfile().getName(),
                reason, now, now + minutes * 60_000L, handcuffJail(officer));
        audit(officer, "warrant_issue", nation, target.getGameProfile().getName(),
                "warrant=" + warrant.id() + ", minutes=" + minutes);
        // A warrant without a jail is still valid; the message warns that serving or extradition
        // will then need linked handcuffs.
        officer.sendSystemMessage(Component.literal("Warrant " + warrant.id() + " issued for "
                + target.getGameProfile().getName() + " (" + minutes + " minutes)"
                + (warrant.linkedJail() == null ? "; no jail linked." : ".")));
        return 1;
    }

    /** Detains the target under the newest active warrant of the officer's nation. */
    static int serve(ServerPlayer officer, ServerPlayer target) {
        if (!officer(officer, "Warrant Registry")) return 0;
        String nation = NationAccess.nationName(officer);
        // Only an active warrant of the serving officer's own nation counts, checked against the
        // current time, so an expired or another nation's warrant gives the refusal below.
        WarrantSavedData.Warrant warrant = WarrantSavedData.get(officer.getServer())
                .activeWarrant(nation, target.getUUID(), System.currentTimeMillis());
        if (warrant == null) {
            officer.sendSystemMessage(Component.literal("No active " + nation + " warrant for "
                    + target.getGameProfile().getName() + "."));
            return 0;
        }
        // The warrant's stored jail wins; the serving officer's handcuffs are only a fallback when
        // the warrant has none.
        RolePlayModels.LinkedJail jail = warrant.linkedJail() != null ? warrant.linkedJail() : handcuffJail(officer);
        if (jail == null) {
            officer.sendSystemMessage(Component.literal("No jail is linked to this warrant or to your handcuffs."));
            return 0;
        }
        // detain clamps the sentence and marks the warrant served.
        int seconds = RolePlayConfig.JAIL_MINUTES.get() * 60;
        // When detain refuses, this method adds no message of its own and returns 0.
        if (!WarrantService.detain(officer, target, jail, seconds)) return 0;
        // Both messages are sent only after detain succeeded, so a refused detention leaves the
        // target uninformed.
        target.sendSystemMessage(Component.literal("You have been detained under a " + nation + " warrant."));
        officer.sendSystemMessage(Component.literal("Warrant served: " + target.getGameProfile().getName() + " detained."));
        return 1;
    }

    /**
     * ownWarrant has already told the officer when the id is malformed, missing or belongs to
     * another nation, so a null here only needs the return.
     */
    static int warrantStatus(ServerPlayer officer, String warrantId) {
        if (!officer(officer, "Warrant Registry")) return 0;
        WarrantSavedData.Warrant warrant = ownWarrant(officer, warrantId);
        if (warrant == null) return 0;
        // Expiry prints as an Instant, an ISO-8601 UTC timestamp of the stored epoch milliseconds.
        officer.sendSystemMessage(Component.literal("Warrant " + warrant.id() + ": " + warrant.status()
                + " | " + warrant.targetName() + " | " + warrant.reason() + " | issued by "
                + warrant.issuingOfficerName() + " | expires " + Instant.ofEpochMilli(warrant.expiresAt())));
        return 1;
    }

    static int revoke(ServerPlayer officer, String warrantId) {
        if (!officer(officer, "Warrant Registry")) return 0;
        WarrantSavedData.Warrant warrant = ownWarrant(officer, warrantId);
        if (warrant == null) return 0;
        // transition changes the status only when it is still ACTIVE, so an expired, served or
        // already revoked warrant is refused. The message shows the status as read by ownWarrant.
        if (!WarrantSavedData.get(officer.getServer()).transition(warrant.id(),
                WarrantSavedData.WarrantStatus.ACTIVE, WarrantSavedData.WarrantStatus.REVOKED)) {
            officer.sendSystemMessage(Component.literal("Only an active warrant can be revoked; this one is "
                    + warrant.status() + "."));
            return 0;
        }
        // The audit names the warrant's issuing nation, which by ownWarrant's check is the
        // officer's own authority.
        audit(officer, "warrant_revoke", warrant.issuingNation(), warrant.targetName(), "warrant=" + warrant.id());
        officer.sendSystemMessage(Component.literal("Warrant " + warrant.id() + " revoked."));
        return 1;
    }

    /**
     * Asks the nation holding a detained target to hand him over to the officer's nation, under
     * that nation's active warrant and into its jail. The request is born approved by the
     * requesting side.
     */
    static int requestExtradition(ServerPlayer officer, ServerPlayer target) {
        if (!officer(officer, "Extradition Registry")) return 0;
        String name = target.getGameProfile().getName();
        // Only a currently detained target can be extradited; the arrest record gives the nation
        // that now holds him.
        JailSavedData.ArrestState arrest = JailSavedData.get(officer.getServer()).getArrest(target.getUUID());
        if (arrest == null) {
            officer.sendSystemMessage(Component.literal(name + " is not detained."));
            return 0;
        }
        String destination = NationAccess.nationName(officer);
        // Comparing authority keys stops an officer from requesting a prisoner his own nation
        // already holds, even when the names differ in case or spacing.
        if (BorderSavedData.authority(arrest.arrestingNation()).equals(BorderSavedData.authority(destination))) {
            officer.sendSystemMessage(Component.literal(name + " is already held by " + destination + "."));
            return 0;
        }
        WarrantSavedData data = WarrantSavedData.get(officer.getServer());
        // The warrant must belong to the requesting (destination) nation and be active now; the
        // holding nation's warrants do not count.
        WarrantSavedData.Warrant warrant = data.activeWarrant(destination, target.getUUID(), System.currentTimeMillis());
        if (warrant == null) {
            officer.sendSystemMessage(Component.literal("No active " + destination + " warrant for " + name + "."));
            return 0;
        }
        RolePlayModels.LinkedJail jail = warrant.linkedJail() != null ? warrant.linkedJail() : handcuffJail(officer);
        // The jail is checked with validJail here, at request time, so a request is not created
        // for a jail that no longer stands.
        if (jail == null || !WarrantService.validJail(officer, jail)) {
            officer.sendSystemMessage(Component.literal("No valid jail is linked to the warrant or to your handcuffs."));
            return 0;
        }
        // The record names the arresting nation as source, the officer's nation as destination,
        // the jail and the warrant, so approval can later carry out the move without the officer
        // present.
        WarrantSavedData.Extradition request = data.createExtradition(target.getUUID(), name,
                arrest.arrestingNation(), destination, officer.getUUID(), jail, warrant.id());
        audit(officer, "extradition_request", destination, name,
                "request=" + request.id() + ", source=" + arrest.arrestingNation());
        officer.sendSystemMessage(Component.literal("Extradition " + request.id() + " of " + name + " requested from "
                + arrest.arrestingNation() + "; it needs their approval."));
        return 1;
    }

    /** Records the officer's nation's approval; once both sides approved, the prisoner is moved. */
    static int approveExtradition(ServerPlayer officer, String requestId) {
        if (!officer(officer, "Extradition Registry")) return 0;
        // parse has already sent "Unknown extradition request." for text that is not a UUID.
        UUID id = parse(officer, requestId, "Unknown extradition request.");
        if (id == null) return 0;
        WarrantSavedData data = WarrantSavedData.get(officer.getServer());
        String nation = NationAccess.nationName(officer);
        // Existence is checked first because approve returns null both for an unknown id and for a
        // refused approval; the message below reads the request again to tell the two apart.
        WarrantSavedData.Extradition request = data.getExtradition(id) == null ? null : data.approve(id, nation);
        if (request == null) {
            officer.sendSystemMessage(Component.literal(data.getExtradition(id) == null
                    ? "Unknown extradition request."
                    : nation + " cannot approve this request (not a party, already approved, or no longer pending)."));
            return 0;
        }
        audit(officer, "extradition_approve", nation, request.targetName(), "request=" + id);
        // One side's approval is a success in itself, so 1 is returned while the other nation's
        // approval is still missing.
        if (!request.sourceApproved() || !request.destinationApproved()) {
            officer.sendSystemMessage(Component.literal("Extradition " + id + " approved by " + nation
                    + "; waiting for the other nation."));
            return 1;
        }
        // Both sides have approved, so this is the only point where the prisoner is actually
        // moved.
        if (!WarrantService.executeExtradition(officer, id)) {
            // A request both sides approved cannot be approved again, so a failed one is closed.
            data.cancelPendingExtradition(id);
            officer.sendSystemMessage(Component.literal("Extradition " + id
                    + " could not be carried out (prisoner, warrant or jail no longer valid) and was cancelled."));
            return 0;
        }
        // The target name and destination come from the request returned by approve, not from live
        // player data.
        officer.sendSystemMessage(Component.literal("Extradition complete: " + request.targetName() + " moved to "
                + request.destinationNation() + " custody."));
        return 1;
    }

    /**
     * The rank gate shared by every command: Officers, Co-Leaders and Leaders pass; others get a
     * refusal naming the facility and the caller returns 0.
     */
    private static boolean officer(ServerPlayer officer, String facility) {
        if (NationAccess.isOfficerOrAbove(officer)) return true;
        officer.sendSystemMessage(Component.literal(NationAccess.denyMessage(facility)));
        return false;
    }

    /** A warrant of the officer's own nation by id, or null after telling him it is unknown. */
    private static WarrantSavedData.Warrant ownWarrant(ServerPlayer officer, String warrantId) {
        // A malformed id is reported by parse, so the check below only runs when an id was parsed.
        UUID id = parse(officer, warrantId, "Unknown warrant id.");
        WarrantSavedData.Warrant warrant = id == null ? null
                : WarrantSavedData.get(officer.getServer()).getWarrant(id, System.currentTimeMillis());
        // A missing warrant and another nation's warrant get the same message, so an officer
        // cannot learn whether a foreign warrant id exists.
        if (id != null && (warrant == null || !BorderSavedData.authority(warrant.issuingNation())
                .equals(BorderSavedData.authority(NationAccess.nationName(officer))))) {
            officer.sendSystemMessage(Component.literal("Unknown warrant id."));
            return null;
        }
        return warrant;
    }

    /**
     * Surrounding spaces are trimmed; a null value becomes the empty string, which UUID.fromString
     * rejects, so it ends in the error message like any malformed id.
     */
    private static UUID parse(ServerPlayer officer, String value, String error) {
        try {
            return UUID.fromString(value == null ? "" : value.trim());
        } catch (IllegalArgumentException invalid) {
            officer.sendSystemMessage(Component.literal(error));
            return null;
        }
    }

    /**
     * InteractionHand.values() lists MAIN_HAND before OFF_HAND, so linked cuffs in the main hand
     * win. Cuffs with no linked jail are skipped, and the off hand is still tried.
     */
    private static RolePlayModels.LinkedJail handcuffJail(ServerPlayer officer) {
        for (InteractionHand hand : InteractionHand.values()) {
            ItemStack stack = officer.getItemInHand(hand);
            if (stack.getItem() instanceof HandcuffItem && HandcuffItem.readLinkedJail(stack) != null) {
                return HandcuffItem.readLinkedJail(stack);
            }
        }
        return null;
    }

    /**
     * Each audit entry stores the officer's UUID and his dimension and block position at the
     * moment of the command.
     */
    private static void audit(ServerPlayer officer, String action, String nation, String subject, String detail) {
        BorderSavedData.get(officer.getServer()).audit(action, nation, officer.getUUID(), subject,
                BorderSavedData.Location.of(officer.serverLevel(), officer.blockPosition()), detail);
    }
}
