/*
 * Starts the mod twice, once with no server config and once with a serverconfig TOML written
 * before the start, and compares the passport maker form each run prints. makerForm scripts the
 * same scene each time: Eve is moved to 14 64 0, which is 12 blocks along x from the maker at 2 64
 * 0, and Alice opens the maker and picks herself. Only the config differs between the two runs.
 */
package com.rennelia.passport;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.host.Host;
import standin.host.HostClock;

import java.nio.file.Files;
import java.nio.file.Path;
import java.time.ZoneOffset;

import static com.rennelia.passport.Passports.run;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** Values in serverconfig/nationsroleplay-server.toml change what they name (the nearby range, the default passport years). */
class ConfigTest {
    /**
     * Each call needs its own directory, because the host reads the config from there. The second
     * screen verb prints the form after Alice is picked.
     */
    static String makerForm(Path dir) throws Exception {
        try (Host host = Host.start(PassportStartTest.MOD, dir)) {
            return run(host, "join Alice", "join Eve", "team create Rennelia #1E90FF Alice", "as Eve", "tp 14 64 0", "as Alice",
                    "place nationsroleplay:passport_maker 2 64 0", "use 2 64 0", "screen", "click Alice", "screen");
        }
    }

    @Test
    void rangeAndYearsFollowTheFile(@TempDir Path dir) throws Exception {
        String defaults = makerForm(dir.resolve("a"));
        // With no file, Eve is on the nearby list and the expiry defaults to five years from today
        // in UTC.
        assertTrue(defaults.contains("  Eve\n") && defaults.contains("\"" + HostClock.today(ZoneOffset.UTC).plusYears(5) + "\" (Expires on)"), defaults);

        Path config = dir.resolve("b/serverconfig/nationsroleplay-server.toml");
        Files.createDirectories(config.getParent());
        // The file is written before makerForm starts the host. A range of 5 leaves Eve, 12 blocks
        // away, off the list.
        Files.writeString(config, "[passport]\nnearbyPlayerRange = 5\ndefaultPassportYears = 2\n");
        String set = makerForm(dir.resolve("b"));
        assertFalse(set.contains("  Eve\n"), set);
        assertTrue(set.contains("\"" + HostClock.today(ZoneOffset.UTC).plusYears(2) + "\" (Expires on)"), set);
    }
}
