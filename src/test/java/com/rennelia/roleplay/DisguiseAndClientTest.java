/*
 * Checks that Olga, holding a passport printed for Tom as Tom Bell, shows that name on her name
 * tag to other players. The tag clears on damage, unless breakDisguiseOnDamage is false, and on
 * logout. The last test has Bob click Test on his own item detector to see the officer alert on
 * his client's overlay. Bob then leaves, and the client must stop reporting Olga's disguise.
 */
package com.rennelia.roleplay;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.host.Host;

import java.nio.file.Path;

import static com.rennelia.roleplay.RolePlay.run;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** Disguise (set, cleared by damage and logout), the officer alert on the action bar and the client state cleared on logout. */
class DisguiseAndClientTest {
    @Test
    void holdingAnotherPassportDisguisesUntilDamageOrLogout(@TempDir Path run) throws Exception {
        try (Host host = RolePlay.start(run)) {
            RolePlay.setUp(host);
            RolePlay.print(host, "Olga", "Tom", "Tom Bell", "1990-01-01", "2040-01-01");
            // Right after printing the tag still reads Olga; the disguise only shows after ticks
            // pass.
            assertTrue(host.run("nametag Olga").contains("Olga's name tag: Olga"));
            assertTrue(run(host, "tick 10", "as Bob", "nametag Olga").contains("Olga's name tag: Tom Bell"));
            // Bob's attack clears the disguise, and ten more ticks bring it back while Olga still
            // holds the passport.
            assertTrue(run(host, "attack Olga", "nametag Olga").contains("Olga's name tag: Olga"), "damage clears it");
            assertTrue(run(host, "tick 10", "nametag Olga").contains("Olga's name tag: Tom Bell"));
            // Olga is given stone before she logs out and back in, and afterwards Bob must see her
            // real name.
            run(host, "as Olga", "give minecraft:stone", "leave Olga", "join Olga", "as Bob");
            assertTrue(host.run("nametag Olga").contains("Olga's name tag: Olga"), "logout cleared it");
        }
    }

    @Test
    void breakDisguiseOnDamageOffKeepsIt(@TempDir Path run) throws Exception {
        try (Host host = RolePlay.start(run, "[borderLaw]", "breakDisguiseOnDamage = false")) {
            RolePlay.setUp(host);
            RolePlay.print(host, "Olga", "Tom", "Tom Bell", "1990-01-01", "2040-01-01");
            // With the setting off, Bob's attack leaves Tom Bell on the tag.
            assertTrue(run(host, "tick 10", "as Bob", "attack Olga", "nametag Olga").contains("Olga's name tag: Tom Bell"));
        }
    }

    @Test
    void officerAlertShowsOnTheActionBarAndLogoutClearsClientState(@TempDir Path run) throws Exception {
        try (Host host = RolePlay.start(run)) {
            RolePlay.setUp(host);
            String test = run(host, "as Bob", "place nationsroleplay:item_detector 5 64 5", "use 5 65 5", "click Test");
            assertTrue(test.contains("(client) [overlay] ⚠ DETECTOR TEST | Bob | minecraft:overworld @ 5, 64, 5"), test);
            RolePlay.print(host, "Olga", "Tom", "Tom Bell", "1990-01-01", "2040-01-01");
            // Bob's client must know of the disguise before he leaves, so the check that follows
            // shows it being forgotten.
            assertTrue(run(host, "tick 10", "as Bob", "nametag Olga").contains("Tom Bell"));
            // The local player logs out: the client forgets the disguises it was told about.
            assertFalse(run(host, "leave Bob", "nametag Olga").contains("Tom Bell"));
        }
    }
}
