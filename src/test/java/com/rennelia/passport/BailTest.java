package com.rennelia.passport;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.host.Host;

import java.nio.file.Path;

import static com.rennelia.passport.Scenes.run;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** The bail screen, payment from the payer's Numismatics account, release, the BAIL record card. */
class BailTest {
    @Test
    void memberPaysBailFromHisBank(@TempDir Path dir) throws Exception {
        try (Host host = Host.start(PassportStartTest.MOD, dir)) {
            Scenes.nation(host, "Carol", "Dave", "Eve");
            Scenes.jail(host);
            run(host, "team rank Rennel Dave MEMBER", "use Carol", "type 2 Theft", "slide 3 0.1", "click Confirm",
                    "as Carol", "click Accept Charge", "bank Carol 100");
            // At transfer the detainee sees the fine, and cannot pay it from 100 spurs.
            String out = run(host, "tick 220", "screen", "click Pay Bail", "close");
            assertTrue(out.contains("BAIL — RENNEL") && out.contains("Due: 410 spurs") && out.contains("Your bank: 100 spurs"), out);
            assertTrue(out.contains("Pay Bail [inactive]") && out.contains("nothing happens"), out);
            // Someone who is neither of the charging nation nor an officer is not offered bail.
            out = run(host, "as Eve", "tp 18 65 20", "give nationsroleplay:handcuffs", "use Carol");
            assertTrue(out.contains("Only nation Officers and above may use the Handcuffs.") && !out.contains("[screen] Bail"), out);
            // Dave's balance drops below the fine after the screen opened: the server refuses.
            out = run(host, "as Dave", "tp 18 65 20", "give nationsroleplay:handcuffs", "bank Dave 410", "use Carol", "screen",
                    "bank Dave 409", "click Pay Bail");
            assertTrue(out.contains("Your bank: 410 spurs") && out.contains("Dave: [chat] Insufficient bank balance. Need 410 spurs."), out);
            assertFalse(out.contains("released"), out);
            out = run(host, "bank Dave 410", "use Carol", "click Pay Bail", "bank Dave +0", "bank Officer +0");
            assertTrue(out.contains("Officer: [chat] [Bail] Dave paid 410 spurs bail for Carol."), out);
            assertTrue(out.contains("Carol: [chat] [Bail] Dave paid your bail (410 spurs). You are released."), out);
            assertTrue(out.contains("Dave's bank balance: 0 spurs") && out.contains("Officer's bank balance: 410 spurs"), out);
            out = run(host, "as Carol", "inv", "use", "click >", "click >", "screen");
            assertTrue(out.contains("Carol at 0, 64, 0") && out.contains("BAIL — Rennel") && out.contains("By Dave"), out);
        }
    }
}
