/*
 * Displays a passport read from an ItemStack as scaled parchment, with previous, next and close
 * buttons, a page counter and wheel paging. init sizes and centres the paper and places the
 * buttons under it. render then paints the current page through PassportPainter, followed by the
 * counter and the widgets. The buttons, the wheel handler and render share the page field, and
 * every change clamps it to 0..pageCount-1.
 */
package com.rennelia.passport.client.screen;

import com.rennelia.passport.client.render.PassportPainter;
import com.rennelia.passport.passport.PassportData;
import com.rennelia.passport.passport.PassportItem;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Renderable;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

/**
 * The held-passport document: the parchment with working paging. All
 * drawing lives in {@link PassportPainter}; this only adds the scale and
 * the page buttons.
 */
@OnlyIn(Dist.CLIENT)
public final class PassportScreen extends Screen {

    private final PassportData data;
    private int page = 0;

    private float scale = 1.0f;
    private int ledgerLeft, ledgerTop;

    public PassportScreen(ItemStack passport) {
        super(Component.literal("Passport"));
        // pageCount treats a null result from PassportItem.read as one page; the data is handed to
        // PassportPainter as it is.
        this.data = PassportItem.read(passport);
    }

    private int pageCount() { return data == null ? 1 : data.pageCount(); }

    @Override
    protected void init() {
        // Fill as much of the window as keeps the 400x270 aspect, never above 1x
        scale = Math.min(1.0f, Math.min((this.width - 24) / (float) PassportPainter.WIDTH,
                (this.height - 56) / (float) PassportPainter.HEIGHT));
        // The 24 and 56 margins in the scale leave horizontal padding and room for the button row
        // under the paper.
        int pw = Math.round(PassportPainter.WIDTH * scale);
        int ph = Math.round(PassportPainter.HEIGHT * scale);
        ledgerLeft = (this.width - pw) / 2;
        // Raised 10 pixels so the button row, 12 pixels under the paper, fits within the window.
        ledgerTop = (this.height - ph) / 2 - 10;

        int navY = ledgerTop + ph + 12;
        addRenderableWidget(Button.builder(Component.literal("<"),
                b -> page = Math.max(0, page - 1))
                .bounds(ledgerLeft, navY, 24, 18).build());
        addRenderableWidget(Button.builder(Component.literal(">"),
                b -> page = Math.min(pageCount() - 1, page + 1))
                .bounds(ledgerLeft + 28, navY, 24, 18).build());
        addRenderableWidget(Button.builder(Component.literal("Close"),
                b -> onClose())
                .bounds(ledgerLeft + pw - 60, navY, 60, 18).build());
    }

    @Override
    public boolean isPauseScreen() { return false; }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        renderBackground(g, mouseX, mouseY, partialTick);
        g.pose().pushPose();
        g.pose().translate(ledgerLeft, ledgerTop, 0);
        g.pose().scale(scale, scale, 1f);
        PassportPainter.draw(g, this.font, data, page, 0, 0);
        g.pose().popPose();

        int pw = Math.round(PassportPainter.WIDTH * scale);
        int ph = Math.round(PassportPainter.HEIGHT * scale);
        // The 1-based counter is centred on the button row, between the arrows and Close.
        g.drawCenteredString(this.font, "PAGE " + (page + 1) + " / " + pageCount(),
                ledgerLeft + pw / 2, ledgerTop + ph + 17, 0xFFE0D6BE);
        for (Renderable renderable : renderables) renderable.render(g, mouseX, mouseY, partialTick);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY,
                                 double scrollX, double scrollY) {
        // Wheel down (negative scrollY) turns forward and wheel up turns back, one page per event,
        // clamped at both ends. The event is always consumed.
        if (scrollY < 0) page = Math.min(pageCount() - 1, page + 1);
        else if (scrollY > 0) page = Math.max(0, page - 1);
        return true;
    }
}
