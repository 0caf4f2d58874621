/*
 * Drives the ID printer through host verbs: the rank check, strict date parsing and today-relative
 * date limits, then a printed passport's contents, presenting it to nearby players and handing it
 * in at an unconfigured checkpoint. Each step builds on the same host state, so later assertions
 * depend on the passports printed and moved earlier.
 */
package com.rennelia.roleplay;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.host.Host;
import standin.host.HostClock;

import java.nio.file.Path;
import java.time.LocalDate;
import java.time.ZoneOffset;

import static com.rennelia.roleplay.RolePlay.print;
import static com.rennelia.roleplay.RolePlay.run;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** The ID printer and its date rules, and a printed passport's tooltip, presenting it, handing it in. */
class PassportPrinterTest {
    @Test
    void officerPrintsAPassportAndItsHolderPresentsIt(@TempDir Path run) throws Exception {
        try (Host host = RolePlay.start(run)) {
            RolePlay.setUp(host);
            // After setUp Tom is only a MEMBER, so the printer at 2 64 0 refuses him.
            assertTrue(run(host, "as Tom", "use 2 64 0").contains("Only nation Officers and above may use the Passport Printer."));
            String screen = run(host, "as Olga", "use 2 64 0", "screen");
            // The count follows the players the printer can find, and all three joined players
            // stand in range here.
            assertTrue(screen.contains("(1/3)"), screen);
            // Dates come from the host clock in UTC, so the boundary cases below move with the day
            // the test runs.
            LocalDate today = HostClock.today(ZoneOffset.UTC);
            // February 30 is not a real calendar date, so it fails parsing before any past or
            // future check.
            assertTrue(print(host, "Olga", "Tom", "Tom Bell", "1990-02-30", "2040-01-01").contains("Dates must use strict ISO format YYYY-MM-DD."));
            // A birth date of today is not in the past.
            assertTrue(print(host, "Olga", "Tom", "Tom Bell", today.toString(), "2040-01-01")
                    .contains("Date of birth must be in the past and expiration cannot already be past."));
            // An expiry of yesterday is already past.
            assertTrue(print(host, "Olga", "Tom", "Tom Bell", "1990-01-01", today.minusDays(1).toString())
                    .contains("Date of birth must be in the past and expiration cannot already be past."));
            // A blank expiry counts as missing.
            assertTrue(print(host, "Olga", "Tom", "Tom Bell", "1990-01-01", " ").contains("Name, date of birth, and expiration are required."));
            // Expiring today is accepted; the leader's own passport carries the diplomatic endorsement, a member's does not.
            assertTrue(print(host, "Olga", "Tom", "Tom Bell", "1990-01-01", today.toString()).contains("Printed passport"));
            // The printed passport lands in Olga's hand and moves to Tom, which leaves her hand
            // empty for her own print.
            RolePlay.move(host, "Olga", "Tom");
            assertTrue(print(host, "Olga", "Olga", "Olga Stone", "1980-05-06", "2040-01-01").contains("Printed passport"));
            // Olga is still the acting player from the print, so this inv is hers.
            assertTrue(host.run("inv").contains("DIPLOMAT"));
            String inv = run(host, "as Tom", "inv");
            assertTrue(inv.contains("Name: Tom Bell") && inv.contains("Username: Tom") && inv.contains("Nation: Avalon"), inv);
            assertFalse(inv.contains("DIPLOMAT"));

            // Presenting shows the passport screen to everyone in range (Bob stands far off).
            run(host, "as Bob", "tp 40 64 0", "as Tom");
            // Tom is the acting player after the script, and use with no target uses the passport
            // he holds.
            String shown = host.run("use");
            assertTrue(shown.contains("[screen] Passport") && shown.contains("Olga: [payload] nationsroleplay:open_passport"), shown);
            // Bob at x=40 is outside the presentation range, so he gets no payload.
            assertFalse(shown.contains("Bob: [payload]"));
            assertTrue(run(host, "screen").contains("Tom Bell"));
            // The > button turns the page, and the passport has 20 pages.
            assertTrue(run(host, "click >", "screen").contains("PAGE 2 / 20"));
            // Near a checkpoint that holds nothing the passport is handed in instead.
            run(host, "close", "place nationsroleplay:customs_checkpoint 1 64 1");
            // The checkpoint at 1 64 1 has no configuration, so it keeps the passport and Tom's
            // hand ends up empty.
            assertTrue(host.run("use").contains("Passport held at customs. An officer must configure this checkpoint."));
            assertTrue(host.player("Tom").getMainHandItem().isEmpty());
        }
    }
}
