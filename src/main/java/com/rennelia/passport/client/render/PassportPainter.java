/*
 * Draws a passport booklet in a fixed 400 by 270 pixel area whose top-left corner the caller
 * supplies, reading all data from a PassportData and painting with GuiGraphics fills and font
 * text. The public draw method paints the cover, leaves, spine and header plate first, then picks
 * one page body: identity for page zero or below, record cards when the passport reports a record
 * page, and visa stamps otherwise. Visa cells are delegated to StampPainter, which also supplies
 * the width clipping used for many strings here. Every page body shares the two column origins and
 * the column width, so both leaves line up whatever the page kind.
 */
package com.rennelia.passport.client.render;

import com.rennelia.passport.client.ImmersivePaintingsClient;
import com.rennelia.passport.passport.PassportData;
import com.rennelia.passport.passport.PassportRecord;
import com.rennelia.passport.passport.VisaStamp;

import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.List;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

/**
 * Paints the passport as an open book spread: page 0 is the holder's identity page - photograph,
 * personal data, nation emblem - and later pages hold visa stamps or legal records, four slots
 * to a spread.
 */
@OnlyIn(Dist.CLIENT)
public final class PassportPainter {
    /**
     * Size of the whole open spread in GUI pixels; the seam sits at left + WIDTH / 2, that is left
     * + 200.
     */
    public static final int WIDTH = 400;
    public static final int HEIGHT = 270;

    /**
     * Palette colours are ARGB with alpha 0xFF, so fills are fully opaque.
     */
    private static final int PAPER = 0xFFF0E5CB;
    private static final int PAPER_LIGHT = 0xFFF6EDD8;
    private static final int PAPER_DARK = 0xFFD5C7A8;
    private static final int INK = 0xFF30281F;
    private static final int MUTED = 0xFF756A58;
    private static final int METAL = 0xFF645D58;
    private static final int METAL_DARK = 0xFF302D2B;
    private static final int SPINE = 0xFF46382D;
    private static final int SPINE_LIGHT = 0xFF8C775D;
    private static final int VALID = 0xFF55743D;
    private static final int INVALID = 0xFF9B2B2B;

    // Width of the content column on each leaf.
    private static final int COLUMN = 182;

    /**
     * Only static methods exist, so no instance is ever created.
     */
    private PassportPainter() {}

    /**
     * The left column spans left + 12 to left + 194 at COLUMN 182, which stays left of the left
     * leaf's edge at center - 4 = left + 196.
     */
    public static int columnLeft(int left) {
        return left + 12;
    }

    /**
     * Gives left + 206; with COLUMN 182 the right column ends at left + 388, inside the right
     * leaf's inner panel, which ends at left + 395.
     */
    public static int columnRight(int left) {
        return left + WIDTH / 2 + 6;
    }

    /** Paints the spread for the given page. */
    public static void draw(GuiGraphics g, Font font, PassportData passport, int page, int left, int top) {
        // The frame goes first so page content paints over it, and it is drawn even for a null
        // passport, which then gets a fixed cover colour and an unaffiliated title.
        drawFrame(g, font, passport, page, left, top);
        if (passport == null) {
            g.drawCenteredString(font, "UNREADABLE PASSPORT", left + WIDTH / 2, top + 135, INVALID);
            return;
        }
        // Negative page numbers also fall to the identity page.
        if (page <= 0) {
            drawIdentity(g, font, passport, left, top);
        } else if (passport.isRecordPage(page)) {
            drawRecordPage(g, font, passport, page, left, top);
        } else {
            drawVisaPage(g, font, passport, page, left, top);
        }
    }

    private static void drawFrame(GuiGraphics g, Font font, PassportData passport, int page, int left, int top) {
        // Only the RGB bits of nationColor are kept and alpha is forced to 0xFF, so a colour
        // stored with zero alpha still shows as an opaque cover.
        int cover = 0xFF000000 | (passport == null ? 0x6B1E2A : passport.nationColor() & 0xFFFFFF);
        int center = left + WIDTH / 2;

        // Cover, binding edge and the two paper leaves.
        g.fill(left - 7, top - 7, left + WIDTH + 7, top + HEIGHT + 7, cover);
        g.fill(left - 4, top - 4, left + WIDTH + 4, top + HEIGHT + 4, 0xFF261A15);
        g.fill(left, top, center - 4, top + HEIGHT, PAPER);
        g.fill(center + 4, top, left + WIDTH, top + HEIGHT, 0xFFE9DDC2);
        g.fill(left + 5, top + 5, center - 7, top + HEIGHT - 5, PAPER_LIGHT);
        g.fill(center + 7, top + 5, left + WIDTH - 5, top + HEIGHT - 5, 0xFFF2E7CE);

        // The spine over the central seam, with stitch marks along both sides.
        g.fill(center - 5, top, center + 5, top + HEIGHT, SPINE);
        g.fill(center - 2, top, center + 2, top + HEIGHT, SPINE_LIGHT);
        // Stitches start at top + 4 and step 8 while below top + 266, giving 33 marks, 4 pixels
        // tall, on each side of the spine.
        for (int y = top + 4; y < top + HEIGHT - 4; y += 8) {
            g.fill(center - 5, y, center - 3, y + 4, 0xFF1F1A17);
            g.fill(center + 3, y, center + 5, y + 4, 0xFF1F1A17);
        }

        // Embossed header plate naming the nation and the current spread.
        g.fill(left + 8, top + 8, left + WIDTH - 8, top + 34, METAL_DARK);
        g.fill(left + 12, top + 11, left + WIDTH - 12, top + 31, METAL);
        bolt(g, left + 17, top + 16);
        bolt(g, left + WIDTH - 23, top + 16);

        String nation = passport == null || !passport.hasNation() ? "UNAFFILIATED" : passport.nationName().toUpperCase();
        String title;
        // Mirrors the branch order in draw so the header names the same page kind that the body
        // paints; a null passport on a positive page gets the visa title.
        if (page <= 0) {
            title = nation + " PASSPORT";
        } else if (passport != null && passport.isRecordPage(page)) {
            title = nation + " — LEGAL RECORDS";
        } else {
            title = nation + " — VISAS & ENTRY RECORDS";
        }
        // The title is clipped to 310 pixels and centred on the seam, so it stays inside the
        // plate's inner panel, which is 376 pixels wide.
        g.drawCenteredString(font, StampPainter.fit(font, title, 310), center, top + 17, 0xFFF5EAD2);
    }

    /**
     * An 8 by 8 light square with a 4 by 4 dark centre inset by 2 pixels.
     */
    private static void bolt(GuiGraphics g, int x, int y) {
        g.fill(x, y, x + 8, y + 8, 0xFFB9B1A8);
        g.fill(x + 2, y + 2, x + 6, y + 6, 0xFF716A64);
    }

    // ---------------------------------------------------------------- identity page

    private static void drawIdentity(GuiGraphics g, Font font, PassportData p, int left, int top) {
        int colL = columnLeft(left);
        int colR = columnRight(left);
        // One date is read up front so the status text and its colour are both judged against the
        // same day.
        LocalDate today = PassportData.today();

        // Photograph (the player's head stands in for the bound photo).
        int photoLeft = colL + 2;
        int photoTop = top + 44;
        int photoW = 74;
        int photoH = 88;
        // Three nested fills make a 4 pixel mat, a 2 pixel dark frame and the 74 by 88 photo
        // background.
        g.fill(photoLeft - 4, photoTop - 4, photoLeft + photoW + 4, photoTop + photoH + 4, 0xFFC7AD7D);
        g.fill(photoLeft - 2, photoTop - 2, photoLeft + photoW + 2, photoTop + photoH + 2, 0xFF5A4A33);
        g.fill(photoLeft, photoTop, photoLeft + photoW, photoTop + photoH, 0xFFC4B59A);
        // The subject is inset 2 pixels, leaving a 70 by 84 area.
        drawSubject(g, p, photoLeft + 2, photoTop + 2, photoW - 4, photoH - 4);
        g.drawCenteredString(font, StampPainter.fit(font, p.holderName(), photoW + 8),
                photoLeft + photoW / 2, photoTop + photoH + 7, MUTED);

        // Block beside the photo: the booklet number, issue dates, and validity.
        int blockLeft = photoLeft + photoW + 12;
        // blockLeft is colL + 2 + 74 + 12 = colL + 88, so the block is 182 - 88 = 94 pixels wide.
        int blockWidth = colL + COLUMN - blockLeft;
        int y = photoTop + 2;
        g.drawString(font, "PASSPORT", blockLeft, y, INK, false);
        y += 11;
        g.drawString(font, "TYPE  P", blockLeft, y, MUTED, false);
        y += 11;
        g.drawString(font, StampPainter.fit(font, "NO. " + blank(p.passportNumber(), "—"), blockWidth),
                blockLeft, y, INK, false);
        y += 14;
        String status = p.expired(today) ? "EXPIRED" : "VALID";
        int statusColor = p.expired(today) ? INVALID : VALID;
        // The badge is the status text width plus 8, with the text at + 4 for even padding, and
        // spans y - 2 to y + 10 around the text line.
        g.fill(blockLeft, y - 2, blockLeft + font.width(status) + 8, y + 10, statusColor);
        g.drawString(font, status, blockLeft + 4, y, 0xFFF5EAD2, false);
        y += 16;
        g.drawString(font, StampPainter.fit(font, "Issued " + blank(p.issuedOn(), "—"), blockWidth),
                blockLeft, y, MUTED, false);
        y += 10;
        g.drawString(font, StampPainter.fit(font, "Expires " + blank(p.expiresOn(), "—"), blockWidth),
                blockLeft, y, MUTED, false);

        // Personal data panel, beneath the photo.
        int fieldsTop = top + 150;
        plaque(g, font, "IDENTITY DATA", colL, fieldsTop - 4, COLUMN);
        // The plaque drawn at fieldsTop - 4 is 14 tall and ends at fieldsTop + 10, so the first
        // row begins 4 pixels below it.
        int fy = fieldsTop + 14;
        field(g, font, "NAME", p.shownName(), colL, fy, COLUMN);
        // fy += 13 is evaluated as an argument, advancing the row before this call draws; rows sit
        // 13 pixels apart.
        field(g, font, "D.O.B.", blank(p.dateOfBirth(), "—"), colL, fy += 13, COLUMN);
        field(g, font, "P.O.B.", blank(p.placeOfBirth(), "—"), colL, fy += 13, COLUMN);
        field(g, font, "SEX", blank(p.sex(), "—"), colL, fy += 13, COLUMN);
        field(g, font, "USER", p.holderName(), colL, fy += 13, COLUMN);
        field(g, font, "ISS. BY", blank(p.issuedBy(), "—"), colL, fy += 13, COLUMN);
        // The last row uses fy + 13 without storing it; with fieldsTop = top + 150 it lands at top
        // + 242, its underline at top + 252, inside the leaf.
        field(g, font, "NATION", blank(p.nationName(), "Unaffiliated"), colL, fy + 13, COLUMN);

        // Emblem of the nation, large, inside a metal frame.
        int emblemSize = 70;
        // Centres the 70 pixel emblem: colR + (182 - 70) / 2 = colR + 56.
        int emblemLeft = colR + (COLUMN - emblemSize) / 2;
        int emblemTop = top + 44;
        drawEmblem(g, font, p, emblemLeft, emblemTop, emblemSize);
        g.drawCenteredString(font, StampPainter.fit(font, blank(p.nationName(), "UNAFFILIATED").toUpperCase(), COLUMN),
                colR + COLUMN / 2, emblemTop + emblemSize + 10, INK);
        g.drawCenteredString(font, "NATION EMBLEM", colR + COLUMN / 2, emblemTop + emblemSize + 21, MUTED);

        // Nation data panel: name, colour swatch, visa count and the latest stamp.
        int nationTop = top + 150;
        plaque(g, font, "NATION DATA", colR, nationTop - 4, COLUMN);
        int ny = nationTop + 14;
        field(g, font, "NATION", blank(p.nationName(), "Unaffiliated"), colR, ny, COLUMN);
        // The colour row is built by hand because it holds a swatch: label at colR, a 40 pixel
        // swatch from colR + 42, hex text at colR + 88.
        g.drawString(font, "COLOUR", colR, ny += 13, MUTED, false);
        g.fill(colR + 42, ny - 1, colR + 42 + 40, ny + 9, 0xFF000000 | (p.nationColor() & 0xFFFFFF));
        // Six zero-padded upper-case hex digits of the RGB part, for example 0x6B1E2A prints as
        // #6B1E2A.
        g.drawString(font, String.format("#%06X", p.nationColor() & 0xFFFFFF), colR + 88, ny, INK, false);
        underline(g, colR, ny, COLUMN);

        field(g, font, "VISAS", p.visas().size() + " stamp(s)", colR, ny += 13, COLUMN);
        VisaStamp latest = p.latestVisa();
        if (latest == null) {
            field(g, font, "LATEST", "No entry stamps", colR, ny += 13, COLUMN);
        } else {
            field(g, font, "LATEST", latest.type().display() + " / " + (latest.approved() ? "Approved" : "Denied"),
                    colR, ny += 13, COLUMN);
            field(g, font, "FROM", latest.nationName(), colR, ny += 13, COLUMN);
            // The verdict, in the latest stamp's ink.
            g.drawString(font, StampPainter.fit(font, latest.approved() ? "ENTRY GRANTED" : "ENTRY DENIED", COLUMN),
                    colR, ny + 15, StampPainter.ink(latest), false);
        }
    }

    /**
     * Tries three looks in order: the emblem texture, a waiting mark when an emblem is named but
     * its texture is null, then a drawn shield.
     */
    private static void drawEmblem(GuiGraphics g, Font font, PassportData p, int x, int y, int size) {
        g.fill(x - 5, y - 5, x + size + 5, y + size + 5, METAL_DARK);
        g.fill(x - 2, y - 2, x + size + 2, y + size + 2, METAL);
        g.fill(x, y, x + size, y + size, PAPER_DARK);
        ResourceLocation texture = ImmersivePaintingsClient.texture(p.emblem());
        if (texture != null) {
            // The texture is inset 2 pixels inside the paper square, so at size 70 it is 66 by 66.
            ImmersivePaintingsClient.blit(g, texture, x + 2, y + 2, size - 4, size - 4);
            return;
        }
        // An emblem is set but its texture is not available yet.
        if (p.emblem() != null && !p.emblem().isBlank()) {
            g.drawCenteredString(font, "…", x + size / 2, y + size / 2 - 4, MUTED);
            return;
        }
        // No emblem set: a shield badge in the nation's colour with the nation's initials.
        int cover = 0xFF000000 | (p.nationColor() & 0xFFFFFF);
        // The shield is 28 pixels wide, centred; three stacked fills narrow from 28 to 20 to 12
        // pixels to form a tapered badge 46 pixels tall.
        int shieldLeft = x + size / 2 - 14;
        int shieldTop = y + 10;
        g.fill(shieldLeft, shieldTop, shieldLeft + 28, shieldTop + 34, cover);
        g.fill(shieldLeft + 4, shieldTop + 30, shieldLeft + 24, shieldTop + 40, cover);
        g.fill(shieldLeft + 8, shieldTop + 40, shieldLeft + 20, shieldTop + 46, cover);
        g.drawCenteredString(font, initials(p.nationName()), x + size / 2, shieldTop + 13, 0xFFFFFFFF);
    }

    // ---------------------------------------------------------------- visa pages

    private static void drawVisaPage(GuiGraphics g, Font font, PassportData p, int page, int left, int top) {
        List<VisaStamp> visas = p.visasOnPage(page);
        int colL = columnLeft(left);
        int colR = columnRight(left);
        // Four slots: top-left, bottom-left, top-right, bottom-right - reading order down the leaf.
        int[] xs = {colL, colL, colR, colR};
        // The lower row starts at top + 46 + 92 + 14 = top + 152 and ends at top + 244, above the
        // sheet label at top + 258.
        int[] ys = {top + 46, top + 46 + StampPainter.HEIGHT + 14, top + 46, top + 46 + StampPainter.HEIGHT + 14};

        // Only the first four entries of the list are drawn; shorter lists leave dotted
        // placeholders the same size as a stamp.
        for (int i = 0; i < 4; i++) {
            if (i < visas.size()) {
                StampPainter.draw(g, font, xs[i], ys[i], COLUMN, visas.get(i));
            } else {
                dottedBox(g, xs[i], ys[i], COLUMN, StampPainter.HEIGHT, 0xFFB9AD8B);
                g.drawCenteredString(font, "NO ENTRY STAMP", xs[i] + COLUMN / 2, ys[i] + StampPainter.HEIGHT / 2 - 4, 0xFFB9AD8B);
            }
        }

        // The visa sheet label shows the raw page number.
        g.drawCenteredString(font, "SHEET " + page, left + WIDTH / 2, top + HEIGHT - 12, MUTED);
    }

    // ---------------------------------------------------------------- official legal records

    private static void drawRecordPage(GuiGraphics g, Font font, PassportData p, int page, int left, int top) {
        List<PassportRecord> records = p.recordsOnPage(page);
        int colL = columnLeft(left);
        int colR = columnRight(left);
        int[] xs = {colL, colL, colR, colR};
        int[] ys = {top + 46, top + 46 + StampPainter.HEIGHT + 14,
                top + 46, top + 46 + StampPainter.HEIGHT + 14};

        for (int i = 0; i < 4; i++) {
            if (i < records.size()) {
                drawRecordCard(g, font, xs[i], ys[i], COLUMN, records.get(i));
            } else {
                dottedBox(g, xs[i], ys[i], COLUMN, StampPainter.HEIGHT, 0xFFB9AD8B);
                g.drawCenteredString(font, "NO RECORD", xs[i] + COLUMN / 2, ys[i] + StampPainter.HEIGHT / 2 - 4, 0xFFB9AD8B);
            }
        }

        // Record sheets are numbered from the end of the visa pages, for example with
        // visaPageCount 2, page 3 shows RECORDS 1.
        int sheet = page - p.visaPageCount();
        g.drawCenteredString(font, "RECORDS " + sheet, left + WIDTH / 2, top + HEIGHT - 12, MUTED);
    }

    private static void drawRecordCard(GuiGraphics g, Font font, int x, int y, int width, PassportRecord record) {
        // An exhaustive switch over the record type; each type's colour is used for the stripe,
        // heading and agreement status.
        int ink = switch (record.type()) {
            case OVERSTAY -> INVALID;
            case CHARGE -> 0xFFB07A1E;
            case BAIL -> VALID;
        };
        g.fill(x, y, x + width, y + StampPainter.HEIGHT, 0xFFE7DCC1);
        // A 4 pixel stripe down the card's left edge in the type's colour.
        g.fill(x, y, x + 4, y + StampPainter.HEIGHT, ink);
        g.drawString(font, record.type().display().toUpperCase() + " — " + record.nationName(), x + 8, y + 6, ink, false);
        // recordedAt is epoch milliseconds, read as a UTC calendar date and printed as yyyy-MM-dd,
        // so 0 prints as 1970-01-01.
        String when = DateTimeFormatter.ISO_LOCAL_DATE.format(
                Instant.ofEpochMilli(record.recordedAt()).atZone(ZoneOffset.UTC).toLocalDate());
        g.drawString(font, StampPainter.fit(font, record.detail(), width - 16), x + 8, y + 20, INK, false);
        // Card rows sit at fixed offsets 6, 20, 34, 48 and 62, so a skipped row leaves a gap
        // rather than moving the rows below it up.
        if (!record.relatedUntil().isBlank()) {
            g.drawString(font, "Expired " + record.relatedUntil(), x + 8, y + 34, MUTED, false);
        }
        if (record.fineSpurs() > 0) {
            g.drawString(font, "Fine: " + record.fineSpurs() + " spurs", x + 8, y + 48, INK, false);
        }
        g.drawString(font, "By " + blank(record.officerName(), "—") + "  •  " + when, x + 8, y + 62, MUTED, false);
        // NONE maps to an empty string, which the blank check below uses to skip the status line.
        String status = switch (record.agreement()) {
            case NONE -> "";
            case PENDING -> "PENDING";
            case ACCEPTED -> "ACCEPTED";
            case DECLINED -> "DECLINED";
        };
        if (!status.isBlank()) {
            // The status sits at y + 78, the bottom line of the 92 pixel card.
            g.drawString(font, status, x + 8, y + StampPainter.HEIGHT - 14, ink, false);
        }
    }

    // ---------------------------------------------------------------- drawing helpers

    private static void plaque(GuiGraphics g, Font font, String text, int x, int y, int width) {
        // The plaque is the text width plus 16 pixels, centred within width, 14 pixels tall with a
        // 2 pixel dark rim.
        int w = font.width(text) + 16;
        int px = x + (width - w) / 2;
        g.fill(px, y, px + w, y + 14, METAL_DARK);
        g.fill(px + 2, y + 2, px + w - 2, y + 12, 0xFFE7D9BA);
        g.drawCenteredString(font, text, px + w / 2, y + 3, INK);
    }

    private static void field(GuiGraphics g, Font font, String label, String value, int x, int y, int width) {
        g.drawString(font, label, x, y, MUTED, false);
        // Values start 42 pixels in and are clipped to width - 44, so 138 pixels at COLUMN 182.
        g.drawString(font, StampPainter.fit(font, value, width - 44), x + 42, y, INK, false);
        underline(g, x, y, width);
    }

    private static void underline(GuiGraphics g, int x, int y, int width) {
        // One-pixel dots every 3 pixels, 10 pixels below the text line; a 182 pixel width gives 61
        // dots.
        for (int dot = x; dot < x + width; dot += 3) {
            g.fill(dot, y + 10, dot + 1, y + 11, 0xFF9C9077);
        }
    }

    private static void dottedBox(GuiGraphics g, int x, int y, int w, int h, int color) {
        // Dashes 2 pixels long every 4 pixels; Math.min clamps the last dash so it cannot run past
        // the box edge.
        for (int px = 0; px < w; px += 4) {
            g.fill(x + px, y, x + Math.min(px + 2, w), y + 2, color);
            g.fill(x + px, y + h - 2, x + Math.min(px + 2, w), y + h, color);
        }
        for (int py = 0; py < h; py += 4) {
            g.fill(x, y + py, x + 2, y + Math.min(py + 2, h), color);
            g.fill(x + w - 2, y + py, x + w, y + Math.min(py + 2, h), color);
        }
    }

    private static void drawSubject(GuiGraphics g, PassportData p, int x, int y, int w, int h) {
        // Takes the largest centred square: for 70 by 84 the face is 70, with fx = x and fy = y +
        // 7.
        int face = Math.min(w, h);
        int fx = x + (w - face) / 2;
        int fy = y + (h - face) / 2;
        Heads.draw(g, p.holderId(), fx, fy, face);
    }

    private static String initials(String nation) {
        String clean = blank(nation, "").trim();
        StringBuilder initials = new StringBuilder();
        // Takes the upper-cased first letter of each whitespace-separated word, stopping at three,
        // for example four words give three letters; a null or blank name yields NA.
        for (String part : clean.split("\\s+")) {
            if (!part.isEmpty()) {
                initials.append(Character.toUpperCase(part.charAt(0)));
            }
            if (initials.length() == 3) {
                break;
            }
        }
        return initials.isEmpty() ? "NA" : initials.toString();
    }

    /**
     * Null and whitespace-only strings both return the fallback; any other value is returned
     * unchanged.
     */
    public static String blank(String value, String fallback) {
        return value == null || value.isBlank() ? fallback : value;
    }

}
