// Stand-in for Architectury's NetworkManager (dev.architectury.networking): the context a message is handled in.
package dev.architectury.networking;

import net.minecraft.world.entity.player.Player;

public final class NetworkManager {
    private NetworkManager() {
    }

    /** On the server, the player who sent the message. */
    public interface PacketContext {
        Player getPlayer();
    }
}
