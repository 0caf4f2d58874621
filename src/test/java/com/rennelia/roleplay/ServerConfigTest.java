/*
 * Starts with every listed value moved off its default, then plays scenes that each hinge on one
 * value: presentation and printer ranges, scanner glow and cooldown, baton slowness and cooldown,
 * detector alarm length, handcuff range and teleport delay, and jail time. Each scene reuses the
 * positions left by the one before, so changing a tp can break later steps.
 */
package com.rennelia.roleplay;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.host.Host;

import java.nio.file.Path;

import static com.rennelia.roleplay.RolePlay.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Values of nationsroleplay-server.toml change what they name (each is set away from its default, so a value that
 * is not read fails here). expiredPassportPolicy, strictCuriosPassportMode, breakDisguiseOnDamage, clearanceDurationSeconds
 * and auditRetentionMinutes are checked with their jobs.
 */
class ServerConfigTest {
    @Test
    void valuesChangeWhatTheyName(@TempDir Path run) throws Exception {
        // Section headers and keys are written as TOML lines before the host starts.
        try (Host host = RolePlay.start(run,
                "[ranges]", "identificationPresentBlocks = 8", "printerPlayerSearchBlocks = 4", "printerUseBlocks = 3",
                "securityScannerBlocks = 5", "handcuffBlocks = 2",
                "[durations]", "scannerGlowingMinutes = 1", "scannerCooldownSeconds = 0", "batonSlownessSeconds = 5",
                "batonCooldownSeconds = 1", "handcuffTeleportDelaySeconds = 0", "jailMinutes = 1",
                "[itemDetector]", "alarmDurationTicks = 10",
                "[borderLaw]", "officerAlertRangeBlocks = 1", "requireWarrantForDetention = false")) {
            RolePlay.setUp(host);
            RolePlay.issue(host, "Olga", "Tom", "2040-01-01");
            // Bob at x=6 is within identificationPresentBlocks = 8 of Tom, so Tom's presentation
            // reaches him.
            assertTrue(run(host, "as Bob", "tp 6 64 0", "as Tom", "use").contains("Bob: [payload] nationsroleplay:open_passport"));
            run(host, "close", "as Bob", "tp 9 64 0");
            // Bob at x=9 is 7 blocks from the printer at x=2, past printerPlayerSearchBlocks = 4,
            // so only two players are listed.
            assertTrue(run(host, "as Olga", "use 2 64 0", "screen").contains("(1/2)"), "Bob is past the printer's search range");
            // Olga at x=8 is 6 blocks from the printer, past printerUseBlocks = 3, so printing
            // fails.
            assertTrue(run(host, "tp 8 64 0", "type 2 Olga", "type 3 1980-01-01", "type 5 2040-01-01", "click Print Passport")
                    .contains("The passport printer is no longer available."));

            // Bob at x=4 is 4 blocks from Olga at x=0, inside securityScannerBlocks = 5.
            run(host, "tp 0 64 0", "give nationsroleplay:security_scanner", "as Bob", "tp 4 64 0", "as Olga");
            assertTrue(run(host, "use Bob", "click Flag").contains("Bob has been flagged."));
            // With scannerCooldownSeconds = 0, Olga can scan again at once.
            assertTrue(run(host, "use Bob").contains("[screen] Security Scanner"), "no scanner cooldown");
            run(host, "close", "as Tom", "give nationsroleplay:baton", "tp 3 64 0", "attack Bob");
            String bob = run(host, "as Bob", "inv");
            // scannerGlowingMinutes = 1 shows as 01:00 and batonSlownessSeconds = 5 shows as
            // 00:05.
            assertTrue(bob.contains("Glowing I 01:00") && bob.contains("Slowness IV 00:05"), bob);
            // 20 ticks make one second, which covers batonCooldownSeconds = 1, so the second hit
            // is allowed.
            run(host, "tick 20", "as Tom", "attack Bob");
            // A damage value of 2 shows that both hits wore the baton.
            assertEquals(2, host.player("Tom").getMainHandItem().getDamageValue(), "the baton cooldown ended");

            String test = run(host, "as Olga", "place nationsroleplay:item_detector 5 64 5", "tp 5.5 64 7.5", "use 5 64 5", "click Test", "close");
            assertTrue(test.contains("Item detector test started.") && !test.contains("[overlay]"), test);
            BlockPos detector = new BlockPos(5, 64, 5);
            // The detector stays powered while its test alarm runs.
            assertTrue(host.server().overworld().getBlockState(detector).getValue(BlockStateProperties.POWERED));
            // 11 ticks pass alarmDurationTicks = 10, so the power must drop.
            host.run("tick 11");
            assertFalse(host.server().overworld().getBlockState(detector).getValue(BlockStateProperties.POWERED));

            run(host, "tp 0 64 0", "place nationsroleplay:jail_block 10 64 10", "give nationsroleplay:handcuffs", "sneak on");
            // Using the jail block while sneaking, with handcuffs in hand, links them to that
            // jail.
            assertTrue(run(host, "use 10 64 10", "sneak off").contains("Handcuff linked to this jail."));
            // Tom at x=3 is 3 blocks from Olga at x=0, past handcuffBlocks = 2.
            assertTrue(host.run("use Tom").contains("Target out of range."));
            // The detention length shown comes from jailMinutes = 1.
            assertTrue(run(host, "as Tom", "tp 1 64 0", "as Olga", "use Tom").contains("Detention initiated (1 minute(s))."));
            host.run("tick 20");
            // With handcuffTeleportDelaySeconds = 0, one second of ticks puts Tom on top of the
            // jail block at 10 64 10.
            assertEquals(new BlockPos(10, 65, 10), host.player("Tom").blockPosition(), "taken to the jail without delay");
            // Tom was detained above with no warrant under requireWarrantForDetention = false;
            // here Bob gets a 60-minute warrant.
            run(host, "as Bob", "tp 1 64 0", "as Olga", "/warrant issue Bob 60 Smuggling");
            // wait 61 passes the one-minute jail time, well short of the warrant's 60 minutes, so
            // the release follows jailMinutes.
            assertTrue(run(host, "/warrant serve Bob", "wait 61", "tick 20").contains("Bob: [chat] You have been released."), "jailMinutes = 1");
        }
    }
}
