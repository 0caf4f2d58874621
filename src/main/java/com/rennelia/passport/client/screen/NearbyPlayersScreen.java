/*
 * Shows a scrollable list of the players carried in an OpenNearbyS2C payload. A left click on a
 * row sends either a maker request or an inspect request for that player, together with the
 * payload's block position. The payload's mode string picks the title, the prompt, the row label
 * and which request goes out, and only the checkpoint mode gets a Policy button. init fixes the
 * panel origin in left and top, which render and rowAt both read. The scroll offset is shared by
 * render, rowAt and mouseScrolled, so the rows that are drawn and the rows that are hit-tested
 * stay the same.
 */
package com.rennelia.passport.client.screen;

import com.rennelia.passport.client.render.Heads;
import com.rennelia.passport.network.ModNetwork;
import com.rennelia.passport.network.ModPayloads;

import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Renderable;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

/**
 * Proximity picker shared by both ends of the flow: the
 * <em>inspection checkpoint</em> (INSPECT the bearer) and the
 * <em>Passport Maker</em> (ISSUE to the applicant). Lists players
 * within range with each one's head.
 */
@OnlyIn(Dist.CLIENT)
public final class NearbyPlayersScreen extends Screen {

    private static final int WIDTH = 220;
    private static final int ROW = 22;
    /**
     * Eight rows of 22 pixels give a 176-pixel list; players past the eighth are reached by
     * scrolling.
     */
    private static final int VISIBLE_ROWS = 8;

    private final ModPayloads.OpenNearbyS2C payload;
    private final boolean maker;
    /**
     * Index of the first visible player, kept between 0 and the list size minus VISIBLE_ROWS by
     * mouseScrolled.
     */
    private int scroll;

    private int left;
    private int top;

    public NearbyPlayersScreen(ModPayloads.OpenNearbyS2C payload) {
        // Any mode other than exactly "maker" gets the checkpoint title and behaviour, here and in
        // the maker flag below.
        super(Component.literal("maker".equals(payload.mode())
                ? "Passport Maker" : "Inspection Checkpoint"));
        this.payload = payload;
        this.maker = "maker".equals(payload.mode());
    }

    private int listHeight() { return VISIBLE_ROWS * ROW; }

    @Override
    protected void init() {
        left = (this.width - WIDTH) / 2;
        // Centres a 246-pixel block (the 176-pixel list plus 70 for the header and button bar).
        // With a height of 300, top is 27 and barY is 27 + 50 + 176 + 4 = 257.
        top = (this.height - (listHeight() + 70)) / 2;
        int barY = top + 50 + listHeight() + 4;

        // The checkpoint gets Policy on the left and Close on the right; the maker gets one wider
        // Close, centred.
        if (!maker) {
            this.addRenderableWidget(Button.builder(
                    Component.literal("Policy"),
                    b -> ModNetwork.requestNationPolicy(payload.pos()))
                    .bounds(left + 4, barY, 60, 18).build());
            this.addRenderableWidget(Button.builder(
                    Component.literal("Close"), b -> onClose())
                    .bounds(left + WIDTH - 64, barY, 60, 18).build());
        } else {
            this.addRenderableWidget(Button.builder(
                    Component.literal("Close"), b -> onClose())
                    .bounds(left + WIDTH / 2 - 40, barY, 80, 18).build());
        }
    }

    @Override
    public boolean isPauseScreen() { return false; }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        renderBackground(g, mouseX, mouseY, partialTick);
        int listTop = top + 50;

        // Panel frame
        g.fill(left - 6, top - 6, left + WIDTH + 6, listTop + listHeight() + 32, 0xFF261A15);
        g.fill(left - 3, top - 3, left + WIDTH + 3, listTop + listHeight() + 29, 0xFFF0E5CB);
        g.fill(left, top, left + WIDTH, top + 22, 0xFF302D2B);
        g.drawCenteredString(this.font, title.getString().toUpperCase(),
                left + WIDTH / 2, top + 7, 0xFFF5EAD2);

        g.drawCenteredString(this.font,
                maker ? "Select a player to issue a passport"
                        : "Select a player to inspect",
                left + WIDTH / 2, top + 30, 0xFF756A58);
        g.drawCenteredString(this.font,
                payload.players().size() + " player(s) within range",
                left + WIDTH / 2, top + 40, 0xFF9C9077);

        List<ModPayloads.PlayerEntry> list = payload.players();
        // With an empty list only this message appears, because the loop below stops at once when
        // idx 0 already reaches the size.
        if (list.isEmpty()) {
            g.drawCenteredString(this.font, "No players nearby",
                    left + WIDTH / 2, listTop + listHeight() / 2 - 4, 0xFF9B2B2B);
        }

        // The hovered row is found once per frame, so the row highlight and the green label always
        // agree.
        int hover = rowAt(mouseX, mouseY);
        for (int i = 0; i < VISIBLE_ROWS; i++) {
            int idx = scroll + i;
            // Stops early when fewer players than rows remain below the scroll offset.
            if (idx >= list.size()) break;
            ModPayloads.PlayerEntry pe = list.get(idx);
            int y = listTop + i * ROW;
            boolean hovered = hover == idx;
            g.fill(left + 4, y + 1, left + WIDTH - 4, y + ROW - 1,
                    hovered ? 0xFFD5C7A8 : 0xFFE7DCC1);
            Heads.draw(g, pe.id(), left + 8, y + 3, 16);
            g.drawString(this.font, pe.name(), left + 30, y + 7, 0xFF30281F, false);
            g.drawString(this.font, maker ? "ISSUE \u203A" : "INSPECT \u203A",
                    left + WIDTH - 10 - this.font.width(maker ? "ISSUE \u203A" : "INSPECT \u203A"),
                    y + 7, hovered ? 0xFF55743D : 0xFF9C9077, false);
        }

        // Scroll indicator
        if (list.size() > VISIBLE_ROWS) {
            int trackH = listHeight();
            // The thumb shows the visible share and is at least 10 pixels tall. With 20 players it
            // is 176 * 8 / 20 = 70 pixels, and at scroll 6 of a maximum of 12 its top sits (176 -
            // 70) * 6 / 12 = 53 pixels below listTop.
            int thumbH = Math.max(10, trackH * VISIBLE_ROWS / list.size());
            int thumbY = listTop + (trackH - thumbH)
                    * scroll / Math.max(1, list.size() - VISIBLE_ROWS);
            g.fill(left + WIDTH - 3, listTop, left + WIDTH - 1,
                    listTop + trackH, 0xFFD5C7A8);
            g.fill(left + WIDTH - 3, thumbY, left + WIDTH - 1,
                    thumbY + thumbH, 0xFF645D58);
        }

        // Widgets are drawn after the panel fills so the buttons appear on top of them.
        for (Renderable renderable : renderables) renderable.render(g, mouseX, mouseY, partialTick);
    }

    private int rowAt(double mouseX, double mouseY) {
        int listTop = top + 50;
        // Returns -1 outside the row strip. The bottom edge is exclusive, so the pixel just below
        // the last row hits nothing.
        if (mouseX < left + 4 || mouseX > left + WIDTH - 4
                || mouseY < listTop || mouseY >= listTop + listHeight()) return -1;
        // Each 22-pixel band is one row, offset by scroll. A pointer 50 pixels below listTop falls
        // in band 2, which is player scroll + 2. Bands past the end of the list also give -1.
        int idx = scroll + (int) ((mouseY - listTop) / ROW);
        return idx < payload.players().size() ? idx : -1;
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // Only the left button picks a row; other buttons, and clicks outside the rows, fall
        // through to the default Screen handling, which reaches the buttons.
        if (button == 0) {
            int idx = rowAt(mouseX, mouseY);
            if (idx >= 0) {
                ModPayloads.PlayerEntry pe = payload.players().get(idx);
                // The request carries the block position from the payload, which ties it to the
                // block the screen was opened from.
                if (maker) ModNetwork.requestMaker(payload.pos(), pe.id());
                else ModNetwork.requestInspect(payload.pos(), pe.id());
                return true;
            }
        }
        return super.mouseClicked(mouseX, mouseY, button);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY,
                                 double scrollX, double scrollY) {
        // Wheel up (positive scrollY) moves toward the top, one row per event whatever the delta.
        // The result is clamped to 0..size-8, which is just 0 when eight or fewer players are
        // listed. The event is always consumed.
        int max = Math.max(0, payload.players().size() - VISIBLE_ROWS);
        scroll = Math.max(0, Math.min(max, scroll - (int) Math.signum(scrollY)));
        return true;
    }
}
