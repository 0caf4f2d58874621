package com.rennelia.passport.passport;

import com.rennelia.passport.authority.Authority;
import com.rennelia.passport.authority.AuthorityHooks;
import com.rennelia.passport.compat.CuriosCompat;
import com.rennelia.passport.config.PassportConfig;
import com.rennelia.passport.registry.ModRegistries;

import java.security.SecureRandom;
import java.time.LocalDate;
import java.util.List;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.neoforged.fml.ModList;

/**
 * World-side passport operations: find the holder's passport among carried
 * stacks, issue new passports, stamp visas and add records.
 */
public final class PassportService {
    /**
     * Passport numbers come from SecureRandom rather than a predictable generator.
     */
    private static final SecureRandom RANDOM = new SecureRandom();
    private static final String NUMBER_ALPHABET = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";

    private PassportService() {
    }

    /**
     * A located passport stack plus the callback that persists edits back to
     * wherever the stack lives (inventory menus must be told of the change).
     */
    public record PassportRef(ItemStack stack, Runnable commit) {
        public PassportData data() {
            return PassportItem.read(this.stack);
        }

        public void update(PassportData data) {
            PassportItem.write(this.stack, data);
            this.commit.run();
        }
    }

    /**
     * The passport owned by the given holder, searched in the inventory and
     * then the Curios slots. Falls back to the first passport seen when none
     * belongs to the holder.
     */
    public static Optional<PassportRef> findOwnPassport(ServerPlayer holder) {
        Inventory inventory = holder.getInventory();
        PassportRef fallback = null;

        for (int slot = 0; slot < inventory.getContainerSize(); slot++) {
            ItemStack stack = inventory.getItem(slot);
            PassportData data = PassportItem.read(stack);
            if (data == null) {
                continue;
            }
            // Edits to an inventory stack must mark the inventory changed and broadcast the menu,
            // or the client keeps showing the old data.
            PassportRef ref = new PassportRef(stack, () -> {
                inventory.setChanged();
                holder.inventoryMenu.broadcastChanges();
            });
            // The holder's own passport wins at once. Otherwise the first foreign passport, in
            // slot order, is kept as the fallback.
            if (data.holderId().equals(holder.getUUID())) {
                return Optional.of(ref);
            }
            if (fallback == null) {
                fallback = ref;
            }
        }

        // Curios is only searched when that mod is loaded. An own passport there beats a foreign
        // one in the inventory, but a foreign inventory passport beats a foreign curio.
        if (ModList.get().isLoaded("curios")) {
            Optional<PassportRef> curio = CuriosCompat.findPassport(holder);
            if (curio.isPresent()) {
                PassportData data = curio.get().data();
                if (data != null && data.holderId().equals(holder.getUUID())) {
                    return curio;
                }
                if (fallback == null) {
                    fallback = curio.get();
                }
            }
        }
        return Optional.ofNullable(fallback);
    }

    /**
     * Issues a fresh passport for the target. When the target currently belongs
     * to a nation, an automatic RESIDENTIAL stamp for that nation is included.
     */
    public static ItemStack issue(ServerPlayer officer, Authority nation, ServerPlayer target,
                                  String fullName, String dob, String birthplace, String sex,
                                  String expiryDate, String seal) {
        LocalDate today = PassportData.today();
        // A blank or unparseable expiry is replaced by today plus the configured number of years.
        // A valid one is kept, trimmed.
        String expiry = PassportData.parseDate(expiryDate) == null
                ? today.plusYears(PassportConfig.DEFAULT_PASSPORT_YEARS.get()).format(PassportData.DATE)
                : expiryDate.trim();

        // A blank or unparseable date of birth is stored as "". With no issuing nation, the name
        // is "" and a fixed default colour is used.
        PassportData data = new PassportData(
                target.getUUID(),
                target.getGameProfile().getName(),
                fullName,
                PassportData.parseDate(dob) == null ? "" : dob.trim(),
                birthplace,
                PassportData.normalizeSex(sex),
                Optional.ofNullable(nation == null ? null : nation.id()),
                nation == null ? "" : nation.name(),
                nation == null ? Authority.DEFAULT_COLOR : nation.color(),
                seal == null ? "" : seal,
                newPassportNumber(),
                today.format(PassportData.DATE),
                expiry,
                officer.getGameProfile().getName(),
                List.of(),
                List.of());

        ItemStack stack = new ItemStack(ModRegistries.PASSPORT.get());
        // The data must be written before addResidency, which reads it back from the stack and
        // does nothing when it finds none.
        PassportItem.write(stack, data);
        // Residency follows the target's current party, which need not be the issuing nation.
        AuthorityHooks.partyOf(target).ifPresent(targetNation -> addResidency(stack, targetNation, "Automatic"));
        return stack;
    }

    /**
     * Adds an automatic RESIDENTIAL stamp for the holder's current nation when
     * the passport is their own, unless one is already present.
     */
    public static void ensureResidency(ServerPlayer holder, ItemStack passport) {
        PassportData data = PassportItem.read(passport);
        Authority nation = AuthorityHooks.partyOf(holder).orElse(null);
        // Only the holder's own passport is given residency, and only while they belong to a
        // nation.
        if (data == null || nation == null || !data.holderId().equals(holder.getUUID())) {
            return;
        }
        // Skips the stamp when residency for this nation is already present, so repeated calls add
        // no duplicates.
        if (!data.hasResidency(nation.id(), nation.name())) {
            addResidency(passport, nation, "Automatic");
        }
    }

    private static void addResidency(ItemStack passport, Authority nation, String officerName) {
        PassportData data = PassportItem.read(passport);
        if (data == null) {
            return;
        }
        VisaStamp stamp = new VisaStamp(UUID.randomUUID(), VisaType.RESIDENTIAL, Verdict.APPROVED,
                nation.name(), officerName, System.currentTimeMillis(), "", "", "",
                Agreement.NONE, Optional.of(nation.id()));
        // withVisa receives the configured MAX_VISAS cap.
        PassportItem.write(passport, data.withVisa(stamp, PassportConfig.MAX_VISAS.get()));
    }

    /**
     * Stamps a decision into the passport. Approved stamps wait for the
     * holder's agreement; denials carry no agreement.
     */
    public static VisaStamp stamp(PassportRef passport, Authority issuer, ServerPlayer officer,
                                  VisaType visaType, Verdict verdict, String validUntil,
                                  String company, String conditions) {
        PassportData data = passport.data();
        if (data == null) {
            return null;
        }
        // The date is kept only for approved types with a custom date, and the company only for WORK.
        // Approved stamps wait as PENDING, denials carry NONE. The stamp is tied to the issuer's
        // team id.
        VisaStamp stamp = new VisaStamp(UUID.randomUUID(), visaType, verdict, issuer.name(),
                officer.getGameProfile().getName(), System.currentTimeMillis(),
                visaType.hasCustomDate() && verdict == Verdict.APPROVED ? validUntil : "",
                visaType == VisaType.WORK ? company : "", conditions,
                verdict == Verdict.APPROVED ? Agreement.PENDING : Agreement.NONE,
                Optional.of(issuer.id()));
        // update writes to the stack and runs the commit callback.
        passport.update(data.withVisa(stamp, PassportConfig.MAX_VISAS.get()));
        return stamp;
    }

    /**
     * Records the holder's accept/decline on a stamp.
     *
     * @return false when the passport cannot be read or does not carry that stamp.
     */
    public static boolean setAgreement(PassportRef passport, UUID stampId, Agreement agreement) {
        PassportData data = passport.data();
        // Nothing is written when the stamp id is not on this passport.
        if (data == null || data.visas().stream().noneMatch(stamp -> stamp.id().equals(stampId))) {
            return false;
        }
        passport.update(data.withAgreement(stampId, agreement));
        return true;
    }

    /**
     * Returns null without writing when the passport cannot be read. The record list is held to
     * MAX_RECORDS.
     */
    public static PassportRecord addRecord(PassportRef passport, PassportRecord record) {
        PassportData data = passport.data();
        if (data == null) {
            return null;
        }
        passport.update(data.withRecord(record, PassportConfig.MAX_RECORDS.get()));
        return record;
    }

    /**
     * Returns false without writing when the passport cannot be read or lacks that record.
     */
    public static boolean setRecordAgreement(PassportRef passport, UUID recordId, Agreement agreement) {
        PassportData data = passport.data();
        if (data == null || data.record(recordId).isEmpty()) {
            return false;
        }
        passport.update(data.withRecordAgreement(recordId, agreement));
        return true;
    }

    /**
     * 9 symbols from a 32-symbol alphabet give 32^9, about 3.5e13, possible numbers. No uniqueness
     * check is made.
     */
    public static String newPassportNumber() {
        StringBuilder number = new StringBuilder(9);
        for (int i = 0; i < 9; i++) {
            number.append(NUMBER_ALPHABET.charAt(RANDOM.nextInt(NUMBER_ALPHABET.length())));
        }
        return number.toString();
    }

    /** A copy of a stack for sending over the network. */
    public static ItemStack networkCopy(ItemStack stack) {
        // A separate copy, so changes to the sent stack do not reach the live one.
        return stack.copy();
    }
}
