/*
 * Plays one warrant and extradition story: refused rank and range inputs, issuing and revoking
 * from the dashboard, serving a warrant to jail Eve in Avalon, then a Borduria request that Avalon
 * approves to move her to Borduria's jail. Each step depends on the warrants, links and positions
 * set before it, and ids are taken from printed output for later commands.
 */
package com.rennelia.roleplay;

import net.minecraft.core.BlockPos;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.host.Host;

import java.nio.file.Path;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static com.rennelia.roleplay.RolePlay.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** Warrants and extraditions from the chat commands and the dashboard, with their refusals and status changes. */
class WarrantTest {
    /**
     * Takes the first 36-character UUID printed after "Warrant " or "Extradition " and followed by
     * a space; the test fails, showing the output, when none appears.
     */
    private static String id(String out) {
        Matcher m = Pattern.compile("(?:Warrant|Extradition) ([0-9a-f-]{36}) ").matcher(out);
        assertTrue(m.find(), out);
        return m.group(1);
    }

    @Test
    void issueServeRevokeAndExtradite(@TempDir Path run) throws Exception {
        try (Host host = RolePlay.start(run)) {
            RolePlay.setUp(host);
            // Eve joins with no nation, and Olga links her handcuffs to the jail at 5 64 5 by
            // using it while sneaking.
            run(host, "join Eve", "place nationsroleplay:jail_block 5 64 5", "place nationsroleplay:jail_block 20 64 20",
                    "as Olga", "give nationsroleplay:handcuffs", "sneak on", "use 5 64 5", "sneak off");
            assertTrue(run(host, "as Tom", "/warrant issue Eve 60 theft").contains("Only nation Officers and above may use the Warrant Registry."));
            // 10081 is one past the command's 10080 limit, so the argument parser refuses it.
            assertTrue(run(host, "as Olga", "/warrant issue Eve 10081 theft").contains("Integer must not be more than 10080"));

            // Dashboard: minutes out of range and a blank reason are refused; then a warrant for Eve and one for Tom.
            run(host, "/passport", "click Warrants");
            // Fields 1 to 3 hold the target, the minutes and the reason, and 0 minutes is below
            // the allowed range.
            assertTrue(run(host, "type 1 Eve", "type 2 0", "type 3 theft", "click Issue").contains("Warrant minutes must be between 1 and 10080."));
            // Typing only spaces into field 3 leaves the reason blank.
            assertTrue(run(host, "type 1 Eve", "type 3  ", "click Issue").contains("A warrant reason is required."));
            String eve = id(run(host, "type 1 Eve", "type 3 smuggling", "click Issue"));
            String tom = id(run(host, "type 1 Tom", "type 3 loitering", "click Issue"));
            // List rows read name • status • reason, so the label clicked must follow the
            // warrant's status.
            assertTrue(run(host, "click Tom • ACTIVE • loitering", "click Revoke").contains("Warrant " + tom + " revoked."));
            assertTrue(run(host, "click Tom • REVOKED • loitering", "click Inspect").contains(": REVOKED | Tom | loitering | issued by Olga"));
            // A second revoke is refused and names the current status.
            assertTrue(run(host, "close", "/warrant revoke " + tom).contains("Only an active warrant can be revoked; this one is REVOKED."));
            // Tom's only warrant is revoked, so there is nothing to serve.
            assertTrue(run(host, "/warrant serve Tom").contains("No active Avalon warrant for Tom."));
            // A request needs a detained subject, and Eve is still free.
            assertTrue(host.run("/extradition request Eve").contains("Eve is not detained."));

            String served = run(host, "/passport", "click Warrants", "type 1 Eve", "click Serve", "close");
            assertTrue(served.contains("Warrant served: Eve detained.") && served.contains("Eve: [chat] You have been detained under a Avalon warrant."), served);
            assertTrue(host.run("/warrant status " + eve).contains(": SERVED | Eve | smuggling"));
            // After a short wait and a second of ticks, Eve stands on Avalon's jail block.
            run(host, "wait 3", "tick 20");
            assertEquals(new BlockPos(5, 65, 5), host.player("Eve").blockPosition());

            // Borduria wants her: its own warrant and jail, a request born with Borduria's approval, then Avalon's.
            run(host, "as Bob", "give nationsroleplay:handcuffs", "sneak on", "use 20 64 20", "sneak off");
            // Borduria's own warrant id is kept to check its visibility at the end.
            String bobs = id(host.run("/warrant issue Eve 120 treason"));
            String request = id(host.run("/extradition request Eve"));
            assertTrue(run(host, "/passport", "click Extradition", "screen").contains("Eve • Avalon → Borduria • ·/✓"));
            // Borduria, the requesting nation, is refused the approve action on row 5.
            assertTrue(run(host, "click 5", "click Approve").contains("Borduria cannot approve this request"));
            assertTrue(run(host, "close", "as Tom", "/extradition approve " + request).contains("Only nation Officers and above may use the Extradition Registry."));
            // The rank check passes for Olga, and an id that matches no request is refused.
            assertTrue(run(host, "as Olga", "/extradition approve not-an-id").contains("Unknown extradition request."));
            // Olga approves for Avalon, and the request completes.
            String moved = run(host, "/passport", "click Extradition", "click 5", "click Approve", "close");
            assertTrue(moved.contains("Extradition complete: Eve moved to Borduria custody.")
                    && moved.contains("Eve: [chat] You were extradited from Avalon to Borduria."), moved);
            // Eve now stands on Borduria's jail block at 20 64 20.
            assertEquals(new BlockPos(20, 65, 20), host.player("Eve").blockPosition());
            // Avalon's warrant for Eve ends as RELEASED when she leaves its custody.
            assertTrue(host.run("/warrant status " + eve).contains(": RELEASED |"));
            // Olga cannot see Borduria's warrant, while Bob, on the next line, can.
            assertTrue(host.run("/warrant status " + bobs).contains("Unknown warrant id."), "another nation's warrant");
            assertTrue(run(host, "as Bob", "/warrant status " + bobs).contains(": SERVED | Eve | treason"));
        }
    }
}
