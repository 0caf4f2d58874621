/*
 * Shows a detained player the bail due to a nation, the charge text and their bank balance in
 * spurs, all taken from the opening payload. Pay sends ModNetwork.payBail for the detainee and
 * closes. Close sends nothing. The Pay button and the balance line use the same test: the button
 * is enabled exactly when Numismatics is present and the balance covers the fine, which is also
 * when that line is green.
 */
package com.rennelia.passport.client.screen;

import com.rennelia.passport.client.render.Heads;
import com.rennelia.passport.network.ModNetwork;
import com.rennelia.passport.network.ModPayloads;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Renderable;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

/** Bail notice for a detainee — pay the bail from the Numismatics bank or close. */
@OnlyIn(Dist.CLIENT)
public final class BailScreen extends Screen {
    private static final int WIDTH = 240;

    private final ModPayloads.OpenBailS2C payload;
    private int left;
    private int top;

    public BailScreen(ModPayloads.OpenBailS2C payload) {
        super(Component.literal("Bail"));
        this.payload = payload;
    }

    @Override
    protected void init() {
        // init reruns on resize, so the 240 by 150 panel is re-centred each time.
        this.left = (this.width - WIDTH) / 2;
        this.top = (this.height - 150) / 2;

        Button pay = addRenderableWidget(Button.builder(Component.literal("Pay Bail"), b -> {
            ModNetwork.payBail(payload.detaineeId());
            onClose();
        }).bounds(left + 12, top + 116, 120, 20).build());
        // Evaluated from the fixed payload at each init, so it does not follow balance changes
        // while open; with balance 40 and fine 50 it stays disabled.
        pay.active = payload.numismatics() && payload.balanceSpurs() >= payload.fineSpurs();

        addRenderableWidget(Button.builder(Component.literal("Close"), b -> onClose())
                .bounds(left + WIDTH - 72, top + 116, 60, 20).build());
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        renderBackground(graphics, mouseX, mouseY, partialTick);
        int h = 150;
        graphics.fill(left - 6, top - 6, left + WIDTH + 6, top + h, 0xFF1A1414);
        graphics.fill(left - 3, top - 3, left + WIDTH + 3, top + h - 3, 0xFFE4DCCB);
        graphics.fill(left, top, left + WIDTH, top + 20, 0xFF2E5A3C);
        graphics.drawCenteredString(this.font, "BAIL — " + payload.nationName().toUpperCase(), left + WIDTH / 2, top + 6, 0xFFF5EAD2);

        Heads.draw(graphics, payload.detaineeId(), left + 12, top + 28, 16);
        graphics.drawString(this.font, payload.detaineeName(), left + 34, top + 32, 0xFF30281F, false);

        // A blank reason shows a placeholder instead of an empty line.
        graphics.drawString(this.font, payload.reason().isBlank() ? "No charge text" : payload.reason(), left + 12, top + 52, 0xFF756A58, false);
        graphics.drawString(this.font, "Due: " + payload.fineLabel(), left + 12, top + 70, 0xFFB07A1E, false);

        // Without Numismatics a red notice replaces the balance line, matching the disabled Pay
        // button.
        if (!payload.numismatics()) {
            graphics.drawString(this.font, "Create: Numismatics is not installed.", left + 12, top + 88, 0xFF9B2B2B, false);
        } else {
            // Green only when the balance covers the fine, the same test that enables Pay.
            graphics.drawString(this.font, "Your bank: " + payload.balanceSpurs() + " spurs", left + 12, top + 88,
                    payload.balanceSpurs() >= payload.fineSpurs() ? 0xFF55743D : 0xFF9B2B2B, false);
        }
        // Widgets are drawn last so they sit on top of the panel.
        for (Renderable renderable : renderables) renderable.render(graphics, mouseX, mouseY, partialTick);
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }
}
