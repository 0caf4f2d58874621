// Stand-in for the 2D drawing context (Minecraft client): records drawn text, item names (with the colour of a fill they
// are drawn on) and sized images; all other drawing is inert.
package net.minecraft.client.gui;

import com.mojang.blaze3d.vertex.PoseStack;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.item.ItemStack;

public class GuiGraphics {
    /** One drawn string at its left x and y. */
    public record DrawnText(String text, int x, int y) {
        @Override
        public String toString() { return text; }
    }

    /** Everything drawn as text, in drawing order; items appear as "[item Name xCount]", tooltips as "[tooltip ...]", sized images as "[image id]". */
    public final List<DrawnText> texts = new ArrayList<>();
    /** Hover names of the items drawn with renderItem, in drawing order. */
    public final List<String> items = new ArrayList<>();
    private final PoseStack pose = new PoseStack();
    /** The last fill: x1, y1, x2, y2, argb. */
    private int[] lastFill;
    private final int width;
    private final int height;

    public GuiGraphics() { this(480, 270); }

    public GuiGraphics(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public PoseStack pose() { return pose; }

    private int record(Font font, String text, int x, int y) {
        texts.add(new DrawnText(text, x, y));
        return x + font.width(text);
    }

    public int drawString(Font font, String text, int x, int y, int color) { return record(font, text, x, y); }

    public int drawString(Font font, String text, int x, int y, int color, boolean shadow) { return record(font, text, x, y); }

    public int drawString(Font font, Component text, int x, int y, int color, boolean shadow) { return record(font, text.getString(), x, y); }

    public int drawString(Font font, FormattedCharSequence text, int x, int y, int color, boolean shadow) {
        return record(font, Font.plain(text), x, y);
    }

    public void drawCenteredString(Font font, String text, int x, int y, int color) {
        record(font, text, x - font.width(text) / 2, y);
    }

    public void drawCenteredString(Font font, Component text, int x, int y, int color) {
        drawCenteredString(font, text.getString(), x, y, color);
    }

    public void renderItem(ItemStack stack, int x, int y) {
        if (stack.isEmpty()) return;
        String name = stack.getHoverName().getString();
        items.add(name);
        boolean onFill = lastFill != null && x >= lastFill[0] && x < lastFill[2] && y >= lastFill[1] && y < lastFill[3];
        texts.add(new DrawnText("[item " + name + (stack.getCount() > 1 ? " x" + stack.getCount() : "")
                + (onFill ? String.format(" on #%06X", lastFill[4] & 0xFFFFFF) : "") + "]", x, y));
    }

    public void renderItemDecorations(Font font, ItemStack stack, int x, int y) {}

    public void renderTooltip(Font font, ItemStack stack, int x, int y) {
        if (!stack.isEmpty()) texts.add(new DrawnText("[tooltip " + stack.getHoverName().getString() + "]", x, y));
    }

    public void renderTooltip(Font font, Component text, int x, int y) {
        texts.add(new DrawnText("[tooltip " + text.getString() + "]", x, y));
    }

    public void fill(int x1, int y1, int x2, int y2, int argb) { lastFill = new int[] {x1, y1, x2, y2, argb}; }

    public void renderOutline(int x, int y, int w, int h, int argb) {}

    public void blit(ResourceLocation texture, int x, int y, float u, float v, int w, int h, int texW, int texH) {}

    public void blit(ResourceLocation texture, int x, int y, int w, int h, float u, float v, int uW, int vH, int texW, int texH) {
        texts.add(new DrawnText("[image " + texture + "]", x, y));
    }

}
