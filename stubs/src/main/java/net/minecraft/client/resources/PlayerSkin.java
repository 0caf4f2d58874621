// Stand-in for a player's skin (Minecraft client): only the texture id.
package net.minecraft.client.resources;

import net.minecraft.resources.ResourceLocation;

public record PlayerSkin(ResourceLocation texture) {
}
