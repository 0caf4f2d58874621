// Stand-in for the Nations mod's saved data (com.rennelia.nation): the nations, their members and their claimed chunks.
package com.rennelia.nation;

import com.rennelia.api.NationEvents;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.world.level.saveddata.SavedData;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.function.Consumer;

public class NationsSavedData extends SavedData {
    private final Map<UUID, Nation> nations = new LinkedHashMap<>();
    private final Map<String, UUID> chunks = new LinkedHashMap<>();

    public Nation byName(String name) {
        return nations.values().stream().filter(n -> n.getName().equalsIgnoreCase(name)).findFirst().orElse(null);
    }

    public Nation getPlayerNation(UUID playerId) {
        return nations.values().stream().filter(n -> n.getMembers().containsKey(playerId)).findFirst().orElse(null);
    }

    public Nation getChunkOwner(String dimension, int chunkX, int chunkZ) {
        UUID owner = chunks.get(dimension + "|" + chunkX + "|" + chunkZ);
        return owner == null ? null : nations.get(owner);
    }

    /** Founds a nation; the leader leaves any nation he was in. Fires NATION_CREATED. */
    public Nation create(String name, String color, UUID leader) {
        if (byName(name) != null) throw new IllegalArgumentException("A nation named " + name + " exists");
        setRole(leader, null, null);
        Nation nation = new Nation(UUID.randomUUID(), name, color, leader);
        nations.put(nation.getId(), nation);
        setDirty();
        fire(NationEvents.NATION_CREATED, nation);
        return nation;
    }

    /** Puts a player in a nation with a role, or (role null) takes him out of the nation he is in. */
    public void setRole(UUID player, Nation nation, Nation.Role role) {
        Nation current = getPlayerNation(player);
        if (current != null && current != nation) {
            if (player.equals(current.getLeaderId())) throw new IllegalArgumentException("The leader cannot leave " + current.getName());
            current.setRole(player, null);
        }
        if (nation != null) nation.setRole(player, role);
        setDirty();
    }

    public void claim(String dimension, int chunkX, int chunkZ, Nation nation) {
        String key = dimension + "|" + chunkX + "|" + chunkZ;
        if (nation == null) chunks.remove(key);
        else chunks.put(key, nation.getId());
        setDirty();
    }

    /** Removes a nation and its claims. Fires NATION_DISBANDED. */
    public void disband(Nation nation) {
        nations.remove(nation.getId());
        chunks.values().removeIf(nation.getId()::equals);
        setDirty();
        fire(NationEvents.NATION_DISBANDED, nation);
    }

    private static void fire(Collection<Consumer<Nation>> listeners, Nation nation) {
        listeners.forEach(listener -> listener.accept(nation));
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
        ListTag list = new ListTag();
        for (Nation nation : nations.values()) {
            CompoundTag n = new CompoundTag();
            n.putUUID("id", nation.getId());
            n.putString("name", nation.getName());
            n.putString("color", nation.getColor());
            n.putUUID("leader", nation.getLeaderId());
            ListTag members = new ListTag();
            nation.getMembers().forEach((id, role) -> {
                CompoundTag m = new CompoundTag();
                m.putUUID("id", id);
                m.putString("role", role.name());
                members.add(m);
            });
            n.put("members", members);
            list.add(n);
        }
        tag.put("nations", list);
        CompoundTag claims = new CompoundTag();
        chunks.forEach((key, id) -> claims.putUUID(key, id));
        tag.put("chunks", claims);
        return tag;
    }

    public static NationsSavedData load(CompoundTag tag, HolderLookup.Provider registries) {
        NationsSavedData data = new NationsSavedData();
        ListTag list = tag.getList("nations", Tag.TAG_COMPOUND);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag n = list.getCompound(i);
            Nation nation = new Nation(n.getUUID("id"), n.getString("name"), n.getString("color"), n.getUUID("leader"));
            ListTag members = n.getList("members", Tag.TAG_COMPOUND);
            for (int j = 0; j < members.size(); j++) {
                CompoundTag m = members.getCompound(j);
                nation.getMembers().put(m.getUUID("id"), Nation.Role.valueOf(m.getString("role")));
            }
            data.nations.put(nation.getId(), nation);
        }
        CompoundTag claims = tag.getCompound("chunks");
        for (String key : claims.getAllKeys()) data.chunks.put(key, claims.getUUID(key));
        return data;
    }
}
