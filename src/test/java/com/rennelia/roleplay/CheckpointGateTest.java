/*
 * Drives a started host through text commands to check the access gate and the checkpoint linker,
 * reading the gate's block state through GATE after each step. The first test has Olga place a
 * gate and toggle it by use, and expects refusals for a non-officer and for an officer of another
 * nation. The second links an item detector to Olga's gate and watches a customs clearance, a
 * denial and a carried diamond open, close or power it. Each test runs in its own temp directory
 * and closes the host through try-with-resources.
 */
package com.rennelia.roleplay;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.host.Host;

import java.nio.file.Path;

import static com.rennelia.roleplay.RolePlay.run;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** The access gate (claim, toggle, refusals) and the checkpoint linker, and the linked detector driving the gate. */
class CheckpointGateTest {
    /**
     * Host command that prints the block at Olga's gate; the assertions match its open and powered
     * properties and the redstone signal.
     */
    private static final String GATE = "block 10 64 2";

    @Test
    void gateBelongsToThePlacersNation(@TempDir Path run) throws Exception {
        try (Host host = RolePlay.start(run)) {
            RolePlay.setUp(host);
            run(host, "as Olga", "place nationsroleplay:access_gate 10 64 2");
            // A freshly placed gate starts closed and unpowered with signal 0.
            assertTrue(host.run(GATE).contains("access_gate[open=false,powered=false], signal 0"));
            assertTrue(run(host, "use 10 64 2", GATE).contains("[open=true,powered=false]"));
            assertTrue(run(host, "as Tom", "use 10 64 2").contains("Only nation Officers and above may use the Access Gate."));
            assertTrue(run(host, "as Bob", "use 10 64 2").contains("Only officers of Avalon may operate this gate."));
            // Bob is still the acting player, so this second gate at 12 64 2 is his, and the later
            // refusal names Borduria as its nation.
            run(host, "place nationsroleplay:access_gate 12 64 2", "use 12 64 2");
            assertTrue(run(host, "as Olga", "use 12 64 2").contains("Only officers of Borduria may operate this gate."));
            // Olga's second use toggles her own gate back to closed.
            assertTrue(run(host, "use 10 64 2", GATE).contains("[open=false,powered=false]"));
        }
    }

    @Test
    void linkedDetectorDrivesTheGate(@TempDir Path run) throws Exception {
        try (Host host = RolePlay.start(run)) {
            RolePlay.setUp(host);
            run(host, "join Kay", "nation role Borduria Kay MEMBER");
            // Kay, a Borduria member, gets a passport from Bob so that she can be cleared at
            // customs later.
            RolePlay.issue(host, "Bob", "Kay", "2040-01-01");
            run(host, "as Bob", "place nationsroleplay:access_gate 12 64 2", "as Olga",
                    "place nationsroleplay:access_gate 10 64 2", "place nationsroleplay:item_detector 10 64 0", "tp 5 64 0",
                    "give nationsroleplay:checkpoint_linker");
            // Using the linker on a gate before any detector is selected is refused.
            assertTrue(host.run("use 10 64 2").contains("Select an Item Detector first."));
            // The detector is selected through the block above its base, and the message reports
            // the base position 10, 64, 0.
            assertTrue(host.run("use 10 65 0").contains("Detector selected: minecraft:overworld @ 10, 64, 0."));
            assertTrue(host.run("use 12 64 2").contains("This gate belongs to Borduria and cannot be linked cross-nation."));
            // 10 66 0 selects the same detector, and using the gate then links the two.
            assertTrue(run(host, "use 10 66 0", "use 10 64 2").contains("Access Gate linked to detector."));
            assertTrue(run(host, "sneak on", "use 10 64 0").contains("Detector gate link removed."));
            // With paper in hand, using the detector opens its screen, whose gate line confirms
            // the unlink.
            assertTrue(run(host, "sneak off", "give minecraft:paper", "use 10 64 0", "screen").contains("Gate: No gate linked"));
            // The link is made again, this time from the detector's base block, for the rest of
            // the test.
            run(host, "close", "give nationsroleplay:checkpoint_linker", "use 10 64 0", "use 10 64 2");
            assertTrue(run(host, "as Bob", "tp 5 64 0", "give nationsroleplay:checkpoint_linker", "use 10 64 0")
                    .contains("Only officers of Avalon may administer this detector."));
            // Olga sets slot 1 of the detector screen to minecraft:diamond, the item the alarm
            // case at the end relies on.
            run(host, "tp 0 64 0", "as Olga", "give minecraft:paper", "use 10 64 0", "type 1 minecraft:diamond", "click Save");

            // Kay is cleared at Avalon's customs: the gate opens while she stands in the doorway, and shuts after.
            run(host, "as Olga", "place nationsroleplay:customs_checkpoint 1 64 1", "use 1 64 1", "type 1 Avalon", "click Confirm", "as Kay", "use",
                    "as Olga", "use 1 64 1", "click APPROVED", "click Stamp Approved", "click Return", "as Kay", "tp 10.5 64 0.5", "tick 5");
            // Kay stands in the doorway after an approved stamp: the gate opens but stays
            // unpowered.
            assertTrue(host.run(GATE).contains("[open=true,powered=false]"));
            assertTrue(run(host, "tp 10.5 64 -3", "tick 5", GATE).contains("[open=false,powered=false]"));
            // A denial takes the clearance away again.
            assertTrue(run(host, "tp 0 64 0", "use", "as Olga", "use 1 64 1", "click DENIED", "type 1 No", "click Stamp Denied", "click Return",
                    "as Kay", "tp 10.5 64 0.5", "tick 5").contains("Entry denied."));
            // After the denial the gate stays shut while Kay stands in the same spot.
            assertTrue(host.run(GATE).contains("[open=false,powered=false]"));

            // Bob carries a diamond: the alarm shuts the gate and powers it until the alarm ends.
            run(host, "tp 10.5 64 -3", "as Bob", "give minecraft:diamond", "tp 10.5 64 0.5", "tick 5");
            // The diamond trips the detector, so the gate stays closed and is powered with signal
            // 15.
            assertTrue(host.run(GATE).contains("[open=false,powered=true], signal 15"));
            // Sixty ticks after Bob steps out, the power and the signal are back to 0.
            assertTrue(run(host, "tp 10.5 64 -3", "tick 60", GATE).contains("[open=false,powered=false], signal 0"));
        }
    }
}
