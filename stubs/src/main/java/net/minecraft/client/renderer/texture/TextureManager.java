// Stand-in for the texture manager (Minecraft client): textures by id; unknown ids give one shared "missing" texture.
package net.minecraft.client.renderer.texture;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.resources.ResourceLocation;

public class TextureManager {
    private static final AbstractTexture MISSING = new AbstractTexture() {};
    private final Map<ResourceLocation, AbstractTexture> textures = new HashMap<>();

    public void register(ResourceLocation id, AbstractTexture texture) { textures.put(id, texture); }

    public void release(ResourceLocation id) {
        AbstractTexture old = textures.remove(id);
        if (old != null) old.close();
    }

    public AbstractTexture getTexture(ResourceLocation id) { return textures.getOrDefault(id, MISSING); }
}
