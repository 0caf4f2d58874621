package com.rennelia.roleplay;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.host.Host;

import java.nio.file.Path;

import static com.rennelia.roleplay.RolePlay.run;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Configuring a detector (deny lists, mode, muted, owner-exempt), Test, and walking through it; with the
 * detector's scanIntervalTicks, perPlayerCooldownSeconds and breakDisguiseOnDetectorAlarm set away from their defaults.
 */
class ItemDetectorTest {
    private static final String ALERT = "Olga: [payload] nationsroleplay:officer_alert";
    private static final String BEEP = "[sound] minecraft:block.note_block.pling";

    @Test
    void detectorScansThoseWhoWalkThrough(@TempDir Path run) throws Exception {
        try (Host host = RolePlay.start(run, "[itemDetector]", "scanIntervalTicks = 20", "perPlayerCooldownSeconds = 30",
                "[borderLaw]", "breakDisguiseOnDetectorAlarm = false")) {
            RolePlay.setUp(host);
            run(host, "join Eve", "as Olga", "place nationsroleplay:item_detector 10 64 0", "tp 8 64 0");
            assertTrue(run(host, "as Tom", "use 10 65 0").contains("Only nation Officers and above may use the Item Detector."));
            run(host, "as Olga", "use 10 66 0", "type 1 minecraft:diamond, bad:id!, minecraft:iron_ingot", "type 2 create, bad/mod",
                    "type 3 #minecraft:beacon_payment_items");
            assertTrue(host.run("click Save").contains("Item detector deny-list updated: 2 items, 1 mods, 1 tags."));
            String screen = run(host, "use 10 64 0", "screen");
            assertTrue(screen.contains("Owner nation: Avalon") && screen.contains("text field \"minecraft:diamond, minecraft:iron_ingot\"")
                    && screen.contains("text field \"create\"") && screen.contains("text field \"#minecraft:beacon_payment_items\""), screen);
            String test = host.run("click Test");
            assertTrue(test.contains("Item detector test started.") && test.contains("[overlay] ⚠ DETECTOR TEST | Olga"), test);
            assertTrue(host.run("block 10 66 0").contains("powered=true], signal 15"));
            assertTrue(host.run("tick 60").contains("Olga: " + BEEP));
            assertTrue(host.run("block 10 64 0").contains("powered=false], signal 0"));

            // Bob carries an emerald (the tag rule); the doorway is scanned only every 20 ticks (game time 80).
            run(host, "as Bob", "give minecraft:emerald", "tp 10.5 64 0.5");
            assertFalse(host.run("tick 10").contains(ALERT));
            String alarm = host.run("tick 10");
            assertTrue(alarm.contains(ALERT) && alarm.contains("Bob: " + BEEP), alarm);
            assertTrue(host.run("block 10 64 0").contains("powered=true], signal 15"));
            // Back in within the 30 s cooldown: no alarm; after it, another.
            run(host, "tp 10.5 64 3", "tick 60", "wait 15", "tp 10.5 64 0.5");
            assertFalse(host.run("tick 20").contains(ALERT));
            run(host, "tp 10.5 64 3", "tick 20", "wait 30", "tp 10.5 64 0.5");
            assertTrue(host.run("tick 20").contains(ALERT));

            // Owner-exempt lets a member of Avalon through; turned off (and muted) it does not.
            run(host, "tp 10.5 64 3", "as Tom", "give minecraft:diamond", "tp 10.5 64 0.5");
            assertFalse(host.run("tick 40").contains(ALERT));
            run(host, "tp 10.5 64 3", "as Olga", "use 10 64 0", "click Owner exempt: Yes", "click Sound", "click Save", "as Tom", "tick 20", "tp 10.5 64 0.5");
            String muted = host.run("tick 40");
            assertTrue(muted.contains(ALERT) && !muted.contains(BEEP), muted);

            // ALLOW mode: what is not on the lists raises the alarm.
            run(host, "tp 10.5 64 3", "tick 60", "as Olga", "use 10 64 0", "click Mode: DENY", "click Save", "as Eve", "give minecraft:bread",
                    "tp 10.5 64 0.5", "tick 20", "tp 10.5 64 3");
            String recent = run(host, "as Olga", "use 10 64 0", "screen");
            assertTrue(recent.contains("Eve — not allow-listed: minecraft:bread") && recent.contains("Tom — item minecraft:diamond")
                    && recent.contains("Bob — tag #minecraft:beacon_payment_items"), recent);

            // A disguised walker raises the alarm, and keeps the disguise with breakDisguiseOnDetectorAlarm off.
            run(host, "close", "tick 60");
            RolePlay.print(host, "Olga", "Tom", "Tom Bell", "1990-01-01", "2040-01-01");
            run(host, "tick 10", "tp 10.5 64 0.5");
            // Tick by tick, so that Olga's next player tick cannot put the disguise back before it is looked at.
            String tick = "";
            for (int i = 0; i < 20 && !tick.contains("DETECTOR ALARM: ACTIVE DISGUISE MISMATCH: Tom Bell"); i++) tick = host.run("tick");
            assertTrue(tick.contains("DETECTOR ALARM"), "the disguise raises the alarm");
            assertTrue(run(host, "as Bob", "nametag Olga").contains("Olga's name tag: Tom Bell"));
        }
    }
}
