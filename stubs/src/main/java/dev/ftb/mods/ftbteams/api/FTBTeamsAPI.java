// Stand-in for FTB Teams' API entry (dev.ftb.mods.ftbteams.api): the team manager of the running server.
package dev.ftb.mods.ftbteams.api;

import net.minecraft.server.MinecraftServer;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

public final class FTBTeamsAPI {
    private static final API INSTANCE = new API();

    private FTBTeamsAPI() {
    }

    public static API api() {
        return INSTANCE;
    }

    public static final class API {
        public boolean isManagerLoaded() {
            return ServerLifecycleHooks.getCurrentServer() != null;
        }

        public TeamManager getManager() {
            MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
            if (server == null) throw new IllegalStateException("FTB Teams: no server running");
            return TeamManager.get(server);
        }
    }
}
