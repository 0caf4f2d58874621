// Stand-in for the client-side player (Minecraft client): a player with the permission level the server gave it.
package net.minecraft.client.player;

import com.mojang.authlib.GameProfile;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.entity.player.Player;

public class LocalPlayer extends Player {
    private int permissionLevel;

    public LocalPlayer(ClientLevel level, GameProfile profile, int permissionLevel) {
        super(level, profile);
        this.permissionLevel = permissionLevel;
    }

    @Override
    public boolean hasPermissions(int level) { return permissionLevel >= level; }

    public int getPermissionLevel() { return permissionLevel; }

}
