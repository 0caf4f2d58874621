// Stand-in for the built-in skins (Minecraft client): picks one of two default skins from the player's id.
package net.minecraft.client.resources;

import java.util.UUID;
import net.minecraft.resources.ResourceLocation;

public final class DefaultPlayerSkin {
    private static final PlayerSkin[] SKINS = {
            new PlayerSkin(ResourceLocation.fromNamespaceAndPath("minecraft", "textures/entity/player/wide/steve.png")),
            new PlayerSkin(ResourceLocation.fromNamespaceAndPath("minecraft", "textures/entity/player/slim/alex.png"))
    };

    private DefaultPlayerSkin() {}

    public static PlayerSkin get(UUID id) {
        return SKINS[Math.floorMod(id.hashCode(), SKINS.length)];
    }
}
