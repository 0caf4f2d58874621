// Stand-in for the Nations mod's Open Parties and Claims bridge (com.rennelia.compat): that mod is not loaded here, so no OPAC claims exist.
package com.rennelia.compat;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;

import java.util.UUID;

public final class OPACBridge {
    private OPACBridge() {
    }

    public static boolean isLoaded() {
        return false;
    }

    public static UUID getChunkClaimOwner(MinecraftServer server, ResourceLocation dimension, int chunkX, int chunkZ) {
        return null;
    }
}
