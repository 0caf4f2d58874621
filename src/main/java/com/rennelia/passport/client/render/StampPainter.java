package com.rennelia.passport.client.render;

import com.rennelia.passport.passport.Agreement;
import com.rennelia.passport.passport.VisaStamp;
import com.rennelia.passport.passport.VisaType;

import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

/**
 * Paints one visa stamp cell with the GUI font: a checkered border in the stamp's ink, the stamp's
 * details, an officer and terms footer, and an approval or denial icon.
 */
@OnlyIn(Dist.CLIENT)
public final class StampPainter {
    /**
     * The fixed cell height. PassportPainter lays out its slot grid and record cards on this
     * value.
     */
    public static final int HEIGHT = 92;

    /**
     * The zone is the system default, fixed when this class is initialised.
     */
    private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("yyyy.MM.dd").withZone(ZoneId.systemDefault());

    // Deep inks, read on the cream paper of the page.
    private static final int APPROVED_INK = 0xFF4E7A1E;
    private static final int DENIED_INK = 0xFFA0302A;
    private static final int RESIDENT_INK = 0xFF2B5A9B;

    // Outcome icons, drawn at the right edge of the cell.
    private static final int ICON_SIZE = 28;
    private static final ResourceLocation APPROVED_ICON =
            ResourceLocation.fromNamespaceAndPath("nationsroleplay", "textures/gui/stamp_approved.png");
    private static final ResourceLocation DENIED_ICON =
            ResourceLocation.fromNamespaceAndPath("nationsroleplay", "textures/gui/stamp_denied.png");

    private StampPainter() {}

    /** The ink a stamp is printed in - red for denial, blue for approved residential, green otherwise. */
    public static int ink(VisaStamp stamp) {
        // Denial is checked first, so a denied residential stamp is red, not blue.
        if (!stamp.approved()) {
            return DENIED_INK;
        }
        return stamp.type() == VisaType.RESIDENTIAL ? RESIDENT_INK : APPROVED_INK;
    }

    /**
     * Paints a {@link #HEIGHT}-tall stamp with its top-left corner at ({@code x},{@code y}), with
     * text lines clipped to {@code width} so a conditional term or company cannot spill into the
     * neighbouring slot.
     */
    public static void draw(GuiGraphics g, Font font, int x, int y, int width, VisaStamp stamp) {
        int ink = ink(stamp);
        // The ink's own alpha is replaced with 0xB0 (about 69% opacity) for secondary text and
        // rules.
        int faded = (ink & 0xFFFFFF) | 0xB0000000;
        drawCheckeredBorder(g, x, y, width, HEIGHT, ink);

        int left = x + 6;
        int right = x + width - 6;
        int iconLeft = right - ICON_SIZE;
        // In a 182 px cell the icon spans x+148 to x+176 and text stops at x+142, giving 136 px
        // per line.
        int textRight = iconLeft - 6;
        int cursor = y + 6;

        String title = stamp.type().stampTitle() + "  •  " + (stamp.approved() ? "APPROVED" : "DENIED");
        g.drawString(font, fit(font, title, textRight - left), left, cursor, ink, false);
        cursor += 11;
        dotted(g, left, textRight, cursor, faded);
        cursor += 4;

        g.drawString(font, fit(font, stamp.nationName().toUpperCase(), textRight - left), left, cursor, ink, false);
        cursor += 11;
        g.drawString(font, "Stamped " + DATE.format(Instant.ofEpochMilli(stamp.stampedAt())), left, cursor, faded, false);
        cursor += 10;

        // Residential stamps show permanent residency in place of any valid-until date.
        if (stamp.type() == VisaType.RESIDENTIAL) {
            g.drawString(font, "Permanent residency", left, cursor, faded, false);
            cursor += 10;
        } else if (!stamp.validUntil().isBlank()) {
            g.drawString(font, fit(font, "Valid until " + stamp.validUntil(), textRight - left), left, cursor, faded, false);
            cursor += 10;
        }
        if (stamp.type() == VisaType.WORK && !stamp.company().isBlank()) {
            g.drawString(font, fit(font, "Employer: " + stamp.company(), textRight - left), left, cursor, faded, false);
            cursor += 10;
        }
        if (stamp.conditional()) {
            // The same conditions text reads as terms when approved and as the reason when denied.
            String line = (stamp.approved() ? "Conditions: " : "Reason: ") + stamp.conditions();
            g.drawString(font, fit(font, line, textRight - left), left, cursor, ink, false);
            cursor += 10;
        }

        // Officer and, when terms were set, the traveler's response to them.
        String footer = "Officer " + stamp.officerName();
        String terms = switch (stamp.agreement()) {
            case NONE -> "";
            case PENDING -> "AWAITING TRAVELER";
            case ACCEPTED -> "TERMS ACCEPTED";
            case DECLINED -> "TERMS DECLINED";
        };
        // When a terms label is present, the officer line gives up that label's width plus a 6 px
        // gap, so the two never overlap.
        g.drawString(font, fit(font, footer, textRight - left - (terms.isEmpty() ? 0 : font.width(terms) + 6)),
                left, y + HEIGHT - 14, faded, false);
        if (!terms.isEmpty()) {
            // Declined terms are always red, whatever the stamp's ink.
            int termsColor = stamp.agreement() == Agreement.DECLINED ? DENIED_INK : ink;
            g.drawString(font, terms, textRight - font.width(terms), y + HEIGHT - 14, termsColor, false);
        }

        // The outcome icon at the right edge.
        g.blit(stamp.approved() ? APPROVED_ICON : DENIED_ICON, iconLeft, y + 10,
                0.0F, 0.0F, ICON_SIZE, ICON_SIZE, 32, 32);
        // The COND. label sits 3 px under the icon and only appears on approved conditional
        // stamps.
        if (stamp.conditional() && stamp.approved()) {
            g.drawCenteredString(font, "COND.", iconLeft + ICON_SIZE / 2, y + 10 + ICON_SIZE + 3, ink);
        }
    }

    private static void drawCheckeredBorder(GuiGraphics g, int x, int y, int w, int h, int ink) {
        for (int i = 0; i < w; i++) {
            // Pixels are drawn where the index plus the cell's y (or x) is even, so the dash phase
            // depends on where the cell sits.
            if (((i + y) & 1) == 0) {
                g.fill(x + i, y, x + i + 1, y + 2, ink);
                g.fill(x + i, y + h - 2, x + i + 1, y + h, ink);
            }
        }
        for (int j = 0; j < h; j++) {
            if (((j + x) & 1) == 0) {
                g.fill(x, y + j, x + 2, y + j + 1, ink);
                g.fill(x + w - 2, y + j, x + w, y + j + 1, ink);
            }
        }
    }

    private static void dotted(GuiGraphics g, int x0, int x1, int y, int ink) {
        // Every other pixel is lit. Math.min keeps the last dot from passing x1.
        for (int x = x0; x < x1; x += 2) {
            g.fill(x, y, Math.min(x + 1, x1), y + 1, ink);
        }
    }

    /**
     * A null input returns an empty string, and text that fits is returned unchanged. Otherwise
     * the text is cut and "..." is added within maxWidth. If maxWidth is no wider than "..."
     * itself, just "..." is returned.
     */
    public static String fit(Font font, String text, int maxWidth) {
        if (text == null) {
            return "";
        }
        if (font.width(text) <= maxWidth) {
            return text;
        }
        String ellipsis = "...";
        int budget = maxWidth - font.width(ellipsis);
        return budget <= 0 ? ellipsis : font.plainSubstrByWidth(text, budget) + ellipsis;
    }
}
