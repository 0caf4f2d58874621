/*
 * Client-side customs panel. The constructor turns the passport stack in the open payload into
 * PassportData, and a null result is treated as a target carrying no passport. init places a
 * scaled passport on the left and a form panel on the right. The buttons change the visa type,
 * verdict and page, and each change passes through updateWidgets. The stamp button sends the
 * chosen values to the server through ModNetwork. refresh lets a newer payload for the same target
 * and position (checked with matches) replace the passport while the screen stays open.
 */
package com.rennelia.passport.client.screen;

import com.rennelia.passport.client.render.Heads;
import com.rennelia.passport.client.render.PassportPainter;
import com.rennelia.passport.client.render.StampPainter;
import com.rennelia.passport.network.ModNetwork;
import com.rennelia.passport.network.ModPayloads;
import com.rennelia.passport.passport.PassportData;
import com.rennelia.passport.passport.PassportItem;
import com.rennelia.passport.passport.Verdict;
import com.rennelia.passport.passport.VisaStamp;
import com.rennelia.passport.passport.VisaType;

import java.time.LocalDate;
import java.util.Optional;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.Renderable;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

/** Customs panel for inspecting a target's passport and stamping a visa verdict. */
@OnlyIn(Dist.CLIENT)
public final class InspectionScreen extends Screen {
    /**
     * Width of the form panel in GUI pixels; both the layout in init and the painting in render
     * are built around it.
     */
    private static final int PANEL_W = 176;
    private static final int PAPER = 0xFFF0E5CB, INK = 0xFF30281F, MUTED = 0xFF756A58;

    /**
     * Not final, because refresh swaps in a newer payload.
     */
    private ModPayloads.OpenInspectionS2C payload;
    private PassportData data;
    /**
     * Zero-based page of the passport on display; the paging buttons, scrolling and refresh keep
     * it at or below pageCount() - 1.
     */
    private int page;

    /**
     * Factor of at most 1 applied to the passport drawing so it fits beside the panel.
     */
    private float scale = 1f;
    private int ledgerLeft, ledgerTop, panelLeft, panelTop;

    private VisaType type = VisaType.TEMPORARY;
    private Verdict verdict = Verdict.APPROVED;
    /**
     * Copies of the three text boxes' contents, kept by their responders so that init can rebuild
     * the boxes with what was typed.
     */
    private String dateValue = "";
    private String companyValue = "";
    private String conditionsValue = "";

    private Button temporaryButton, workButton, approveButton, denyButton, stampButton;
    private EditBox dateBox, companyBox, conditionsBox;

    public InspectionScreen(ModPayloads.OpenInspectionS2C payload) {
        super(Component.literal("Customs Inspection"));
        this.payload = payload;
        this.data = PassportItem.read(payload.passport());
        // The default validity is thirty days from today, written in the PassportData.DATE format.
        this.dateValue = PassportData.today().plusDays(30).format(PassportData.DATE);
    }

    /**
     * Two payloads match when they name the same target and the same position.
     */
    public boolean matches(ModPayloads.OpenInspectionS2C other) {
        return other.targetId().equals(payload.targetId()) && other.pos().equals(payload.pos());
    }

    public void refresh(ModPayloads.OpenInspectionS2C fresh) {
        this.payload = fresh;
        this.data = PassportItem.read(fresh.passport());
        // Clamps a page that the new passport may not have. For example, page 3 with no passport
        // gives pageCount() 1, so the page becomes 0.
        this.page = Math.min(page, pageCount() - 1);
        if (data != null && data.pageCount() > 1) {
            this.page = data.pageCount() - 1; // jump to the newest page
        }
        // The stamp button follows the new passport; the widgets exist once init has run.
        if (stampButton != null) {
            updateWidgets();
        }
    }

    /**
     * Reports one page when no passport is present, so the label reads "1 / 1" and paging stays on
     * page 0.
     */
    private int pageCount() {
        return data == null ? 1 : data.pageCount();
    }

    @Override
    protected void init() {
        // Screen width left for the passport after the panel and 28 px of gap and margin.
        int availableWidth = this.width - PANEL_W - 28;
        // The passport shrinks until it fits both the free width and the height less 36, and it is
        // never enlarged. If only half the passport's width is free and the height has room, scale
        // is 0.5.
        this.scale = Math.min(1f, Math.min(availableWidth / (float) PassportPainter.WIDTH,
                (this.height - 36) / (float) PassportPainter.HEIGHT));
        int passportW = Math.round(PassportPainter.WIDTH * scale);
        int passportH = Math.round(PassportPainter.HEIGHT * scale);
        int totalW = passportW + 16 + PANEL_W;
        // Centres the passport, the 16 px gap and the panel as one block, then shifts them 4 px
        // right.
        this.ledgerLeft = (this.width - totalW) / 2 + 4;
        this.ledgerTop = (this.height - passportH) / 2;
        this.panelLeft = ledgerLeft + passportW + 16;
        // Centres the 262 px tall panel, but never less than 8 px from the top.
        this.panelTop = Math.max(8, (this.height - 262) / 2);

        int px = panelLeft + 8;
        int y = panelTop + 58;
        // Width of each button in a paired row: (176 - 16 - 4) / 2 = 78, with 8 px padding on each
        // side and a 4 px gap between.
        int half = (PANEL_W - 16 - 4) / 2;
        temporaryButton = addRenderableWidget(
                Button.builder(Component.literal("Temporary"), b -> selectType(VisaType.TEMPORARY))
                        .bounds(px, y, half, 16).build());
        workButton = addRenderableWidget(
                Button.builder(Component.literal("Work"), b -> selectType(VisaType.WORK))
                        .bounds(px + half + 4, y, half, 16).build());

        y += 20;
        approveButton = addRenderableWidget(
                Button.builder(Component.literal("Approve"), b -> selectVerdict(Verdict.APPROVED))
                        .bounds(px, y, half, 16).build());
        denyButton = addRenderableWidget(
                Button.builder(Component.literal("Deny"), b -> selectVerdict(Verdict.DENIED))
                        .bounds(px + half + 4, y, half, 16).build());

        y += 30;
        dateBox = addRenderableWidget(new EditBox(font, px, y, PANEL_W - 16, 16, Component.literal("Valid until")));
        // Ten characters is the length of a YYYY-MM-DD date.
        dateBox.setMaxLength(10);
        // Restores the saved text when init runs again on resize; the responder then keeps
        // dateValue in step with typing.
        dateBox.setValue(dateValue);
        dateBox.setResponder(s -> dateValue = s);

        y += 30;
        companyBox = addRenderableWidget(new EditBox(font, px, y, PANEL_W - 16, 16, Component.literal("Company")));
        companyBox.setMaxLength(48);
        companyBox.setValue(companyValue);
        companyBox.setResponder(s -> companyValue = s);

        y += 30;
        conditionsBox = addRenderableWidget(
                new EditBox(font, px, y, PANEL_W - 16, 16, Component.literal("Conditions")));
        conditionsBox.setMaxLength(120);
        conditionsBox.setValue(conditionsValue);
        conditionsBox.setResponder(s -> conditionsValue = s);

        y += 22;
        stampButton = addRenderableWidget(
                Button.builder(Component.literal("STAMP PASSPORT"), b -> stamp())
                        .bounds(px, y, PANEL_W - 16, 20).build());

        // Paging + close under the panel.
        y += 26;
        addRenderableWidget(Button.builder(Component.literal("<"),
                b -> page = Math.max(0, page - 1)).bounds(px, y, 20, 16).build());
        // Forward paging stops at the last page; the back button above stops at 0.
        addRenderableWidget(Button.builder(Component.literal(">"),
                b -> page = Math.min(pageCount() - 1, page + 1)).bounds(px + 24, y, 20, 16).build());
        addRenderableWidget(Button.builder(Component.literal("Close"), b -> onClose())
                .bounds(px + PANEL_W - 16 - 56, y, 56, 16).build());

        // Must run after every widget exists, because updateWidgets dereferences all of them.
        updateWidgets();
    }

    private void selectType(VisaType chosen) {
        this.type = chosen;
        updateWidgets();
    }

    private void selectVerdict(Verdict chosen) {
        this.verdict = chosen;
        updateWidgets();
    }

    /**
     * The button for the current choice is disabled so that it reads as selected. The company box
     * is shown and editable only for work visas. The date box is read-only when denying. Stamping
     * needs a passport.
     */
    private void updateWidgets() {
        boolean carrying = data != null;
        temporaryButton.active = type != VisaType.TEMPORARY;
        workButton.active = type != VisaType.WORK;
        approveButton.active = verdict != Verdict.APPROVED;
        denyButton.active = verdict != Verdict.DENIED;
        companyBox.setVisible(type == VisaType.WORK);
        companyBox.setEditable(type == VisaType.WORK);
        dateBox.setEditable(verdict == Verdict.APPROVED); // denial has no validity
        stampButton.active = carrying;
        stampButton.setMessage(Component.literal(
                verdict == Verdict.APPROVED ? "STAMP — APPROVE" : "STAMP — DENY"));
    }

    /**
     * Sends the enum names and the trimmed text of all three boxes whatever the type and verdict.
     * The screen stays open afterwards.
     */
    private void stamp() {
        if (data == null) {
            return;
        }
        ModNetwork.stamp(payload.pos(), payload.targetId(),
                type.name(), verdict.name(), dateValue.trim(), companyValue.trim(), conditionsValue.trim());
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partial) {
        // Draw order: background, the scaled passport, the panel fill and labels, then the widgets
        // last so that they lie on top of the panel.
        renderBackground(graphics, mouseX, mouseY, partial);
        // Passport, scaled to fit beside the panel.
        graphics.pose().pushPose();
        // Translate first and then scale, so the passport's own (0, 0) lands at
        // ledgerLeft/ledgerTop and its size shrinks around that corner.
        graphics.pose().translate(ledgerLeft, ledgerTop, 0);
        graphics.pose().scale(scale, scale, 1f);
        if (data == null) {
            drawNoPassport(graphics);
        } else {
            PassportPainter.draw(graphics, font, data, page, 0, 0);
        }
        // Restores the unscaled pose, so the panel is drawn at full size.
        graphics.pose().popPose();

        // Panel.
        int top = panelTop;
        // A dark frame 4 px wide, the paper body, then an 18 px header bar.
        graphics.fill(panelLeft - 4, top - 4, panelLeft + PANEL_W + 4, top + 262 + 4, 0xFF261A15);
        graphics.fill(panelLeft, top, panelLeft + PANEL_W, top + 262, PAPER);
        graphics.fill(panelLeft, top, panelLeft + PANEL_W, top + 18, 0xFF302D2B);
        // The heading is trimmed to the panel width less 8 px so a long authority name cannot
        // overflow.
        graphics.drawCenteredString(font,
                StampPainter.fit(font, "CUSTOMS — " + PassportPainter.blank(payload.authority(), "NO AUTHORITY").toUpperCase(), PANEL_W - 8),
                panelLeft + PANEL_W / 2, top + 5, 0xFFF5EAD2);

        int px = panelLeft + 8;
        Heads.draw(graphics, payload.targetId(), px, top + 24, 16);
        graphics.drawString(font, StampPainter.fit(font, payload.targetName(), PANEL_W - 16 - 24),
                px + 20, top + 24, INK, false);
        graphics.drawString(font, passportStatus(), px + 20, top + 34, statusColor(), false);

        graphics.drawString(font, "VISA TYPE", px, top + 48, MUTED, false);
        graphics.drawString(font, "VERDICT", px, top + 78, MUTED, false);
        // Labels sit 10 px above the text boxes they name; the boxes start at panel offsets 108,
        // 138 and 168.
        graphics.drawString(font,
                verdict == Verdict.APPROVED ? "VALID UNTIL (YYYY-MM-DD)" : "VALID UNTIL (ignored on deny)",
                px, top + 98, MUTED, false);
        if (type == VisaType.WORK) {
            graphics.drawString(font, "COMPANY / EMPLOYER", px, top + 128, MUTED, false);
        } else {
            graphics.drawString(font, "COMPANY — work visas only", px, top + 128, 0xFFB9AD8B);
        }
        graphics.drawString(font,
                verdict == Verdict.APPROVED ? "CONDITIONS (optional)" : "DENIAL REASON",
                px, top + 158, MUTED, false);

        // The page is shown one-based: index 0 of 3 reads "PAGE 1 / 3".
        graphics.drawCenteredString(font, "PAGE " + (page + 1) + " / " + pageCount(),
                panelLeft + PANEL_W / 2, top + 252, MUTED);

        // Widgets are drawn here rather than through the superclass render, so they come after the
        // panel painting.
        for (Renderable renderable : renderables) renderable.render(graphics, mouseX, mouseY, partial);
    }

    private void drawNoPassport(GuiGraphics graphics) {
        // Coordinates are in the passport's own unscaled space, because this runs inside the
        // pushed pose and scales like a real passport.
        graphics.fill(-7, -7, 407, 277, 0xFF261A15);
        graphics.fill(0, 0, PassportPainter.WIDTH, PassportPainter.HEIGHT, 0xFFE9DDC2);
        graphics.drawCenteredString(font, "NO PASSPORT PRESENTED", 200, 125, 0xFF9B2B2B);
        graphics.drawCenteredString(font, payload.targetName() + " is not carrying a passport.",
                200, 139, MUTED);
        graphics.drawCenteredString(font, "Issue one at a Passport Maker.", 200, 151, MUTED);
    }

    /**
     * Checks run in order and the first failure wins: no passport, a holder other than the target,
     * an expired passport, then a visa lookup for this authority.
     */
    private String passportStatus() {
        if (data == null) {
            return "NO PASSPORT";
        }
        LocalDate today = PassportData.today();
        if (!data.holderId().equals(payload.targetId())) {
            return "HOLDER MISMATCH";
        }
        if (data.expired(today)) {
            return "EXPIRED PASSPORT";
        }
        // An absent authority id is passed as null together with the authority name.
        Optional<VisaStamp> current = data.entryFor(payload.authorityId().orElse(null), payload.authority(), today);
        return current.map(v -> "VISA: " + v.type().display().toUpperCase()).orElse("NO VALID VISA");
    }

    /**
     * The colour comes from the status text: green when a visa was found, amber for "NO VALID
     * VISA", and red for every other status.
     */
    private int statusColor() {
        String status = passportStatus();
        if (status.startsWith("VISA")) {
            return 0xFF55743D;
        }
        return status.equals("NO VALID VISA") ? 0xFFB07A1E : 0xFF9B2B2B;
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        // Scrolling anywhere left of the panel pages the passport, and scrolling down (negative
        // scrollY) moves forward. Elsewhere the default handling applies.
        if (mouseX < panelLeft) {
            page = scrollY < 0 ? Math.min(pageCount() - 1, page + 1) : Math.max(0, page - 1);
            return true;
        }
        return super.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }
}
