// Stand-in for the renderer of thrown item entities (Minecraft client): drawing is inert.
package net.minecraft.client.renderer.entity;

import net.minecraft.world.entity.Entity;

/**
 * Stores its settings but draws nothing, while the game's renderer draws the entity's item.
 */
public class ThrownItemRenderer<T extends Entity> extends EntityRenderer<T> {
    private final ItemRenderer itemRenderer;
    private final float scale;
    private final boolean fullBright;

    public ThrownItemRenderer(EntityRendererProvider.Context context, float scale, boolean fullBright) {
        super(context);
        this.itemRenderer = context.getItemRenderer();
        this.scale = scale;
        this.fullBright = fullBright;
    }

    public ThrownItemRenderer(EntityRendererProvider.Context context) {
        this(context, 1.0F, false);
    }
}
