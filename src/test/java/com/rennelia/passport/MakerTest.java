/*
 * Exercises the passport maker screen: an officer picks a player from the nearby list, fills
 * numbered fields, chooses an emblem painting, and issues or reissues a passport. The first test
 * follows one passport from issue to reissue and checks that only one copy is left. The second
 * passes "immersive_paintings" to Host.start, where the emblem button is inactive. It checks each
 * date refusal both on the screen and when ModNetwork.issuePassport is called directly.
 */
package com.rennelia.passport;

import net.minecraft.core.BlockPos;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.host.Host;

import java.nio.file.Path;

import static com.rennelia.passport.Passports.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** The passport maker (pick a player, oneself included, form, emblem, issue, reissue) and its date refusals. */
class MakerTest {
    @Test
    void officerIssuesAndReissuesWithAnEmblem(@TempDir Path dir) throws Exception {
        try (Host host = Host.start(PassportStartTest.MOD, dir)) {
            // painting add registers the eagle painting that the emblem button offers later.
            run(host, "join Alice", "join Bob", "team create Rennelia #1E90FF Alice", "painting add nationsroleplay:eagle Eagle Ada",
                    "place nationsroleplay:passport_maker 2 64 0");
            String list = run(host, "use 2 64 0", "screen");
            // Unlike the checkpoint, the maker lists its user as well, so Alice can issue a
            // passport to herself.
            assertTrue(list.contains("2 player(s) within range") && list.contains("  Alice\n"), list);
            // Field 1 is the display name, and item 6 is the emblem button.
            run(host, "click Bob", "type 1 Robert Stone", "click 6");
            // In a 278-unit-high window the panel moves up to fit, and its buttons with it.
            assertFalse(run(host, "resize 480 278", "screen").contains("[off-screen]"));
            // Choosing eagle relabels item 6 with the chosen emblem.
            assertTrue(run(host, "click eagle", "screen").contains("6. button Emblem: Eagle"));
            String out = run(host, "click ISSUE PASSPORT");
            assertTrue(out.contains("Bob: [chat] [Passport] Rennelia issued you a passport."), out);

            // Reissue: the form says it replaces the old passport, and only the new one stays.
            out = run(host, "use 2 64 0", "click Bob", "screen");
            // Reopening the form for Bob brings back the saved emblem and warns that issuing
            // replaces his passport.
            assertTrue(out.contains("6. button Emblem: Eagle") && out.contains("issuing replaces it."), out);
            run(host, "type 1 Bob Renewed", "click REISSUE PASSPORT");
            // Issuing to oneself gives a confirmation but sends no [Passport] notice, unlike
            // issuing to another player.
            out = run(host, "use 2 64 0", "click Alice", "click ISSUE PASSPORT");
            assertTrue(out.contains("Alice: [chat] Issued a Rennelia passport to Alice.") && !out.contains("[Passport]"), out);
            out = run(host, "as Bob", "inv", "use", "screen");
            // Exactly one "Rennelia Passport" appears across the inventory and the screen output,
            // so the reissue left no old copy.
            assertEquals(1, out.split("Rennelia Passport", -1).length - 1, out);
            // The thumbnail path is built from the painting id nationsroleplay:eagle.
            assertTrue(out.contains("Bob Renewed") && out.contains("[image immersive_paintings:nationsroleplay/eagle/thumbnail]"), out);
        }
    }

    @Test
    void datesAreCheckedAndEmblemsNeedPaintings(@TempDir Path dir) throws Exception {
        try (Host host = Host.start(PassportStartTest.MOD, dir, "immersive_paintings")) {
            run(host, "join Alice", "team create Rennelia #1E90FF Alice", "place nationsroleplay:passport_maker 2 64 0", "use 2 64 0", "click Alice");
            // Without paintings, the emblem button is shown as inactive.
            assertTrue(run(host, "screen").contains("6. button Immersive Paintings not installed [inactive]"));
            // Field 2 is the date of birth, field 5 the expiry, and item 7 issues the passport; a
            // month of 13 is refused on the screen.
            assertTrue(run(host, "type 2 1990-13-01", "click 7", "screen").contains("Date of birth must be YYYY-"));
            // Clearing field 2 lets the check reach the expiry field.
            assertTrue(run(host, "type 2 ", "type 5 soon", "click 7", "screen").contains("Expiry must be YYYY-MM-DD"));
            assertTrue(run(host, "type 5 2020-01-01", "click 7", "screen").contains("Expiry must be in the future"));
            BlockPos maker = new BlockPos(2, 64, 0);
            // Direct calls test the server's own checks: 30 February is refused, and so is the
            // unpadded 2099-1-1 below.
            String out = Passports.send(host, "issuePassport", maker, Host.offlineId("Alice"), "A", "1990-02-30", "", "", "", "");
            assertTrue(out.contains("Alice: [chat] Date of birth must be YYYY-MM-DD."), out);
            out = Passports.send(host, "issuePassport", maker, Host.offlineId("Alice"), "A", "", "", "", "2099-1-1", "");
            assertTrue(out.contains("Alice: [chat] Expiration must be YYYY-MM-DD."), out);
            out = Passports.send(host, "issuePassport", maker, Host.offlineId("Alice"), "A", "", "", "", "", "nationsroleplay:eagle");
            // An unknown emblem only causes a warning; the passport is still issued.
            assertTrue(out.contains("Unknown emblem painting; choose one from Immersive Paintings.") && out.contains("Issued a Rennelia passport"), out);
        }
    }
}
