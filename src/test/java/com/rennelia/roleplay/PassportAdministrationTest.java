/*
 * Exercises /passport administration as different officers see it. In the first test Olga revokes
 * and restores Tom's passport for Avalon, through both the dashboard screen and the subcommands.
 * The status is kept per nation, so Avalon reads REVOKED while Borduria still reads ACTIVE and its
 * scan VALID. The test then checks the officer rule after a promotion, and that a desk name
 * matches a nation regardless of case. The second test checks that only an operator can forge a
 * passport and that a scanner reads it as FORGED.
 */
package com.rennelia.roleplay;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.host.Host;

import java.nio.file.Path;

import static com.rennelia.roleplay.RolePlay.run;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** The /passport dashboard (status, revoke, restore), /passport forge and the officer checks they rest on. */
class PassportAdministrationTest {
    @Test
    void dashboardRevokesForItsOwnNationOnly(@TempDir Path run) throws Exception {
        // With a zero scanner cooldown Bob and Olga can scan Tom one after the other.
        try (Host host = RolePlay.start(run, "[durations]", "scannerCooldownSeconds = 0")) {
            RolePlay.setUp(host);
            RolePlay.issue(host, "Olga", "Tom", "2040-01-01");
            // Tom, not an officer, is refused both the dashboard and the status subcommand.
            assertTrue(run(host, "as Tom", "/passport").contains("Only nation Officers and above may use the Passport Administration."));
            assertTrue(host.run("/passport status Olga").contains("Only nation Officers and above may use the Passport Registry."));

            assertTrue(run(host, "as Olga", "/passport").contains("[screen] Passport Administration"));
            assertTrue(run(host, "click Passport Registry", "screen").contains("  Passport Registry\n  Authority: Avalon"));
            // Field 1 names the player whose passport is revoked, and Tom is told in chat.
            String revoked = run(host, "type 1 Tom", "click Revoke");
            assertTrue(revoked.contains("Tom's passport is now REVOKED for Avalon.") && revoked.contains("Tom: [chat] Your passport was revoked by Avalon."), revoked);
            // Back returns to the dashboard, whose Warrants and Extradition buttons open their own
            // screens.
            assertTrue(run(host, "click Back", "click Warrants", "screen").contains("  Warrants\n"));
            assertTrue(run(host, "click Back", "click Extradition", "screen").contains("  Extradition\n"));
            assertTrue(run(host, "close", "/passport status Tom").contains("Tom: REVOKED for Avalon"));
            run(host, "give nationsroleplay:security_scanner", "as Bob", "give nationsroleplay:security_scanner");
            // Bob, acting for Borduria, sees Tom's passport still active there.
            assertTrue(run(host, "/passport status Tom").contains("Tom: ACTIVE for Borduria"));
            assertTrue(run(host, "use Tom", "screen").contains("  VALID\n"));
            // The same passport scans VALID for Bob and REVOKED for Olga.
            assertTrue(run(host, "as Olga", "use Tom", "screen").contains("  REVOKED\n"));
            // The command is also accepted with a capital P.
            assertTrue(run(host, "/Passport", "click Passport Registry", "type 1 Tom", "click Restore")
                    .contains("Tom's passport is now RESTORED for Avalon."));
            assertTrue(run(host, "close", "/passport restore Tom").contains("RESTORED for Avalon"));
            assertTrue(run(host, "use Tom", "screen").contains("  VALID\n"));

            // Officer checks: a promoted member may use the registry; names compare without case.
            run(host, "close", "nation role Avalon Tom OFFICER", "as Tom");
            assertTrue(host.run("/passport status Bob").contains("Bob: ACTIVE for Avalon"));
            // Naming the desk aVALON is accepted as Olga's nation even though the case differs.
            run(host, "as Olga", "place nationsroleplay:customs_checkpoint 1 64 1", "use 1 64 1", "type 1 aVALON", "click Confirm");
            assertTrue(run(host, "as Tom", "use").contains("Passport submitted to aVALON customs."));
            // Bob is not an officer of the aVALON desk, while Tom, now an Avalon officer, may
            // stamp there.
            assertTrue(run(host, "as Bob", "use 1 64 1", "click VISA").contains("Only officers of aVALON may stamp at this checkpoint."));
            assertTrue(run(host, "as Tom", "use 1 64 1", "click VISA").contains("Visa stamp applied."));
        }
    }

    @Test
    void forgeIsForOperatorsAndReadsForged(@TempDir Path run) throws Exception {
        try (Host host = RolePlay.start(run)) {
            run(host, "join Eve", "join Fay op", "as Eve");
            // Eve is not an operator, so she gets no forge message and no item.
            assertFalse(host.run("/passport forge Eve").contains("forged"));
            assertTrue(host.player("Eve").getMainHandItem().isEmpty());
            assertTrue(run(host, "as Fay", "/passport forge Eve").contains("Created a forged passport that presents normally but is detectable by scanners."));
            String inv = host.run("inv");
            // Read from Fay's inventory, the forged passport shows the normal title and Eve's
            // name.
            assertTrue(inv.contains("Passport") && inv.contains("Username: Eve"), inv);
            RolePlay.move(host, "Fay", "Eve");
            // Fay founds Avalon and then scans Eve with a security scanner.
            run(host, "nation create Avalon Fay", "give nationsroleplay:security_scanner");
            assertTrue(run(host, "use Eve", "screen").contains("  FORGED\n"));
        }
    }
}
