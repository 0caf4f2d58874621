/*
 * Stores arrest records in the overworld's saved data and moves each one through a handcuff delay,
 * a teleport into a jail, and release. arrest records where the player stood, which jail holds
 * them and two wall-clock deadlines. process, run for online players, lets processPlayer teleport
 * a player to the jail once transferAt passes and release them once releaseAt passes. release
 * returns the player to their origin or to world spawn, moves a linked warrant from served to
 * released and writes an audit entry. Every change calls setDirty so the map is written by save
 * and read back by load.
 */
package com.rennelia.roleplay.service;

import com.rennelia.roleplay.block.entity.JailBlockEntity;
import com.rennelia.roleplay.config.RolePlayConfig;
import com.rennelia.roleplay.service.model.RolePlayModels;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.saveddata.SavedData;

public final class JailSavedData extends SavedData {
    private static final String DATA_NAME = "nationsroleplay_jails";
    /**
     * Keyed by player UUID, so a player has at most one arrest and a new arrest replaces the old
     * one.
     */
    private final Map<UUID, ArrestState> arrests = new HashMap<>();

    /**
     * Always stored in the overworld's data storage, so one instance serves every dimension.
     */
    public static JailSavedData get(MinecraftServer server) {
        return server.overworld().getDataStorage().computeIfAbsent(
                new SavedData.Factory<>(JailSavedData::new, JailSavedData::load), DATA_NAME);
    }

    /**
     * An entry whose reading throws a RuntimeException, such as one with an invalid dimension id,
     * is dropped on its own instead of failing the whole load. Optional UUIDs come back null when
     * absent.
     */
    public static JailSavedData load(CompoundTag tag, HolderLookup.Provider registries) {
        JailSavedData data = new JailSavedData();
        ListTag list = tag.getList("arrests", Tag.TAG_COMPOUND);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag entry = list.getCompound(i);
            try {
                UUID uuid = entry.getUUID("player");
                data.arrests.put(uuid, new ArrestState(
                        dimension(entry.getString("origin_dimension")),
                        BlockPos.of(entry.getLong("origin_position")),
                        dimension(entry.getString("jail_dimension")),
                        BlockPos.of(entry.getLong("jail_position")),
                        entry.getUUID("jail_id"),
                        entry.getLong("transfer_at"),
                        entry.getLong("release_at"),
                        entry.getBoolean("transferred"),
                        entry.hasUUID("warrant_id") ? entry.getUUID("warrant_id") : null,
                        entry.getString("arresting_nation"),
                        entry.hasUUID("arresting_officer") ? entry.getUUID("arresting_officer") : null,
                        entry.getString("arresting_officer_name")));
            } catch (RuntimeException ignored) {
            }
        }
        return data;
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
        ListTag list = new ListTag();
        arrests.forEach((uuid, state) -> {
            CompoundTag entry = new CompoundTag();
            entry.putUUID("player", uuid);
            entry.putString("origin_dimension", state.originDimension().location().toString());
            entry.putLong("origin_position", state.originPosition().asLong());
            entry.putString("jail_dimension", state.jailDimension().location().toString());
            entry.putLong("jail_position", state.jailPosition().asLong());
            entry.putUUID("jail_id", state.jailId());
            entry.putLong("transfer_at", state.transferAt());
            entry.putLong("release_at", state.releaseAt());
            entry.putBoolean("transferred", state.transferred());
            if (state.warrantId() != null) entry.putUUID("warrant_id", state.warrantId());
            entry.putString("arresting_nation", state.arrestingNation());
            if (state.arrestingOfficer() != null) entry.putUUID("arresting_officer", state.arrestingOfficer());
            entry.putString("arresting_officer_name", state.arrestingOfficerName());
            list.add(entry);
        });
        tag.put("arrests", list);
        return tag;
    }

    public void arrest(ServerPlayer player, RolePlayModels.LinkedJail jail) {
        // The default sentence is the configured minutes times 60; the full overload clamps it.
        arrest(player, jail, RolePlayConfig.JAIL_MINUTES.get() * 60);
    }

    public void arrest(ServerPlayer player, RolePlayModels.LinkedJail jail, int sentenceSeconds) {
        arrest(player, jail, sentenceSeconds, null, "", null, "");
    }

    /**
     * Times are wall-clock milliseconds. processPlayer checks release before transfer, so if the
     * handcuff delay reaches or passes the sentence the player is released without being moved to
     * the jail.
     */
    public void arrest(ServerPlayer player, RolePlayModels.LinkedJail jail,
                       int sentenceSeconds, UUID warrantId, String arrestingNation,
                       UUID officer, String officerName) {
        long now = System.currentTimeMillis();
        // The sentence is clamped to 60 through 600 seconds: 30 becomes 60 and 900 becomes 600.
        int seconds = Math.max(60, Math.min(10 * 60, sentenceSeconds));
        arrests.put(player.getUUID(), new ArrestState(
                player.serverLevel().dimension(),
                player.blockPosition(),
                jail.dimension(),
                jail.position(),
                jail.jailId(),
                now + RolePlayConfig.HANDCUFF_DELAY_SECONDS.get() * 1000L,
                now + seconds * 1000L,
                false,
                warrantId,
                clean(arrestingNation),
                officer,
                clean(officerName)));
        setDirty();
    }

    /**
     * Keeps the original origin and release time but points the record at the new jail with
     * transferAt set to now and transferred false, so the next processPlayer teleports the player
     * there. Returns false if the target has no arrest.
     */
    public boolean transferDetention(UUID target, RolePlayModels.LinkedJail jail,
                                     UUID warrantId, String nation, UUID officer, String officerName) {
        ArrestState previous = arrests.get(target);
        if (previous == null) return false;
        arrests.put(target, new ArrestState(
                previous.originDimension(), previous.originPosition(),
                jail.dimension(), jail.position(), jail.jailId(),
                System.currentTimeMillis(), previous.releaseAt(), false,
                warrantId, clean(nation), officer, clean(officerName)));
        setDirty();
        return true;
    }

    public ArrestState getArrest(UUID playerId) {
        return arrests.get(playerId);
    }

    /**
     * Read-only view; changes to records must go through the methods above.
     */
    public Map<UUID, ArrestState> arrests() {
        return Collections.unmodifiableMap(arrests);
    }

    /**
     * Iterates over a copy of the keys because release removes entries during the loop. Offline
     * players are skipped, but their deadlines keep running, so a player who logs in after
     * releaseAt is released on the next pass.
     */
    public void process(MinecraftServer server) {
        long now = System.currentTimeMillis();
        for (UUID uuid : new ArrayList<>(arrests.keySet())) {
            ServerPlayer player = server.getPlayerList().getPlayer(uuid);
            if (player != null) processPlayer(player, now);
        }
    }

    public void processPlayer(ServerPlayer player, long now) {
        ArrestState state = arrests.get(player.getUUID());
        if (state == null) return;
        // Release takes priority over a pending transfer.
        if (now >= state.releaseAt()) {
            release(player);
        } else if (!state.transferred() && now >= state.transferAt()) {
            ServerLevel jailLevel = player.getServer().getLevel(state.jailDimension());
            // If the jail's dimension is gone, no jail entity is at the position, or its id
            // differs, the player is released instead of being teleported.
            if (jailLevel == null
                    || !(jailLevel.getBlockEntity(state.jailPosition()) instanceof JailBlockEntity jail)
                    || !jail.getJailId().equals(state.jailId())) {
                release(player);
                return;
            }
            // Places the player centered on top of the jail block.
            player.teleportTo(jailLevel,
                    state.jailPosition().getX() + 0.5,
                    state.jailPosition().getY() + 1.0,
                    state.jailPosition().getZ() + 0.5,
                    player.getYRot(), player.getXRot());
            // Marking the record as transferred makes the teleport happen only once.
            arrests.put(player.getUUID(), state.withTransferred());
            setDirty();
        }
    }

    public void release(ServerPlayer player) {
        // Removed first, so a second call for the same player does nothing.
        ArrestState state = arrests.remove(player.getUUID());
        if (state == null) return;
        ServerLevel level = player.getServer().getLevel(state.originDimension());
        BlockPos fallback = state.originPosition();
        // Falls back to the overworld's shared spawn when the origin dimension no longer exists or
        // the origin spot fails isSafe.
        if (level == null || !isSafe(level, fallback)) {
            level = player.getServer().overworld();
            fallback = level.getSharedSpawnPos();
        }
        player.teleportTo(level, fallback.getX() + 0.5, fallback.getY() + 0.1,
                fallback.getZ() + 0.5, player.getYRot(), player.getXRot());
        player.sendSystemMessage(Component.literal("You have been released."));
        if (state.warrantId() != null) {
            var warrants = WarrantSavedData.get(player.getServer());
            // The warrant is moved from SERVED to RELEASED.
            warrants.transition(state.warrantId(), WarrantSavedData.WarrantStatus.SERVED,
                    WarrantSavedData.WarrantStatus.RELEASED);
        }
        // The audit location is where the player was actually sent, which may be the spawn
        // fallback.
        BorderSavedData.get(player.getServer()).audit(
                "detention_release", state.arrestingNation(), state.arrestingOfficer(),
                player.getGameProfile().getName(), BorderSavedData.Location.of(level, fallback),
                "warrant=" + (state.warrantId() == null ? "none" : state.warrantId()));
        setDirty();
    }

    private static String clean(String value) {
        // Removes control characters and the section sign, trims, then cuts to 64 characters; null
        // becomes empty.
        String clean = value == null ? "" : value.replaceAll("[\\p{Cntrl}§]", "").trim();
        return clean.substring(0, Math.min(64, clean.length()));
    }

    private static boolean isSafe(ServerLevel level, BlockPos pos) {
        // Safe means inside the world border, with passable blocks at feet and head and a solid
        // block below.
        return level.getWorldBorder().isWithinBounds(pos)
                && level.getBlockState(pos).getCollisionShape(level, pos).isEmpty()
                && level.getBlockState(pos.above()).getCollisionShape(level, pos.above()).isEmpty()
                && !level.getBlockState(pos.below()).getCollisionShape(level, pos.below()).isEmpty();
    }

    private static ResourceKey<Level> dimension(String id) {
        // ResourceLocation.parse throws on a malformed id, which load catches and uses to skip the
        // entry.
        return ResourceKey.create(Registries.DIMENSION, ResourceLocation.parse(id));
    }

    public record ArrestState(ResourceKey<Level> originDimension, BlockPos originPosition,
                              ResourceKey<Level> jailDimension, BlockPos jailPosition,
                              UUID jailId, long transferAt, long releaseAt, boolean transferred,
                              UUID warrantId, String arrestingNation, UUID arrestingOfficer,
                              String arrestingOfficerName) {
        /**
         * Positions are stored as immutable copies so a mutable BlockPos passed in cannot change
         * the record later; null names become empty strings, which save writes without a null
         * check.
         */
        public ArrestState {
            originPosition = originPosition.immutable();
            jailPosition = jailPosition.immutable();
            arrestingNation = arrestingNation == null ? "" : arrestingNation;
            arrestingOfficerName = arrestingOfficerName == null ? "" : arrestingOfficerName;
        }

        /**
         * Same record with transferred set to true; every other field, including both deadlines,
         * is kept.
         */
        public ArrestState withTransferred() {
            return new ArrestState(originDimension, originPosition, jailDimension, jailPosition,
                    jailId, transferAt, releaseAt, true, warrantId, arrestingNation,
                    arrestingOfficer, arrestingOfficerName);
        }
    }
}
