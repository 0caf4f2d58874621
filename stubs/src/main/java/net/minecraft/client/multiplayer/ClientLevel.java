// Stand-in for the client's view of a level (Minecraft client): players come from the running server (the local one first).
package net.minecraft.client.multiplayer;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.server.ServerLifecycleHooks;
import org.jetbrains.annotations.Nullable;

public class ClientLevel extends Level {
    public ClientLevel() { this(Level.OVERWORLD); }

    public ClientLevel(ResourceKey<Level> dimension) { super(dimension, true); }

    @Override
    public List<? extends Player> players() {
        // Minecraft lists players sent to the client; this stub reads the running server, so
        // without one only the local player, if any, appears.
        List<Player> out = new ArrayList<>();
        LocalPlayer local = Minecraft.getInstance().player;
        if (local != null) out.add(local);
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (server != null) {
            for (ServerPlayer p : server.getPlayerList().getPlayers()) {
                if (local == null || !p.getUUID().equals(local.getUUID())) out.add(p);
            }
        }
        return out;
    }

    @Override
    @Nullable
    public Player getPlayerByUUID(UUID id) {
        for (Player p : players()) {
            if (p.getUUID().equals(id)) return p;
        }
        return null;
    }
}
