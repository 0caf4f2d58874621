/*
 * Issues Bob a passport as a Rennelia member and reads it back in three places: the inventory
 * tooltip, the two-page passport screen, and client hooks. The client events are posted by hand on
 * the host loader's mod bus. The test then checks them for the taser_bolt renderer and for the
 * passport's item colour handler.
 */
package com.rennelia.passport;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.RegisterColorHandlersEvent;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.host.Host;

import java.nio.file.Path;

import static com.rennelia.passport.PassportStartTest.id;
import static com.rennelia.passport.Passports.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** An issued passport's name, tooltip and screen; the client registers the bolt renderer and the cover tint. */
class PassportItemTest {
    @Test
    void issuedPassportReadsAndShows(@TempDir Path dir) throws Exception {
        try (Host host = Host.start(PassportStartTest.MOD, dir)) {
            run(host, "join Alice", "join Bob", "team create Rennelia #1E90FF Alice", "team rank Rennelia Bob MEMBER");
            Passports.issue(host, "Bob", "Robert Stone");
            String inv = run(host, "as Bob", "inv");
            // The item is named after the nation, and the first tooltip line is the display name
            // given at issue.
            assertTrue(inv.contains("slot 0 (hand): Rennelia Passport\n    Robert Stone\n"), inv);
            // Bob is already a member, so the passport carries one stamp, shown on page 2 as
            // RESIDENT.
            assertTrue(inv.contains("Issued by Rennelia") && inv.contains("1 visa stamp(s)"), inv);

            String page = run(host, "use", "screen");
            assertTrue(page.contains("[screen] Passport") && page.contains("  Robert Stone\n") && page.contains("  PAGE 1 / 2\n"), page);
            page = run(host, "click >", "screen");
            assertTrue(page.contains("RESIDENT  •  APPROVED") && page.contains("PAGE 2 / 2"), page);
            assertTrue(run(host, "click Close").contains("[screen closed]"));

            EntityRenderersEvent.RegisterRenderers renderers = host.loader().modBus.post(new EntityRenderersEvent.RegisterRenderers());
            assertTrue(renderers.entityRenderers.containsKey(BuiltInRegistries.ENTITY_TYPE.get(id("taser_bolt"))));
            ItemStack passport = host.player("Bob").getInventory().getItem(0);
            // The cover tint for tint index 0 is the team colour #1E90FF with full alpha.
            assertEquals(0xFF1E90FF, RegisterColorHandlersEvent.Item.colorFor(passport.getItem()).getColor(passport, 0));
        }
    }
}
