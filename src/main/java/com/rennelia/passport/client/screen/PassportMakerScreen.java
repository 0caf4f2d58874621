/*
 * Lets the issuer fill in a passport for the target named in an OpenMakerS2C payload, while a
 * scaled preview rebuilt from the form fields each frame is painted to the left of the controls.
 * EditBox responders copy every keystroke into plain string fields, which preview and issue read,
 * and buttons cycle the sex value and toggle an emblem picker. init must run before render or the
 * mouse handlers, since it creates the widgets and fixes the positions they all use. issue checks
 * the dates locally, then passes the trimmed fields to ModNetwork.issuePassport and closes the
 * screen.
 */
package com.rennelia.passport.client.screen;

import com.rennelia.passport.client.ImmersivePaintingsClient;
import com.rennelia.passport.client.render.Heads;
import com.rennelia.passport.client.render.PassportPainter;
import com.rennelia.passport.client.render.StampPainter;
import com.rennelia.passport.network.ModNetwork;
import com.rennelia.passport.network.ModPayloads;
import com.rennelia.passport.passport.PassportData;

import java.time.LocalDate;
import java.util.List;
import java.util.Optional;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.Renderable;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

/**
 * The passport maker: issue a passport to a player picked nearby.
 * Shares rendering with the item view via {@link PassportPainter} — the
 * issuer watches the ledger take shape as they type.
 *
 * The paper is drawn scaled to fit and the fields flow down a panel to
 * its right, no flipping between "form mode" and "preview mode".
 */
@OnlyIn(Dist.CLIENT)
public final class PassportMakerScreen extends Screen {

    /**
     * Index 0 is an empty sex: sexLabel shows it as a dash and it is sent as an empty string. The
     * button cycles 0, 1, 2, 3 and back to 0.
     */
    private static final String[] SEXES = {"", "M", "F", "X"};

    // Right-hand panel styling
    private static final int PANEL_W = 196;
    private static final int PAPER = 0xFFF0E5CB;
    private static final int INK = 0xFF30281F;
    private static final int MUTED = 0xFF756A58;

    // Emblem picker: drawn thumbnails straight out of Immersive Paintings
    private static final int THUMB = 24;
    /**
     * Seven 24-pixel thumbnails with 2-pixel gaps make the grid 182 pixels wide, and two rows make
     * it 52 pixels tall. That is the same height as the emblem preview box drawn when the picker
     * is hidden.
     */
    private static final int THUMB_COLUMNS = 7;
    private static final int THUMB_ROWS = 2;   // scrolls for more

    private final ModPayloads.OpenMakerS2C payload;

    /**
     * Form state starts from the payload's name, expiry and emblem. The responders set in init
     * keep these fields in step with the boxes, and init refills the boxes from them with
     * setValue, so a second init keeps what was typed.
     */
    private String displayName;
    private String dob = "";
    private String pob = "";
    private int sexIndex = 0;
    private String expires;
    private String emblem;
    /**
     * Counts whole thumbnail rows skipped, not entries.
     */
    private int emblemScroll;
    private boolean showPicker;
    private String error = "";

    /**
     * Layout values set in init and read by render, drawPicker and thumbAt.
     */
    private float scale = 1.0f;
    private int ledgerLeft;
    private int ledgerTop;
    private int panelLeft;
    private int panelTop;
    private int panelHeight;

    private EditBox nameBox;
    private EditBox dobBox;
    private EditBox pobBox;
    private EditBox expiresBox;
    private Button sexButton;
    private Button emblemButton;
    private Button issueButton;

    public PassportMakerScreen(ModPayloads.OpenMakerS2C payload) {
        super(Component.literal("Passport Maker"));
        this.payload = payload;
        this.displayName = payload.targetName();
        this.expires = payload.defaultExpiry();
        this.emblem = payload.emblem();
    }

    /** Paintings known to Immersive Paintings on the client. */
    private List<ImmersivePaintingsClient.EmblemEntry> emblems() {
        return ImmersivePaintingsClient.paintings();
    }

    @Override
    protected void init() {
        // Vertical stack inside the right-hand panel: name, dob+sex,
        // pob, expires, emblem button, [picker], issue + close.
        panelHeight = 268;

        // Scale is capped at 1 and otherwise follows whichever is tighter: the width left beside
        // the 196-pixel panel and a 28-pixel margin, or the height less 36. If those ratios are
        // 0.8 and 0.9, the paper is drawn at 0.8. The 268 above is only a first guess used to
        // centre panelTop.
        scale = Math.min(1.0f, Math.min((this.width - PANEL_W - 28) / (float) PassportPainter.WIDTH,
                (this.height - 36) / (float) PassportPainter.HEIGHT));
        int pw = Math.round(PassportPainter.WIDTH * scale);
        int ph = Math.round(PassportPainter.HEIGHT * scale);
        int gap = 16;
        int totalW = pw + gap + PANEL_W;
        // The paper, a 16-pixel gap and the panel are centred as one row, then nudged 4 pixels
        // right.
        ledgerLeft = (this.width - totalW) / 2 + 4;
        ledgerTop = (this.height - ph) / 2;
        panelLeft = ledgerLeft + pw + gap;
        panelTop = Math.max(8, (this.height - panelHeight) / 2);

        int x = panelLeft + 8;
        int w = PANEL_W - 16;
        // The first 48 pixels hold the title bar and the applicant line. Each field row then takes
        // 28 pixels, so the boxes sit 48, 76, 104 and 132 below panelTop, each with its label 10
        // pixels above it.
        int y = panelTop + 48;

        nameBox = addRenderableWidget(new EditBox(this.font, x, y, w, 16,
                Component.literal("Display name")));
        nameBox.setMaxLength(48);
        nameBox.setValue(displayName);
        nameBox.setResponder(v -> displayName = v);
        y += 28;

        dobBox = addRenderableWidget(new EditBox(this.font, x, y, 90, 16,
                Component.literal("Date of birth")));
        dobBox.setMaxLength(10);
        dobBox.setValue(dob);
        dobBox.setResponder(v -> dob = v);
        // The sex button shares the date row, starting 94 pixels in to clear the 90-pixel date
        // box, and it rewrites its own label after each step.
        sexButton = addRenderableWidget(Button.builder(
                Component.literal(sexLabel()),
                b -> { sexIndex = (sexIndex + 1) % SEXES.length;
                    b.setMessage(Component.literal(sexLabel())); })
                .bounds(x + 94, y, w - 94, 16).build());
        y += 28;

        pobBox = addRenderableWidget(new EditBox(this.font, x, y, w, 16,
                Component.literal("Place of birth")));
        pobBox.setMaxLength(48);
        pobBox.setValue(pob);
        pobBox.setResponder(v -> pob = v);
        y += 28;

        expiresBox = addRenderableWidget(new EditBox(this.font, x, y, w, 16,
                Component.literal("Expires on")));
        expiresBox.setMaxLength(10);
        expiresBox.setValue(expires);
        expiresBox.setResponder(v -> expires = v);
        // The extra 20 pixels leave room for the locked nation plate that render draws 20 pixels
        // below the expiry box, which puts the emblem button 174 pixels below panelTop.
        y += 22 + 20;

        emblemButton = addRenderableWidget(Button.builder(
                Component.literal(emblemLabel()),
                b -> { showPicker = !showPicker;
                    b.setMessage(Component.literal(emblemLabel())); })
                .bounds(x, y, w, 16).build());
        // Without Immersive Paintings the button is inactive and shows a notice instead, so it
        // cannot be clicked to open the picker.
        emblemButton.active = ImmersivePaintingsClient.available();
        if (!ImmersivePaintingsClient.available()) {
            emblemButton.setMessage(
                    Component.literal("Immersive Paintings not installed"));
        }
        // Reserves room for the button, the 52-pixel picker grid and a small margin, which puts
        // the issue row 252 pixels below panelTop.
        y += 24 + THUMB_ROWS * (THUMB + 2) + 2;

        // The label depends on whether the payload says the applicant already holds a passport.
        issueButton = addRenderableWidget(Button.builder(
                Component.literal(payload.hasPassport() ? "REISSUE PASSPORT" : "ISSUE PASSPORT"),
                b -> issue()).bounds(x, y, w - 60, 20).build());
        addRenderableWidget(Button.builder(Component.literal("Close"),
                b -> onClose()).bounds(x + w - 56, y, 56, 20).build());

        // Picker visibility is runtime; keep the panel above the screen
        panelHeight = (y + 26 - panelTop);
        // If the panel would run past the bottom edge, it is moved up, but never above y = 4. The
        // widgets were placed from the old top, so they move up with it.
        if (panelTop + panelHeight > this.height - 4) {
            // The panel now ends 26 pixels below the issue row, 278 pixels in all, which is taller
            // than the 268 used for centring. With a height of 270, panelTop starts at max(8, 1) =
            // 8 and the bottom would reach 286, past 266. The shift is then 8 - max(4, -12) = 4.
            int shift = panelTop - Math.max(4, this.height - 4 - panelHeight);
            panelTop -= shift;
            // Only AbstractWidget children are moved; every child added above is a Button or an
            // EditBox.
            for (GuiEventListener child : children()) {
                if (child instanceof AbstractWidget widget) widget.setY(widget.getY() - shift);
            }
        }
    }

    private String sexLabel() {
        String s = SEXES[sexIndex];
        return "Sex: " + (s.isEmpty() ? "\u2014" : s);
    }

    private String emblemLabel() {
        // Looks the stored id up among the known paintings to show the painting's name; an id that
        // is not found is shown as it is. The text is fitted to 172 pixels, inside the 180-pixel
        // button.
        if (emblem != null && !emblem.isBlank()) {
            String readable = emblem;
            for (ImmersivePaintingsClient.EmblemEntry e : emblems()) {
                if (e.id().toString().equals(emblem)) {
                    readable = e.name();
                    break;
                }
            }
            return StampPainter.fit(this.font, "Emblem: " + readable, 172);
        }
        // With no emblem, the label also says whether the picker is open, which is why the
        // button's handler refreshes its message after toggling.
        return showPicker ? "Emblem: none (hide list)" : "Emblem: none (choose\u2026)";
    }

    /**
     * Builds a new PassportData from the current fields on every call, and render calls it every
     * frame, so edits show at once. The remaining arguments are fixed: an empty Optional, the
     * literal "PREVIEW", today's date formatted with PassportData.DATE, the local player's profile
     * name (or an empty string with no player) and two empty lists. A null emblem becomes an empty
     * string.
     */
    private PassportData preview() {
        LocalDate today = PassportData.today();
        return new PassportData(
                payload.targetId(), payload.targetName(),
                displayName, dob, pob, SEXES[sexIndex], Optional.empty(),
                payload.nationName(), payload.nationColor(),
                emblem == null ? "" : emblem,
                "PREVIEW", today.format(PassportData.DATE), expires,
                Minecraft.getInstance().player == null ? ""
                        : Minecraft.getInstance().player.getGameProfile().getName(),
                List.of(), List.of());
    }

    private void issue() {
        error = "";
        // A blank date of birth is allowed. Validation stops at the first failure and leaves its
        // message in error, which render shows above the issue button.
        if (!dob.isBlank() && PassportData.parseDate(dob.trim()) == null) {
            error = "Date of birth must be YYYY-MM-DD"; return;
        }
        LocalDate exp = PassportData.parseDate(expires.trim());
        if (exp == null) { error = "Expiry must be YYYY-MM-DD"; return; }
        // isAfter excludes today, so an expiry equal to today's date is refused; only tomorrow or
        // later passes.
        if (!exp.isAfter(PassportData.today())) { error = "Expiry must be in the future"; return; }
        // The fields are trimmed before sending, while the preview shows them untrimmed. The
        // screen closes only when every check above has passed.
        ModNetwork.issuePassport(payload.pos(), payload.targetId(),
                displayName.trim(), dob.trim(), pob.trim(), SEXES[sexIndex],
                expires.trim(), emblem == null ? "" : emblem);
        onClose();
    }

    @Override
    public boolean isPauseScreen() { return false; }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        renderBackground(g, mouseX, mouseY, partialTick);
        // The paper, drawn live from the form state
        g.pose().pushPose();
        // The paper is drawn in its own coordinates at 0,0, and translate and scale map it onto
        // the ledger position. popPose restores the pose, so the panel is drawn at normal size.
        g.pose().translate(ledgerLeft, ledgerTop, 0);
        g.pose().scale(scale, scale, 1f);
        // The first trailing 0 sits where PassportScreen passes its current page, so the preview
        // shows the first page.
        PassportPainter.draw(g, this.font, preview(), 0, 0, 0);
        g.pose().popPose();

        // Right-hand control panel
        int panelBottom = panelTop + panelHeight;
        g.fill(panelLeft - 4, panelTop - 4, panelLeft + PANEL_W + 4, panelBottom + 4,
                0xFF261A15);
        g.fill(panelLeft, panelTop, panelLeft + PANEL_W, panelBottom, PAPER);
        g.fill(panelLeft, panelTop, panelLeft + PANEL_W, panelTop + 18, 0xFF302D2B);
        g.drawCenteredString(this.font, "PASSPORT MAKER",
                panelLeft + PANEL_W / 2, panelTop + 5, 0xFFF5EAD2);

        int x = panelLeft + 8;
        int w = PANEL_W - 16;
        Heads.draw(g, payload.targetId(), x, panelTop + 22, 14);
        g.drawString(this.font, StampPainter.fit(this.font,
                        "Applicant: " + payload.targetName(), w - 24),
                x + 18, panelTop + 25, INK, false);

        // Field labels sit above each EditBox
        g.drawString(this.font, "DISPLAY NAME", x, nameBox.getY() - 10, MUTED, false);
        g.drawString(this.font, "DATE OF BIRTH (YYYY-MM-DD)", x, dobBox.getY() - 10, MUTED, false);
        g.drawString(this.font, "PLACE OF BIRTH", x, pobBox.getY() - 10, MUTED, false);
        g.drawString(this.font, "EXPIRES ON (YYYY-MM-DD)", x, expiresBox.getY() - 10, MUTED, false);

        // Read-only nation plate between fields and emblem button
        int nationY = expiresBox.getY() + 20;
        // The plate fills the 20-pixel gap that init left between the expiry box and the emblem
        // button.
        g.fill(x, nationY, x + w, nationY + 20, 0xFFE2D6B8);
        // Forces the alpha byte to opaque, so a plain RGB nation colour still shows as a solid
        // stripe.
        g.fill(x, nationY, x + 3, nationY + 20, payload.nationColor() | 0xFF000000);
        g.drawString(this.font, "NATION DATA (locked)", x + 6, nationY + 2, MUTED, false);
        g.drawString(this.font, StampPainter.fit(this.font, payload.nationName(), w - 24),
                x + 6, nationY + 11, INK, false);

        // The picker is drawn only while the mod is available. Otherwise the same space shows a
        // 52-pixel box with the chosen emblem and hints.
        if (showPicker && ImmersivePaintingsClient.available()) {
            drawPicker(g, mouseX, mouseY);
        } else {
            // Show the selected emblem itself
            int y = emblemButton.getY() + 20;
            // A null texture falls back to the "no image" text instead of a blit.
            ResourceLocation texture =
                    ImmersivePaintingsClient.texture(emblem);
            var box = 52;
            g.fill(x, y, x + box, y + box, 0xFFD5C7A8);
            if (texture != null) {
                ImmersivePaintingsClient.blit(g, texture, x + 1, y + 1,
                        box - 2, box - 2);
            } else {
                g.drawCenteredString(this.font, "no", x + box / 2, y + box / 2 - 8, MUTED);
                g.drawCenteredString(this.font, "image", x + box / 2, y + box / 2 + 1, MUTED);
            }
            g.drawString(this.font,
                    ImmersivePaintingsClient.available()
                            ? "Emblems come from Immersive Paintings."
                            : "Install Immersive Paintings",
                    x + box + 6, y + 4, MUTED, false);
            g.drawString(this.font,
                    ImmersivePaintingsClient.available()
                            ? "Click the button above to pick one."
                            : "for custom nation emblems.",
                    x + box + 6, y + 14, MUTED, false);
            // The reissue warning shares this area, so it shows only while the picker is closed.
            if (payload.hasPassport()) {
                g.drawString(this.font, "Applicant already holds a passport;",
                        x + box + 6, y + 28, 0xFFB07A1E, false);
                g.drawString(this.font, "issuing replaces it.", x + box + 6, y + 38, 0xFFB07A1E, false);
            }
        }

        if (!error.isEmpty()) {
            // The error is fitted to the panel's inner width and placed 10 pixels above the issue
            // button.
            g.drawString(this.font, StampPainter.fit(this.font, error, w),
                    x, issueButton.getY() - 10, 0xFF9B2B2B, false);
        }

        // Widgets are drawn after the panel fills, and the tooltip after the widgets, so each
        // appears over the one before.
        for (Renderable renderable : renderables) renderable.render(g, mouseX, mouseY, partialTick);

        // Tooltips last, over everything
        if (showPicker) {
            // The painting's author is appended after a dash only when it is not blank.
            int idx = thumbAt(mouseX, mouseY);
            if (idx >= 0) {
                var entry = emblems().get(idx);
                g.renderTooltip(this.font, Component.literal(entry.name() + (entry.author().isBlank() ? "" : " \u2014 " + entry.author())), mouseX, mouseY);
            }
        }
    }

    // ------------------------------------------------------------------
    // Emblem picker
    // ------------------------------------------------------------------

    private int pickerTop() { return emblemButton.getY() + 20; }

    private void drawPicker(GuiGraphics g, int mouseX, int mouseY) {
        int x = panelLeft + 8;
        int y = pickerTop();

        // Fourteen thumbnails per page. A page starts at emblemScroll * 7 because the scroll skips
        // whole rows.
        int perPage = THUMB_ROWS * THUMB_COLUMNS;
        List<ImmersivePaintingsClient.EmblemEntry> entries = emblems();
        if (entries.isEmpty()) {
            g.drawString(this.font, "No paintings loaded yet.", x, y + 4, MUTED, false);
            g.drawString(this.font, "Upload one with Immersive Paintings.", x, y + 14, MUTED, false);
            return;
        }

        int hover = thumbAt(mouseX, mouseY);
        for (int i = 0; i < perPage; i++) {
            int idx = emblemScroll * THUMB_COLUMNS + i;
            int cx = x + (i % THUMB_COLUMNS) * (THUMB + 2);
            int cy = y + (i / THUMB_COLUMNS) * (THUMB + 2);
            // The loop stops at the first index past the list; cell positions for missing entries
            // are computed but never used.
            if (idx >= entries.size()) break;

            var entry = entries.get(idx);
            boolean selected = entry.id().toString().equals(emblem);
            g.fill(cx, cy, cx + THUMB, cy + THUMB,
                    selected ? 0xFF55743D : (hover == idx ? 0xFF9C9077 : 0xFFD5C7A8));
            ResourceLocation texture =
                    ImmersivePaintingsClient.texture(entry.id().toString());
            if (texture != null) {
                ImmersivePaintingsClient.blit(g, texture, cx + 1, cy + 1, THUMB - 2, THUMB - 2);
            } else {
                g.fill(cx + 1, cy + 1, cx + THUMB - 1, cy + THUMB - 1, 0xFFB9AD8B);
            }
        }

        // The row count rounds up: 20 paintings need (20 + 6) / 7 = 3 rows. The maximum scroll is
        // then 1, the label reads "scroll 1/2" or "scroll 2/2", and at scroll 1 entries 7 to 19
        // are shown.
        int total = (entries.size() + THUMB_COLUMNS - 1) / THUMB_COLUMNS;
        if (total > THUMB_ROWS) {
            g.drawString(this.font, "scroll " + (emblemScroll + 1) + "/" + (total - THUMB_ROWS + 1),
                    x + THUMB_COLUMNS * (THUMB + 2) + 2, y + 2, MUTED, false);
        }
    }

    private int thumbAt(double mouseX, double mouseY) {
        // Returns -1 while the picker is closed, and also before init has created the emblem
        // button.
        if (!showPicker || emblemButton == null) return -1;
        int x = panelLeft + 8;
        int y = pickerTop();

        int gridWidth = THUMB_COLUMNS * (THUMB + 2);
        if (mouseX < x || mouseY < y || mouseX >= x + gridWidth ||
                mouseY >= y + THUMB_ROWS * (THUMB + 2)) return -1;
        // Each 2-pixel gap counts as part of the cell to its left or above. A pointer 30 pixels
        // right and 5 pixels down from the grid corner gives column 1, row 0, which is index
        // emblemScroll * 7 + 1. Cells past the last painting return -1.
        int col = (int) ((mouseX - x) / (THUMB + 2));
        int row = (int) ((mouseY - y) / (THUMB + 2));
        int idx = (emblemScroll + row) * THUMB_COLUMNS + col;
        return idx < emblems().size() ? idx : -1;
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        if (button == 0 && showPicker) {
            int idx = thumbAt(mouseX, mouseY);
            if (idx >= 0) {
                String picked = emblems().get(idx).id().toString();
                // Clicking the selected emblem again clears it to an empty string, and the button
                // label is refreshed to match either way.
                emblem = picked.equals(emblem) ? "" : picked;
                emblemButton.setMessage(Component.literal(emblemLabel()));
                return true;
            }
        }
        return super.mouseClicked(mouseX, mouseY, button);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        // The wheel scrolls the picker only while it is open and the pointer is at or right of the
        // panel's left edge. It moves one row per event, wheel up moves back, and the value is
        // clamped to 0..rows-2.
        if (showPicker && mouseX >= panelLeft) {
            int total = (emblems().size() + THUMB_COLUMNS - 1) / THUMB_COLUMNS;
            int max = Math.max(0, total - THUMB_ROWS);
            emblemScroll = Math.max(0, Math.min(max, emblemScroll - (int) Math.signum(scrollY)));
            return true;
        }
        return super.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
    }
}
