/*
 * Defines the mod's network protocol on NeoForge's payload system. register declares ten
 * server-to-client payloads, each opening a client screen, and eleven client-to-server payloads,
 * each passed to a ServerHandlers method with the sending player. The static helpers below are the
 * sending side: server code calls the sendToPlayer helpers to open a screen on one player's
 * client, and client screens call the sendToServer helpers to report user actions. Both directions
 * depend on register having run during payload registration, because each helper sends a payload
 * type declared there.
 */
package com.rennelia.passport.network;

import com.rennelia.passport.client.ClientHandlers;
import com.rennelia.passport.passport.PassportService;

import java.util.List;
import java.util.Optional;
import java.util.UUID;
import java.util.function.Consumer;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Static-only holder with a private constructor, so it is never instantiated.
 */
public final class ModNetwork {
    private ModNetwork() {
    }

    public static void register(RegisterPayloadHandlersEvent event) {
        // Every payload below shares this one registrar version string; NeoForge compares it
        // between client and server when they connect, so it has to change whenever any codec in
        // this list changes shape.
        var registrar = event.registrar("3");
        // Client-bound handlers run on the network thread, so each one defers through enqueueWork
        // to open its screen on the client main thread, where rendering and UI state may safely be
        // touched.
        registrar.playToClient(
                ModPayloads.OpenPassportS2C.TYPE,
                ModPayloads.OpenPassportS2C.STREAM_CODEC,
                (payload, ctx) -> ctx.enqueueWork(() -> ClientHandlers.openPassport(payload))
        );
        registrar.playToClient(
                ModPayloads.OpenNearbyS2C.TYPE,
                ModPayloads.OpenNearbyS2C.STREAM_CODEC,
                (payload, ctx) -> ctx.enqueueWork(() -> ClientHandlers.openNearby(payload))
        );
        registrar.playToClient(
                ModPayloads.OpenInspectionS2C.TYPE,
                ModPayloads.OpenInspectionS2C.STREAM_CODEC,
                (payload, ctx) -> ctx.enqueueWork(() -> ClientHandlers.openInspection(payload))
        );
        registrar.playToClient(
                ModPayloads.OpenMakerS2C.TYPE,
                ModPayloads.OpenMakerS2C.STREAM_CODEC,
                (payload, ctx) -> ctx.enqueueWork(() -> ClientHandlers.openMaker(payload))
        );
        registrar.playToClient(
                ModPayloads.EntryAgreementS2C.TYPE,
                ModPayloads.EntryAgreementS2C.STREAM_CODEC,
                (payload, ctx) -> ctx.enqueueWork(() -> ClientHandlers.openAgreement(payload))
        );
        registrar.playToClient(
                ModPayloads.OpenArrestS2C.TYPE,
                ModPayloads.OpenArrestS2C.STREAM_CODEC,
                (payload, ctx) -> ctx.enqueueWork(() -> ClientHandlers.openArrest(payload))
        );
        registrar.playToClient(
                ModPayloads.OpenInventoryInspectionS2C.TYPE,
                ModPayloads.OpenInventoryInspectionS2C.STREAM_CODEC,
                (payload, ctx) -> ctx.enqueueWork(() -> ClientHandlers.openInventoryInspection(payload))
        );
        registrar.playToClient(
                ModPayloads.ChargeSheetS2C.TYPE,
                ModPayloads.ChargeSheetS2C.STREAM_CODEC,
                (payload, ctx) -> ctx.enqueueWork(() -> ClientHandlers.openChargeSheet(payload))
        );
        registrar.playToClient(
                ModPayloads.OpenBailS2C.TYPE,
                ModPayloads.OpenBailS2C.STREAM_CODEC,
                (payload, ctx) -> ctx.enqueueWork(() -> ClientHandlers.openBail(payload))
        );
        registrar.playToClient(
                ModPayloads.OpenNationPolicyS2C.TYPE,
                ModPayloads.OpenNationPolicyS2C.STREAM_CODEC,
                (payload, ctx) -> ctx.enqueueWork(() -> ClientHandlers.openNationPolicy(payload))
        );

        // Server-bound payloads go through onServer instead of calling enqueueWork directly, so
        // the handler receives a typed ServerPlayer rather than the raw context.
        registrar.playToServer(
                ModPayloads.RequestInspectC2S.TYPE,
                ModPayloads.RequestInspectC2S.STREAM_CODEC,
                (payload, ctx) -> onServer(ctx, player -> ServerHandlers.requestInspect(player, payload))
        );
        registrar.playToServer(
                ModPayloads.RequestMakerC2S.TYPE,
                ModPayloads.RequestMakerC2S.STREAM_CODEC,
                (payload, ctx) -> onServer(ctx, player -> ServerHandlers.requestMaker(player, payload))
        );
        registrar.playToServer(
                ModPayloads.StampC2S.TYPE,
                ModPayloads.StampC2S.STREAM_CODEC,
                (payload, ctx) -> onServer(ctx, player -> ServerHandlers.stamp(player, payload))
        );
        registrar.playToServer(
                ModPayloads.IssuePassportC2S.TYPE,
                ModPayloads.IssuePassportC2S.STREAM_CODEC,
                (payload, ctx) -> onServer(ctx, player -> ServerHandlers.issuePassport(player, payload))
        );
        registrar.playToServer(
                ModPayloads.AgreementResponseC2S.TYPE,
                ModPayloads.AgreementResponseC2S.STREAM_CODEC,
                (payload, ctx) -> onServer(ctx, player -> ServerHandlers.agreementResponse(player, payload))
        );
        registrar.playToServer(
                ModPayloads.SetSentenceC2S.TYPE,
                ModPayloads.SetSentenceC2S.STREAM_CODEC,
                (payload, ctx) -> onServer(ctx, player -> ServerHandlers.setSentence(player, payload))
        );
        registrar.playToServer(
                ModPayloads.SoundAlarmC2S.TYPE,
                ModPayloads.SoundAlarmC2S.STREAM_CODEC,
                (payload, ctx) -> onServer(ctx, player -> ServerHandlers.soundAlarm(player, payload))
        );
        registrar.playToServer(
                ModPayloads.ChargeResponseC2S.TYPE,
                ModPayloads.ChargeResponseC2S.STREAM_CODEC,
                (payload, ctx) -> onServer(ctx, player -> ServerHandlers.chargeResponse(player, payload))
        );
        registrar.playToServer(
                ModPayloads.PayBailC2S.TYPE,
                ModPayloads.PayBailC2S.STREAM_CODEC,
                (payload, ctx) -> onServer(ctx, player -> ServerHandlers.payBail(player, payload))
        );
        registrar.playToServer(
                ModPayloads.RequestNationPolicyC2S.TYPE,
                ModPayloads.RequestNationPolicyC2S.STREAM_CODEC,
                (payload, ctx) -> onServer(ctx, player -> ServerHandlers.requestNationPolicy(player, payload))
        );
        registrar.playToServer(
                ModPayloads.SaveNationPolicyC2S.TYPE,
                ModPayloads.SaveNationPolicyC2S.STREAM_CODEC,
                (payload, ctx) -> onServer(ctx, player -> ServerHandlers.saveNationPolicy(player, payload))
        );
    }

    // Runs the action on the server thread, only when the sender is a server-side player.
    private static void onServer(IPayloadContext ctx, Consumer<ServerPlayer> action) {
        // The sender comes from the context, never from the payload, so a client cannot claim to
        // be another player; a packet whose context player is not a ServerPlayer is silently
        // dropped.
        if (ctx.player() instanceof ServerPlayer player) {
            // The player captured here is used later on the server thread, so the handler sees the
            // same sender even though it runs after this method has returned.
            ctx.enqueueWork(() -> action.accept(player));
        }
    }

    public static void openPassport(ServerPlayer viewer, ItemStack passport) {
        // The stack is passed through PassportService.networkCopy before it goes into the payload,
        // so only that method's result reaches the viewer's client.
        PacketDistributor.sendToPlayer(
                viewer,
                new ModPayloads.OpenPassportS2C(PassportService.networkCopy(passport))
        );
    }

    /**
     * Each player becomes a PlayerEntry holding only a UUID and a profile name, in list order; an
     * empty players list still opens the screen, with no entries.
     */
    public static void openNearby(ServerPlayer officer, BlockPos pos, String mode, List<ServerPlayer> players) {
        List<ModPayloads.PlayerEntry> entries = players.stream()
                .map(player -> new ModPayloads.PlayerEntry(player.getUUID(), player.getGameProfile().getName()))
                .toList();
        PacketDistributor.sendToPlayer(
                officer,
                new ModPayloads.OpenNearbyS2C(pos.immutable(), mode, entries)
        );
    }

    public static void openInspection(
            ServerPlayer officer,
            BlockPos pos,
            ServerPlayer target,
            String authority,
            UUID authorityId,
            ItemStack passport
    ) {
        // The target is reduced to a UUID and a profile name, and the payload gets the passport as
        // produced by PassportService.networkCopy.
        PacketDistributor.sendToPlayer(
                officer,
                new ModPayloads.OpenInspectionS2C(
                        pos.immutable(),
                        target.getUUID(),
                        target.getGameProfile().getName(),
                        authority,
                        Optional.ofNullable(authorityId),
                        PassportService.networkCopy(passport)
                )
        );
    }

    /**
     * The caller builds these ready-made payloads, and this helper and the ones after it forward
     * them unchanged to the single given player.
     */
    public static void openMaker(ServerPlayer officer, ModPayloads.OpenMakerS2C payload) {
        PacketDistributor.sendToPlayer(officer, payload);
    }

    public static void sendAgreement(ServerPlayer traveler, ModPayloads.EntryAgreementS2C payload) {
        PacketDistributor.sendToPlayer(traveler, payload);
    }

    public static void openArrest(ServerPlayer officer, ModPayloads.OpenArrestS2C payload) {
        PacketDistributor.sendToPlayer(officer, payload);
    }

    public static void openInventoryInspection(ServerPlayer officer, ModPayloads.OpenInventoryInspectionS2C payload) {
        PacketDistributor.sendToPlayer(officer, payload);
    }

    public static void sendChargeSheet(ServerPlayer traveler, ModPayloads.ChargeSheetS2C payload) {
        PacketDistributor.sendToPlayer(traveler, payload);
    }

    public static void openBail(ServerPlayer viewer, ModPayloads.OpenBailS2C payload) {
        PacketDistributor.sendToPlayer(viewer, payload);
    }

    public static void openNationPolicy(ServerPlayer officer, ModPayloads.OpenNationPolicyS2C payload) {
        PacketDistributor.sendToPlayer(officer, payload);
    }

    /**
     * The client calls this and the later sendToServer helpers; the receiving ServerHandlers
     * method learns who sent the request from onServer, so only the block position and target
     * travel in the payload.
     */
    public static void requestInspect(BlockPos pos, UUID target) {
        PacketDistributor.sendToServer(new ModPayloads.RequestInspectC2S(pos, target));
    }

    public static void requestMaker(BlockPos pos, UUID target) {
        PacketDistributor.sendToServer(new ModPayloads.RequestMakerC2S(pos, target));
    }

    /**
     * Every stamp field is sent as raw text exactly as entered, for example validUntil and
     * conditions, with no parsing or checking on this side.
     */
    public static void stamp(
            BlockPos pos,
            UUID target,
            String type,
            String verdict,
            String validUntil,
            String company,
            String conditions
    ) {
        PacketDistributor.sendToServer(
                new ModPayloads.StampC2S(pos, target, type, verdict, validUntil, company, conditions)
        );
    }

    /**
     * Applicant details such as dob, sex and expires travel as raw strings in one
     * IssuePassportC2S, so any format rules are applied only after it arrives on the server.
     */
    public static void issuePassport(
            BlockPos pos,
            UUID target,
            String displayName,
            String dob,
            String pob,
            String sex,
            String expires,
            String emblem
    ) {
        PacketDistributor.sendToServer(
                new ModPayloads.IssuePassportC2S(pos, target, displayName, dob, pob, sex, expires, emblem)
        );
    }

    /**
     * stampId is the only link between this answer and the stamp it answers, and accepted false is
     * sent the same way as true.
     */
    public static void respondAgreement(UUID stampId, boolean accepted) {
        PacketDistributor.sendToServer(new ModPayloads.AgreementResponseC2S(stampId, accepted));
    }

    /**
     * minutes and fineSpurs are sent as given, with no clamping on this side, so zero or negative
     * values reach the server unchanged.
     */
    public static void setSentence(UUID target, int minutes, String reason, int fineSpurs) {
        PacketDistributor.sendToServer(new ModPayloads.SetSentenceC2S(target, minutes, reason, fineSpurs));
    }

    /**
     * Only the target UUID is sent, because the player who raises the alarm is taken from the
     * packet context.
     */
    public static void soundAlarm(UUID target) {
        PacketDistributor.sendToServer(new ModPayloads.SoundAlarmC2S(target));
    }

    /**
     * chargeId is the only link between this answer and the charge it answers, in the same way
     * respondAgreement uses a stamp ID.
     */
    public static void respondCharge(UUID chargeId, boolean accepted) {
        PacketDistributor.sendToServer(new ModPayloads.ChargeResponseC2S(chargeId, accepted));
    }

    /**
     * detaineeId names who the bail is paid for, and the payer is the sending player taken from
     * the context.
     */
    public static void payBail(UUID detaineeId) {
        PacketDistributor.sendToServer(new ModPayloads.PayBailC2S(detaineeId));
    }

    /**
     * Only the block position is sent; the server replies with OpenNationPolicyS2C, which is
     * registered above.
     */
    public static void requestNationPolicy(BlockPos pos) {
        PacketDistributor.sendToServer(new ModPayloads.RequestNationPolicyC2S(pos));
    }

    /**
     * lawBook and contrabandCsv each travel as one string, so the contraband entries stay joined
     * in a single comma-separated field on the wire.
     */
    public static void saveNationPolicy(BlockPos pos, String lawBook, String contrabandCsv) {
        PacketDistributor.sendToServer(new ModPayloads.SaveNationPolicyC2S(pos, lawBook, contrabandCsv));
    }
}
