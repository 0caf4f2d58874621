/*
 * Defines the custom packets exchanged between the roleplay server and its clients, registers
 * their codecs and handlers, and offers static send helpers for both directions. Server-side
 * helpers such as openScanner, openCustoms and openItemDetector gather state from services and
 * block entities, judge passport legality for the viewing player, and push an S2C record.
 * Client-side helpers such as printId or stampCustoms build a C2S record and send it to the
 * server. Each record's private buffer constructor and write method must handle fields in the same
 * order, and each handler defers its work with enqueueWork. register also installs a
 * RolePlayActions hook so core actions reach these helpers.
 */
package com.rennelia.roleplay.network;

import com.rennelia.roleplay.block.entity.CustomsCheckpointBlockEntity;
import com.rennelia.roleplay.block.entity.ItemDetectorBlockEntity;
import com.rennelia.roleplay.client.ClientPayloadHandler;
import com.rennelia.roleplay.item.PassportItem;
import com.rennelia.roleplay.service.BorderSavedData;
import com.rennelia.roleplay.service.DisguiseService;
import com.rennelia.roleplay.service.ItemDetectorService;
import com.rennelia.roleplay.service.NationAccess;
import com.rennelia.roleplay.service.PassportAdministrationService;
import com.rennelia.roleplay.service.PassportLegality;
import com.rennelia.roleplay.service.RolePlayActions;
import com.rennelia.roleplay.service.SecurityScannerService;
import com.rennelia.roleplay.service.model.RolePlayModels;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

/**
 * Static-only holder: the private constructor blocks instantiation, and the class keeps no mutable
 * fields of its own, so all lasting state lives in the services and block entities it calls.
 */
public final class RolePlayNetwork {

    /**
     * Shared cap on list lengths. readItems/writeItems and readPlayers/writePlayers clamp their
     * counts to it, and ScannerSnapshot spends it as one budget across its four stack lists, so a
     * scan carries at most 128 stacks in total.
     */
    private static final int MAX_ITEMS = 128;

    private RolePlayNetwork() {
    }

    /**
     * Called with NeoForge's payload registration event. The RolePlayActions hook is installed
     * first so core actions can reach the helpers below. Each payload type is then bound to its
     * stream codec and handler under the registrar's version string, which NeoForge compares
     * between client and server.
     */
    public static void register(final RegisterPayloadHandlersEvent event) {
        installCoreHook();
        final PayloadRegistrar registrar = event.registrar("11");

        // Server-to-client payloads. Their handlers only queue a ClientPayloadHandler call for the
        // client's main thread.
        registrar.playToClient(
                DashboardSnapshotS2C.TYPE,
                DashboardSnapshotS2C.STREAM_CODEC,
                (payload, context) -> DashboardSnapshotS2C.handle(payload, context)
        );
        registrar.playToClient(
                OpenPassportS2C.TYPE,
                OpenPassportS2C.STREAM_CODEC,
                (payload, context) -> OpenPassportS2C.handle(payload, context)
        );
        registrar.playToClient(
                OpenCustomsS2C.TYPE,
                OpenCustomsS2C.STREAM_CODEC,
                (payload, context) -> OpenCustomsS2C.handle(payload, context)
        );
        registrar.playToClient(
                OpenCustomsNameS2C.TYPE,
                OpenCustomsNameS2C.STREAM_CODEC,
                (payload, context) -> OpenCustomsNameS2C.handle(payload, context)
        );
        registrar.playToClient(
                OpenScannerS2C.TYPE,
                OpenScannerS2C.STREAM_CODEC,
                (payload, context) -> OpenScannerS2C.handle(payload, context)
        );
        registrar.playToClient(
                OpenItemDetectorS2C.TYPE,
                OpenItemDetectorS2C.STREAM_CODEC,
                (payload, context) -> OpenItemDetectorS2C.handle(payload, context)
        );
        registrar.playToClient(
                OpenPrinterS2C.TYPE,
                OpenPrinterS2C.STREAM_CODEC,
                (payload, context) -> OpenPrinterS2C.handle(payload, context)
        );
        registrar.playToClient(
                OpenHandcuffConfigS2C.TYPE,
                OpenHandcuffConfigS2C.STREAM_CODEC,
                (payload, context) -> OpenHandcuffConfigS2C.handle(payload, context)
        );
        registrar.playToClient(
                DisguiseStateS2C.TYPE,
                DisguiseStateS2C.STREAM_CODEC,
                (payload, context) -> DisguiseStateS2C.handle(payload, context)
        );
        registrar.playToClient(
                OfficerAlertS2C.TYPE,
                OfficerAlertS2C.STREAM_CODEC,
                (payload, context) -> OfficerAlertS2C.handle(payload, context)
        );

        // Client-to-server payloads. Every handler registered below acts only when the context
        // player is a ServerPlayer, and then queues a service or RolePlayServerBridge call.
        registrar.playToServer(
                FlagTargetC2S.TYPE,
                FlagTargetC2S.STREAM_CODEC,
                (payload, context) -> FlagTargetC2S.handle(payload, context)
        );
        registrar.playToServer(
                RequestPrinterC2S.TYPE,
                RequestPrinterC2S.STREAM_CODEC,
                (payload, context) -> RequestPrinterC2S.handle(payload, context)
        );
        registrar.playToServer(
                PrintIdC2S.TYPE,
                PrintIdC2S.STREAM_CODEC,
                (payload, context) -> PrintIdC2S.handle(payload, context)
        );
        registrar.playToServer(
                ConfirmArrestC2S.TYPE,
                ConfirmArrestC2S.STREAM_CODEC,
                (payload, context) -> ConfirmArrestC2S.handle(payload, context)
        );
        registrar.playToServer(
                SetHandcuffSentenceC2S.TYPE,
                SetHandcuffSentenceC2S.STREAM_CODEC,
                (payload, context) -> SetHandcuffSentenceC2S.handle(payload, context)
        );
        registrar.playToServer(
                StampCustomsC2S.TYPE,
                StampCustomsC2S.STREAM_CODEC,
                (payload, context) -> StampCustomsC2S.handle(payload, context)
        );
        registrar.playToServer(
                ReturnCustomsC2S.TYPE,
                ReturnCustomsC2S.STREAM_CODEC,
                (payload, context) -> ReturnCustomsC2S.handle(payload, context)
        );
        registrar.playToServer(
                SetCustomsNameC2S.TYPE,
                SetCustomsNameC2S.STREAM_CODEC,
                (payload, context) -> SetCustomsNameC2S.handle(payload, context)
        );
        registrar.playToServer(
                UpdateItemDetectorC2S.TYPE,
                UpdateItemDetectorC2S.STREAM_CODEC,
                (payload, context) -> UpdateItemDetectorC2S.handle(payload, context)
        );
        registrar.playToServer(
                ItemDetectorActionC2S.TYPE,
                ItemDetectorActionC2S.STREAM_CODEC,
                (payload, context) -> ItemDetectorActionC2S.handle(payload, context)
        );
        registrar.playToServer(
                PassportDashboardActionC2S.TYPE,
                PassportDashboardActionC2S.STREAM_CODEC,
                (payload, context) -> PassportDashboardActionC2S.handle(payload, context)
        );
    }

    /**
     * Anonymous Hook that turns RolePlayActions events into packets; a new hook is installed each
     * time register runs.
     */
    private static void installCoreHook() {
        RolePlayActions.installHook(new RolePlayActions.Hook() {
            @Override
            public void presentPassport(
                    final ServerPlayer presenter,
                    final java.util.List<ServerPlayer> viewers,
                    final ItemStack passport
            ) {
                // Each viewer gets its own copy of the stack, so no payload shares an ItemStack
                // instance with the caller or with another payload.
                for (final ServerPlayer viewer : viewers) {
                    PacketDistributor.sendToPlayer(
                            viewer,
                            new OpenPassportS2C(passport.copy())
                    );
                }
            }

            @Override
            public void openCustoms(
                    final ServerPlayer presenter,
                    final java.util.List<ServerPlayer> viewers,
                    final BlockPos customsPos,
                    final ItemStack passport
            ) {
                // The authority name stays empty when the position no longer holds a customs
                // checkpoint block entity; the packets are still sent.
                String authority = "";
                if (presenter.serverLevel().getBlockEntity(customsPos)
                        instanceof CustomsCheckpointBlockEntity customs) {
                    authority = customs.getAuthorityName();
                }
                // Legality is judged separately for each viewer because it depends on that
                // viewer's nation. The presenter's UUID is passed as the expected holder for every
                // viewer.
                for (final ServerPlayer viewer : viewers) {
                    final java.util.UUID expectedHolder = presenter.getUUID();
                    final PassportLegality.Status status = PassportLegality.evaluate(
                            viewer.getServer(),
                            NationAccess.nationName(viewer),
                            PassportItem.read(passport),
                            expectedHolder,
                            PassportItem.isAuthentic(passport)
                    );
                    PacketDistributor.sendToPlayer(
                            viewer,
                            OpenCustomsS2C.create(
                                    customsPos,
                                    passport.copy(),
                                    authority,
                                    status
                            )
                    );
                }
            }

            @Override
            public void openPrinter(
                    final ServerPlayer operator,
                    final BlockPos printerPos,
                    final java.util.List<RolePlayModels.PrinterCandidate> candidates
            ) {
                // Converts core printer candidates into wire entries. The list goes to the
                // operator alone and is cut to MAX_ITEMS entries when written.
                final java.util.List<PlayerEntry> entries = candidates.stream()
                        .map(candidate -> new PlayerEntry(
                                candidate.playerUuid(),
                                candidate.username()
                        ))
                        .toList();
                PacketDistributor.sendToPlayer(
                        operator,
                        new OpenPrinterS2C(printerPos, entries)
                );
            }

            @Override
            public void showSecurityScan(
                    final ServerPlayer operator,
                    final ServerPlayer subject,
                    final RolePlayModels.SecuritySnapshot snapshot
            ) {
                // Routes through openScanner so a core snapshot gets the same legality and
                // diplomatic evaluation as any other scan.
                RolePlayNetwork.openScanner(operator, subject, RolePlayNetwork.fromCoreSnapshot(snapshot));
            }

            @Override
            public void disguiseChanged(
                    final ServerPlayer player,
                    final RolePlayModels.DisguiseState state
            ) {
                // The shown name is the identity's roleplay name, or its username when the
                // roleplay name is blank; an inactive disguise or one without an identity yields
                // null. Example: a blank roleplay name with username p1 gives p1.
                String fakeName = null;
                if (state.active() && state.identity() != null) {
                    fakeName = state.identity().roleplayName().isBlank()
                            ? state.identity().username()
                            : state.identity().roleplayName();
                }
                // syncDisguise trims the name and turns a blank one into null before broadcasting
                // it to all players.
                RolePlayNetwork.syncDisguise(player.getServer(), state.playerUuid(), fakeName);
            }

            @Override
            public void openHandcuffSentence(
                    final ServerPlayer officer,
                    final ServerPlayer subject
            ) {
            }
        });
    }

    /**
     * Sorts core inventory entries into four lists by section label. Exact matches go to
     * inventory, armor or offhand, and any label starting with curios goes to curios; entries with
     * other labels are dropped. The five legality flags, the empty passport status and the
     * unchecked diplomatic text are all overwritten when openScanner calls withPassportStatus.
     * Authenticity, endorsement, disguise status and the three identities pass through unchanged.
     */
    private static ScannerSnapshot fromCoreSnapshot(
            final RolePlayModels.SecuritySnapshot snapshot
    ) {
        final java.util.List<ItemStack> inventory = new java.util.ArrayList<>();
        final java.util.List<ItemStack> armor = new java.util.ArrayList<>();
        final java.util.List<ItemStack> offhand = new java.util.ArrayList<>();
        final java.util.List<ItemStack> curios = new java.util.ArrayList<>();
        for (final RolePlayModels.InventoryEntry entry : snapshot.entries()) {
            // A switch on a String compares with equals, so labels are case-sensitive, and a null
            // section throws a NullPointerException here.
            switch (entry.section()) {
                case "inventory" -> inventory.add(entry.stack());
                case "armor" -> armor.add(entry.stack());
                case "offhand" -> offhand.add(entry.stack());
                default -> {
                    if (entry.section().startsWith("curios")) {
                        curios.add(entry.stack());
                    }
                }
            }
        }
        // The canonical constructor then fits the four lists into the shared 128-stack budget and
        // passes each stack through SecurityScannerService.safeStackForNetwork.
        return new ScannerSnapshot(
                inventory,
                armor,
                offhand,
                curios,
                snapshot.identity(),
                snapshot.liveIdentity(),
                snapshot.disguiseIdentity(),
                snapshot.passportAuthentic(),
                false,
                false,
                false,
                false,
                false,
                identityMismatch(snapshot.identity(), snapshot.liveIdentity()),
                "",
                snapshot.disguiseStatus(),
                snapshot.diplomaticEndorsed(),
                "DIPLOMATIC PASSPORT: UNCHECKED",
                false
        );
    }

    /**
     * Sends a scan result to the operator. A null snapshot is rebuilt from the target's live
     * state. Legality is judged from the operator's nation, with the target's UUID as the expected
     * holder. The diplomatic check also weighs whether the target is a leader or co-leader, the
     * snapshot's identity mismatch flag, and whether a disguise identity is present.
     */
    public static void openScanner(
            final ServerPlayer operator,
            final ServerPlayer target,
            final ScannerSnapshot snapshot
    ) {
        ScannerSnapshot safe = snapshot == null
                ? ScannerSnapshot.fromPlayer(target)
                : snapshot;
        final PassportLegality.Status status = PassportLegality.evaluate(
                operator.getServer(),
                NationAccess.nationName(operator),
                safe.identity(),
                target.getUUID(),
                safe.passportAuthentic()
        );
        final PassportLegality.DiplomaticStatus diplomatic =
                PassportLegality.evaluateDiplomatic(
                        operator.getServer(),
                        NationAccess.nationName(operator),
                        safe.identity(),
                        target.getUUID(),
                        safe.passportAuthentic(),
                        safe.diplomaticEndorsed(),
                        NationAccess.isLeaderOrCoLeader(target),
                        safe.identityMismatch(),
                        safe.disguiseIdentity() != null
                );
        // Replaces the snapshot with a copy whose flags and status texts come from the two
        // evaluations; the original record is left as it was.
        safe = safe.withPassportStatus(status, diplomatic);
        // The header carries the target's real profile name, not any disguise name.
        PacketDistributor.sendToPlayer(
                operator,
                new OpenScannerS2C(
                        target.getUUID(),
                        target.getGameProfile().getName(),
                        safe
                )
        );
    }

    /**
     * Delegates to PassportAdministrationService.open, which receives the requested page
     * unchanged.
     */
    public static void openPassportAdministration(
            final ServerPlayer player,
            final String page
    ) {
        PassportAdministrationService.open(player, page);
    }

    /**
     * Sends a dashboard snapshot that is already built; its length caps were applied when the
     * record was constructed.
     */
    public static void sendPassportAdministration(
            final ServerPlayer player,
            final DashboardSnapshotS2C snapshot
    ) {
        PacketDistributor.sendToPlayer(player, snapshot);
    }

    /**
     * Client-side sender. Strings are cut to the same limits that the compact constructor and the
     * codec use (32, 64, 64 and 192 characters), so writeUtf never sees an over-long value. value
     * travels as a VarInt with no bound.
     */
    public static void passportDashboardAction(
            final String action,
            final String target,
            final String selection,
            final String text,
            final int value
    ) {
        PacketDistributor.sendToServer(new PassportDashboardActionC2S(
                bounded(action, 32),
                bounded(target, 64),
                bounded(selection, 64),
                bounded(text, 192),
                value
        ));
    }

    /**
     * Builds entries from live players using their real profile names. It sends an immutable copy
     * of the position, so a mutable BlockPos held by the caller cannot change the payload
     * afterwards.
     */
    public static void openPrinter(
            final ServerPlayer operator,
            final BlockPos printerPos,
            final java.util.List<ServerPlayer> nearby
    ) {
        final java.util.List<PlayerEntry> entries = nearby.stream()
                .map(player -> new PlayerEntry(
                        player.getUUID(),
                        player.getGameProfile().getName()
                ))
                .toList();
        PacketDistributor.sendToPlayer(
                operator,
                new OpenPrinterS2C(printerPos.immutable(), entries)
        );
    }

    /**
     * Unlike the hook path, the expected holder comes from the checkpoint's stored presenter id,
     * and legality is judged from the opening player's nation. If no checkpoint is at pos, the
     * authority stays empty and the expected holder stays null during evaluation.
     */
    public static void openCustoms(
            final ServerPlayer player,
            final BlockPos pos,
            final ItemStack passport
    ) {
        String authority = "";
        java.util.UUID expectedHolder = null;
        if (player.serverLevel().getBlockEntity(pos) instanceof CustomsCheckpointBlockEntity customs) {
            authority = customs.getAuthorityName();
            expectedHolder = customs.getPresenterId();
        }
        final PassportLegality.Status status = PassportLegality.evaluate(
                player.getServer(),
                NationAccess.nationName(player),
                PassportItem.read(passport),
                expectedHolder,
                PassportItem.isAuthentic(passport)
        );
        PacketDistributor.sendToPlayer(
                player,
                OpenCustomsS2C.create(pos, passport.copy(), authority, status)
        );
    }

    /**
     * Asks the client to open the naming screen for the checkpoint at pos, using an immutable copy
     * of the position.
     */
    public static void openCustomsName(
            final ServerPlayer player,
            final BlockPos pos
    ) {
        PacketDistributor.sendToPlayer(
                player,
                new OpenCustomsNameS2C(pos.immutable())
        );
    }

    /**
     * Broadcasts to all connected players. A name that is blank after trimming goes out as null,
     * which DisguiseStateS2C encodes as an absent name.
     */
    public static void syncDisguise(
            final MinecraftServer server,
            final java.util.UUID player,
            final String fakeName
    ) {
        PacketDistributor.sendToAllPlayers(new DisguiseStateS2C(
                player,
                normalizeNullable(fakeName)
        ));
    }

    /**
     * Replays current disguises to one viewer. For each online player that DisguiseService reports
     * a fake name for, one DisguiseStateS2C goes to that viewer; players without a disguise
     * produce no packet.
     */
    public static void syncExistingDisguises(final ServerPlayer viewer) {
        for (final ServerPlayer player : viewer.getServer().getPlayerList().getPlayers()) {
            DisguiseService.getFakeName(player.getUUID()).ifPresent(fakeName ->
                    PacketDistributor.sendToPlayer(
                            viewer,
                            new DisguiseStateS2C(
                                    player.getUUID(),
                                    normalizeNullable(fakeName)
                            )
                    )
            );
        }
    }

    /**
     * Client-side request; the server hands the sender and the position to
     * RolePlayServerBridge.requestPrinter.
     */
    public static void requestPrinter(final BlockPos printerPos) {
        PacketDistributor.sendToServer(new RequestPrinterC2S(printerPos));
    }

    public static void flagTarget(final java.util.UUID target) {
        PacketDistributor.sendToServer(new FlagTargetC2S(target));
    }

    /**
     * Client-side sender of the ID form. On the wire the limits are 64, 32, 16, 32 and 32
     * characters for roleplay name, date of birth, sex, expiration and cover style. Only
     * coverStyle is turned from null into empty when written.
     */
    public static void printId(
            final BlockPos printerPos,
            final java.util.UUID target,
            final String roleplayName,
            final String dateOfBirth,
            final String sex,
            final String expiration,
            final String coverStyle
    ) {
        PacketDistributor.sendToServer(new PrintIdC2S(
                printerPos,
                target,
                roleplayName,
                dateOfBirth,
                sex,
                expiration,
                coverStyle
        ));
    }

    /**
     * Seconds travel as a VarInt, and no bound is applied to them on this side.
     */
    public static void confirmArrest(final java.util.UUID targetId, final int seconds) {
        PacketDistributor.sendToServer(new ConfirmArrestC2S(targetId, seconds));
    }

    /**
     * Sends minutes, which the client passes unchanged to ClientPayloadHandler.openHandcuffConfig.
     */
    public static void openHandcuffConfig(
            final ServerPlayer officer,
            final int minutes
    ) {
        PacketDistributor.sendToPlayer(officer, new OpenHandcuffConfigS2C(minutes));
    }

    /**
     * Client reply carrying minutes; the server handler forwards it unchanged to
     * RolePlayServerBridge.setHandcuffSentence.
     */
    public static void setHandcuffSentence(final int minutes) {
        PacketDistributor.sendToServer(new SetHandcuffSentenceC2S(minutes));
    }

    public static void stampCustoms(final BlockPos pos, final String type, final String detail) {
        // Null details become empty here as well, so the record never holds null from this path.
        PacketDistributor.sendToServer(
                new StampCustomsC2S(pos, type, detail == null ? "" : detail)
        );
    }

    /**
     * Sends only the position; the server calls RolePlayServerBridge.returnCustoms with the sender
     * and this position.
     */
    public static void returnCustomsPassport(final BlockPos pos) {
        PacketDistributor.sendToServer(new ReturnCustomsC2S(pos));
    }

    /**
     * The name must fit 48 characters on the wire; a null name is written as empty.
     */
    public static void setCustomsName(final BlockPos pos, final String name) {
        PacketDistributor.sendToServer(new SetCustomsNameC2S(pos, name));
    }

    /**
     * Gathers what the detector screen shows. The block entity supplies the three serialized deny
     * lists, the mode name, both flags and the owner nation, and BorderSavedData supplies the
     * linked gate and the last five triggers for this level and position. Example: two triggers
     * become "p1 — r1" and "p2 — r2" joined by a newline; none gives "No recent triggers", and no
     * link gives "No gate linked".
     */
    public static void openItemDetector(
            final ServerPlayer player,
            final BlockPos pos,
            final ItemDetectorBlockEntity detector
    ) {
        final ItemDetectorBlockEntity.DenyList denyList = detector.getDenyList();
        // Location.of combines the level and the position into the key used for both the gate link
        // and the trigger history lookup.
        final BorderSavedData borders = BorderSavedData.get(player.getServer());
        final BorderSavedData.Location location = BorderSavedData.Location.of(
                player.serverLevel(),
                pos
        );
        final BorderSavedData.Location gate = borders.linkedGate(location);
        // reduce places a newline only between entries, so there is no trailing separator; an
        // empty stream falls through to the orElse text.
        final String recent = borders.recentTriggers(location, 5).stream()
                .map(entry -> entry.playerName() + " — " + entry.rule())
                .reduce((left, right) -> left + "\n" + right)
                .orElse("No recent triggers");
        PacketDistributor.sendToPlayer(player, new OpenItemDetectorS2C(
                pos.immutable(),
                ItemDetectorService.serializeItems(denyList),
                ItemDetectorService.serializeMods(denyList),
                ItemDetectorService.serializeTags(denyList),
                detector.getMode().name(),
                detector.isMuted(),
                detector.isOwnerExempt(),
                detector.getOwnerNation(),
                gate == null ? "No gate linked" : gate.display(),
                recent
        ));
    }

    /**
     * Client-side sender of edited detector settings. The three lists must fit 8192 characters
     * each and the mode 16; null lists are written as empty and a null mode as DENY.
     */
    public static void updateItemDetector(
            final BlockPos pos,
            final String items,
            final String mods,
            final String tags,
            final String mode,
            final boolean muted,
            final boolean ownerExempt
    ) {
        PacketDistributor.sendToServer(new UpdateItemDetectorC2S(
                pos,
                items,
                mods,
                tags,
                mode,
                muted,
                ownerExempt
        ));
    }

    /**
     * The server handler acts only on the action string test, so this is the one action the
     * detector accepts.
     */
    public static void testItemDetector(final BlockPos pos) {
        PacketDistributor.sendToServer(new ItemDetectorActionC2S(pos, "test"));
    }

    /**
     * Alert fields are written with limits of 160, 64 and 128 characters, and null text goes out
     * as empty strings.
     */
    public static void sendOfficerAlert(
            final ServerPlayer officer,
            final String event,
            final String playerName,
            final String dimension,
            final BlockPos position
    ) {
        PacketDistributor.sendToPlayer(
                officer,
                new OfficerAlertS2C(event, playerName, dimension, position)
        );
    }

    /**
     * Every payload type uses this namespace, so each path must be unique, because a Type is
     * matched by its full resource id.
     */
    private static ResourceLocation id(final String path) {
        return ResourceLocation.fromNamespaceAndPath("nationsroleplay", path);
    }

    /**
     * Trims the value and maps blank to null. Example: " p1 " gives "p1", "   " gives null, and
     * null stays null.
     */
    private static String normalizeNullable(final String value) {
        if (value == null) {
            return null;
        }
        final String trimmed = value.trim();
        return trimmed.isEmpty() ? null : trimmed;
    }

    /**
     * Null-safe truncation to at most max characters. Example: bounded("abcdef", 4) gives "abcd",
     * and bounded(null, 4) gives an empty string. Length is counted in UTF-16 units, the same way
     * writeUtf checks its limit.
     */
    private static String bounded(final String value, final int max) {
        final String safe = value == null ? "" : value;
        return safe.substring(0, Math.min(max, safe.length()));
    }

    /**
     * Reads a count, then that many optional stacks, but never more than MAX_ITEMS. writeItems
     * applies the same cap, so a count from that writer is never clamped here; a negative count
     * makes the ArrayList constructor throw.
     */
    private static java.util.List<ItemStack> readItems(
            final RegistryFriendlyByteBuf buf
    ) {
        final int size = Math.min(buf.readVarInt(), MAX_ITEMS);
        final java.util.List<ItemStack> result = new java.util.ArrayList<>(size);
        for (int i = 0; i < size; i++) {
            result.add(ItemStack.OPTIONAL_STREAM_CODEC.decode(buf));
        }
        return result;
    }

    /**
     * Writes at most the first MAX_ITEMS stacks. The optional codec lets empty stacks appear in
     * the list.
     */
    private static void writeItems(
            final RegistryFriendlyByteBuf buf,
            final java.util.List<ItemStack> stacks
    ) {
        final int size = Math.min(stacks.size(), MAX_ITEMS);
        buf.writeVarInt(size);
        for (int i = 0; i < size; i++) {
            ItemStack.OPTIONAL_STREAM_CODEC.encode(buf, stacks.get(i));
        }
    }

    /**
     * Same layout as the item list: a clamped count, then a UUID and a name of at most 64
     * characters for each entry.
     */
    private static java.util.List<PlayerEntry> readPlayers(
            final RegistryFriendlyByteBuf buf
    ) {
        final int size = Math.min(buf.readVarInt(), MAX_ITEMS);
        final java.util.List<PlayerEntry> result = new java.util.ArrayList<>(size);
        for (int i = 0; i < size; i++) {
            result.add(new PlayerEntry(buf.readUUID(), buf.readUtf(64)));
        }
        return result;
    }

    /**
     * The count is clamped before writing so reader and writer agree on the number of entries;
     * each name must fit 64 characters.
     */
    private static void writePlayers(
            final RegistryFriendlyByteBuf buf,
            final java.util.List<PlayerEntry> players
    ) {
        final int size = Math.min(players.size(), MAX_ITEMS);
        buf.writeVarInt(size);
        for (int i = 0; i < size; i++) {
            final PlayerEntry player = players.get(i);
            buf.writeUUID(player.id());
            buf.writeUtf(player.name(), 64);
        }
    }

    /**
     * A leading boolean marks presence, and false returns null without reading further. Field
     * order and limits must match writeIdentity exactly: UUID, username 64, roleplay name 64, date
     * of birth 32, sex 16, citizen id 32, nation 64, nation role 32, expiration 32.
     */
    private static RolePlayModels.IdentificationRecord readIdentity(
            final RegistryFriendlyByteBuf buf
    ) {
        if (!buf.readBoolean()) {
            return null;
        }
        return new RolePlayModels.IdentificationRecord(
                buf.readUUID(),
                buf.readUtf(64),
                buf.readUtf(64),
                buf.readUtf(32),
                buf.readUtf(16),
                buf.readUtf(32),
                buf.readUtf(64),
                buf.readUtf(32),
                buf.readUtf(32)
        );
    }

    /**
     * The presence flag comes first, so a null identity costs one byte. Every string field of a
     * present identity must be non-null and within its limit.
     */
    private static void writeIdentity(
            final RegistryFriendlyByteBuf buf,
            final RolePlayModels.IdentificationRecord identity
    ) {
        buf.writeBoolean(identity != null);
        if (identity == null) {
            return;
        }
        buf.writeUUID(identity.ownerUuid());
        buf.writeUtf(identity.username(), 64);
        buf.writeUtf(identity.roleplayName(), 64);
        buf.writeUtf(identity.dateOfBirth(), 32);
        buf.writeUtf(identity.sex(), 16);
        buf.writeUtf(identity.citizenId(), 32);
        buf.writeUtf(identity.nation(), 64);
        buf.writeUtf(identity.nationRole(), 32);
        buf.writeUtf(identity.expiration(), 32);
    }

    /**
     * Returns false whenever either record is missing. Otherwise the result is true if the owner
     * UUIDs differ, or if the presented username is non-blank and differs from the live one
     * ignoring case. Example: the same UUID with P1 against p1 is no mismatch, and so is a blank
     * presented username.
     */
    private static boolean identityMismatch(
            final RolePlayModels.IdentificationRecord presented,
            final RolePlayModels.IdentificationRecord live
    ) {
        if (presented == null || live == null) {
            return false;
        }
        return !presented.ownerUuid().equals(live.ownerUuid())
                || (!presented.username().isBlank()
                && !presented.username().equalsIgnoreCase(live.username()));
    }

    /**
     * Scan result for the scanner screen: at most 128 stacks across four lists, the presented,
     * live and disguise identities, and the legality flags and texts. It is built by
     * fromCoreSnapshot, completed by withPassportStatus, and encoded by write and the buffer
     * constructor in matching order.
     */
    public record ScannerSnapshot(
            java.util.List<ItemStack> inventory,
            java.util.List<ItemStack> armor,
            java.util.List<ItemStack> offhand,
            java.util.List<ItemStack> curios,
            RolePlayModels.IdentificationRecord identity,
            RolePlayModels.IdentificationRecord liveIdentity,
            RolePlayModels.IdentificationRecord disguiseIdentity,
            boolean passportAuthentic,
            boolean passportPrinted,
            boolean legacyDate,
            boolean expired,
            boolean revoked,
            boolean holderMismatch,
            boolean identityMismatch,
            String passportStatus,
            String disguiseStatus,
            boolean diplomaticEndorsed,
            String diplomaticStatus,
            boolean diplomaticImmunity
    ) {

        /**
         * Spends one MAX_ITEMS budget across the lists in the order inventory, armor, offhand,
         * curios. Example: with 100 inventory, 4 armor, 1 offhand and 30 curios stacks, the
         * remaining budget goes 28, then 24, then 23, so only the first 23 curios are kept. This
         * runs on every construction, including decoding and withPassportStatus.
         */
        public ScannerSnapshot {
            inventory = copyStacks(inventory, MAX_ITEMS);
            int remaining = MAX_ITEMS - inventory.size();
            armor = copyStacks(armor, remaining);
            remaining -= armor.size();
            offhand = copyStacks(offhand, remaining);
            remaining -= offhand.size();
            curios = copyStacks(curios, remaining);
        }

        /**
         * Reads in exactly the order write uses. A change to one must be mirrored in the other, or
         * every field after it decodes out of alignment.
         */
        private ScannerSnapshot(final RegistryFriendlyByteBuf buf) {
            this(
                    readItems(buf),
                    readItems(buf),
                    readItems(buf),
                    readItems(buf),
                    readIdentity(buf),
                    readIdentity(buf),
                    readIdentity(buf),
                    buf.readBoolean(),
                    buf.readBoolean(),
                    buf.readBoolean(),
                    buf.readBoolean(),
                    buf.readBoolean(),
                    buf.readBoolean(),
                    buf.readBoolean(),
                    buf.readUtf(160),
                    buf.readUtf(160),
                    buf.readBoolean(),
                    buf.readUtf(160),
                    buf.readBoolean()
            );
        }

        /**
         * Builds a snapshot straight from the player's current state through
         * SecurityScannerService; openScanner uses it when no snapshot is supplied.
         */
        public static ScannerSnapshot fromPlayer(final ServerPlayer player) {
            return fromCoreSnapshot(SecurityScannerService.snapshot(player));
        }

        /**
         * A null source or a non-positive limit gives an empty immutable list. Otherwise the first
         * limit stacks are mapped through safeStackForNetwork into an immutable list.
         */
        private static java.util.List<ItemStack> copyStacks(
                final java.util.List<ItemStack> source,
                final int limit
        ) {
            return source == null || limit <= 0
                    ? java.util.List.of()
                    : source.stream()
                    .limit(limit)
                    .map(SecurityScannerService::safeStackForNetwork)
                    .toList();
        }

        /**
         * Null status texts are written as empty and a null diplomatic status as NONE, so the
         * reader always receives a string.
         */
        private void write(final RegistryFriendlyByteBuf buf) {
            writeItems(buf, inventory);
            writeItems(buf, armor);
            writeItems(buf, offhand);
            writeItems(buf, curios);
            writeIdentity(buf, identity);
            writeIdentity(buf, liveIdentity);
            writeIdentity(buf, disguiseIdentity);
            buf.writeBoolean(passportAuthentic);
            buf.writeBoolean(passportPrinted);
            buf.writeBoolean(legacyDate);
            buf.writeBoolean(expired);
            buf.writeBoolean(revoked);
            buf.writeBoolean(holderMismatch);
            buf.writeBoolean(identityMismatch);
            buf.writeUtf(passportStatus == null ? "" : passportStatus, 160);
            buf.writeUtf(disguiseStatus == null ? "" : disguiseStatus, 160);
            buf.writeBoolean(diplomaticEndorsed);
            buf.writeUtf(diplomaticStatus == null ? "NONE" : diplomaticStatus, 160);
            buf.writeBoolean(diplomaticImmunity);
        }

        /**
         * Copies the snapshot, taking printed, legacy date, expired, revoked and holder mismatch
         * from status, and the diplomatic text and validity from diplomatic. The status text is
         * the summary plus suffixes: an identity mismatch adds LIVE IDENTITY MISMATCH unless the
         * summary already contains MISMATCH, and any disguise identity adds ACTIVE DISGUISE
         * MISMATCH. Example: summary VALID with both conditions gives VALID • LIVE IDENTITY
         * MISMATCH • ACTIVE DISGUISE MISMATCH.
         */
        private ScannerSnapshot withPassportStatus(
                final PassportLegality.Status status,
                final PassportLegality.DiplomaticStatus diplomatic
        ) {
            String combinedStatus = status.summary();
            if (identityMismatch && !combinedStatus.contains("MISMATCH")) {
                combinedStatus += " • LIVE IDENTITY MISMATCH";
            }
            if (disguiseIdentity != null) {
                combinedStatus += " • ACTIVE DISGUISE MISMATCH";
            }
            return new ScannerSnapshot(
                    inventory,
                    armor,
                    offhand,
                    curios,
                    identity,
                    liveIdentity,
                    disguiseIdentity,
                    passportAuthentic,
                    status.printed(),
                    status.legacyDate(),
                    status.expired(),
                    status.revoked(),
                    status.mismatch(),
                    identityMismatch,
                    combinedStatus,
                    disguiseStatus,
                    diplomaticEndorsed,
                    diplomatic.summary(),
                    diplomatic.valid()
            );
        }
    }

    /**
     * Wire row for a player: an id and a name, with the name limited to 64 characters by every
     * codec that carries it.
     */
    public record PlayerEntry(java.util.UUID id, String name) {}
    /**
     * Dashboard row. writeWarrants truncates target and officer names to 64 characters, status to
     * 16 and reason to 192, and sends expiresAt as a raw long.
     */
    public record WarrantEntry(
            java.util.UUID id,
            String targetName,
            String status,
            String reason,
            String officerName,
            long expiresAt
    ) {}
    /**
     * Dashboard row. The three names are truncated to 64 characters, and the two approvals travel
     * as booleans.
     */
    public record ExtraditionEntry(
            java.util.UUID id,
            String targetName,
            String sourceNation,
            String destinationNation,
            boolean sourceApproved,
            boolean destinationApproved
    ) {}

    /**
     * Passport administration page sent to one player. The compact constructor bounds page to 16
     * and nation to 64 characters, caps players at MAX_PLAYERS and warrants and extraditions at
     * MAX_ROWS, and replaces null lists with empty ones. Decoding rejects any count above those
     * caps rather than clamping it.
     */
    public record DashboardSnapshotS2C(
            int version,
            String page,
            String nation,
            java.util.List<PlayerEntry> players,
            java.util.List<WarrantEntry> warrants,
            java.util.List<ExtraditionEntry> extraditions
    ) implements CustomPacketPayload {

        public static final Type<DashboardSnapshotS2C> TYPE =
                new Type<>(RolePlayNetwork.id("passport_dashboard"));
        public static final StreamCodec<RegistryFriendlyByteBuf, DashboardSnapshotS2C> STREAM_CODEC =
                StreamCodec.of(
                        (buf, payload) -> payload.write(buf),
                        DashboardSnapshotS2C::new
                );

        /**
         * Bounding here, before any write, keeps the strings and list counts inside what the
         * reader accepts. List.copyOf also makes the lists immutable and throws if any entry is
         * null.
         */
        public DashboardSnapshotS2C {
            page = bounded(page, 16);
            nation = bounded(nation, 64);
            players = players == null ? java.util.List.of() : java.util.List.copyOf(
                    players.stream().limit(PassportAdministrationService.MAX_PLAYERS).toList()
            );
            warrants = warrants == null ? java.util.List.of() : java.util.List.copyOf(
                    warrants.stream().limit(PassportAdministrationService.MAX_ROWS).toList()
            );
            extraditions = extraditions == null ? java.util.List.of() : java.util.List.copyOf(
                    extraditions.stream().limit(PassportAdministrationService.MAX_ROWS).toList()
            );
        }

        /**
         * version travels as a VarInt and is not checked on either side of this codec.
         */
        private DashboardSnapshotS2C(final RegistryFriendlyByteBuf buf) {
            this(
                    buf.readVarInt(),
                    buf.readUtf(16),
                    buf.readUtf(64),
                    readDashboardPlayers(buf),
                    readWarrants(buf),
                    readExtraditions(buf)
            );
        }

        /**
         * The order must match the buffer constructor: version, page, nation, then the players,
         * warrants and extraditions lists.
         */
        private void write(final RegistryFriendlyByteBuf buf) {
            buf.writeVarInt(version);
            buf.writeUtf(page, 16);
            buf.writeUtf(nation, 64);
            writeDashboardPlayers(buf, players);
            writeWarrants(buf, warrants);
            writeExtraditions(buf, extraditions);
        }

        /**
         * Queues the screen update with enqueueWork so it runs on the client's main thread rather
         * than the network thread.
         */
        private static void handle(
                final DashboardSnapshotS2C payload,
                final IPayloadContext context
        ) {
            context.enqueueWork(() -> ClientPayloadHandler.openPassportAdministration(payload));
        }

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    /**
     * Generic dashboard command. Action, target, selection and free text are truncated to 32, 64,
     * 64 and 192 characters, while value is unbounded; the server passes the whole record to
     * PassportAdministrationService.handle.
     */
    public record PassportDashboardActionC2S(
            String action,
            String target,
            String selection,
            String text,
            int value
    ) implements CustomPacketPayload {

        public static final Type<PassportDashboardActionC2S> TYPE =
                new Type<>(RolePlayNetwork.id("passport_dashboard_action"));
        public static final StreamCodec<RegistryFriendlyByteBuf, PassportDashboardActionC2S> STREAM_CODEC =
                StreamCodec.of(
                        (buf, payload) -> payload.write(buf),
                        PassportDashboardActionC2S::new
                );

        /**
         * Truncation runs both for records built locally and for decoded ones, so the handler
         * never sees longer strings, and null strings become empty.
         */
        public PassportDashboardActionC2S {
            action = bounded(action, 32);
            target = bounded(target, 64);
            selection = bounded(selection, 64);
            text = bounded(text, 192);
        }

        private PassportDashboardActionC2S(final RegistryFriendlyByteBuf buf) {
            this(buf.readUtf(32), buf.readUtf(64), buf.readUtf(64), buf.readUtf(192), buf.readVarInt());
        }

        private void write(final RegistryFriendlyByteBuf buf) {
            buf.writeUtf(action, 32);
            buf.writeUtf(target, 64);
            buf.writeUtf(selection, 64);
            buf.writeUtf(text, 192);
            buf.writeVarInt(value);
        }

        /**
         * Only ServerPlayer senders are handled. The player check runs at once, and the service
         * call is queued for the main thread.
         */
        private static void handle(
                final PassportDashboardActionC2S payload,
                final IPayloadContext context
        ) {
            if (context.player() instanceof ServerPlayer player) {
                context.enqueueWork(() ->
                        PassportAdministrationService.handle(player, payload)
                );
            }
        }

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    /**
     * Unlike readPlayers, a count that is negative or too large throws instead of being clamped,
     * which fails decoding of the whole payload.
     */
    private static java.util.List<PlayerEntry> readDashboardPlayers(final RegistryFriendlyByteBuf buf) {
        final int size = boundedSize(buf.readVarInt(), PassportAdministrationService.MAX_PLAYERS);
        final java.util.List<PlayerEntry> result = new java.util.ArrayList<>(size);
        for (int i = 0; i < size; i++) result.add(new PlayerEntry(buf.readUUID(), buf.readUtf(64)));
        return result;
    }

    /**
     * Writes the true list size, which the compact constructor already capped so
     * readDashboardPlayers accepts it. Names are truncated again here to fit 64 characters.
     */
    private static void writeDashboardPlayers(final RegistryFriendlyByteBuf buf, final java.util.List<PlayerEntry> entries) {
        buf.writeVarInt(entries.size());
        for (final PlayerEntry entry : entries) {
            buf.writeUUID(entry.id());
            buf.writeUtf(bounded(entry.name(), 64), 64);
        }
    }

    /**
     * Each row reads a UUID, target name 64, status 16, reason 192, officer name 64, then a long,
     * field for field as writeWarrants writes them.
     */
    private static java.util.List<WarrantEntry> readWarrants(final RegistryFriendlyByteBuf buf) {
        final int size = boundedSize(buf.readVarInt(), PassportAdministrationService.MAX_ROWS);
        final java.util.List<WarrantEntry> result = new java.util.ArrayList<>(size);
        for (int i = 0; i < size; i++) result.add(new WarrantEntry(
                buf.readUUID(), buf.readUtf(64), buf.readUtf(16), buf.readUtf(192), buf.readUtf(64), buf.readLong()
        ));
        return result;
    }

    /**
     * Each string is truncated before writeUtf, so an over-long value is shortened instead of
     * failing the encode, and null becomes empty.
     */
    private static void writeWarrants(final RegistryFriendlyByteBuf buf, final java.util.List<WarrantEntry> entries) {
        buf.writeVarInt(entries.size());
        for (final WarrantEntry entry : entries) {
            buf.writeUUID(entry.id());
            buf.writeUtf(bounded(entry.targetName(), 64), 64);
            buf.writeUtf(bounded(entry.status(), 16), 16);
            buf.writeUtf(bounded(entry.reason(), 192), 192);
            buf.writeUtf(bounded(entry.officerName(), 64), 64);
            buf.writeLong(entry.expiresAt());
        }
    }

    /**
     * Each row reads a UUID, three names of up to 64 characters, then the source and destination
     * approval flags, in the order writeExtraditions uses.
     */
    private static java.util.List<ExtraditionEntry> readExtraditions(final RegistryFriendlyByteBuf buf) {
        final int size = boundedSize(buf.readVarInt(), PassportAdministrationService.MAX_ROWS);
        final java.util.List<ExtraditionEntry> result = new java.util.ArrayList<>(size);
        for (int i = 0; i < size; i++) result.add(new ExtraditionEntry(
                buf.readUUID(), buf.readUtf(64), buf.readUtf(64), buf.readUtf(64), buf.readBoolean(), buf.readBoolean()
        ));
        return result;
    }

    private static void writeExtraditions(final RegistryFriendlyByteBuf buf, final java.util.List<ExtraditionEntry> entries) {
        buf.writeVarInt(entries.size());
        for (final ExtraditionEntry entry : entries) {
            buf.writeUUID(entry.id());
            buf.writeUtf(bounded(entry.targetName(), 64), 64);
            buf.writeUtf(bounded(entry.sourceNation(), 64), 64);
            buf.writeUtf(bounded(entry.destinationNation(), 64), 64);
            buf.writeBoolean(entry.sourceApproved());
            buf.writeBoolean(entry.destinationApproved());
        }
    }

    /**
     * Accepts counts from 0 to max inclusive. Example: if max were 50, a count of 50 would pass,
     * while 51 or -1 would throw.
     */
    private static int boundedSize(final int size, final int max) {
        if (size < 0 || size > max) throw new IllegalArgumentException("Unbounded dashboard list");
        return size;
    }

    /**
     * Carries one passport stack, which the client opens through
     * ClientPayloadHandler.openPassport; the optional codec also allows an empty stack.
     */
    public record OpenPassportS2C(ItemStack passport) implements CustomPacketPayload {

        public static final Type<OpenPassportS2C> TYPE =
                new Type<>(RolePlayNetwork.id("open_passport"));
        public static final StreamCodec<RegistryFriendlyByteBuf, OpenPassportS2C> STREAM_CODEC =
                StreamCodec.of(
                        (buf, payload) -> payload.write(buf),
                        OpenPassportS2C::new
                );

        private OpenPassportS2C(final RegistryFriendlyByteBuf buf) {
            this(ItemStack.OPTIONAL_STREAM_CODEC.decode(buf));
        }

        private void write(final RegistryFriendlyByteBuf buf) {
            ItemStack.OPTIONAL_STREAM_CODEC.encode(buf, passport);
        }

        private static void handle(
                final OpenPassportS2C payload,
                final IPayloadContext context
        ) {
            context.enqueueWork(() -> ClientPayloadHandler.openPassport(payload.passport));
        }

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    /**
     * Customs screen contents: the checkpoint position, a copy of the passport, the authority
     * name, and the legality flags and summary that create takes from PassportLegality.Status. On
     * the wire the authority is limited to 64 characters and the status text to 160.
     */
    public record OpenCustomsS2C(
            BlockPos customsPos,
            ItemStack passport,
            String authorityName,
            boolean passportPrinted,
            boolean legacyDate,
            boolean expired,
            boolean revoked,
            boolean holderMismatch,
            String passportStatus
    ) implements CustomPacketPayload {

        public static final Type<OpenCustomsS2C> TYPE =
                new Type<>(RolePlayNetwork.id("open_customs"));
        public static final StreamCodec<RegistryFriendlyByteBuf, OpenCustomsS2C> STREAM_CODEC =
                StreamCodec.of(
                        (buf, payload) -> payload.write(buf),
                        OpenCustomsS2C::new
                );

        /**
         * Field order matches write: position, stack, authority, the five flags, then the status
         * text.
         */
        private OpenCustomsS2C(final RegistryFriendlyByteBuf buf) {
            this(
                    buf.readBlockPos(),
                    ItemStack.OPTIONAL_STREAM_CODEC.decode(buf),
                    buf.readUtf(64),
                    buf.readBoolean(),
                    buf.readBoolean(),
                    buf.readBoolean(),
                    buf.readBoolean(),
                    buf.readBoolean(),
                    buf.readUtf(160)
            );
        }

        /**
         * Null texts are sent as empty strings; the position and flags are written as held.
         */
        private void write(final RegistryFriendlyByteBuf buf) {
            buf.writeBlockPos(customsPos);
            ItemStack.OPTIONAL_STREAM_CODEC.encode(buf, passport);
            buf.writeUtf(authorityName == null ? "" : authorityName, 64);
            buf.writeBoolean(passportPrinted);
            buf.writeBoolean(legacyDate);
            buf.writeBoolean(expired);
            buf.writeBoolean(revoked);
            buf.writeBoolean(holderMismatch);
            buf.writeUtf(passportStatus == null ? "" : passportStatus, 160);
        }

        /**
         * Maps the Status accessors one to one: printed, legacyDate, expired and revoked to their
         * own fields, mismatch to holderMismatch, and summary to passportStatus.
         */
        private static OpenCustomsS2C create(
                final BlockPos pos,
                final ItemStack passport,
                final String authority,
                final PassportLegality.Status status
        ) {
            return new OpenCustomsS2C(
                    pos,
                    passport,
                    authority,
                    status.printed(),
                    status.legacyDate(),
                    status.expired(),
                    status.revoked(),
                    status.mismatch(),
                    status.summary()
            );
        }

        private static void handle(
                final OpenCustomsS2C payload,
                final IPayloadContext context
        ) {
            context.enqueueWork(() -> ClientPayloadHandler.openCustoms(payload));
        }

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    /**
     * Carries only the checkpoint position for the naming screen.
     */
    public record OpenCustomsNameS2C(BlockPos customsPos) implements CustomPacketPayload {

        public static final Type<OpenCustomsNameS2C> TYPE =
                new Type<>(RolePlayNetwork.id("open_customs_name"));
        public static final StreamCodec<RegistryFriendlyByteBuf, OpenCustomsNameS2C> STREAM_CODEC =
                StreamCodec.of(
                        (buf, payload) -> payload.write(buf),
                        OpenCustomsNameS2C::new
                );

        private OpenCustomsNameS2C(final RegistryFriendlyByteBuf buf) {
            this(buf.readBlockPos());
        }

        private void write(final RegistryFriendlyByteBuf buf) {
            buf.writeBlockPos(customsPos);
        }

        private static void handle(
                final OpenCustomsNameS2C payload,
                final IPayloadContext context
        ) {
            context.enqueueWork(() -> ClientPayloadHandler.openCustomsName(payload));
        }

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    /**
     * Minutes travel as a VarInt and reach ClientPayloadHandler.openHandcuffConfig unchanged.
     */
    public record OpenHandcuffConfigS2C(int minutes) implements CustomPacketPayload {

        public static final Type<OpenHandcuffConfigS2C> TYPE =
                new Type<>(RolePlayNetwork.id("open_handcuff_config"));
        public static final StreamCodec<RegistryFriendlyByteBuf, OpenHandcuffConfigS2C> STREAM_CODEC =
                StreamCodec.of(
                        (buf, payload) -> payload.write(buf),
                        OpenHandcuffConfigS2C::new
                );

        private OpenHandcuffConfigS2C(final RegistryFriendlyByteBuf buf) {
            this(buf.readVarInt());
        }

        private void write(final RegistryFriendlyByteBuf buf) {
            buf.writeVarInt(minutes);
        }

        private static void handle(
                final OpenHandcuffConfigS2C payload,
                final IPayloadContext context
        ) {
            context.enqueueWork(() ->
                    ClientPayloadHandler.openHandcuffConfig(payload.minutes)
            );
        }

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    /**
     * Scan header plus the full ScannerSnapshot: the target name is limited to 64 characters, and
     * the snapshot is encoded by its own write method.
     */
    public record OpenScannerS2C(
            java.util.UUID targetId,
            String targetName,
            ScannerSnapshot snapshot
    ) implements CustomPacketPayload {

        public static final Type<OpenScannerS2C> TYPE =
                new Type<>(RolePlayNetwork.id("open_scanner"));
        public static final StreamCodec<RegistryFriendlyByteBuf, OpenScannerS2C> STREAM_CODEC =
                StreamCodec.of(
                        (buf, payload) -> payload.write(buf),
                        OpenScannerS2C::new
                );

        /**
         * The snapshot is decoded right after the header, so ScannerSnapshot's reader must consume
         * exactly the bytes its writer produced.
         */
        private OpenScannerS2C(final RegistryFriendlyByteBuf buf) {
            this(buf.readUUID(), buf.readUtf(64), new ScannerSnapshot(buf));
        }

        private void write(final RegistryFriendlyByteBuf buf) {
            buf.writeUUID(targetId);
            buf.writeUtf(targetName, 64);
            snapshot.write(buf);
        }

        private static void handle(
                final OpenScannerS2C payload,
                final IPayloadContext context
        ) {
            context.enqueueWork(() -> ClientPayloadHandler.openScanner(payload));
        }

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    /**
     * Client request naming a player by UUID; the server passes the sender and that id to
     * RolePlayServerBridge.flagTarget.
     */
    public record FlagTargetC2S(java.util.UUID targetId) implements CustomPacketPayload {

        public static final Type<FlagTargetC2S> TYPE =
                new Type<>(RolePlayNetwork.id("flag_target"));
        public static final StreamCodec<RegistryFriendlyByteBuf, FlagTargetC2S> STREAM_CODEC =
                StreamCodec.of(
                        (buf, payload) -> payload.write(buf),
                        FlagTargetC2S::new
                );

        private FlagTargetC2S(final RegistryFriendlyByteBuf buf) {
            this(buf.readUUID());
        }

        private void write(final RegistryFriendlyByteBuf buf) {
            buf.writeUUID(targetId);
        }

        private static void handle(
                final FlagTargetC2S payload,
                final IPayloadContext context
        ) {
            if (context.player() instanceof ServerPlayer player) {
                context.enqueueWork(() ->
                        RolePlayServerBridge.flagTarget(player, payload.targetId)
                );
            }
        }

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }


    /**
     * Printer screen data: the printer position and up to MAX_ITEMS player entries.
     */
    public record OpenPrinterS2C(
            BlockPos printerPos,
            java.util.List<PlayerEntry> nearby
    ) implements CustomPacketPayload {

        public static final Type<OpenPrinterS2C> TYPE =
                new Type<>(RolePlayNetwork.id("open_printer"));
        public static final StreamCodec<RegistryFriendlyByteBuf, OpenPrinterS2C> STREAM_CODEC =
                StreamCodec.of(
                        (buf, payload) -> payload.write(buf),
                        OpenPrinterS2C::new
                );

        private OpenPrinterS2C(final RegistryFriendlyByteBuf buf) {
            this(buf.readBlockPos(), readPlayers(buf));
        }

        private void write(final RegistryFriendlyByteBuf buf) {
            buf.writeBlockPos(printerPos);
            writePlayers(buf, nearby);
        }

        private static void handle(
                final OpenPrinterS2C payload,
                final IPayloadContext context
        ) {
            context.enqueueWork(() -> ClientPayloadHandler.openPrinter(payload));
        }

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }


    /**
     * Carries only the printer position back to the server.
     */
    public record RequestPrinterC2S(BlockPos printerPos) implements CustomPacketPayload {

        public static final Type<RequestPrinterC2S> TYPE =
                new Type<>(RolePlayNetwork.id("request_printer"));
        public static final StreamCodec<RegistryFriendlyByteBuf, RequestPrinterC2S> STREAM_CODEC =
                StreamCodec.of(
                        (buf, payload) -> payload.write(buf),
                        RequestPrinterC2S::new
                );

        private RequestPrinterC2S(final RegistryFriendlyByteBuf buf) {
            this(buf.readBlockPos());
        }

        private void write(final RegistryFriendlyByteBuf buf) {
            buf.writeBlockPos(printerPos);
        }

        private static void handle(
                final RequestPrinterC2S payload,
                final IPayloadContext context
        ) {
            if (context.player() instanceof ServerPlayer player) {
                context.enqueueWork(() ->
                        RolePlayServerBridge.requestPrinter(player, payload.printerPos)
                );
            }
        }

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }


    /**
     * ID printing request. The server trims all five text fields before passing them to
     * RolePlayServerBridge.printId, so surrounding whitespace never reaches it.
     */
    public record PrintIdC2S(
            BlockPos printerPos,
            java.util.UUID targetId,
            String roleplayName,
            String dateOfBirth,
            String sex,
            String expiration,
            String coverStyle
    ) implements CustomPacketPayload {

        public static final Type<PrintIdC2S> TYPE =
                new Type<>(RolePlayNetwork.id("print_id"));
        public static final StreamCodec<RegistryFriendlyByteBuf, PrintIdC2S> STREAM_CODEC =
                StreamCodec.of(
                        (buf, payload) -> payload.write(buf),
                        PrintIdC2S::new
                );

        /**
         * Read limits are 64 for the roleplay name, 32 for date of birth, 16 for sex, 32 for
         * expiration and 32 for cover style.
         */
        private PrintIdC2S(final RegistryFriendlyByteBuf buf) {
            this(
                    buf.readBlockPos(),
                    buf.readUUID(),
                    buf.readUtf(64),
                    buf.readUtf(32),
                    buf.readUtf(16),
                    buf.readUtf(32),
                    buf.readUtf(32)
            );
        }

        private void write(final RegistryFriendlyByteBuf buf) {
            buf.writeBlockPos(printerPos);
            buf.writeUUID(targetId);
            buf.writeUtf(roleplayName, 64);
            buf.writeUtf(dateOfBirth, 32);
            buf.writeUtf(sex, 16);
            buf.writeUtf(expiration, 32);
            buf.writeUtf(coverStyle == null ? "" : coverStyle, 32);
        }

        /**
         * Trimming runs inside the queued task, so it happens on the main thread together with the
         * printId call.
         */
        private static void handle(
                final PrintIdC2S payload,
                final IPayloadContext context
        ) {
            if (context.player() instanceof ServerPlayer player) {
                context.enqueueWork(() ->
                        RolePlayServerBridge.printId(
                                player,
                                payload.printerPos,
                                payload.targetId,
                                payload.roleplayName.trim(),
                                payload.dateOfBirth.trim(),
                                payload.sex.trim(),
                                payload.expiration.trim(),
                                payload.coverStyle.trim()
                        )
                );
            }
        }

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }


    /**
     * A target UUID and a seconds value sent as a VarInt, both forwarded unchanged to
     * RolePlayServerBridge.confirmArrest.
     */
    public record ConfirmArrestC2S(
            java.util.UUID targetId,
            int seconds
    ) implements CustomPacketPayload {

        public static final Type<ConfirmArrestC2S> TYPE =
                new Type<>(RolePlayNetwork.id("confirm_arrest"));
        public static final StreamCodec<RegistryFriendlyByteBuf, ConfirmArrestC2S> STREAM_CODEC =
                StreamCodec.of(
                        (buf, payload) -> payload.write(buf),
                        ConfirmArrestC2S::new
                );

        private ConfirmArrestC2S(final RegistryFriendlyByteBuf buf) {
            this(buf.readUUID(), buf.readVarInt());
        }

        private void write(final RegistryFriendlyByteBuf buf) {
            buf.writeUUID(targetId);
            buf.writeVarInt(seconds);
        }

        private static void handle(
                final ConfirmArrestC2S payload,
                final IPayloadContext context
        ) {
            if (context.player() instanceof ServerPlayer player) {
                context.enqueueWork(() ->
                        RolePlayServerBridge.confirmArrest(
                                player,
                                payload.targetId,
                                payload.seconds
                        )
                );
            }
        }

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }


    /**
     * Minutes sent as a VarInt and forwarded unchanged to
     * RolePlayServerBridge.setHandcuffSentence.
     */
    public record SetHandcuffSentenceC2S(int minutes) implements CustomPacketPayload {

        public static final Type<SetHandcuffSentenceC2S> TYPE =
                new Type<>(RolePlayNetwork.id("set_handcuff_sentence"));
        public static final StreamCodec<RegistryFriendlyByteBuf, SetHandcuffSentenceC2S> STREAM_CODEC =
                StreamCodec.of(
                        (buf, payload) -> payload.write(buf),
                        SetHandcuffSentenceC2S::new
                );

        private SetHandcuffSentenceC2S(final RegistryFriendlyByteBuf buf) {
            this(buf.readVarInt());
        }

        private void write(final RegistryFriendlyByteBuf buf) {
            buf.writeVarInt(minutes);
        }

        private static void handle(
                final SetHandcuffSentenceC2S payload,
                final IPayloadContext context
        ) {
            if (context.player() instanceof ServerPlayer player) {
                context.enqueueWork(() ->
                        RolePlayServerBridge.setHandcuffSentence(player, payload.minutes)
                );
            }
        }

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }


    /**
     * Stamp request for a checkpoint. The stamp type and detail are forwarded exactly as decoded,
     * without trimming.
     */
    public record StampCustomsC2S(
            BlockPos customsPos,
            String stampType,
            String detail
    ) implements CustomPacketPayload {

        public static final Type<StampCustomsC2S> TYPE =
                new Type<>(RolePlayNetwork.id("stamp_customs"));
        public static final StreamCodec<RegistryFriendlyByteBuf, StampCustomsC2S> STREAM_CODEC =
                StreamCodec.of(
                        (buf, payload) -> payload.write(buf),
                        StampCustomsC2S::new
                );

        private StampCustomsC2S(final RegistryFriendlyByteBuf buf) {
            // The stamp type is read with a 16-character limit and the detail with a
            // 64-character limit.
            this(buf.readBlockPos(), buf.readUtf(16), buf.readUtf(64));
        }

        private void write(final RegistryFriendlyByteBuf buf) {
            buf.writeBlockPos(customsPos);
            buf.writeUtf(stampType, 16);
            // A null detail is sent as an empty string.
            buf.writeUtf(detail == null ? "" : detail, 64);
        }

        private static void handle(
                final StampCustomsC2S payload,
                final IPayloadContext context
        ) {
            // After decoding, detail may be empty but is never null, because readUtf always
            // returns a string.
            if (context.player() instanceof ServerPlayer player) {
                context.enqueueWork(() ->
                        RolePlayServerBridge.stampCustoms(
                                player,
                                payload.customsPos,
                                payload.stampType,
                                payload.detail
                        )
                );
            }
        }

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }


    /**
     * Carries only the checkpoint position; the server forwards it with the sender to
     * RolePlayServerBridge.returnCustoms.
     */
    public record ReturnCustomsC2S(BlockPos customsPos) implements CustomPacketPayload {

        public static final Type<ReturnCustomsC2S> TYPE =
                new Type<>(RolePlayNetwork.id("return_customs"));
        public static final StreamCodec<RegistryFriendlyByteBuf, ReturnCustomsC2S> STREAM_CODEC =
                StreamCodec.of(
                        (buf, payload) -> payload.write(buf),
                        ReturnCustomsC2S::new
                );

        private ReturnCustomsC2S(final RegistryFriendlyByteBuf buf) {
            this(buf.readBlockPos());
        }

        private void write(final RegistryFriendlyByteBuf buf) {
            buf.writeBlockPos(customsPos);
        }

        private static void handle(
                final ReturnCustomsC2S payload,
                final IPayloadContext context
        ) {
            if (context.player() instanceof ServerPlayer player) {
                context.enqueueWork(() ->
                        RolePlayServerBridge.returnCustoms(
                                player,
                                payload.customsPos
                        )
                );
            }
        }

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }


    /**
     * New checkpoint name of up to 48 characters, forwarded exactly as decoded.
     */
    public record SetCustomsNameC2S(BlockPos customsPos, String name) implements CustomPacketPayload {

        public static final Type<SetCustomsNameC2S> TYPE =
                new Type<>(RolePlayNetwork.id("set_customs_name"));
        public static final StreamCodec<RegistryFriendlyByteBuf, SetCustomsNameC2S> STREAM_CODEC =
                StreamCodec.of(
                        (buf, payload) -> payload.write(buf),
                        SetCustomsNameC2S::new
                );

        private SetCustomsNameC2S(final RegistryFriendlyByteBuf buf) {
            this(buf.readBlockPos(), buf.readUtf(48));
        }

        private void write(final RegistryFriendlyByteBuf buf) {
            buf.writeBlockPos(customsPos);
            buf.writeUtf(name == null ? "" : name, 48);
        }

        private static void handle(
                final SetCustomsNameC2S payload,
                final IPayloadContext context
        ) {
            if (context.player() instanceof ServerPlayer player) {
                context.enqueueWork(() ->
                        RolePlayServerBridge.setCustomsName(
                                player,
                                payload.customsPos,
                                payload.name
                        )
                );
            }
        }

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    /**
     * Detector configuration screen. It carries three serialized deny lists of up to 8192
     * characters each, a mode of up to 16, two flags, the owner nation (64), the linked gate text
     * (160) and the recent trigger block (2048).
     */
    public record OpenItemDetectorS2C(
            BlockPos detectorPos,
            String items,
            String mods,
            String tags,
            String mode,
            boolean muted,
            boolean ownerExempt,
            String ownerNation,
            String linkedGate,
            String recentTriggers
    ) implements CustomPacketPayload {

        public static final Type<OpenItemDetectorS2C> TYPE =
                new Type<>(RolePlayNetwork.id("open_item_detector"));
        public static final StreamCodec<RegistryFriendlyByteBuf, OpenItemDetectorS2C> STREAM_CODEC =
                StreamCodec.of(
                        (buf, payload) -> payload.write(buf),
                        OpenItemDetectorS2C::new
                );

        private OpenItemDetectorS2C(final RegistryFriendlyByteBuf buf) {
            this(
                    buf.readBlockPos(),
                    buf.readUtf(8192),
                    buf.readUtf(8192),
                    buf.readUtf(8192),
                    buf.readUtf(16),
                    buf.readBoolean(),
                    buf.readBoolean(),
                    buf.readUtf(64),
                    buf.readUtf(160),
                    buf.readUtf(2048)
            );
        }

        /**
         * Null lists and texts are written as empty and a null mode as DENY, so the client always
         * decodes a mode name.
         */
        private void write(final RegistryFriendlyByteBuf buf) {
            buf.writeBlockPos(detectorPos);
            buf.writeUtf(items == null ? "" : items, 8192);
            buf.writeUtf(mods == null ? "" : mods, 8192);
            buf.writeUtf(tags == null ? "" : tags, 8192);
            buf.writeUtf(mode == null ? "DENY" : mode, 16);
            buf.writeBoolean(muted);
            buf.writeBoolean(ownerExempt);
            buf.writeUtf(ownerNation == null ? "" : ownerNation, 64);
            buf.writeUtf(linkedGate == null ? "" : linkedGate, 160);
            buf.writeUtf(recentTriggers == null ? "" : recentTriggers, 2048);
        }

        private static void handle(
                final OpenItemDetectorS2C payload,
                final IPayloadContext context
        ) {
            context.enqueueWork(() -> ClientPayloadHandler.openItemDetector(payload));
        }

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    /**
     * Edited detector settings, using the same limits and null defaults as OpenItemDetectorS2C but
     * without the owner, gate and trigger fields. The server passes every field to
     * ItemDetectorService.updateDetector.
     */
    public record UpdateItemDetectorC2S(
            BlockPos detectorPos,
            String items,
            String mods,
            String tags,
            String mode,
            boolean muted,
            boolean ownerExempt
    ) implements CustomPacketPayload {

        public static final Type<UpdateItemDetectorC2S> TYPE =
                new Type<>(RolePlayNetwork.id("update_item_detector"));
        public static final StreamCodec<RegistryFriendlyByteBuf, UpdateItemDetectorC2S> STREAM_CODEC =
                StreamCodec.of(
                        (buf, payload) -> payload.write(buf),
                        UpdateItemDetectorC2S::new
                );

        private UpdateItemDetectorC2S(final RegistryFriendlyByteBuf buf) {
            this(
                    buf.readBlockPos(),
                    buf.readUtf(8192),
                    buf.readUtf(8192),
                    buf.readUtf(8192),
                    buf.readUtf(16),
                    buf.readBoolean(),
                    buf.readBoolean()
            );
        }

        private void write(final RegistryFriendlyByteBuf buf) {
            buf.writeBlockPos(detectorPos);
            buf.writeUtf(items == null ? "" : items, 8192);
            buf.writeUtf(mods == null ? "" : mods, 8192);
            buf.writeUtf(tags == null ? "" : tags, 8192);
            buf.writeUtf(mode == null ? "DENY" : mode, 16);
            buf.writeBoolean(muted);
            buf.writeBoolean(ownerExempt);
        }

        private static void handle(
                final UpdateItemDetectorC2S payload,
                final IPayloadContext context
        ) {
            if (context.player() instanceof ServerPlayer player) {
                context.enqueueWork(() -> ItemDetectorService.updateDetector(
                        player,
                        payload.detectorPos,
                        payload.items,
                        payload.mods,
                        payload.tags,
                        payload.mode,
                        payload.muted,
                        payload.ownerExempt
                ));
            }
        }

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    /**
     * Named detector action of up to 16 characters; a null action is written as empty.
     */
    public record ItemDetectorActionC2S(
            BlockPos detectorPos,
            String action
    ) implements CustomPacketPayload {

        public static final Type<ItemDetectorActionC2S> TYPE =
                new Type<>(RolePlayNetwork.id("item_detector_action"));
        public static final StreamCodec<RegistryFriendlyByteBuf, ItemDetectorActionC2S> STREAM_CODEC =
                StreamCodec.of(
                        (buf, payload) -> payload.write(buf),
                        ItemDetectorActionC2S::new
                );

        private ItemDetectorActionC2S(final RegistryFriendlyByteBuf buf) {
            this(buf.readBlockPos(), buf.readUtf(16));
        }

        private void write(final RegistryFriendlyByteBuf buf) {
            buf.writeBlockPos(detectorPos);
            buf.writeUtf(action == null ? "" : action, 16);
        }

        private static void handle(
                final ItemDetectorActionC2S payload,
                final IPayloadContext context
        ) {
            if (context.player() instanceof ServerPlayer player) {
                // Any action other than test is dropped without queuing work or sending a reply.
                if ("test".equals(payload.action)) {
                    context.enqueueWork(() ->
                            ItemDetectorService.testDetector(player, payload.detectorPos)
                    );
                }
            }
        }

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    /**
     * Alert shown to one officer: event text (160), player name (64), dimension (128), then a
     * block position.
     */
    public record OfficerAlertS2C(
            String event,
            String playerName,
            String dimension,
            BlockPos position
    ) implements CustomPacketPayload {

        public static final Type<OfficerAlertS2C> TYPE =
                new Type<>(RolePlayNetwork.id("officer_alert"));
        public static final StreamCodec<RegistryFriendlyByteBuf, OfficerAlertS2C> STREAM_CODEC =
                StreamCodec.of(
                        (buf, payload) -> payload.write(buf),
                        OfficerAlertS2C::new
                );

        private OfficerAlertS2C(final RegistryFriendlyByteBuf buf) {
            this(buf.readUtf(160), buf.readUtf(64), buf.readUtf(128), buf.readBlockPos());
        }

        private void write(final RegistryFriendlyByteBuf buf) {
            buf.writeUtf(event == null ? "" : event, 160);
            buf.writeUtf(playerName == null ? "" : playerName, 64);
            buf.writeUtf(dimension == null ? "" : dimension, 128);
            buf.writeBlockPos(position);
        }

        private static void handle(
                final OfficerAlertS2C payload,
                final IPayloadContext context
        ) {
            context.enqueueWork(() -> ClientPayloadHandler.showOfficerAlert(payload));
        }

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    /**
     * Disguise sync for one player id. A present name is the one to display, and an absent name
     * arrives as null.
     */
    public record DisguiseStateS2C(
            java.util.UUID playerId,
            String fakeName
    ) implements CustomPacketPayload {

        public static final Type<DisguiseStateS2C> TYPE =
                new Type<>(RolePlayNetwork.id("disguise_state"));
        public static final StreamCodec<RegistryFriendlyByteBuf, DisguiseStateS2C> STREAM_CODEC =
                StreamCodec.of(
                        (buf, payload) -> payload.write(buf),
                        DisguiseStateS2C::new
                );

        /**
         * A presence boolean comes before the optional name, and false decodes to null without
         * reading a string.
         */
        private DisguiseStateS2C(final RegistryFriendlyByteBuf buf) {
            this(buf.readUUID(), buf.readBoolean() ? buf.readUtf(64) : null);
        }

        /**
         * Writes the flag, then the name only when one is present, matching the reader.
         */
        private void write(final RegistryFriendlyByteBuf buf) {
            buf.writeUUID(playerId);
            buf.writeBoolean(fakeName != null);
            if (fakeName != null) {
                buf.writeUtf(fakeName, 64);
            }
        }

        private static void handle(
                final DisguiseStateS2C payload,
                final IPayloadContext context
        ) {
            // Null is passed through as is, so ClientPayloadHandler.syncDisguise receives null
            // whenever no name was sent.
            context.enqueueWork(() ->
                    ClientPayloadHandler.syncDisguise(payload.playerId, payload.fakeName)
            );
        }

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }
}
