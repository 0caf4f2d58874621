// Stand-in for AStages' AStagesUtils (com.alessandro.astages.api.util): each player's stages, kept in saved data; a change posts the stage events for an online player.
package com.alessandro.astages.api.util;

import com.alessandro.astages.api.event.player.AllStagesAddedPlayerEvent;
import com.alessandro.astages.api.event.player.AllStagesRemovedPlayerEvent;
import com.alessandro.astages.api.event.player.StageAddedPlayerEvent;
import com.alessandro.astages.api.event.player.StageRemovedPlayerEvent;
import com.alessandro.astages.api.holder.AHolder;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.UUID;
import java.util.function.Function;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.saveddata.SavedData;
import net.neoforged.bus.api.Event;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

public final class AStagesUtils {
    private AStagesUtils() {
    }

    public static Set<String> getStages(AHolder holder) {
        return new TreeSet<>(Stages.get().of(holder.playerId()));
    }

    /** The message flags (title, chat, action bar) are not shown here. */
    public static void addStages(AHolder holder, Set<String> stages, boolean showTitle, boolean displayChatMessage, boolean displayActionBarMessage) {
        Set<String> added = new TreeSet<>(stages);
        added.removeAll(Stages.get().of(holder.playerId()));
        if (Stages.get().change(holder.playerId(), added, true)) post(holder, p -> new AllStagesAddedPlayerEvent(p, added));
    }

    public static void removeStages(AHolder holder, Set<String> stages, boolean showTitle, boolean displayChatMessage, boolean displayActionBarMessage) {
        Set<String> removed = new TreeSet<>(stages);
        removed.retainAll(Stages.get().of(holder.playerId()));
        if (Stages.get().change(holder.playerId(), removed, false)) post(holder, p -> new AllStagesRemovedPlayerEvent(p, removed));
    }

    /** One stage, as the stage command gives it; false when the player had it already. */
    public static boolean addStage(AHolder holder, String stage) {
        if (!Stages.get().change(holder.playerId(), Set.of(stage), true)) return false;
        post(holder, p -> new StageAddedPlayerEvent(p, stage));
        return true;
    }

    public static boolean removeStage(AHolder holder, String stage) {
        if (!Stages.get().change(holder.playerId(), Set.of(stage), false)) return false;
        post(holder, p -> new StageRemovedPlayerEvent(p, stage));
        return true;
    }

    private static void post(AHolder holder, Function<Player, Event> event) {
        ServerPlayer player = ServerLifecycleHooks.getCurrentServer().getPlayerList().getPlayer(holder.playerId());
        if (player != null) NeoForge.EVENT_BUS.post(event.apply(player));
    }

    private static final class Stages extends SavedData {
        private final Map<UUID, Set<String>> byPlayer = new LinkedHashMap<>();

        static Stages get() {
            MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
            return server.overworld().getDataStorage().computeIfAbsent(new SavedData.Factory<>(Stages::new, Stages::load), "astages");
        }

        Set<String> of(UUID player) {
            return byPlayer.getOrDefault(player, Set.of());
        }

        boolean change(UUID player, Set<String> stages, boolean add) {
            Set<String> set = byPlayer.computeIfAbsent(player, id -> new TreeSet<>());
            boolean changed = add ? set.addAll(stages) : set.removeAll(stages);
            if (changed) setDirty();
            return changed;
        }

        @Override
        public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
            byPlayer.forEach((id, stages) -> {
                ListTag list = new ListTag();
                stages.forEach(s -> list.add(StringTag.valueOf(s)));
                tag.put(id.toString(), list);
            });
            return tag;
        }

        static Stages load(CompoundTag tag, HolderLookup.Provider registries) {
            Stages data = new Stages();
            for (String key : tag.getAllKeys()) {
                ListTag list = tag.getList(key, Tag.TAG_STRING);
                Set<String> stages = new TreeSet<>();
                for (int i = 0; i < list.size(); i++) stages.add(list.getString(i));
                data.byPlayer.put(UUID.fromString(key), stages);
            }
            return data;
        }
    }
}
