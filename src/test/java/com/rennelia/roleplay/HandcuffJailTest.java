/*
 * Follows one pair of handcuffs from linking to a jail block through the sentence screen, the
 * warrant check, detention and release. Positions come from host.player(...).blockPosition():
 * players start at 0 64 0, are moved onto the jail at 5 65 5 after a short delay, and come back
 * when the sentence ends. The last part checks that an offline prisoner is moved and released at
 * login.
 */
package com.rennelia.roleplay;

import net.minecraft.core.BlockPos;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.host.Host;

import java.nio.file.Path;

import static com.rennelia.roleplay.RolePlay.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** Handcuffs link to a jail, carry a sentence, detain under a warrant; transfer, release, and both at login. */
class HandcuffJailTest {
    @Test
    void cuffsDetainAndTheJailHoldsForTheSentence(@TempDir Path run) throws Exception {
        try (Host host = RolePlay.start(run)) {
            RolePlay.setUp(host);
            // The jail block is at 5 64 5, so the prisoner stands on the block above it.
            BlockPos jail = new BlockPos(5, 65, 5);
            run(host, "place nationsroleplay:jail_block 5 64 5", "as Tom", "give nationsroleplay:handcuffs");
            assertTrue(host.run("use").contains("Only nation Officers and above may use the Handcuffs."));
            run(host, "as Olga", "give nationsroleplay:handcuffs");
            assertTrue(host.run("use Bob").contains("This handcuff is not linked to a jail."));
            // Sneak-using the jail links the cuffs, and sneak is switched off again before the
            // next use.
            assertTrue(run(host, "sneak on", "use 5 64 5", "sneak off").contains("Handcuff linked to this jail."));

            // The sentence screen: the slider writes the box, the box moves the slider, Save stores it on the cuffs.
            assertTrue(run(host, "use", "screen").contains("slider Sentence: 1 minute (0.00)"));
            // The readings fit a linear range of 1 to 10 minutes: 0.5 gives 1 + 0.5 × 9 = 5.5,
            // which the box shows as 6.
            assertTrue(run(host, "slide 1 0.5", "screen").contains("text field \"6\""));
            // Typing 3 moves the slider to (3 − 1) / 9 ≈ 0.22.
            assertTrue(run(host, "type 2 3", "screen").contains("slider Sentence: 3 minutes (0.22)"));
            assertTrue(run(host, "click Save").contains("Handcuff detention time set to 3 minutes."));

            // Detention needs an active warrant from the officer's own nation.
            assertTrue(host.run("use Bob").contains("Detention denied: no active Avalon warrant for Bob."));
            host.run("/warrant issue Bob 60 theft");
            String cuffed = host.run("use Bob");
            assertTrue(cuffed.contains("Detention initiated (3 minute(s)).") && cuffed.contains("Bob: [chat] You have been detained for 3 minute(s)."), cuffed);
            host.run("tick 20");
            // Twenty ticks in, Bob has not been moved yet.
            assertEquals(new BlockPos(0, 64, 0), host.player("Bob").blockPosition(), "not before the delay");
            // "wait" advances the clock in seconds; three more seconds and a tick pass let the
            // move to the jail happen.
            run(host, "wait 3", "tick 20");
            assertEquals(jail, host.player("Bob").blockPosition());
            // 180 seconds, the whole 3-minute sentence, ends in Bob's release.
            assertTrue(run(host, "wait 180", "tick 20").contains("Bob: [chat] You have been released."));
            assertEquals(new BlockPos(0, 64, 0), host.player("Bob").blockPosition());

            // Offline: the transfer and the release both wait for the login.
            run(host, "/warrant issue Tom 60 theft", "use Tom", "leave Tom", "wait 5", "tick 20", "join Tom");
            assertEquals(jail, host.player("Tom").blockPosition());
            // 200 seconds, more than the sentence, pass while Tom is offline.
            run(host, "leave Tom", "wait 200");
            assertTrue(host.run("join Tom").contains("Tom: [chat] You have been released."));
            assertEquals(new BlockPos(0, 64, 0), host.player("Tom").blockPosition());
        }
    }
}
