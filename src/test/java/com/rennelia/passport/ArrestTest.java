/*
 * Drives a Host through the arrest flow, from nation and jail scenes built with Scenes. Handcuffs
 * have to be linked to a jail block by sneak-clicking before they can be used, and only officers
 * may use them. An arrest is confirmed on a screen and shows a transfer countdown. The prisoner is
 * then confined near the jail for his sentence and released at 0, 64, 0, including when he logs in
 * late or the jail has been broken.
 */
package com.rennelia.passport;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.host.Host;

import java.nio.file.Path;

import static com.rennelia.passport.Scenes.run;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** Jail, handcuffs, arrest screen, charge sheet, transfer, confinement, release, login. */
class ArrestTest {
    static final Path MOD = PassportStartTest.MOD;

    @Test
    void cuffChargeTransferConfineRelease(@TempDir Path dir) throws Exception {
        try (Host host = Host.start(MOD, dir)) {
            Scenes.nation(host, "Bob");
            String out = run(host, "place nationsroleplay:jail_block 20 64 20", "give nationsroleplay:handcuffs", "use Bob");
            assertTrue(out.contains("Sneak-click a Jail Block to link these handcuffs first."), out);
            out = run(host, "sneak on", "use 20 64 20", "sneak off", "inv");
            assertTrue(out.contains("Handcuffs linked to this jail") && out.contains("Jail: 20, 64, 20"), out);
            // The slider and typed charge set a three-minute sentence and send Bob the charge
            // sheet payload.
            out = run(host, "use Bob", "slide 1 0.5", "type 2 Smuggling", "click Confirm");
            assertTrue(out.contains("Bob: [action bar] You are under arrest — transfer to jail in 10s"), out);
            assertTrue(out.contains("Officer: [chat] Sentence set to 3 minute(s).") && out.contains("Bob: [payload] nationsroleplay:charge_sheet"), out);
            out = run(host, "as Bob", "screen", "click Contest");
            assertTrue(out.contains("CHARGE SHEET — RENNEL") && out.contains("Smuggling"), out);
            assertTrue(out.contains("It remains on your passport as declined."), out);
            // 220 ticks is 11 seconds at 20 ticks per second, just past the 10-second transfer
            // countdown.
            assertTrue(run(host, "tick 220").contains("Bob: [action bar] Jailed — 3 minute(s) remaining"));
            assertTrue(run(host, "inv").contains("Bob at 20, 65, 20"));
            // Kept within 12 blocks of the jail: 10.5 away stays, 12.5 away is pulled back.
            assertTrue(run(host, "tp 31 65 20", "tick 20", "inv").contains("Bob at 31, 65, 20"));
            assertTrue(run(host, "tp 33 65 20", "tick 20", "inv").contains("Bob at 20, 65, 20"));
            // Waits count in seconds: 170 is short of the three-minute sentence and 10 more reach
            // it.
            assertFalse(run(host, "wait 170", "tick 20").contains("released"));
            out = run(host, "wait 10", "tick 20", "inv");
            assertTrue(out.contains("Bob: [chat] [Police] You have served your sentence and were released.") && out.contains("Bob at 0, 64, 0"), out);
        }
    }

    @Test
    void prisonerWhoLogsInLateIsJailedOrReleased(@TempDir Path dir) throws Exception {
        try (Host host = Host.start(MOD, dir)) {
            Scenes.nation(host, "Carol", "Dan");
            Scenes.jail(host);
            // Both prisoners leave during their countdown; 15 seconds offline passes the transfer
            // time, so Carol is jailed when she logs in. Dan logs in after a further 60 seconds,
            // past his sentence, and is released at once.
            run(host, "use Carol", "close", "tick 40", "use Dan", "close", "leave Carol", "leave Dan", "wait 15");
            String out = run(host, "join Carol", "as Carol", "inv");
            assertTrue(out.contains("Carol: [action bar] Jailed — 1 minute(s) remaining") && out.contains("Carol at 20, 65, 20"), out);
            out = run(host, "wait 60", "join Dan", "as Dan", "inv");
            assertTrue(out.contains("Dan: [action bar] You have been released") && out.contains("Dan at 0, 64, 0"), out);
        }
    }

    @Test
    void refusalsAndAVanishedJail(@TempDir Path dir) throws Exception {
        try (Host host = Host.start(MOD, dir)) {
            Scenes.nation(host, "Bob", "Eve");
            Scenes.jail(host);
            String out = run(host, "as Eve", "give nationsroleplay:handcuffs", "sneak on", "use 20 64 20", "sneak off", "use Bob");
            assertTrue(out.contains("Eve: [action bar] Only nation Officers and above may use the Handcuffs."), out);
            assertFalse(out.contains("arrest"), out);
            // Breaking and replacing the block leaves the cuffs linked to a jail that no longer
            // exists, so they have to be linked again.
            out = run(host, "as Officer", "break 20 64 20", "place nationsroleplay:jail_block 20 64 20", "use Bob");
            assertTrue(out.contains("The linked jail no longer exists. Re-link your handcuffs."), out);
            run(host, "sneak on", "use 20 64 20", "sneak off", "use Bob", "close", "tick 40");
            assertTrue(run(host, "use Bob").contains("Bob is already under arrest."));
            // The jail is gone by the time of transfer: the prisoner is let go where he was.
            out = run(host, "break 20 64 20", "tick 200", "as Bob", "inv");
            assertTrue(out.contains("Bob: [action bar] You have been released") && out.contains("Bob at 0, 64, 0"), out);
        }
    }
}
