/*
 * Asks a player to accept a nation's entry terms for a visa stamp and sends at most one
 * accept-or-decline answer for the stamp id through ModNetwork.respondAgreement. The panel shows
 * the visa title, an optional validity date, any conditions and up to eight wrapped lines of the
 * law book. An answered flag is shared by the buttons and onClose. As a result, a button answers
 * and then closes, while any close without a choice sends a decline.
 */
package com.rennelia.passport.client.screen;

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

/** Entry agreement for a visa — agree to the nation's rules and laws or decline. */
@OnlyIn(Dist.CLIENT)
public final class EntryAgreementScreen extends Screen {
    private static final int WIDTH = 280;

    private final ModPayloads.EntryAgreementS2C payload;
    /**
     * True after either button or the first close; guards the single response.
     */
    private boolean answered;
    private int left;
    private int top;
    /**
     * Fixed panel height; the buttons and footer line are placed from its bottom edge, so changing
     * it moves them together.
     */
    private int boxHeight = 210;

    public EntryAgreementScreen(ModPayloads.EntryAgreementS2C payload) {
        super(Component.literal("Entry Agreement"));
        this.payload = payload;
    }

    @Override
    protected void init() {
        this.left = (this.width - WIDTH) / 2;
        this.top = (this.height - boxHeight) / 2;

        addRenderableWidget(Button.builder(Component.literal("I Accept"), b -> answer(true))
                .bounds(left + 16, top + boxHeight - 30, 108, 20).build());
        addRenderableWidget(Button.builder(Component.literal("Decline"), b -> answer(false))
                .bounds(left + WIDTH - 124, top + boxHeight - 30, 108, 20).build());
    }

    private void answer(boolean accepted) {
        if (!answered) {
            // Set before onClose runs, so the overridden onClose does not send a second, declining
            // answer.
            answered = true;
            ModNetwork.respondAgreement(payload.stampId(), accepted);
        }
        onClose();
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        renderBackground(graphics, mouseX, mouseY, partialTick);
        graphics.fill(left - 6, top - 6, left + WIDTH + 6, top + boxHeight + 6, 0xFF261A15);
        graphics.fill(left - 3, top - 3, left + WIDTH + 3, top + boxHeight + 3, 0xFFF0E5CB);
        graphics.fill(left, top, left + WIDTH, top + 20, 0xFF302D2B);
        graphics.drawCenteredString(this.font, "ENTRY AGREEMENT — " + payload.nationName().toUpperCase(), left + WIDTH / 2, top + 6, 0xFFF5EAD2);

        String body = "By entering " + payload.nationName() + " you agree to follow its rules and laws.";
        // y flows down the panel: each wrapped line takes 10 pixels, and each block adds a small
        // gap after it.
        int y = top + 28;
        for (var line : this.font.split(Component.literal(body), WIDTH - 24)) {
            graphics.drawString(this.font, line, left + 12, y, 0xFF30281F, false);
            y += 10;
        }

        y += 4;
        // A blank validUntil drops the whole "valid until" suffix, leaving only the visa title.
        graphics.drawString(this.font, payload.visaTitle() + (payload.validUntil().isBlank() ? "" : "  •  valid until " + payload.validUntil()), left + 12, y, 0xFF4E7A1E, false);
        y += 12;

        // Blank conditions skip both the block and its trailing gap.
        if (!payload.conditions().isBlank()) {
            for (var line : this.font.split(Component.literal("Conditions: " + payload.conditions()), WIDTH - 24)) {
                graphics.drawString(this.font, line, left + 12, y, 0xFF756A58, false);
                y += 10;
            }
            y += 4;
        }

        // The law section is drawn only when lawBook is neither null nor blank.
        if (payload.lawBook() != null && !payload.lawBook().isBlank()) {
            graphics.drawString(this.font, "NATION LAWS", left + 12, y, 0xFF756A58, false);
            y += 12;
            List<net.minecraft.util.FormattedCharSequence> laws = this.font.split(Component.literal(payload.lawBook()), WIDTH - 24);
            // Caps the law text at eight wrapped lines: with 12 lines, eight are drawn and an
            // ellipsis marks the rest.
            int maxLines = Math.min(laws.size(), 8);
            for (int i = 0; i < maxLines; i++) {
                graphics.drawString(this.font, laws.get(i), left + 12, y, 0xFF30281F, false);
                y += 10;
            }
            if (laws.size() > maxLines) {
                graphics.drawString(this.font, "…", left + 12, y, 0xFF9C9077, false);
            }
        }

        graphics.drawCenteredString(this.font, "Declining voids this visa for entry.", left + WIDTH / 2, top + boxHeight - 42, 0xFF9C9077);
        for (Renderable renderable : renderables) renderable.render(graphics, mouseX, mouseY, partialTick);
    }

    @Override
    public void onClose() {
        // Closing without choosing, for example with Escape, sends a decline.
        if (!answered) {
            answered = true;
            ModNetwork.respondAgreement(payload.stampId(), false);
        }
        super.onClose();
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }
}
