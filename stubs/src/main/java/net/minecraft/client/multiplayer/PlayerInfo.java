// Stand-in for a tab-list entry (Minecraft client): the profile and its (default) skin.
package net.minecraft.client.multiplayer;

import com.mojang.authlib.GameProfile;
import net.minecraft.client.resources.DefaultPlayerSkin;
import net.minecraft.client.resources.PlayerSkin;

public class PlayerInfo {
    private final GameProfile profile;

    public PlayerInfo(GameProfile profile) { this.profile = profile; }

    public PlayerSkin getSkin() { return DefaultPlayerSkin.get(profile.getId()); }
}
