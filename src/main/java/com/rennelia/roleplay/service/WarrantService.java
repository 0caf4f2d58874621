/*
 * Moves players into jail custody for nation officers, either by a fresh detention or by an
 * extradition transfer between nations. Both paths check rank or approval and jail validity first.
 * They then change warrant status, arrest records and the audit log, all held in server-wide saved
 * data (WarrantSavedData, JailSavedData, BorderSavedData). Detention records an arrest under the
 * officer's nation and marks any active warrant served. Extradition needs a pending request
 * approved by both sides plus a matching active destination warrant, and undoes its earlier steps
 * when a later one fails.
 */
package com.rennelia.roleplay.service;

import com.rennelia.roleplay.block.entity.JailBlockEntity;
import com.rennelia.roleplay.config.RolePlayConfig;
import com.rennelia.roleplay.service.model.RolePlayModels;

import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

public final class WarrantService {
    private WarrantService() { }

    /**
     * Returns false without changing anything in these cases: the officer lacks officer rank,
     * subject or jail is null, the subject already has an arrest record, a required warrant is
     * missing, or the jail no longer matches its block. A warrant is looked up even when the
     * config does not require one. Without one, the arrest carries a null warrant id and the audit
     * entry reads escape-hatch.
     */
    public static boolean detain(ServerPlayer officer, ServerPlayer subject, RolePlayModels.LinkedJail jail, int seconds) {
        if (!NationAccess.isOfficerOrAbove(officer) || subject == null || jail == null) return false;
        JailSavedData jails = JailSavedData.get(officer.getServer());
        if (jails.getArrest(subject.getUUID()) != null) {
            officer.sendSystemMessage(Component.literal("Detention denied: the subject is already detained. Use approved extradition to transfer custody."));
            return false;
        }
        String nation = NationAccess.nationName(officer);
        WarrantSavedData warrants = WarrantSavedData.get(officer.getServer());
        WarrantSavedData.Warrant warrant = warrants.activeWarrant(nation, subject.getUUID(), System.currentTimeMillis());
        if (RolePlayConfig.REQUIRE_WARRANT_FOR_DETENTION.get() && warrant == null) {
            officer.sendSystemMessage(Component.literal("Detention denied: no active " + nation
                    + " warrant for " + subject.getGameProfile().getName() + "."));
            return false;
        }
        if (!validJail(officer, jail)) {
            officer.sendSystemMessage(Component.literal("The linked jail is no longer valid."));
            return false;
        }
        // Sentence is clamped to 60..600 seconds: 30 becomes 60, 900 becomes 600, 300 stays 300.
        int clamped = Math.max(60, Math.min(600, seconds));
        jails.arrest(subject, jail, clamped,
                warrant == null ? null : warrant.id(), nation,
                officer.getUUID(), officer.getGameProfile().getName());
        // The warrant moves from ACTIVE to SERVED only after the arrest has been stored.
        if (warrant != null) {
            warrants.transition(warrant.id(), WarrantSavedData.WarrantStatus.ACTIVE, WarrantSavedData.WarrantStatus.SERVED);
        }
        BorderSavedData.get(officer.getServer()).audit("detention_serve", nation, officer.getUUID(),
                subject.getGameProfile().getName(), BorderSavedData.Location.of(officer.serverLevel(), officer.blockPosition()),
                "warrant=" + (warrant == null ? "escape-hatch" : warrant.id()) + ", sentence=" + clamped + "s");
        return true;
    }

    /**
     * A linked jail is valid only when the server has its dimension, the stored position holds a
     * JailBlockEntity, and that block's jail id equals the linked id. A replaced jail block with a
     * new id fails the check.
     */
    public static boolean validJail(ServerPlayer actor, RolePlayModels.LinkedJail jail) {
        ServerLevel level = actor.getServer().getLevel(jail.dimension());
        return level != null
                && level.getBlockEntity(jail.position()) instanceof JailBlockEntity block
                && block.getJailId().equals(jail.jailId());
    }

    /**
     * Transfers an already-detained subject to the destination nation's jail under that nation's active
     * warrant, once the pending extradition request has been approved by both the source and destination
     * nations.
     */
    public static boolean executeExtradition(ServerPlayer approver, UUID requestId) {
        WarrantSavedData warrants = WarrantSavedData.get(approver.getServer());
        WarrantSavedData.Extradition request = warrants.getExtradition(requestId);
        // The request must still be PENDING, carry both approvals and point at a valid destination
        // jail before anything else is read or written.
        if (request == null || request.status() != WarrantSavedData.ExtraditionStatus.PENDING
                || !request.sourceApproved() || !request.destinationApproved()
                || !validJail(approver, request.destinationJail())) return false;
        // Nations are compared through BorderSavedData.authority on both sides. The approver must
        // belong to the source or destination authority.
        String approverNation = BorderSavedData.authority(NationAccess.nationName(approver));
        if (!approverNation.equals(BorderSavedData.authority(request.sourceNation()))
                && !approverNation.equals(BorderSavedData.authority(request.destinationNation()))) {
            return false;
        }

        JailSavedData jails = JailSavedData.get(approver.getServer());
        JailSavedData.ArrestState arrest = jails.getArrest(request.target());
        // The target must currently be held under an arrest whose arresting authority is the
        // request's source authority.
        if (arrest == null || !BorderSavedData.authority(arrest.arrestingNation())
                .equals(BorderSavedData.authority(request.sourceNation()))) return false;
        long now = System.currentTimeMillis();
        WarrantSavedData.Warrant destinationWarrant = warrants.getWarrant(request.destinationWarrantId(), now);
        // The destination warrant must be ACTIVE, name the same target and be issued by the
        // destination authority.
        if (destinationWarrant == null || destinationWarrant.status() != WarrantSavedData.WarrantStatus.ACTIVE
                || !destinationWarrant.target().equals(request.target())
                || !BorderSavedData.authority(destinationWarrant.issuingNation())
                .equals(BorderSavedData.authority(request.destinationNation()))) return false;

        // State changes in order from here: mark the request begun, serve the destination warrant,
        // then move the detention. If the warrant step fails, the request is failed. If the
        // transfer fails, the warrant is also set back to ACTIVE before the request is failed.
        if (!warrants.beginExtradition(requestId)) return false;
        if (!warrants.transition(destinationWarrant.id(),
                WarrantSavedData.WarrantStatus.ACTIVE, WarrantSavedData.WarrantStatus.SERVED)) {
            warrants.failExtradition(requestId);
            return false;
        }
        if (!jails.transferDetention(request.target(), request.destinationJail(), destinationWarrant.id(),
                request.destinationNation(), approver.getUUID(), approver.getGameProfile().getName())) {
            warrants.transition(destinationWarrant.id(),
                    WarrantSavedData.WarrantStatus.SERVED, WarrantSavedData.WarrantStatus.ACTIVE);
            warrants.failExtradition(requestId);
            return false;
        }
        // The warrant the subject was first held under, if different, goes from SERVED to RELEASED
        // because custody now rests on the destination warrant.
        if (arrest.warrantId() != null && !arrest.warrantId().equals(destinationWarrant.id())) {
            warrants.transition(arrest.warrantId(), WarrantSavedData.WarrantStatus.SERVED, WarrantSavedData.WarrantStatus.RELEASED);
        }
        // The audit entry and the player notice follow only once the request is marked complete.
        if (!warrants.completeExtradition(requestId)) return false;
        BorderSavedData.get(approver.getServer()).audit("extradition_transfer", request.destinationNation(),
                approver.getUUID(), request.targetName(),
                BorderSavedData.Location.of(approver.serverLevel(), approver.blockPosition()),
                "request=" + requestId + ", source=" + request.sourceNation());
        // Only an online target is processed at once against the new detention and told of the
        // move. An offline target gets neither here.
        ServerPlayer target = approver.getServer().getPlayerList().getPlayer(request.target());
        if (target != null) {
            jails.processPlayer(target, System.currentTimeMillis());
            target.sendSystemMessage(Component.literal(
                    "You were extradited from " + request.sourceNation() + " to "
                            + request.destinationNation() + "."));
        }
        return true;
    }
}
