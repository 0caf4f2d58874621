/*
 * Runs the server side of each client request for the border and law features: opening the
 * checkpoint and maker player lists, inspecting and stamping passports, issuing passports, editing
 * nation policy, and forwarding arrest actions. Facility handlers first pass validateBlock and,
 * where a player is targeted, nearbyTarget, and they return early without side effects if any
 * check fails. Work on passports, policies and arrests is passed on to PassportService,
 * NationPolicy, NationEmblems and ArrestService, and results go back through ModNetwork screens
 * and chat. The one piece of shared state is PENDING_AGREEMENTS: stamp fills it when a visa is
 * approved, and agreementResponse takes from it.
 */
package com.rennelia.passport.network;

import com.rennelia.passport.authority.Authority;
import com.rennelia.passport.authority.AuthorityHooks;
import com.rennelia.passport.compat.ImmersivePaintingsCompat;
import com.rennelia.passport.config.PassportConfig;
import com.rennelia.passport.law.ArrestService;
import com.rennelia.passport.law.InspectionWandItem;
import com.rennelia.passport.passport.Agreement;
import com.rennelia.passport.passport.NationEmblems;
import com.rennelia.passport.passport.NationPolicy;
import com.rennelia.passport.passport.PassportData;
import com.rennelia.passport.passport.PassportService;
import com.rennelia.passport.passport.Verdict;
import com.rennelia.passport.passport.VisaStamp;
import com.rennelia.passport.passport.VisaType;
import com.rennelia.passport.registry.ModRegistries;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.phys.AABB;

/**
 * Server-side handlers for client requests, gated by facility blocks and {@link AuthorityHooks}.
 * On inspection the target is notified before the officer's UI opens.
 */
public final class ServerHandlers {

    /**
     * Links an approved stamp to the traveler allowed to answer it, the officer to notify of the
     * answer, and the nation name used in the messages.
     */
    private record PendingAgreement(UUID travelerId, UUID officerId, String nationName) { }

    /**
     * Keyed by stamp id. An entry is added only by an approved stamp and removed only when
     * agreementResponse looks that id up. The concurrent map keeps access from different threads
     * from corrupting it.
     */
    private static final Map<UUID, PendingAgreement> PENDING_AGREEMENTS = new ConcurrentHashMap<>();

    private ServerHandlers() { }

    /** Players within the configured nearby range of the facility, closest first. */
    public static List<ServerPlayer> nearbyPlayers(ServerPlayer officer, BlockPos pos, boolean includeSelf) {
        // The AABB inflated by the range is a cube, so the predicate below cuts it down to a
        // sphere around the block centre. For example, a range of 8 keeps players whose squared
        // distance is at most 64.
        double range = PassportConfig.NEARBY_RANGE.get();
        var found = officer.serverLevel().getEntitiesOfClass(ServerPlayer.class, new AABB(pos).inflate(range),
                other -> other.distanceToSqr(pos.getCenter()) <= range * range
                        && (includeSelf || other != officer));
        // Copies the query result into a new list so the sort works on a list this method owns.
        List<ServerPlayer> list = new ArrayList<>(found);
        // Sorts by ascending squared distance to the block centre. Squaring keeps the order of the
        // real distances and avoids a square root.
        list.sort((x, y) -> Double.compare(x.distanceToSqr(pos.getCenter()), y.distanceToSqr(pos.getCenter())));
        return list;
    }

    // --- checkpoint handlers ----------------------------------------------------------------------------------------

    public static void openCheckpointList(ServerPlayer officer, BlockPos pos) {
        // The inspection list leaves out the officer, since an officer doesn't inspect themselves.
        ModNetwork.openNearby(officer, pos, "inspect", nearbyPlayers(officer, pos, false));
    }

    public static void openMakerList(ServerPlayer officer, BlockPos pos) {
        // The maker list includes the officer, so an officer can pick themselves and issue their
        // own passport.
        ModNetwork.openNearby(officer, pos, "maker", nearbyPlayers(officer, pos, true));
    }

    /**
     * The block and the target are checked on the server again, because the client list may be
     * stale by the time this request arrives.
     */
    public static void requestInspect(ServerPlayer officer, ModPayloads.RequestInspectC2S payload) {
        if (!validateBlock(officer, payload.pos(), ModRegistries.INSPECTION_CHECKPOINT.get(), "Inspection Checkpoint")) {
            return;
        }
        ServerPlayer target = nearbyTarget(officer, payload.pos(), payload.targetId());
        if (target == null) return;

        // No authority is required here, unlike in stamp. If none is found, the name becomes the
        // empty string (shown as "the border authority" in the message) and the id sent to the UI
        // is null.
        Optional<Authority> authority = AuthorityHooks.acting(officer, officer.serverLevel(), payload.pos());
        String authorityName = authority.map(Authority::name).orElse("");
        // Ensure residency on the carried passport before it is inspected.
        Optional<PassportService.PassportRef> passport = PassportService.findOwnPassport(target);
        // Residency is ensured before the stack is sent, so the officer's UI shows the passport
        // with that update already applied.
        passport.ifPresent(ref -> PassportService.ensureResidency(target, ref.stack()));

        // Notify the target before the officer's UI opens.
        target.displayClientMessage(Component.literal("Customs Inspection in progress")
                .withStyle(ChatFormatting.GOLD, ChatFormatting.BOLD), true);
        // The action-bar notice fades, so the same news also goes to chat, naming the officer and
        // authority.
        target.sendSystemMessage(Component.literal("[Customs] ").withStyle(ChatFormatting.GOLD)
                .append(Component.literal(officer.getGameProfile().getName()
                        + " of " + blank(authorityName, "the border authority") + " is inspecting your passport.")
                        .withStyle(ChatFormatting.YELLOW)));

        // When the target carries no passport, ItemStack.EMPTY is sent and the UI receives an
        // empty stack.
        ModNetwork.openInspection(officer, payload.pos(), target, authorityName,
                authority.map(Authority::id).orElse(null), passport.map(PassportService.PassportRef::stack).orElse(ItemStack.EMPTY));
    }

    /**
     * Every check runs before the passport is touched, so any failed check leaves the passport
     * unchanged.
     */
    public static void stamp(ServerPlayer officer, ModPayloads.StampC2S payload) {
        if (!validateBlock(officer, payload.pos(), ModRegistries.INSPECTION_CHECKPOINT.get(), "Inspection Checkpoint")) {
            return;
        }
        ServerPlayer target = nearbyTarget(officer, payload.pos(), payload.targetId());
        if (target == null) return;

        // Stamping needs an acting authority, which becomes the issuing nation and supplies the
        // law book.
        Optional<Authority> authority = AuthorityHooks.acting(officer, officer.serverLevel(), payload.pos());
        if (authority.isEmpty()) {
            officer.sendSystemMessage(Component.literal("You must belong to a nation to stamp passports."));
            return;
        }
        VisaType type = VisaType.from(payload.visaType());
        // Residential visas can't be stamped by hand, whatever the verdict.
        if (type == VisaType.RESIDENTIAL) {
            officer.sendSystemMessage(Component.literal("Residential visas are issued automatically to nation members."));
            return;
        }
        Verdict verdict = Verdict.from(payload.verdict());
        // The date is trimmed before parsing. It is checked only for an approved visa whose type
        // takes a custom date, so denials and fixed-length types skip date validation.
        String validUntil = payload.validUntil().trim();
        if (verdict == Verdict.APPROVED && type.hasCustomDate()) {
            LocalDate until = PassportData.parseDate(validUntil);
            if (until == null) {
                officer.sendSystemMessage(Component.literal("Enter a valid date (YYYY-MM-DD) for the visa."));
                return;
            }
            // isBefore is strict, so a date equal to today is accepted and only earlier dates are
            // rejected.
            if (until.isBefore(PassportData.today())) {
                officer.sendSystemMessage(Component.literal("The visa date is already in the past."));
                return;
            }
        }
        // A company name is required only for approved work visas. A denied work visa may leave it
        // blank.
        if (type == VisaType.WORK && verdict == Verdict.APPROVED && payload.company().isBlank()) {
            officer.sendSystemMessage(Component.literal("Work visas need a company name."));
            return;
        }

        // The passport is looked up after input validation, so a bad request never reaches
        // PassportService.stamp.
        Optional<PassportService.PassportRef> passport = PassportService.findOwnPassport(target);
        if (passport.isEmpty()) {
            officer.sendSystemMessage(Component.literal(target.getGameProfile().getName() + " is not carrying a passport."));
            return;
        }
        VisaStamp stamp = PassportService.stamp(passport.get(), authority.get(), officer, type, verdict,
                validUntil, payload.company(), payload.conditions());
        // A null stamp ends the handler with no sound, no messages and no UI refresh.
        if (stamp == null) return;

        String nationName = authority.get().name();
        // Passing null as the player makes the sound reach everyone nearby, including the officer.
        officer.serverLevel().playSound(null, payload.pos(), SoundEvents.ANVIL_LAND, SoundSource.BLOCKS, 0.35F, 1.6F);
        officer.sendSystemMessage(Component.literal("Stamped " + target.getGameProfile().getName() + ": "
                + type.display() + " — " + verdict.name())
                .withStyle(verdict == Verdict.APPROVED ? ChatFormatting.GREEN : ChatFormatting.RED));

        // The pending entry is recorded before the agreement screen is sent, so the traveler's
        // reply always finds it. The nation's law book goes with the screen so the traveler can
        // read it before answering.
        if (verdict == Verdict.APPROVED) {
            PENDING_AGREEMENTS.put(stamp.id(), new PendingAgreement(target.getUUID(), officer.getUUID(), nationName));
            String lawBook = NationPolicy.get(officer.getServer()).lawBook(authority.get().id());
            ModNetwork.sendAgreement(target, new ModPayloads.EntryAgreementS2C(stamp.id(), nationName,
                    type.stampTitle(), stamp.validUntil(), stamp.conditions(), lawBook));
        } else {
            // A denial needs no agreement, so no pending entry is made. If conditions were
            // entered, they are added after a colon as the reason; otherwise the sentence ends
            // with a period.
            target.displayClientMessage(Component.literal("ENTRY DENIED — " + nationName)
                    .withStyle(ChatFormatting.RED, ChatFormatting.BOLD), true);
            target.sendSystemMessage(Component.literal("[Customs] ").withStyle(ChatFormatting.GOLD)
                    .append(Component.literal(nationName + " denied your " + type.display().toLowerCase()
                            + " visa" + (payload.conditions().isBlank() ? "." : ": " + payload.conditions()))
                            .withStyle(ChatFormatting.RED)));
        }

        // Refresh the officer's UI with the updated holder passport.
        ModNetwork.openInspection(officer, payload.pos(), target, nationName, authority.get().id(), passport.get().stack());
    }

    /** Traveler responds to the entry agreement. Only accepted when it targets a recorded pending stamp. */
    public static void agreementResponse(ServerPlayer traveler, ModPayloads.AgreementResponseC2S payload) {
        // Removing the entry instead of reading it means a second response with the same stamp id
        // finds nothing and is ignored.
        PendingAgreement pending = PENDING_AGREEMENTS.remove(payload.stampId());
        // Only the traveler recorded at stamping time can answer. Unknown stamp ids and other
        // players are ignored without a message.
        if (pending == null || !pending.travelerId().equals(traveler.getUUID())) return;
        Agreement agreement = payload.accepted() ? Agreement.ACCEPTED : Agreement.DECLINED;
        // If the traveler no longer carries a passport, no agreement is written, but the messages
        // below are still sent.
        PassportService.findOwnPassport(traveler).ifPresent(ref -> PassportService.setAgreement(ref, payload.stampId(), agreement));

        if (payload.accepted()) {
            traveler.displayClientMessage(Component.literal("Welcome to " + pending.nationName())
                    .withStyle(ChatFormatting.GREEN, ChatFormatting.BOLD), true);
            traveler.sendSystemMessage(Component.literal("You agreed to follow the rules and laws of " + pending.nationName() + ".")
                    .withStyle(ChatFormatting.GREEN));
        } else {
            traveler.displayClientMessage(Component.literal("Entry terms declined")
                    .withStyle(ChatFormatting.RED, ChatFormatting.BOLD), true);
            traveler.sendSystemMessage(Component.literal("You declined the entry terms of " + pending.nationName()
                    + ". Your visa is not valid for entry.").withStyle(ChatFormatting.RED));
        }
        // The officer is told the outcome only if still online. getPlayer returns null otherwise.
        ServerPlayer officer = traveler.getServer().getPlayerList().getPlayer(pending.officerId());
        if (officer != null) {
            officer.sendSystemMessage(Component.literal(traveler.getGameProfile().getName()
                    + (payload.accepted() ? " accepted" : " DECLINED") + " the entry terms of " + pending.nationName() + ".")
                    .withStyle(payload.accepted() ? ChatFormatting.GREEN : ChatFormatting.RED));
        }
    }

    // --- maker handlers ---------------------------------------------------------------------------------------------

    public static void requestMaker(ServerPlayer officer, ModPayloads.RequestMakerC2S payload) {
        // Apart from the checks, nothing here changes state; it only fills the maker screen.
        if (!validateBlock(officer, payload.pos(), ModRegistries.PASSPORT_MAKER.get(), "Passport Maker")) return;
        ServerPlayer target = nearbyTarget(officer, payload.pos(), payload.targetId());
        if (target == null) return;
        // Nation membership comes from partyOf(officer), not from acting with the block position
        // as the checkpoint handlers use.
        Authority nation = AuthorityHooks.partyOf(officer).orElse(null);
        if (nation == null) {
            officer.sendSystemMessage(Component.literal("You must belong to a nation to issue passports."));
            return;
        }
        // Pre-fills the emblem last saved for this nation by issuePassport.
        String emblem = NationEmblems.get(officer.getServer()).emblemFor(nation.id());
        // The default expiry is today plus the configured number of years, formatted with
        // PassportData.DATE. With a setting of 10 it falls ten years from today.
        String defaultExpiry = PassportData.today().plusYears(PassportConfig.DEFAULT_PASSPORT_YEARS.get())
                .format(PassportData.DATE);
        // The final flag tells the screen whether the target already carries a passport, which
        // issuing would replace.
        ModNetwork.openMaker(officer, new ModPayloads.OpenMakerS2C(payload.pos(), target.getUUID(),
                target.getGameProfile().getName(), nation.name(), nation.color(), emblem, defaultExpiry,
                PassportService.findOwnPassport(target).isPresent()));
    }

    /**
     * Every check from requestMaker is repeated, because the issue request comes from the client
     * and may not match what the screen was opened with.
     */
    public static void issuePassport(ServerPlayer officer, ModPayloads.IssuePassportC2S payload) {
        if (!validateBlock(officer, payload.pos(), ModRegistries.PASSPORT_MAKER.get(), "Passport Maker")) return;
        ServerPlayer target = nearbyTarget(officer, payload.pos(), payload.targetId());
        if (target == null) return;
        Authority nation = AuthorityHooks.partyOf(officer).orElse(null);
        if (nation == null) {
            officer.sendSystemMessage(Component.literal("You must belong to a nation to issue passports."));
            return;
        }
        // Blank dates are allowed. Only non-blank values must parse as YYYY-MM-DD.
        if (!payload.dateOfBirth().isBlank() && PassportData.parseDate(payload.dateOfBirth()) == null) {
            officer.sendSystemMessage(Component.literal("Date of birth must be YYYY-MM-DD."));
            return;
        }
        // The expiry is checked for format only, so a past expiry date is not rejected here.
        if (!payload.expiresOn().isBlank() && PassportData.parseDate(payload.expiresOn()) == null) {
            officer.sendSystemMessage(Component.literal("Expiration must be YYYY-MM-DD."));
            return;
        }
        // An unknown emblem does not stop issuing: the officer is warned and the passport is made
        // with an empty emblem, which is also what gets saved.
        String emblem = ImmersivePaintingsCompat.validateEmblem(officer.getServer(), payload.emblem());
        if (emblem == null) {
            officer.sendSystemMessage(Component.literal("Unknown emblem painting; choose one from Immersive Paintings."));
            emblem = "";
        }
        // Remember this nation's emblem for the next maker session.
        NationEmblems.get(officer.getServer()).setEmblem(nation.id(), emblem);

        // The new booklet is built first. The old one is removed next, and only if its holder id
        // is the target's own.
        ItemStack passport = PassportService.issue(officer, nation, target, payload.displayName(),
                payload.dateOfBirth(), payload.placeOfBirth(), payload.sex(), payload.expiresOn(), emblem);
        // Reissuing replaces the holder's own passport, so the old booklet is no longer read first.
        PassportService.findOwnPassport(target).filter(ref -> ref.data().holderId().equals(target.getUUID()))
                .ifPresent(ref -> { ref.stack().shrink(1); ref.commit().run(); });
        // If the inventory is full, the passport is dropped in the world near the target instead
        // of being lost.
        if (!target.getInventory().add(passport)) {
            target.drop(passport, false);
        }
        officer.serverLevel().playSound(null, payload.pos(), SoundEvents.BOOK_PAGE_TURN, SoundSource.BLOCKS, 0.8F, 1.0F);
        officer.sendSystemMessage(Component.literal("Issued a " + nation.name() + " passport to "
                + target.getGameProfile().getName() + ".").withStyle(ChatFormatting.GREEN));
        // When officers issue to themselves, the second message is skipped, since the first
        // already covers it.
        if (target != officer) {
            target.sendSystemMessage(Component.literal("[Passport] ").withStyle(ChatFormatting.GOLD)
                    .append(Component.literal(nation.name() + " issued you a passport.").withStyle(ChatFormatting.YELLOW)));
        }
    }

    // --- law enforcement handlers -----------------------------------------------------------------------------------

    public static void setSentence(ServerPlayer officer, ModPayloads.SetSentenceC2S payload) {
        // Only officer rights are checked here, with no facility block or range. Checks on the
        // sentence values are left to ArrestService.
        if (!AuthorityHooks.isOfficer(officer)) return;
        ArrestService.setSentence(officer, payload.targetId(), payload.minutes(), payload.reason(), payload.fineSpurs());
    }

    public static void soundAlarm(ServerPlayer officer, ModPayloads.SoundAlarmC2S payload) {
        if (!AuthorityHooks.isOfficer(officer)) return;
        // The target only has to be online: no distance or dimension check is made before the
        // alarm.
        ServerPlayer target = officer.getServer().getPlayerList().getPlayer(payload.targetId());
        if (target == null) return;
        InspectionWandItem.soundAlarm(officer, target);
    }

    /**
     * No officer check is made. The traveler answers a charge by its id, and ArrestService decides
     * whether it applies.
     */
    public static void chargeResponse(ServerPlayer traveler, ModPayloads.ChargeResponseC2S payload) {
        ArrestService.acceptCharge(traveler, payload.chargeId(), payload.accepted());
    }

    /**
     * Any player may send this, paying for the detainee given in the payload.
     */
    public static void payBail(ServerPlayer payer, ModPayloads.PayBailC2S payload) {
        ArrestService.payBail(payer, payload.detaineeId());
    }

    // --- nation policy handlers -------------------------------------------------------------------------------------

    public static void requestNationPolicy(ServerPlayer officer, ModPayloads.RequestNationPolicyC2S payload) {
        // Policy editing is gated by the same checkpoint block as inspection.
        if (!validateBlock(officer, payload.pos(), ModRegistries.INSPECTION_CHECKPOINT.get(), "Inspection Checkpoint")) return;
        Authority nation = AuthorityHooks.partyOf(officer).orElse(null);
        if (nation == null) {
            officer.sendSystemMessage(Component.literal("You must belong to a nation to edit its policy."));
            return;
        }
        NationPolicy policy = NationPolicy.get(officer.getServer());
        // An immutable copy of the position is sent, so the payload can't share a mutable BlockPos
        // with the caller.
        ModNetwork.openNationPolicy(officer, new ModPayloads.OpenNationPolicyS2C(payload.pos().immutable(),
                nation.name(), policy.lawBook(nation.id()), policy.contrabandCsv(nation.id())));
    }

    public static void saveNationPolicy(ServerPlayer officer, ModPayloads.SaveNationPolicyC2S payload) {
        if (!validateBlock(officer, payload.pos(), ModRegistries.INSPECTION_CHECKPOINT.get(), "Inspection Checkpoint")) return;
        Authority nation = AuthorityHooks.partyOf(officer).orElse(null);
        // Unlike the request handler, saving fails silently when the officer has no nation.
        if (nation == null) return;
        NationPolicy policy = NationPolicy.get(officer.getServer());
        // The law book and contraband list are saved together, so one save overwrites both, even a
        // field left unchanged.
        policy.setLawBook(nation.id(), payload.lawBook());
        policy.setContrabandCsv(nation.id(), payload.contrabandCsv());
        officer.sendSystemMessage(Component.literal("Saved law book and contraband list for " + nation.name() + ".")
                .withStyle(ChatFormatting.GREEN));
    }

    // --- validation -------------------------------------------------------------------------------------------------

    /** Standard facility gate: block exists + loaded, usage range, and officer rights. */
    private static boolean validateBlock(ServerPlayer officer, BlockPos pos, Block expected, String facility) {
        // The loaded check comes first, so an unloaded position fails without its block state
        // being read. A wrong block or an out-of-range officer fails silently; only missing rights
        // produce a message.
        ServerLevel level = officer.serverLevel();
        if (!level.isLoaded(pos) || !level.getBlockState(pos).is(expected)) return false;
        double range = PassportConfig.BLOCK_USE_RANGE.get();
        // The officer's distance is measured to the block centre against a squared range. A range
        // of 6 allows a squared distance up to 36.
        if (officer.distanceToSqr(pos.getCenter()) > range * range) return false;
        if (!AuthorityHooks.isOfficer(officer)) {
            officer.sendSystemMessage(Component.literal(AuthorityHooks.denyMessage(facility)));
            return false;
        }
        return true;
    }

    /** Resolves the target player and re-checks range at action time (they may have walked off). */
    private static ServerPlayer nearbyTarget(ServerPlayer officer, BlockPos pos, UUID targetId) {
        // A target that went offline or is in another dimension counts as gone. Comparing levels
        // first also keeps a distance from being measured across dimensions.
        ServerPlayer target = officer.getServer().getPlayerList().getPlayer(targetId);
        if (target == null || target.serverLevel() != officer.serverLevel()) {
            officer.sendSystemMessage(Component.literal("That player is no longer nearby."));
            return null;
        }
        double range = PassportConfig.NEARBY_RANGE.get();
        // The target's distance is measured from the facility block, not from the officer, against
        // the same range nearbyPlayers used to build the list.
        if (target.distanceToSqr(pos.getCenter()) > range * range) {
            officer.sendSystemMessage(Component.literal("That player has left the inspection area."));
            return null;
        }
        return target;
    }

    private static String blank(String value, String fallback) {
        // Both null and whitespace-only values use the fallback, so an empty authority name
        // becomes readable text.
        return value == null || value.isBlank() ? fallback : value;
    }
}
