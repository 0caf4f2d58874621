/*
 * Gives each player a passport matching one outcome and reads each one through Bob's scanner
 * screen. It then runs an expired passport through customs once for each expiredPassportPolicy
 * value. Tom's passport is issued while he is a co-leader and he is then made a member, which the
 * scan reports as a diplomatic endorsement his current role cannot use. The parameterized test
 * expects only DENY to block the visa stamp, while WARN and ALLOW let it through.
 */
package com.rennelia.roleplay;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;
import standin.host.Host;
import standin.host.HostClock;

import java.nio.file.Files;
import java.nio.file.Path;
import java.time.ZoneOffset;

import static com.rennelia.roleplay.RolePlay.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** PassportLegality's outcomes as scanners and customs read them: printed, forged, holder mismatch, diplomatic, expiry by policy. */
class PassportLegalityTest {
    /**
     * Uses the acting player's scanner on the subject, opens the screen and closes it, and the
     * output includes the screen text.
     */
    private static String scan(Host host, String subject) {
        return run(host, "use " + subject, "screen", "close");
    }

    @Test
    void scannerReadsEachStatus(@TempDir Path run) throws Exception {
        try (Host host = RolePlay.start(run, "[durations]", "scannerCooldownSeconds = 0")) {
            RolePlay.setUp(host);
            // Tom is CO_LEADER only while his passport is issued, and is set back to MEMBER
            // straight after.
            run(host, "join Eve", "join Fay op", "join Ann", "nation role Avalon Tom CO_LEADER");
            RolePlay.issue(host, "Olga", "Tom", "2040-01-01");
            host.run("nation role Avalon Tom MEMBER");
            RolePlay.print(host, "Olga", "Tom", "Tom Bell", "1990-01-01", "2040-01-01");
            // After the move from Olga, Eve holds a passport that is not hers, and her scan reads
            // HOLDER MISMATCH with no endorsement.
            RolePlay.move(host, "Olga", "Eve");
            RolePlay.print(host, "Olga", "Olga", "Olga Stone", "1980-01-01", "2040-01-01");
            // Fay forges her own passport, and Ann holds a plain passport item that was never
            // printed, which reads UNPRINTED.
            run(host, "as Fay", "/passport forge Fay", "as Ann", "give nationsroleplay:passport",
                    "as Bob", "give nationsroleplay:security_scanner");

            String tom = scan(host, "Tom");
            assertTrue(tom.contains("  VALID\n") && tom.contains("DIPLOMATIC PASSPORT: CURRENT ROLE INELIGIBLE"), tom);
            assertTrue(scan(host, "Olga").contains("DIPLOMATIC PASSPORT: VALID"));
            String eve = scan(host, "Eve");
            assertTrue(eve.contains("HOLDER MISMATCH") && eve.contains("DIPLOMATIC PASSPORT: NO ENDORSEMENT"), eve);
            assertTrue(scan(host, "Fay").contains("  FORGED\n"));
            assertTrue(scan(host, "Ann").contains("  UNPRINTED\n"));
            // Advances 20 × 366 × 24 × 3600 seconds, about twenty years, after which Tom's
            // passport reads EXPIRED.
            host.run("wait " + 20L * 366 * 24 * 3600);
            assertTrue(scan(host, "Tom").contains("  EXPIRED\n"));
        }
    }

    /** An expired passport blocks entry stamps only under the DENY policy. */
    @ParameterizedTest
    @ValueSource(strings = {"DENY", "WARN", "ALLOW"})
    void expiredPassportAtCustoms(String policy, @TempDir Path run) throws Exception {
        try (Host host = RolePlay.start(run, "[borderLaw]", "expiredPassportPolicy = \"" + policy + "\"")) {
            RolePlay.setUp(host);
            // The expiry is tomorrow in UTC by the host clock.
            RolePlay.issue(host, "Olga", "Tom", HostClock.today(ZoneOffset.UTC).plusDays(1).toString());
            // 172,800 seconds is two days, so the passport has expired before the desk is named.
            run(host, "wait 172800", "place nationsroleplay:customs_checkpoint 1 64 1", "use 1 64 1", "type 1 Avalon", "click Confirm");
            assertTrue(run(host, "as Tom", "use").contains("Passport submitted to Avalon customs."));
            String stamped = run(host, "as Olga", "use 1 64 1", "click VISA");
            // The stamp is blocked exactly when the policy is DENY, and applied in every other
            // case.
            assertEquals(policy.equals("DENY"), stamped.contains("Entry stamp blocked by passport status: EXPIRED"), stamped);
            assertEquals(!policy.equals("DENY"), stamped.contains("Visa stamp applied."), stamped);
        }
    }
}
