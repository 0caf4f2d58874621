// Stand-in for the Nations mod's entry point (com.rennelia.nation): the server's nations data and a player's nation.
package com.rennelia.nation;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.saveddata.SavedData;

public final class NationManager {
    private NationManager() {
    }

    public static NationsSavedData getData(MinecraftServer server) {
        return server.overworld().getDataStorage().computeIfAbsent(
                new SavedData.Factory<>(NationsSavedData::new, NationsSavedData::load), "nations");
    }

    public static Nation getPlayerNation(ServerPlayer player) {
        return getData(player.getServer()).getPlayerNation(player.getUUID());
    }
}
