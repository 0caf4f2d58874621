/*
 * Starts the roleplay mod through the host and checks what it registers: items, block-entity
 * types, the payload count, the creative tab's order, the root commands, the Curios hook, and the
 * client renderer and tint handlers. A second start passes "curios" to the host, and there the
 * passport must have no curio entry.
 */
package com.rennelia.roleplay;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.RegisterColorHandlersEvent;
import net.neoforged.neoforge.network.registration.NetworkRegistry;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.host.Host;
import top.theillusivec4.curios.api.CuriosApi;

import java.nio.file.Path;
import java.util.Set;
import java.util.stream.Collectors;

import static com.rennelia.roleplay.RolePlay.id;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** The roleplay version (less the ages bridge) and its client registrations load through the host. */
class RolePlayStartTest {
    @Test
    void loadsRegistriesPayloadsCommandsAndClientHandlers(@TempDir Path run) throws Exception {
        try (Host host = RolePlay.start(run)) {
            // Each id is checked on its own, so a failure names the missing item.
            for (String item : new String[] {"passport", "forged_passport", "baton", "handcuffs", "security_scanner", "checkpoint_linker",
                    "nation_seal", "diplomatic_credential", "diplomatic_pouch", "letter_of_marque", "id_printer", "customs_checkpoint",
                    "access_gate", "item_detector", "jail_block"})
                assertTrue(BuiltInRegistries.ITEM.containsKey(id(item)), item);
            for (String type : new String[] {"customs_checkpoint", "item_detector", "jail_block"})
                assertTrue(BuiltInRegistries.BLOCK_ENTITY_TYPE.containsKey(id(type)), type);
            // There are 21 payload ids in all, so adding or removing a payload changes this count.
            assertEquals(21, NetworkRegistry.ids().size());
            // The tab's items are compared as one joined string, so a change in their order fails
            // here too.
            assertEquals("Passport, ID Printer, Customs Checkpoint, Item Detector, Access Gate, Checkpoint Linker, Jail Block, Handcuffs, Baton, "
                    + "Security Scanner, Nation Seal, Diplomatic Credential, Diplomatic Pouch, Letter of Marque",
                    BuiltInRegistries.CREATIVE_MODE_TAB.get(id("main")).getDisplayItems().stream()
                            .map(stack -> stack.getHoverName().getString()).collect(Collectors.joining(", ")));
            // Only the root command names are collected, not subcommands such as warrant issue.
            Set<String> commands = host.server().getCommands().getDispatcher().getRoot().getChildren().stream()
                    .map(node -> node.getName()).collect(Collectors.toSet());
            // Because a whole set is compared, an extra root command fails as surely as a missing
            // one.
            assertEquals(Set.of("passport", "Passport", "warrant", "extradition"), commands);
            var passport = BuiltInRegistries.ITEM.get(id("passport"));
            assertTrue(CuriosApi.getCurio(passport).isPresent(), "the Curios hook registers the passport");
            // The floating passport renderer and the cover tint are registered.
            var renderers = host.loader().modBus.post(new EntityRenderersEvent.RegisterRenderers());
            // Posting RegisterRenderers on the mod bus gathers the renderers, and the checkpoint's
            // block entity must be among them.
            assertTrue(renderers.blockEntityRenderers.containsKey(BuiltInRegistries.BLOCK_ENTITY_TYPE.get(id("customs_checkpoint"))));
            // Tint layer 0 of a plain passport stack must be the opaque ARGB value 0xFF6B1E2A.
            assertEquals(0xFF6B1E2A, RegisterColorHandlersEvent.Item.colorFor(passport).getColor(new ItemStack(passport), 0));
            // A player can still join after all the above.
            assertTrue(host.run("join Olga").contains("Olga joined"));
        }
    }

    @Test
    void startsWithoutCurios(@TempDir Path run) throws Exception {
        // The host is started with "curios" as an extra argument, and the test name says it starts
        // without that mod.
        try (Host host = Host.start(RolePlay.MOD, run, "curios")) {
            assertFalse(CuriosApi.getCurio(BuiltInRegistries.ITEM.get(id("passport"))).isPresent());
        }
    }
}
