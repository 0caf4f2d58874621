// Stand-in for a texture built from an in-memory image (Minecraft client): holds the image.
package net.minecraft.client.renderer.texture;

import com.mojang.blaze3d.platform.NativeImage;
import org.jetbrains.annotations.Nullable;

public class DynamicTexture extends AbstractTexture {
    @Nullable
    private NativeImage pixels;

    public DynamicTexture(NativeImage pixels) { this.pixels = pixels; }

    public DynamicTexture(int width, int height, boolean clear) { this(new NativeImage(width, height, clear)); }

    @Nullable
    public NativeImage getPixels() { return pixels; }

    @Override
    public void close() { pixels = null; }
}
