/*
 * Checks strict Curios passport mode: Tom's passport is not found by a scan while it is in his
 * hand, reads VALID once it is in his passport slot, and a baton cannot go into that slot. The
 * second test writes the same settings straight into the server config and starts the host through
 * Host.start with an extra "curios" argument. There the passport held in hand reads VALID, so
 * strict mode does not take effect.
 */
package com.rennelia.roleplay;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.host.Host;

import java.nio.file.Files;
import java.nio.file.Path;

import static com.rennelia.roleplay.RolePlay.run;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** A passport is worn in the Curios passport slot; strict mode makes scanners read only that slot (when Curios is loaded). */
class CuriosSlotTest {
    /**
     * Config lines in TOML form; the zero scanner cooldown lets one test scan Tom several times in
     * a row.
     */
    private static final String[] STRICT = {"[borderLaw]", "strictCuriosPassportMode = true", "[durations]", "scannerCooldownSeconds = 0"};

    /**
     * Olga scans Tom, opens the scan screen and closes it, and the output includes the screen
     * text.
     */
    private static String scanTom(Host host) {
        return run(host, "as Olga", "use Tom", "screen", "close");
    }

    @Test
    void strictModeReadsOnlyTheWornPassport(@TempDir Path run) throws Exception {
        try (Host host = RolePlay.start(run, STRICT)) {
            RolePlay.setUp(host);
            RolePlay.issue(host, "Olga", "Tom", "2040-01-01");
            host.run("give nationsroleplay:security_scanner");
            assertTrue(scanTom(host).contains("No printed passport found"));
            // The curio command moves the passport from Tom's hand into his passport slot.
            assertTrue(host.run("curio Tom hand").contains("Equipped Passport into Tom's passport slot"));
            assertTrue(scanTom(host).contains("  VALID\n"));
            assertTrue(run(host, "as Bob", "give nationsroleplay:baton", "curio Bob hand").contains("Cannot equip Baton"));
        }
    }

    @Test
    void strictModeNeedsCurios(@TempDir Path run) throws Exception {
        // RolePlay.start is not used here, so the settings are written to the config file by hand
        // before the host starts.
        Files.createDirectories(run.resolve("serverconfig"));
        Files.writeString(run.resolve("serverconfig/nationsroleplay-server.toml"), String.join("\n", STRICT));
        try (Host host = Host.start(RolePlay.MOD, run, "curios")) {
            RolePlay.setUp(host);
            RolePlay.issue(host, "Olga", "Tom", "2040-01-01");
            host.run("give nationsroleplay:security_scanner");
            assertTrue(scanTom(host).contains("  VALID\n"));
        }
    }
}
