/*
 * Runs a three-block walk-through detector whose bottom part does all the work on server ticks. At
 * each scan interval it gathers living, non-spectator players in the doorway and sorts them into
 * cleared (owner-nation member when exempt, border clearance, diplomatic immunity) or uncleared. A
 * player who has just entered and is off cooldown raises an alarm for an active disguise or for a
 * deny-list match from ItemDetectorService. An alarm powers the frame, records the trigger in
 * BorderSavedData, alerts officers and updates the linked gate through BorderService, and it beeps
 * every 10 ticks unless muted. Settings and the alarm end time are stored in NBT and synced to
 * clients.
 */
package com.rennelia.roleplay.block.entity;

import com.rennelia.roleplay.block.ItemDetectorBlock;
import com.rennelia.roleplay.config.RolePlayConfig;
import com.rennelia.roleplay.registry.RolePlayRegistries;
import com.rennelia.roleplay.service.BorderSavedData;
import com.rennelia.roleplay.service.BorderService;
import com.rennelia.roleplay.service.DisguiseService;
import com.rennelia.roleplay.service.ItemDetectorService;
import com.rennelia.roleplay.service.NationAccess;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;

public class ItemDetectorBlockEntity extends BlockEntity {
    /**
     * How this list is applied depends on mode, inside ItemDetectorService.scan.
     */
    private DenyList denyList = DenyList.EMPTY;
    /**
     * UUIDs seen at the previous scan, so an alarm fires when a player enters rather than on every
     * scan while they stand inside.
     */
    private final Set<UUID> playersInside = new HashSet<>();
    /**
     * Wall-clock milliseconds before a player can trigger again, unlike alarmUntil and nextBeep,
     * which are game ticks.
     */
    private final Map<UUID, Long> playerCooldowns = new HashMap<>();
    private Mode mode = Mode.DENY;
    private String ownerNation = "";
    /**
     * Defaults to true, and loadAdditional also reads a missing key as true.
     */
    private boolean ownerExempt = true;
    private boolean muted;
    /**
     * Game tick at which the alarm ends; 0 means no alarm is pending.
     */
    private long alarmUntil;
    /**
     * Not saved, so after a reload it starts at 0 and a still-running alarm beeps on the first
     * tick.
     */
    private long nextBeep;

    public ItemDetectorBlockEntity(BlockPos pos, BlockState state) {
        super(RolePlayRegistries.ITEM_DETECTOR_BLOCK_ENTITY.get(), pos, state);
    }

    public static void serverTick(Level level, BlockPos pos, BlockState state, ItemDetectorBlockEntity detector) {
        // Client levels and any state other than the bottom part return here.
        if (!(level instanceof ServerLevel serverLevel) || state.getValue(ItemDetectorBlock.PART) != ItemDetectorBlock.Part.BOTTOM) {
            return;
        }
        long gameTime = level.getGameTime();
        // Math.max guards against an interval of 0 or less; with interval 5 scans happen at ticks
        // 0, 5, 10 and so on.
        if (gameTime % Math.max(1, RolePlayConfig.ITEM_DETECTOR_SCAN_INTERVAL.get()) == 0L) {
            detector.scanDoorway(serverLevel, state);
        }
        // A scan that triggers on this tick sets nextBeep to now, so the first beep comes the same
        // tick.
        if (detector.alarmUntil > gameTime && detector.nextBeep <= gameTime) {
            detector.beep(serverLevel);
            detector.nextBeep = gameTime + 10L;
        } else if (detector.alarmUntil > 0L && detector.alarmUntil <= gameTime) {
            detector.alarmUntil = 0L;
            detector.setPowered(false);
            BorderService.setLinkedGate(serverLevel.getServer(), BorderSavedData.Location.of(serverLevel, detector.worldPosition), false, false);
        }
    }

    private void scanDoorway(ServerLevel level, BlockState state) {
        AABB area = detectionArea(worldPosition, state);
        Set<UUID> current = new HashSet<>();
        boolean authorizedPresent = false;
        boolean unauthorizedPresent = false;
        // Wall-clock time, used for both cooldowns and border clearance.
        long now = System.currentTimeMillis();
        BorderSavedData borders = BorderSavedData.get(level.getServer());
        // Spectators and dead players are ignored and count as neither authorized nor
        // unauthorized.
        for (ServerPlayer player : level.getEntitiesOfClass(ServerPlayer.class, area, candidate -> !candidate.isSpectator() && candidate.isAlive())) {
            current.add(player.getUUID());
            boolean ownerBypass = ownerExempt && !ownerNation.isBlank() && NationAccess.isMemberOf(player, ownerNation);
            boolean diplomaticBypass = ItemDetectorService.hasDiplomaticImmunity(player, ownerNation);
            // With a blank owner nation neither owner bypass nor clearance applies, so only
            // diplomatic immunity can authorize a player.
            boolean cleared = ownerBypass || (!ownerNation.isBlank() && borders.hasClearance(ownerNation, player.getUUID(), now));
            var activeDisguise = DisguiseService.getFakeIdentity(player.getUUID());
            // The disguise check comes before clearance, so a disguised player counts as
            // unauthorized even when a member, cleared or immune.
            if (activeDisguise.isPresent()) {
                unauthorizedPresent = true;
                long nextAllowed = playerCooldowns.getOrDefault(player.getUUID(), 0L);
                // Alarm only when the player newly enters the doorway and is off cooldown
                if (!playersInside.contains(player.getUUID()) && now >= nextAllowed) {
                    playerCooldowns.put(player.getUUID(), now + RolePlayConfig.DETECTOR_COOLDOWN_SECONDS.get() * 1000L);
                    // Uses the username when the roleplay name is blank.
                    String name = activeDisguise.get().roleplayName().isBlank() ? activeDisguise.get().username() : activeDisguise.get().roleplayName();
                    triggerAlarm(level, player, "ACTIVE DISGUISE MISMATCH: " + name);
                }
                // Disguised players skip the item scan.
                continue;
            }
            if (cleared) {
                authorizedPresent = true;
                continue;
            }
            if (diplomaticBypass) {
                authorizedPresent = true;
                continue;
            }
            unauthorizedPresent = true;
            long nextAllowed = playerCooldowns.getOrDefault(player.getUUID(), 0L);
            // An uncleared player is scanned once per entry; staying inside still counts as
            // unauthorized for the gate but raises no new alarm. The cooldown is set only on a
            // denied scan, so a player who passes is scanned again on the next entry.
            if (!playersInside.contains(player.getUUID()) && now >= nextAllowed) {
                ItemDetectorService.MatchResult match = ItemDetectorService.scan(player, denyList, mode, ownerNation);
                if (match.denied()) {
                    playerCooldowns.put(player.getUUID(), now + RolePlayConfig.DETECTOR_COOLDOWN_SECONDS.get() * 1000L);
                    triggerAlarm(level, player, match.rule());
                }
            }
        }
        // Retain then add makes the set equal to current, so players who left are dropped and
        // count as new when they return.
        playersInside.retainAll(current);
        playersInside.addAll(current);
        // Keeps cooldowns for players still present or still running, and drops expired ones for
        // absent players.
        playerCooldowns.keySet().removeIf(id -> !current.contains(id) && playerCooldowns.get(id) < now);
        // While an alarm runs, every scan repeats the alarm gate flags, so an authorized player
        // cannot change them.
        if (alarmUntil > level.getGameTime()) {
            BorderService.setLinkedGate(level.getServer(), BorderSavedData.Location.of(level, worldPosition), false, true);
        } else {
            // The first flag is true only when at least one authorized player and no unauthorized
            // player is in the doorway.
            BorderService.setLinkedGate(level.getServer(), BorderSavedData.Location.of(level, worldPosition), authorizedPresent && !unauthorizedPresent, false);
        }
    }

    // Walk-through volume of the three-block frame, inset from the side posts along the facing axis
    private static AABB detectionArea(BlockPos pos, BlockState state) {
        // With FACING on the Z axis at x=10 the box spans x 10.125 to 10.875 and full depth in z;
        // 2.85 blocks of height covers the frame from the bottom part.
        double inset = 0.125D;
        if (state.getValue(ItemDetectorBlock.FACING).getAxis() == Direction.Axis.Z) {
            return new AABB(pos.getX() + inset, pos.getY(), pos.getZ(), pos.getX() + 1.0D - inset, pos.getY() + 2.85D, pos.getZ() + 1.0D);
        }
        return new AABB(pos.getX(), pos.getY(), pos.getZ() + inset, pos.getX() + 1.0D, pos.getY() + 2.85D, pos.getZ() + 1.0D - inset);
    }

    private void triggerAlarm(ServerLevel level, ServerPlayer player, String rule) {
        if (RolePlayConfig.BREAK_DISGUISE_ON_DETECTOR.get()) {
            DisguiseService.clear(player);
        }
        long gameTime = level.getGameTime();
        // Math.max means a second alarm can extend but never shorten one in progress: with 100
        // alarm ticks, a trigger at tick 1000 ends at 1100, and another at 1050 moves it to 1150.
        alarmUntil = Math.max(alarmUntil, gameTime + RolePlayConfig.ITEM_DETECTOR_ALARM_TICKS.get());
        nextBeep = gameTime;
        setPowered(true);
        BorderSavedData.Location location = BorderSavedData.Location.of(level, worldPosition);
        // Records the player's UUID, profile name and the matched rule text under the owner
        // nation.
        BorderSavedData.get(level.getServer()).detectorTrigger(location, ownerNation, player.getUUID(), player.getGameProfile().getName(), rule);
        BorderService.setLinkedGate(level.getServer(), location, false, true);
        BorderService.alertOfficers(level.getServer(), ownerNation, "DETECTOR ALARM: " + rule, player.getGameProfile().getName(), location);
    }

    private void beep(ServerLevel level) {
        if (muted) {
            return;
        }
        // Played two blocks up, at the top part; a null player means no one nearby is left out.
        level.playSound(null, worldPosition.above(2), SoundEvents.NOTE_BLOCK_PLING.value(), SoundSource.BLOCKS, 1.0F, 1.65F);
    }

    private void setPowered(boolean powered) {
        if (level == null || level.isClientSide) {
            return;
        }
        // Walks bottom, middle and top, and skips positions that no longer hold a detector block.
        for (int offset = 0; offset < 3; offset++) {
            BlockPos partPos = worldPosition.above(offset);
            BlockState partState = level.getBlockState(partPos);
            if (partState.is(RolePlayRegistries.ITEM_DETECTOR.get())
                    && partState.getValue(ItemDetectorBlock.POWERED) != powered) {
                level.setBlock(partPos, partState.setValue(ItemDetectorBlock.POWERED, powered), Block.UPDATE_ALL);
                // Also notifies the blocks around each changed part.
                level.updateNeighborsAt(partPos, RolePlayRegistries.ITEM_DETECTOR.get());
            }
        }
        setChanged();
        sync();
    }

    public DenyList getDenyList() { return denyList; }
    /**
     * Null becomes EMPTY.
     */
    public void setDenyList(DenyList denyList) { this.denyList = denyList == null ? DenyList.EMPTY : denyList; setChanged(); sync(); }
    public Mode getMode() { return mode; }
    public boolean isMuted() { return muted; }
    public boolean isOwnerExempt() { return ownerExempt; }
    public String getOwnerNation() { return ownerNation; }

    public void setOwnerNation(String ownerNation) {
        // Trims, and null becomes blank, which turns off the owner bypass and clearance checks.
        this.ownerNation = ownerNation == null ? "" : ownerNation.trim();
        setChanged();
        sync();
    }

    /**
     * Replaces all four settings together; a null list or mode falls back to EMPTY or DENY.
     */
    public void configure(DenyList denyList, Mode mode, boolean muted, boolean ownerExempt) {
        this.denyList = denyList == null ? DenyList.EMPTY : denyList;
        this.mode = mode == null ? Mode.DENY : mode;
        this.muted = muted;
        this.ownerExempt = ownerExempt;
        setChanged();
        sync();
    }

    /**
     * Starts the same alarm as triggerAlarm but logs it as a "detector_test" audit, leaves
     * disguises and cooldowns alone, and does nothing outside a server level.
     */
    public void testAlarm(ServerPlayer officer) {
        if (!(level instanceof ServerLevel serverLevel)) {
            return;
        }
        long gameTime = serverLevel.getGameTime();
        alarmUntil = Math.max(alarmUntil, gameTime + RolePlayConfig.ITEM_DETECTOR_ALARM_TICKS.get());
        nextBeep = gameTime;
        setPowered(true);
        BorderSavedData.Location location = BorderSavedData.Location.of(serverLevel, worldPosition);
        BorderSavedData.get(serverLevel.getServer()).audit("detector_test", ownerNation, officer.getUUID(), officer.getGameProfile().getName(), location, "Manual alarm test");
        BorderService.setLinkedGate(serverLevel.getServer(), location, false, true);
        BorderService.alertOfficers(serverLevel.getServer(), ownerNation, "DETECTOR TEST", officer.getGameProfile().getName(), location);
    }

    /**
     * Maps any part to the bottom position that holds the state; for example TOP at y=66 gives
     * y=64, and a non-detector position is returned unchanged.
     */
    public static BlockPos controllerPos(Level level, BlockPos pos) {
        BlockState state = level.getBlockState(pos);
        if (!state.is(RolePlayRegistries.ITEM_DETECTOR.get())) {
            return pos;
        }
        return switch (state.getValue(ItemDetectorBlock.PART)) {
            case BOTTOM -> pos;
            case MIDDLE -> pos.below();
            case TOP -> pos.below(2);
        };
    }

    private void sync() {
        if (level != null && !level.isClientSide) {
            level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_ALL);
        }
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        // Resource locations are written as their string form in string lists.
        tag.put("denyItems", writeLocations(denyList.itemIds()));
        tag.put("denyMods", writeStrings(denyList.modIds()));
        tag.put("denyTags", writeLocations(denyList.tagIds()));
        tag.putString("mode", mode.name());
        tag.putString("ownerNation", ownerNation);
        tag.putBoolean("ownerExempt", ownerExempt);
        tag.putBoolean("muted", muted);
        // alarmUntil is saved so a running alarm continues after reload; playersInside and
        // cooldowns are not, so everyone in the doorway then counts as newly entered.
        tag.putLong("alarmUntil", alarmUntil);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        // A missing or wrongly typed list reads as empty.
        denyList = new DenyList(readLocations(tag.getList("denyItems", Tag.TAG_STRING)), readStrings(tag.getList("denyMods", Tag.TAG_STRING)), readLocations(tag.getList("denyTags", Tag.TAG_STRING)));
        // A missing or unknown mode reads as DENY.
        mode = Mode.from(tag.getString("mode"));
        ownerNation = tag.contains("ownerNation") ? tag.getString("ownerNation") : "";
        ownerExempt = !tag.contains("ownerExempt") || tag.getBoolean("ownerExempt");
        // Missing keys read as false and 0, which means unmuted and no pending alarm.
        muted = tag.getBoolean("muted");
        alarmUntil = tag.getLong("alarmUntil");
    }

    private static ListTag writeLocations(List<ResourceLocation> values) {
        return writeStrings(values.stream().map(ResourceLocation::toString).toList());
    }

    private static ListTag writeStrings(List<String> values) {
        ListTag list = new ListTag();
        values.forEach(value -> list.add(StringTag.valueOf(value)));
        return list;
    }

    private static List<ResourceLocation> readLocations(ListTag list) {
        // Entries that do not parse as resource locations are dropped silently.
        return readStrings(list).stream()
                .map(ResourceLocation::tryParse)
                .filter(Objects::nonNull)
                .toList();
    }

    private static List<String> readStrings(ListTag list) {
        ArrayList<String> result = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            result.add(list.getString(i));
        }
        // Returns an unmodifiable list.
        return List.copyOf(result);
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {return saveWithoutMetadata(registries);}

    @Override
    public Packet<ClientGamePacketListener> getUpdatePacket() {return ClientboundBlockEntityDataPacket.create(this);}

    public enum Mode {DENY, ALLOW;
        public static Mode from(String value) {
            // Trimmed and case-insensitive, so "allow " gives ALLOW; blank or unknown text makes
            // valueOf throw, which gives DENY.
            try { return valueOf(value == null ? "" : value.trim().toUpperCase(Locale.ROOT)); }
            catch (RuntimeException ignored) { return DENY; }
        }
    }

    public record DenyList(List<ResourceLocation> itemIds, List<String> modIds, List<ResourceLocation> tagIds) {
        public static final DenyList EMPTY = new DenyList(List.of(), List.of(), List.of());
        /**
         * Null lists become empty, and the others are copied into unmodifiable lists; List.copyOf
         * throws if a list contains a null element.
         */
        public DenyList { itemIds = itemIds == null ? List.of() : List.copyOf(itemIds); modIds = modIds == null ? List.of() : List.copyOf(modIds); tagIds = tagIds == null ? List.of() : List.copyOf(tagIds); }
    }
}
