/*
 * Checks the passport with the Curios integration loaded, and again with "curios" passed to
 * Host.start so that no slots exist. Scenes.nation founds Rennel and puts a passport in Bob's
 * hand, Scenes.visa stamps and accepts a visa at the checkpoint, and the inspection wand then
 * lists Bob's belongings. Both tests read only the text the host prints.
 */
package com.rennelia.passport;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.host.Host;

import java.nio.file.Path;

import static com.rennelia.passport.Scenes.run;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** A passport worn in the Curios `passport` slot; the version without Curios. */
class CuriosTest {
    @Test
    void wornPassportIsFoundByInspection(@TempDir Path dir) throws Exception {
        try (Host host = Host.start(PassportStartTest.MOD, dir)) {
            Scenes.nation(host, "Bob");
            // The curio verb moves the held passport into the slot, so the inventory is empty and
            // the checkpoint must find the passport in the slot.
            String out = run(host, "as Bob", "curio Bob hand", "inv");
            assertTrue(out.contains("Equipped Rennel Passport into Bob's passport slot") && out.contains("inventory empty"), out);
            assertTrue(Scenes.visa(host, "Bob").contains("Bob: [chat] You agreed to follow the rules and laws of Rennel."));
            out = run(host, "use 0 64 3", "click Bob", "screen", "close");
            // The visa read back proves the worn passport was found, not just that a screen
            // opened.
            assertTrue(out.contains("VISA: TEMPORARY") && !out.contains("NO PASSPORT PRESENTED"), out);
            out = run(host, "give nationsroleplay:inspection_wand", "use Bob", "screen");
            assertTrue(out.contains("CURIOS") && out.contains("[item Rennel Passport"), out);
        }
    }

    @Test
    void withoutCuriosTheVersionWorksWithoutTheSlot(@TempDir Path dir) throws Exception {
        try (Host host = Host.start(PassportStartTest.MOD, dir, "curios")) {
            Scenes.nation(host, "Bob");
            // With no slots the equip fails and the passport stays in Bob's hand, where the visa
            // and the inspection still find it.
            assertTrue(run(host, "curio Bob hand").contains("Cannot equip Rennel Passport into any of Bob's Curios slots []"));
            String out = Scenes.visa(host, "Bob") + run(host, "use 0 64 3", "click Bob", "screen");
            assertTrue(out.contains("Officer: [chat] Stamped Bob: Temporary — APPROVED") && out.contains("VISA: TEMPORARY"), out);
            out = run(host, "close", "give nationsroleplay:inspection_wand", "use Bob", "screen");
            // No CURIOS section is drawn, yet the held passport still appears in the search.
            assertTrue(out.contains("[item Rennel Passport") && !out.contains("CURIOS"), out);
        }
    }
}
