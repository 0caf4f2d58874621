/*
 * Runs the inspection wand from start to finish. Rennel's policy is saved at the checkpoint and
 * Bob is given items that match it and items that don't. Officer then searches him, sounds the
 * alarm, and finally tries again from out of range. Eve is made an Officer and Frank leads
 * Ostmark, so the alarm is shown to reach Officer and Eve but not Frank.
 */
package com.rennelia.passport;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.host.Host;

import java.nio.file.Path;

import static com.rennelia.passport.Scenes.run;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** The inspection wand flags contraband from the officer's nation policy; Sound Alarm. */
class WandTest {
    @Test
    void searchFlagsContrabandAndSoundsTheAlarm(@TempDir Path dir) throws Exception {
        try (Host host = Host.start(PassportStartTest.MOD, dir)) {
            Scenes.nation(host, "Bob", "Eve", "Frank");
            // Eve's rank lets her hear the alarm. Frank leads another nation and must not.
            run(host, "team rank Rennel Eve OFFICER", "team create Ostmark #AA0000 Frank",
                    "place nationsroleplay:inspection_checkpoint 0 64 3", "use 0 64 3", "click Policy",
                    "type 2 tnt, #minecraft:beacon_payment_items", "click Save",
                    "as Bob", "give minecraft:tnt 3", "give minecraft:diamond", "offhand minecraft:bread");
            String out = run(host, "as Bob", "give nationsroleplay:inspection_wand", "use Officer");
            // Bob holds a wand but is not an Officer, so his use is refused.
            assertTrue(out.contains("Bob: [action bar] Only nation Officers and above may use the Inspection Wand."), out);
            out = run(host, "as Officer", "give nationsroleplay:inspection_wand", "use Bob", "screen");
            assertTrue(out.contains("Bob: [action bar] Your belongings are being inspected"), out);
            // Flagged items are drawn on #E8B4B4 and the others on #C6BBA3; diamond is flagged
            // through the beacon payment tag.
            assertTrue(out.contains("[item TNT x3 on #E8B4B4]") && out.contains("[item Diamond on #E8B4B4]"), out);
            assertTrue(out.contains("[item Bread on #C6BBA3]") && out.contains("[item Rennel Passport on #C6BBA3]"), out);
            out = run(host, "click Sound Alarm", "screen");
            String alarm = "[ALARM] Officer flagged Bob at 0, 64, 0. They are glowing for 60s.";
            // The alarm text goes to Officer and to Eve alike.
            assertTrue(out.contains("Officer: [chat] " + alarm) && out.contains("Eve: [chat] " + alarm), out);
            assertFalse(out.contains("Frank: [chat]"), out);
            // The button turns inactive once the alarm has sounded.
            assertTrue(out.contains("Bob: [action bar] ALARM — you have been flagged by customs") && out.contains("Alarm Sounded [inactive]"), out);
            // The glowing from the alarm shows in Bob's effects with 01:00 left.
            assertTrue(run(host, "as Bob", "inv").contains("effect: Glowing I 01:00"));
            // Beyond the wand's range (5) nothing happens.
            out = run(host, "as Officer", "tick 20", "tp 0 64 6", "use Bob");
            // After 20 ticks, the use from 0 64 6 fails and no inspection notice is sent.
            assertTrue(out.contains("use on Bob: FAIL") && !out.contains("inspected"), out);
        }
    }
}
