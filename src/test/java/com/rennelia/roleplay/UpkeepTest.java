/*
 * Approves one entry at a configured checkpoint, which creates a clearance and audit rows, then
 * advances time and ticks to show both lists leaving the saved border data at the next 1200-tick
 * boundary, not before.
 */
package com.rennelia.roleplay;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.nbt.Tag;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.host.Host;

import java.nio.file.Path;

import static com.rennelia.roleplay.RolePlay.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** Expired clearances and audit entries past their retention leave the saved border data about once a minute. */
class UpkeepTest {
    /**
     * Saves first so the file holds the current state, then reads the data compound of the border
     * file.
     */
    private static CompoundTag borders(Host host, Path run) throws Exception {
        host.run("save");
        return NbtIo.read(run.resolve("world/data/nationsroleplay_borders.dat")).getCompound("data");
    }

    @Test
    void cleanupDropsExpiredClearancesAndOldAudit(@TempDir Path run) throws Exception {
        try (Host host = RolePlay.start(run, "[borderLaw]", "auditRetentionMinutes = 1", "clearanceDurationSeconds = 10")) {
            RolePlay.setUp(host);
            RolePlay.issue(host, "Olga", "Tom", "2040-01-01");
            // Configures the checkpoint for Avalon, then Tom presents his passport there.
            run(host, "place nationsroleplay:customs_checkpoint 1 64 1", "use 1 64 1", "type 1 Avalon", "click Confirm", "as Tom", "use");
            assertTrue(run(host, "as Olga", "use 1 64 1", "click APPROVED", "click Stamp Approved").contains("Entry approved."));
            CompoundTag before = borders(host, run);
            assertEquals(1, before.getList("clearances", Tag.TAG_COMPOUND).size());
            // At least three audit rows are expected after configuring, presenting and approving.
            assertTrue(before.getList("audit", Tag.TAG_COMPOUND).size() >= 3);

            // wait 120 passes both the 10-second clearance and the one-minute retention, yet
            // nothing is removed until the cleanup tick.
            host.run("wait 120");
            // Ticks to one short of the next multiple of 1200; at tick 3000, for example, 3000 %
            // 1200 = 600, so 599 ticks lead to 3599.
            host.run("tick " + (1199 - host.server().getTickCount() % 1200));
            assertEquals(1, borders(host, run).getList("clearances", Tag.TAG_COMPOUND).size(), "not yet a minute of ticks");
            // This single tick reaches the multiple of 1200 at which cleanup runs.
            host.run("tick");
            CompoundTag after = borders(host, run);
            assertEquals(0, after.getList("clearances", Tag.TAG_COMPOUND).size());
            assertEquals(0, after.getList("audit", Tag.TAG_COMPOUND).size());
        }
    }
}
