/*
 * Checks the action-bar notices shown when a player moves into a nation's claim, which depend on
 * the visa in the passport he carries. It also checks the overstay record written once a visa has
 * run out.
 */
package com.rennelia.passport;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.host.Host;

import java.nio.file.Path;

import static com.rennelia.passport.Scenes.run;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** Border notices on entering a claim, overstay checks against the visa's validity. */
class BorderTest {
    @Test
    void noticesAtTheBorder(@TempDir Path dir) throws Exception {
        try (Host host = Host.start(PassportStartTest.MOD, dir)) {
            Scenes.nation(host, "Bob", "Carol");
            Scenes.visa(host, "Bob");
            run(host, "claim Rennel 40 0");
            // Entering a claim with a visa shows its type and end, while moving back into
            // unclaimed land shows nothing.
            assertTrue(run(host, "as Bob", "tp 40 64 0").contains("Bob: [action bar] Entering Rennel — Visa: TEMPORARY until "));
            assertFalse(run(host, "tp 0 64 0").contains("[action bar]"), "leaving into the wilderness is silent");
            assertTrue(run(host, "as Officer", "tp 40 64 0").contains("Officer: [action bar] Welcome home to Rennel"));
            // Carol carries only Bob's passport: his visa is not hers.
            host.player("Carol").getInventory().clearContent();
            // Carol holds a copy of Bob's passport, and the visa check still refuses her.
            host.player("Carol").getInventory().add(host.player("Bob").getMainHandItem().copy());
            assertTrue(run(host, "as Carol", "tp 40 64 0").contains("Carol: [action bar] Entering Rennel — No valid visa — report to customs"));
        }
    }

    @Test
    void overstayIsRecordedOnceTheDayAfterTheVisaEnds(@TempDir Path dir) throws Exception {
        try (Host host = Host.start(PassportStartTest.MOD, dir)) {
            Scenes.nation(host, "Bob");
            Scenes.visa(host, "Bob");
            run(host, "claim Rennel 40 0", "as Bob", "tp 40 64 0");
            // The visa runs 30 days and is still valid on its last day.
            assertFalse(run(host, "wait 2592000", "tick 40").contains("OVERSTAY"));
            // One more day, 86400 seconds, passes the visa's end and triggers the overstay
            // notices.
            String out = run(host, "wait 86400", "tick 40");
            assertTrue(out.contains("Bob: [action bar] OVERSTAY — Rennel") && out.contains("An overstay has been recorded on your passport."), out);
            assertTrue(out.contains("Officer: [chat] [Overstay] Bob is overstaying in Rennel (visa expired "), out);
            // A later check must not record the same overstay again.
            assertFalse(run(host, "tick 40").contains("OVERSTAY"), "one record per visa");
            // Paging through the passport shows the overstay record.
            out = run(host, "use", "click >", "click >", "screen");
            assertTrue(out.contains("OVERSTAY — Rennel"), out);
        }
    }
}
