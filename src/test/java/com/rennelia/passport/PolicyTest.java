/*
 * Edits the nation policy from the checkpoint's Policy screen and checks where it ends up. The
 * first test saves a policy for Rennelia and finds the law in Bob's entry agreement. It sees
 * Vostok's policy blank, then starts a new host on the same directory to read the policy back. The
 * second saves a long list and a mixed list, then calls NationPolicy.isContraband by reflection
 * through the host's loader.
 */
package com.rennelia.passport;

import dev.tysontheember.embersclaims.team.TeamStore;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.host.Host;

import java.nio.file.Path;
import java.util.UUID;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import static com.rennelia.passport.Passports.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** The nation policy (law book and contraband list) saved per nation, kept over a restart, read into the entry agreement. */
class PolicyTest {
    @Test
    void policyIsSavedPerNationAndReachesTheAgreement(@TempDir Path dir) throws Exception {
        try (Host host = InspectionTest.start(dir)) {
            // Carol founds Vostok so she leads a second nation with its own empty policy. Field 1
            // is the law book and field 2 the contraband list.
            run(host, "team create Vostok #AA3311 Carol", "use 4 64 0", "click Policy", "type 1 No open flames.", "type 2 tnt, #minecraft:swords");
            assertTrue(run(host, "click Save").contains("Alice: [chat] Saved law book and contraband list for Rennelia."));
            String out = run(host, "use 4 64 0", "click Bob", "click STAMP — APPROVE", "as Bob", "screen");
            assertTrue(out.contains("NATION LAWS\n  No open flames."), out);
            // The policy is kept per nation, so Carol sees an empty law book.
            assertTrue(run(host, "as Carol", "use 4 64 0", "click Policy", "screen").contains("1. text field \"\" (Law book)"));
        }
        // A fresh host on the same directory must bring the saved policy back.
        try (Host host = Host.start(PassportStartTest.MOD, dir)) {
            String out = run(host, "join Alice", "use 4 64 0", "click Policy", "screen");
            // Bare ids gain the minecraft: namespace when saved, while tags keep their #.
            assertTrue(out.contains("\"No open flames.\" (Law book)") && out.contains("\"minecraft:tnt, #minecraft:swords\" (Contraband)"), out);
        }
    }

    @Test
    void longListsStillOpenAndRulesMatch(@TempDir Path dir) throws Exception {
        try (Host host = InspectionTest.start(dir)) {
            // Forty names, each expanded with minecraft:, make a long list. The field shows at
            // most 512 characters, and they still begin with the first entries.
            String forty = IntStream.rangeClosed(1, 40).mapToObj(i -> "item" + i).collect(Collectors.joining(","));
            run(host, "use 4 64 0", "click Policy", "type 2 " + forty, "click Save");
            String out = run(host, "use 4 64 0", "click Policy", "screen");
            // 15 is the length of `2. text field "`, so the substring is the field's value alone.
            String csv = out.substring(out.indexOf("2. text field \"") + 15, out.indexOf("\" (Contraband)"));
            assertTrue(csv.startsWith("minecraft:item1, minecraft:item2,") && csv.length() <= 512, out);

            // A semicolon separator and an uppercase TNT must still parse, and diamond matches
            // through the beacon payment items tag.
            run(host, "type 2 TNT; #minecraft:beacon_payment_items", "click Save");
            // The class is loaded through the host's loader, so reflection reaches the mod's own
            // copy.
            Class<?> policyClass = Class.forName("com.rennelia.passport.passport.NationPolicy", true, host.loader());
            Object policy = policyClass.getMethod("get", net.minecraft.server.MinecraftServer.class).invoke(null, host.server());
            UUID rennelia = TeamStore.get(host.server()).byName("Rennelia").id();
            var isContraband = policyClass.getMethod("isContraband", UUID.class, ItemStack.class);
            assertEquals(true, isContraband.invoke(policy, rennelia, new ItemStack(Items.TNT)));
            assertEquals(true, isContraband.invoke(policy, rennelia, new ItemStack(Items.DIAMOND)));
            assertEquals(false, isContraband.invoke(policy, rennelia, new ItemStack(Items.STONE)));
            // A nation with no saved policy flags nothing.
            assertFalse((Boolean) isContraband.invoke(policy, UUID.randomUUID(), new ItemStack(Items.TNT)));
        }
    }
}
