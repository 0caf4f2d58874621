/*
 * Lets the user set a jail sentence, an optional charge reason and, when the payload allows one, a
 * bail fine for the target player, then sends all three through ModNetwork.setSentence on Confirm.
 * The two slider inner classes write straight into the screen's minutes and fineSpurs fields.
 * Because those fields live on the screen, init can rebuild every widget on resize without losing
 * the chosen values. render also counts the payload's jail delay down from the time the screen was
 * built.
 */
package com.rennelia.passport.client.screen;

import com.rennelia.passport.client.render.Heads;
import com.rennelia.passport.network.ModNetwork;
import com.rennelia.passport.network.ModPayloads;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractSliderButton;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.Renderable;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

/** Police arrest sheet — set the jail sentence, charge reason and optional bail fine. */
@OnlyIn(Dist.CLIENT)
public final class ArrestScreen extends Screen {
    private static final int WIDTH = 240;

    private final ModPayloads.OpenArrestS2C payload;
    /**
     * Wall-clock build time; render measures elapsed seconds from it, so the countdown needs no
     * further packet.
     */
    private final long openedAt = System.currentTimeMillis();
    /**
     * Seeded from the payload; once the slider moves it stays between 1 and maxMinutes.
     */
    private int minutes;
    /**
     * Stays 0 when no fine slider is built, and Confirm sends it either way.
     */
    private int fineSpurs;
    private EditBox reasonBox;
    private int left;
    private int top;

    public ArrestScreen(ModPayloads.OpenArrestS2C payload) {
        super(Component.literal("Arrest"));
        this.payload = payload;
        this.minutes = payload.minutes();
    }

    @Override
    protected void init() {
        // init reruns on every resize, so the panel is re-centred here before any widget is
        // placed.
        left = (this.width - WIDTH) / 2;
        top = (this.height - 210) / 2;

        addRenderableWidget(new SentenceSlider(left + 12, top + 58, WIDTH - 24, 18));

        // init runs again on resize: the rebuilt box keeps the reason already typed.
        String reason = reasonBox == null ? "" : reasonBox.getValue();
        reasonBox = addRenderableWidget(new EditBox(this.font, left + 12, top + 98, WIDTH - 24, 16, Component.literal("Charge")));
        reasonBox.setMaxLength(120);
        reasonBox.setValue(reason);
        reasonBox.setHint(Component.literal("Charge reason (optional)"));

        // The fine slider is built only for a positive maximum, which also keeps FineSlider's
        // division by maxFineSpurs off zero.
        if (payload.maxFineSpurs() > 0) {
            addRenderableWidget(new FineSlider(left + 12, top + 132, WIDTH - 24, 18));
        }

        addRenderableWidget(Button.builder(Component.literal("Confirm"), b -> {
            // A blank or all-space reason is sent as an empty string after trimming.
            ModNetwork.setSentence(payload.targetId(), minutes, reasonBox.getValue().trim(), fineSpurs);
            onClose();
        }).bounds(left + 12, top + 170, 120, 20).build());

        addRenderableWidget(Button.builder(Component.literal("Cancel"), b -> onClose())
                .bounds(left + WIDTH - 72, top + 170, 60, 20).build());
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        renderBackground(graphics, mouseX, mouseY, partialTick);
        int h = 210;
        graphics.fill(left - 6, top - 6, left + WIDTH + 6, top + h - 4, 0xFF1A1414);
        graphics.fill(left - 3, top - 3, left + WIDTH + 3, top + h - 7, 0xFFE4DCCB);
        graphics.fill(left, top, left + WIDTH, top + 20, 0xFF6B1E1E);
        graphics.drawCenteredString(this.font, "ARREST / CHARGE SHEET", left + WIDTH / 2, top + 6, 0xFFF5EAD2);

        Heads.draw(graphics, payload.targetId(), left + 12, top + 28, 16);
        graphics.drawString(this.font, payload.targetName(), left + 34, top + 32, 0xFF30281F, false);

        // Integer division gives whole seconds elapsed, floored at 0: with delaySeconds 10 and 3.5
        // s elapsed, 10 - 3 = 7 shows "Jail in 7s", and at 0 the text becomes "In transit".
        long remaining = Math.max(0, payload.delaySeconds() - (System.currentTimeMillis() - openedAt) / 1000);
        String delay = remaining > 0 ? "Jail in " + remaining + "s" : "In transit";
        graphics.drawString(this.font, delay, left + WIDTH - 12 - this.font.width(delay), top + 32, 0xFF9B2B2B, false);

        graphics.drawString(this.font, "SENTENCE (max " + payload.maxMinutes() + " min)", left + 12, top + 48, 0xFF756A58, false);
        graphics.drawString(this.font, "CHARGE REASON", left + 12, top + 86, 0xFF756A58, false);

        if (payload.maxFineSpurs() > 0) {
            String fineTitle = payload.numismatics() ? "BAIL FINE (Numismatics spurs)" : "BAIL FINE (needs Numismatics)";
            graphics.drawString(this.font, fineTitle, left + 12, top + 120, 0xFF756A58, false);
        }

        // Widgets are drawn after the fills and labels so they sit on top.
        for (Renderable renderable : renderables) renderable.render(graphics, mouseX, mouseY, partialTick);
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }

    private final class SentenceSlider extends AbstractSliderButton {
        SentenceSlider(int x, int y, int w, int h) {
            // Maps minutes to a 0..1 position: with maxMinutes 31 and minutes 16, (16 - 1) / 30 =
            // 0.5; Math.max keeps the divisor at least 1.
            super(x, y, w, h, Component.empty(), (double) (minutes - 1) / Math.max(1, payload.maxMinutes() - 1));
            updateMessage();
        }

        @Override
        protected void updateMessage() {
            setMessage(Component.literal(minutes + " minute" + (minutes == 1 ? "" : "s")));
        }

        @Override
        protected void applyValue() {
            // Inverse of the starting position: value 0.5 with maxMinutes 31 gives 1 + round(15.0)
            // = 16, and the track ends give 1 and maxMinutes.
            minutes = 1 + (int) Math.round(value * (payload.maxMinutes() - 1));
        }
    }

    private final class FineSlider extends AbstractSliderButton {
        FineSlider(int x, int y, int w, int h) {
            // Starts at the current fine (0 at first), so a rebuilt slider keeps the fine already set.
            super(x, y, w, h, Component.empty(), (double) fineSpurs / payload.maxFineSpurs());
            updateMessage();
        }

        @Override
        protected void updateMessage() {
            setMessage(Component.literal(fineSpurs == 0 ? "No fine" : fineSpurs + " spur" + (fineSpurs == 1 ? "" : "s")));
        }

        @Override
        protected void applyValue() {
            // Rounds the position to whole spurs: with maxFineSpurs 50, value 0.3 gives 15, and
            // the ends give 0 and the maximum.
            fineSpurs = (int) Math.round(value * payload.maxFineSpurs());
        }
    }
}
