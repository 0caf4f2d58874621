/*
 * Presents a charge from an officer to the charged player, with the wrapped reason and any fine.
 * It sends at most one accept-or-contest answer for the charge id through
 * ModNetwork.respondCharge. The answered flag is shared by both buttons and onClose: a button
 * answers and then closes. Any close that has not answered, such as Escape, sends a contest.
 */
package com.rennelia.passport.client.screen;

import com.rennelia.passport.network.ModNetwork;
import com.rennelia.passport.network.ModPayloads;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Renderable;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

/** Shown to the charged player — accept the charge (written into the passport) or contest it. */
@OnlyIn(Dist.CLIENT)
public final class ChargeSheetScreen extends Screen {
    private static final int WIDTH = 260;

    private final ModPayloads.ChargeSheetS2C payload;
    /**
     * Set once the response has gone out; later clicks and closes send nothing more.
     */
    private boolean answered;
    private int left;
    private int top;

    public ChargeSheetScreen(ModPayloads.ChargeSheetS2C payload) {
        super(Component.literal("Charge Sheet"));
        this.payload = payload;
    }

    @Override
    protected void init() {
        this.left = (this.width - WIDTH) / 2;
        this.top = (this.height - 170) / 2;

        addRenderableWidget(Button.builder(Component.literal("Accept Charge"), b -> answer(true))
                .bounds(left + 16, top + 140, 108, 20).build());
        addRenderableWidget(Button.builder(Component.literal("Contest"), b -> answer(false))
                .bounds(left + WIDTH - 124, top + 140, 108, 20).build());
    }

    private void answer(boolean accepted) {
        if (!answered) {
            // Set before onClose runs, so the overridden onClose does not send a second,
            // contesting response.
            answered = true;
            ModNetwork.respondCharge(payload.chargeId(), accepted);
        }
        onClose();
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        renderBackground(graphics, mouseX, mouseY, partialTick);
        int h = 170;
        graphics.fill(left - 6, top - 6, left + WIDTH + 6, top + h + 6, 0xFF1A1414);
        graphics.fill(left - 3, top - 3, left + WIDTH + 3, top + h + 3, 0xFFE4DCCB);
        graphics.fill(left, top, left + WIDTH, top + 20, 0xFF6B1E1E);
        graphics.drawCenteredString(this.font, "CHARGE SHEET — " + payload.nationName().toUpperCase(), left + WIDTH / 2, top + 6, 0xFFF5EAD2);

        graphics.drawString(this.font, "Officer: " + payload.officerName(), left + 12, top + 30, 0xFF30281F, false);
        int y = top + 46;
        // Wraps the reason to the 236-pixel inner width at 10 pixels per line, leaving y just
        // below the last line.
        for (var line : this.font.split(Component.literal(payload.reason()), WIDTH - 24)) {
            graphics.drawString(this.font, line, left + 12, y, 0xFF30281F, false);
            y += 10;
        }
        // Placed 8 pixels under the wrapped reason, and skipped for a fine of zero or less.
        if (payload.fineSpurs() > 0) {
            graphics.drawString(this.font, "Bail / fine: " + payload.fineLabel(), left + 12, y + 8, 0xFFB07A1E, false);
        }
        graphics.drawCenteredString(this.font, "Accepted charges are written into your passport.", left + WIDTH / 2, top + 126, 0xFF9C9077);
        for (Renderable renderable : renderables) renderable.render(graphics, mouseX, mouseY, partialTick);
    }

    @Override
    public void onClose() {
        // Closing without pressing a button counts as contesting the charge.
        if (!answered) {
            answered = true;
            ModNetwork.respondCharge(payload.chargeId(), false);
        }
        super.onClose();
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }
}
