/*
 * Decides whether a player passing an item detector should be stopped, and handles officer edits
 * and alarm tests of a detector. scan checks identity first (active disguise, passport legality,
 * live-identity mismatch), then lets diplomatically immune players through, then runs each
 * enforcement inventory entry through match against the detector's lists. parseAndSanitize turns
 * the three free-text fields into a DenyList, and the serialize methods turn it back into text
 * that parseAndSanitize can read again. updateDetector and testDetector share one gate: officer
 * rank, an 8-block range, controller lookup, and a claim of unowned detectors for the caller's
 * nation.
 */
package com.rennelia.roleplay.service;

import com.rennelia.roleplay.block.entity.ItemDetectorBlockEntity;
import com.rennelia.roleplay.registry.RolePlayRegistries;
import com.rennelia.roleplay.service.model.RolePlayModels;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.regex.Pattern;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.ItemStack;

public final class ItemDetectorService {
    /**
     * Each parsed list stops growing once it holds this many distinct valid entries, so a field
     * with 200 tokens keeps only the first 128 that parse.
     */
    public static final int MAX_ENTRIES_PER_LIST = 128;
    /**
     * updateDetector cuts each raw text field to this many characters before parsing.
     */
    public static final int MAX_SERIALIZED_LENGTH = 8192;
    /**
     * Mod tokens must be made only of these characters, so a token containing a colon, such as a
     * full item id, is dropped from the mod list.
     */
    private static final Pattern MOD_ID = Pattern.compile("[a-z0-9_.-]+");

    private ItemDetectorService() {
    }

    /**
     * Returns the first reason to stop the player, or clean. In DENY mode that is the first entry
     * matching any rule; in ALLOW mode it is the first entry matching none, but only when at least
     * one rule exists, so an allow-list with all three lists empty lets every item through.
     * Identity checks apply in both modes.
     */
    public static MatchResult scan(ServerPlayer player, ItemDetectorBlockEntity.DenyList denyList, ItemDetectorBlockEntity.Mode mode, String authority) {
        var snapshot = SecurityScannerService.snapshot(player);
        // Any active disguise stops the player regardless of what they carry.
        if (snapshot.disguiseIdentity() != null) {
            return new MatchResult(true, ItemStack.EMPTY, "ACTIVE DISGUISE MISMATCH: " + snapshot.disguiseStatus());
        }
        var identityStatus = PassportLegality.evaluate(player.getServer(), authority, snapshot.identity(), player.getUUID(), snapshot.passportAuthentic());
        // A live mismatch needs both identities present and a different owner UUID or a username
        // differing beyond letter case; if either identity is null there is no mismatch.
        boolean liveMismatch = snapshot.liveIdentity() != null
                && snapshot.identity() != null
                && (!snapshot.liveIdentity().ownerUuid().equals(snapshot.identity().ownerUuid())
                || !snapshot.liveIdentity().username().equalsIgnoreCase(snapshot.identity().username()));
        // Identity problems are reported before any item rule is checked.
        if ((identityStatus.printed() && PassportLegality.blocksEntry(identityStatus)) || liveMismatch) {
            // The live-mismatch suffix is added only when the summary does not already contain
            // MISMATCH, so the reason text does not repeat it.
            return new MatchResult(true, ItemStack.EMPTY,
                    "identity " + identityStatus.summary()
                            + (liveMismatch && !identityStatus.summary().contains("MISMATCH") ? " • LIVE MISMATCH" : ""));
        }
        // Immunity is tested only after the identity denial above, so an immune player with a
        // blocking passport is still stopped; an immune player skips every item rule.
        if (hasDiplomaticImmunity(player, authority, snapshot, liveMismatch)) return MatchResult.clean();
        boolean hasRules = !denyList.itemIds().isEmpty() || !denyList.modIds().isEmpty() || !denyList.tagIds().isEmpty();
        for (RolePlayModels.InventoryEntry entry : SecurityScannerService.enforcementEntries(player)) {
            MatchResult result = match(entry.stack(), denyList);
            if (mode == ItemDetectorBlockEntity.Mode.DENY && result.denied()) return result;
            // In ALLOW mode match's denied flag means the stack is listed, so an unlisted stack is
            // the violation and its id is reported.
            if (mode == ItemDetectorBlockEntity.Mode.ALLOW && hasRules && !result.denied()) {
                ResourceLocation itemId = BuiltInRegistries.ITEM.getKey(entry.stack().getItem());
                return new MatchResult(true, entry.stack().copy(), "not allow-listed: " + itemId);
            }
        }
        return MatchResult.clean();
    }

    /**
     * Takes a fresh snapshot and derives the live mismatch exactly as scan does, so both paths
     * feed evaluateDiplomatic the same inputs.
     */
    public static boolean hasDiplomaticImmunity(ServerPlayer player, String authority) {
        var snapshot = SecurityScannerService.snapshot(player);
        boolean liveMismatch = snapshot.liveIdentity() != null
                && snapshot.identity() != null
                && (!snapshot.liveIdentity().ownerUuid().equals(snapshot.identity().ownerUuid())
                || !snapshot.liveIdentity().username().equalsIgnoreCase(snapshot.identity().username()));
        return hasDiplomaticImmunity(player, authority, snapshot, liveMismatch);
    }

    private static boolean hasDiplomaticImmunity(ServerPlayer player, String authority,
            RolePlayModels.SecuritySnapshot snapshot, boolean liveMismatch) {
        return PassportLegality.evaluateDiplomatic(player.getServer(), authority, snapshot.identity(),
                player.getUUID(), snapshot.passportAuthentic(), snapshot.diplomaticEndorsed(),
                NationAccess.isLeaderOrCoLeader(player), liveMismatch, snapshot.disguiseIdentity() != null).valid();
    }

    /**
     * Checks the exact item id, then its namespace, then each tag in list order, and reports the
     * first hit. Example: a stack of minecraft:tnt, with an empty item list and a mod list
     * containing minecraft, gives rule "mod minecraft". A null or empty stack is clean.
     */
    public static MatchResult match(ItemStack stack, ItemDetectorBlockEntity.DenyList denyList) {
        if (stack == null || stack.isEmpty()) return MatchResult.clean();
        ResourceLocation itemId = BuiltInRegistries.ITEM.getKey(stack.getItem());
        if (denyList.itemIds().contains(itemId)) return new MatchResult(true, stack.copy(), "item " + itemId);
        if (denyList.modIds().contains(itemId.getNamespace()))
            return new MatchResult(true, stack.copy(), "mod " + itemId.getNamespace());
        for (ResourceLocation tagId : denyList.tagIds()) {
            if (stack.is(TagKey.create(Registries.ITEM, tagId)))
                return new MatchResult(true, stack.copy(), "tag #" + tagId);
        }
        return MatchResult.clean();
    }

    /**
     * Items and tags become resource locations (tags may carry a leading #) and mods are checked
     * against MOD_ID. LinkedHashSet removes duplicates while keeping first-seen order, and the
     * results are returned as immutable lists.
     */
    public static ItemDetectorBlockEntity.DenyList parseAndSanitize(String itemText, String modText, String tagText) {
        Set<ResourceLocation> items = parseResourceLocations(itemText, false);
        Set<ResourceLocation> tags = parseResourceLocations(tagText, true);
        Set<String> mods = new LinkedHashSet<>();
        for (String token : split(modText)) {
            String clean = token.toLowerCase(Locale.ROOT);
            if (MOD_ID.matcher(clean).matches()) mods.add(clean);
            // The size check follows the add, so the list stops at exactly MAX_ENTRIES_PER_LIST.
            if (mods.size() >= MAX_ENTRIES_PER_LIST) break;
        }
        return new ItemDetectorBlockEntity.DenyList(List.copyOf(items), List.copyOf(mods), List.copyOf(tags));
    }

    /**
     * Joins with comma and space, which split reads back. For example, minecraft:tnt and
     * minecraft:lava_bucket become "minecraft:tnt, minecraft:lava_bucket".
     */
    public static String serializeItems(ItemDetectorBlockEntity.DenyList denyList) {
        return join(denyList.itemIds().stream().map(ResourceLocation::toString).toList());
    }

    public static String serializeMods(ItemDetectorBlockEntity.DenyList denyList) {
        return join(denyList.modIds());
    }

    public static String serializeTags(ItemDetectorBlockEntity.DenyList denyList) {
        // The # prefix added here is stripped again by parseResourceLocations when tags are
        // parsed.
        return join(denyList.tagIds().stream().map(id -> "#" + id).toList());
    }

    /**
     * Returns true only once the new lists, mode and flags are applied, audited and confirmed to
     * the player. Every earlier failure messages the player and returns false.
     */
    public static boolean updateDetector(ServerPlayer player, BlockPos anyPart, String itemText,
                                         String modText, String tagText, String mode, boolean muted, boolean ownerExempt) {
        if (!NationAccess.isOfficerOrAbove(player)) {
            player.sendSystemMessage(Component.literal(NationAccess.denyMessage("Item Detector")));
            return false;
        }
        // The squared distance is compared with 64, so the player must be within 8 blocks of the
        // clicked block's center.
        if (player.distanceToSqr(anyPart.getCenter()) > 64.0) {
            player.sendSystemMessage(Component.literal("The item detector is too far away."));
            return false;
        }
        // The clicked position is resolved to the controller position, where the configured block
        // entity is looked up.
        BlockPos controllerPos = ItemDetectorBlockEntity.controllerPos(player.serverLevel(), anyPart);
        // Both the block entity type and the block state must match; otherwise the update is
        // refused.
        if (!(player.serverLevel().getBlockEntity(controllerPos) instanceof ItemDetectorBlockEntity detector)
                || !player.serverLevel().getBlockState(controllerPos).is(RolePlayRegistries.ITEM_DETECTOR.get())) {
            player.sendSystemMessage(Component.literal("The item detector is no longer available."));
            return false;
        }
        // An unowned detector is claimed for the caller's nation here, and the officer check below
        // then runs against that nation.
        if (detector.getOwnerNation().isBlank()) detector.setOwnerNation(NationAccess.nationName(player));
        if (!NationAccess.isOfficerOf(player, detector.getOwnerNation())) {
            player.sendSystemMessage(Component.literal("Only officers of " + detector.getOwnerNation()
                    + " may configure this detector."));
            return false;
        }
        // Each field is capped at MAX_SERIALIZED_LENGTH before parsing, and the mode text is
        // converted with Mode.from.
        detector.configure(parseAndSanitize(limit(itemText), limit(modText), limit(tagText)),
                ItemDetectorBlockEntity.Mode.from(mode), muted, ownerExempt);
        // The audit reads mode and flags back from the detector after configure, so it records
        // what was actually stored.
        BorderSavedData.get(player.getServer()).audit("detector_config", detector.getOwnerNation(),
                player.getUUID(), player.getGameProfile().getName(),
                BorderSavedData.Location.of(player.serverLevel(), controllerPos),
                detector.getMode() + ", muted=" + detector.isMuted() + ", ownerExempt=" + detector.isOwnerExempt());
        player.sendSystemMessage(Component.literal("Item detector "
                + detector.getMode().name().toLowerCase(Locale.ROOT) + "-list updated: "
                + detector.getDenyList().itemIds().size() + " items, "
                + detector.getDenyList().modIds().size() + " mods, "
                + detector.getDenyList().tagIds().size() + " tags."));
        return true;
    }

    /**
     * Uses the same checks as updateDetector, except that being out of range or missing the block
     * entity returns false without a message, and the block state is not checked.
     */
    public static boolean testDetector(ServerPlayer player, BlockPos anyPart) {
        if (!NationAccess.isOfficerOrAbove(player)) {
            player.sendSystemMessage(Component.literal(NationAccess.denyMessage("Item Detector")));
            return false;
        }
        if (player.distanceToSqr(anyPart.getCenter()) > 64.0) return false;
        BlockPos controllerPos = ItemDetectorBlockEntity.controllerPos(player.serverLevel(), anyPart);
        if (!(player.serverLevel().getBlockEntity(controllerPos) instanceof ItemDetectorBlockEntity detector)) return false;
        if (detector.getOwnerNation().isBlank()) detector.setOwnerNation(NationAccess.nationName(player));
        if (!NationAccess.isOfficerOf(player, detector.getOwnerNation())) {
            player.sendSystemMessage(Component.literal("Only officers of " + detector.getOwnerNation()
                    + " may test this detector."));
            return false;
        }
        detector.testAlarm(player);
        player.sendSystemMessage(Component.literal("Item detector test started."));
        return true;
    }

    /**
     * Tokens that tryParse rejects are skipped without notice; stripHash removes only one leading
     * #.
     */
    private static Set<ResourceLocation> parseResourceLocations(String text, boolean stripHash) {
        Set<ResourceLocation> result = new LinkedHashSet<>();
        for (String token : split(text)) {
            String clean = stripHash && token.startsWith("#") ? token.substring(1) : token;
            ResourceLocation id = ResourceLocation.tryParse(clean);
            if (id != null) result.add(id);
            if (result.size() >= MAX_ENTRIES_PER_LIST) break;
        }
        return result;
    }

    /**
     * Splits on runs of commas, semicolons and whitespace and lowercases each token, so "A, b;c
     * d" gives [a, b, c, d]. The empty check drops the blank token produced by leading separators;
     * null or blank text gives an empty list.
     */
    private static List<String> split(String text) {
        List<String> result = new ArrayList<>();
        if (text == null || text.isBlank()) return result;
        for (String token : text.split("[,;\\s]+")) {
            String clean = token.trim().toLowerCase(Locale.ROOT);
            if (!clean.isEmpty()) result.add(clean);
        }
        return result;
    }

    private static String join(List<String> values) {
        return String.join(", ", values);
    }

    /**
     * Null becomes an empty string; longer text is cut to its first MAX_SERIALIZED_LENGTH
     * characters.
     */
    private static String limit(String value) {
        if (value == null) return "";
        return value.substring(0, Math.min(value.length(), MAX_SERIALIZED_LENGTH));
    }

    /**
     * denied is false, the stack empty and the rule empty for the no-violation result; denying
     * results carry a copy of the offending stack and a rule text.
     */
    public record MatchResult(boolean denied, ItemStack stack, String rule) {
        public static MatchResult clean() {
            return new MatchResult(false, ItemStack.EMPTY, "");
        }
    }
}
