/*
 * Edits the law book text and the comma-separated contraband list for the nation at the payload's
 * position. init fills two text boxes, and Save sends both to the server through ModNetwork and
 * then closes the screen.
 */
package com.rennelia.passport.client.screen;

import com.rennelia.passport.network.ModNetwork;
import com.rennelia.passport.network.ModPayloads;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.Renderable;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

/** Edits a nation's law book and contraband list. One screen, two fields. */
@OnlyIn(Dist.CLIENT)
public final class NationPolicyScreen extends Screen {
    private static final int WIDTH = 300;

    private final ModPayloads.OpenNationPolicyS2C payload;
    private EditBox lawBox;
    private EditBox contrabandBox;
    private int left, top;

    public NationPolicyScreen(ModPayloads.OpenNationPolicyS2C payload) {
        super(Component.literal("Nation Policy"));
        this.payload = payload;
    }

    @Override
    protected void init() {
        this.left = (this.width - WIDTH) / 2;
        // Centres a 170 px tall block; the painted frame ends at top + 156.
        this.top = (this.height - 170) / 2;
        // init runs again on resize: the boxes then keep what was typed, not the loaded policy.
        String law = lawBox == null ? payload.lawBook() : lawBox.getValue();
        String contraband = contrabandBox == null ? payload.contrabandCsv() : contrabandBox.getValue();
        lawBox = addRenderableWidget(new EditBox(font, left + 12, top + 40, WIDTH - 24, 18, Component.literal("Law book")));
        // EditBox cuts any longer value to this length, so the limit must be set before setValue.
        lawBox.setMaxLength(1500);
        lawBox.setValue(law);
        contrabandBox = addRenderableWidget(new EditBox(font, left + 12, top + 84, WIDTH - 24, 18, Component.literal("Contraband")));
        contrabandBox.setMaxLength(512);
        contrabandBox.setValue(contraband);
        addRenderableWidget(Button.builder(Component.literal("Save"), b -> {
            // Sends the box text as typed, without trimming or checking here.
            ModNetwork.saveNationPolicy(payload.pos(), lawBox.getValue(), contrabandBox.getValue());
            // The screen closes at once; it does not wait for any answer from the server.
            onClose();
        }).bounds(left + 12, top + 120, 100, 20).build());
        addRenderableWidget(Button.builder(Component.literal("Close"), b -> onClose())
                .bounds(left + WIDTH - 72, top + 120, 60, 20).build());
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partial) {
        renderBackground(graphics, mouseX, mouseY, partial);
        // A dark outer frame with a paper panel inset 3 px, then a 20 px header bar.
        graphics.fill(left - 6, top - 6, left + WIDTH + 6, top + 156, 0xFF261A15);
        graphics.fill(left - 3, top - 3, left + WIDTH + 3, top + 153, 0xFFF0E5CB);
        graphics.fill(left, top, left + WIDTH, top + 20, 0xFF302D2B);
        graphics.drawCenteredString(font, "POLICY — " + payload.nationName().toUpperCase(), left + WIDTH / 2, top + 6, 0xFFF5EAD2);

        graphics.drawString(font, "LAW BOOK (shown on entry agreements)", left + 12, top + 28, 0xFF756A58, false);
        graphics.drawString(font, "CONTRABAND (ids or #tags, comma-separated)", left + 12, top + 72, 0xFF756A58, false);
        graphics.drawCenteredString(font, "Example: minecraft:tnt, #minecraft:swords", left + WIDTH / 2, top + 108, 0xFF9C9077);
        // Widgets are drawn last so the boxes and buttons lie over the panel.
        for (Renderable renderable : renderables) renderable.render(graphics, mouseX, mouseY, partial);
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }
}
