/*
 * Loads the passport mod through Host.start and checks what it registers and how it treats a first
 * player. MOD and id are also used by the other test classes. MOD is the mod path, read from the
 * "mods" system property with target/mods as the default, and id builds nationsroleplay resource
 * names.
 */
package com.rennelia.passport;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.registration.NetworkRegistry;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.host.Host;

import java.nio.file.Path;
import java.util.stream.Collectors;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** The passport version loads through the host: registries, payloads, and a first player's blank passport. */
class PassportStartTest {
    /**
     * Every test in the package starts its host from this path.
     */
    static final Path MOD = Path.of(System.getProperty("mods", "target/mods"), "passport");

    static ResourceLocation id(String path) {
        return ResourceLocation.fromNamespaceAndPath("nationsroleplay", path);
    }

    @Test
    void loadsAndAnswersAFirstPlayer(@TempDir Path run) throws Exception {
        try (Host host = Host.start(MOD, run)) {
            // This covers the items; the blocks, block entities and entities are checked in their
            // own registries below.
            for (String item : new String[] {"passport", "handcuffs", "baton", "taser", "taser_bolt", "inspection_wand", "jail_block"})
                assertNotNull(BuiltInRegistries.ITEM.get(id(item)), item);
            assertNotNull(BuiltInRegistries.BLOCK.get(id("passport_maker")));
            assertNotNull(BuiltInRegistries.BLOCK_ENTITY_TYPE.get(id("jail_block")));
            assertNotNull(BuiltInRegistries.ENTITY_TYPE.get(id("taser_bolt")));
            assertNotNull(BuiltInRegistries.DATA_COMPONENT_TYPE.get(id("passport")));
            // Pins the number of registered payload ids, so adding or removing a payload changes
            // it.
            assertEquals(21, NetworkRegistry.ids().size());
            // The creative tab's items are joined by hover name, in the order the tab lists them.
            assertEquals("Passport, Passport Maker, Inspection Checkpoint, Jail Block, Handcuffs, Baton, Taser, Inspection Wand",
                    BuiltInRegistries.CREATIVE_MODE_TAB.get(id("main")).getDisplayItems().stream()
                            .map(stack -> stack.getHoverName().getString()).collect(Collectors.joining(", ")));
            // The dispatcher root is expected to have no command nodes at all.
            assertTrue(host.server().getCommands().getDispatcher().getRoot().getChildren().isEmpty(), "the passport version has no commands");

            host.run("join Officer op");
            host.run("give nationsroleplay:passport");
            // A passport that was never issued at a maker reads as blank in the tooltip and when
            // used.
            assertTrue(host.run("inv").contains("Blank passport"));
            assertTrue(host.run("use").contains("This passport is blank."));
            host.run("place nationsroleplay:passport_maker 0 64 0");
            // Joining with op does not give a nation rank, so the maker still refuses the player.
            assertTrue(host.run("use 0 64 0").contains("Only nation Officers and above may use the Passport Maker."));
        }
    }
}
