/*
 * Takes one customs desk from naming to stamping. Officers and operators name checkpoints, Kay
 * submits her passport, and Olga applies the four stamps and then returns the passport. It checks
 * that a denial with a reason sends an officer alert to Ida but not to Bob, and that the stamps
 * show on the passport's pages in order. At the end a passport Avalon revoked can still be denied
 * but cannot get an entry stamp.
 */
package com.rennelia.roleplay;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.host.Host;

import java.nio.file.Path;

import static com.rennelia.roleplay.RolePlay.run;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** Naming a checkpoint, the customs screen, the four stamps, the denial alert, Return; blocked entry. */
class CustomsTest {
    @Test
    void officerNamesTheDeskStampsAndReturns(@TempDir Path run) throws Exception {
        try (Host host = RolePlay.start(run)) {
            RolePlay.setUp(host);
            // Kay is a Borduria member, Ida an Avalon officer who should receive alerts, and Opal
            // a Borduria officer who joins with op.
            run(host, "join Kay", "join Ida", "join Opal op", "nation role Borduria Kay MEMBER", "nation role Avalon Ida OFFICER",
                    "nation role Borduria Opal OFFICER", "place nationsroleplay:customs_checkpoint 1 64 1");
            RolePlay.issue(host, "Bob", "Kay", "2040-01-01");
            assertTrue(run(host, "as Tom", "use 1 64 1").contains("Only nation Officers and above may use the Customs Checkpoint."));
            // Olga may only give a desk her own nation's name.
            assertTrue(run(host, "as Olga", "use 1 64 1", "type 1 Borduria", "click Confirm")
                    .contains("Customs authority must be your nation name."));
            // Opal, an operator, may name a second desk freely.
            assertTrue(run(host, "as Opal", "place nationsroleplay:customs_checkpoint 3 64 3", "use 3 64 3", "type 1 Old Republic",
                    "click Confirm").contains("Customs Checkpoint named: Old Republic"), "an operator may give any name");

            // Naming the desk that holds a passport opens the customs screen on it.
            assertTrue(run(host, "as Kay", "use").contains("Passport held at customs. An officer must configure this checkpoint."));
            // The desk at 1 64 1 already holds Kay's passport, so naming it Avalon opens the
            // customs screen on her with status VALID.
            String desk = run(host, "as Olga", "use 1 64 1", "type 1 Avalon", "click Confirm", "screen");
            assertTrue(desk.contains("Customs Checkpoint named: Avalon") && desk.contains("CUSTOMS — AVALON") && desk.contains("USR  Kay")
                    && desk.contains("STATUS: VALID"), desk);
            assertTrue(host.run("click VISA").contains("Visa stamp applied."));
            assertTrue(run(host, "click APPROVED", "click Stamp Approved").contains("Entry approved."));
            // Switching the condition on means the next approval needs condition text.
            run(host, "click APPROVED", "click Conditional Entry?  No");
            // Without that text the stamp is refused and the approval screen stays open.
            assertTrue(run(host, "click Stamp Approved", "screen").contains("[screen] Entry Approval"), "a condition is needed");
            assertTrue(run(host, "type 2 No firearms", "tick", "click Stamp Approved").contains("Entry approved with condition."));
            run(host, "click DENIED");
            // A denial with a blank reason produces no chat output.
            assertFalse(run(host, "click Stamp Denied", "screen").contains("[chat]"), "a blank reason sends nothing");
            String denied = run(host, "type 1 Forged visa", "click Stamp Denied");
            // The alert reaches Ida as a payload and shows on the client overlay with the reason
            // and Kay's name.
            assertTrue(denied.contains("Entry denied.") && denied.contains("Ida: [payload] nationsroleplay:officer_alert")
                    && denied.contains("(client) [overlay] ⚠ ENTRY DENIED: Forged visa | Kay |"), denied);
            assertFalse(denied.contains("Bob: [payload] nationsroleplay:officer_alert"));

            // The customs screen left open after the stamp lists it.
            String pages = run(host, "click >", "screen", "click >", "screen");
            // Two page turns show page 1 with the visa and the grant, and page 2 with the
            // conditional grant and the denial with its reason.
            assertTrue(pages.matches("(?s).*STAMP PAGE 1.*ENTRY\n  VISA\n.*ENTRY\n  GRANTED\n.*STAMP PAGE 2.*GRANTED\n  IF: No firearms\n.*DENIED\n  Forged visa\n.*"), pages);
            String back = host.run("click Return");
            assertTrue(back.contains("Passport returned from customs.") && back.contains("Kay: [chat] Your passport has been returned."), back);
            assertTrue(run(host, "as Kay", "inv").contains("Username: Kay"));

            // A passport Avalon revoked may be denied but not stamped for entry.
            run(host, "as Olga", "/passport revoke Kay", "as Kay", "use");
            // Kay resubmits after Avalon revokes her passport, and the visa stamp is then blocked
            // with status REVOKED.
            assertTrue(run(host, "as Olga", "use 1 64 1", "click VISA").contains("Entry stamp blocked by passport status: REVOKED"));
            assertTrue(run(host, "click DENIED", "type 1 Revoked", "click Stamp Denied").contains("Entry denied."));
        }
    }
}
