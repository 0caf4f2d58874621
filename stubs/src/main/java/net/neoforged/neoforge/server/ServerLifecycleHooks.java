// Stand-in for net.neoforged.neoforge.server.ServerLifecycleHooks (NeoForge): remembers the running server.
package net.neoforged.neoforge.server;

import net.minecraft.server.MinecraftServer;
import org.jetbrains.annotations.Nullable;

public final class ServerLifecycleHooks {
    private static MinecraftServer currentServer;

    private ServerLifecycleHooks() { }

    @Nullable
    public static MinecraftServer getCurrentServer() { return currentServer; }

    /**
     * NeoForge sets this itself as the server starts and stops, but in this stub the host must
     * call it.
     */
    public static void setCurrentServer(@Nullable MinecraftServer server) { currentServer = server; }
}
