// Stand-in for the render buffer source (Minecraft client): a type only, nothing is drawn.
package net.minecraft.client.renderer;

public interface MultiBufferSource {
    MultiBufferSource NONE = new MultiBufferSource() {};
}
