package com.rennelia.roleplay;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import standin.host.Host;

import java.nio.file.Files;
import java.nio.file.Path;

import static org.junit.jupiter.api.Assertions.assertTrue;

/** Starts the roleplay version through the host and plays verb scripts; the helpers the roleplay tests share. */
final class RolePlay {
    static final Path MOD = Path.of(System.getProperty("mods", "target/mods"), "roleplay");

    private RolePlay() {
    }

    static ResourceLocation id(String path) {
        return ResourceLocation.fromNamespaceAndPath("nationsroleplay", path);
    }

    /** Starts the host; config lines (TOML) go to the server config first. */
    static Host start(Path run, String... config) throws Exception {
        if (config.length > 0) {
            Files.createDirectories(run.resolve("serverconfig"));
            Files.writeString(run.resolve("serverconfig/nationsroleplay-server.toml"), String.join("\n", config));
        }
        return Host.start(MOD, run);
    }

    /** Runs the verbs one by one and returns all they printed. */
    static String run(Host host, String... verbs) {
        StringBuilder out = new StringBuilder();
        for (String verb : verbs) out.append(host.run(verb));
        return out.toString();
    }

    /** Olga leads Avalon, Tom is a member, Bob leads Borduria; an ID printer stands at 2 64 0. */
    static void setUp(Host host) {
        run(host, "join Olga", "join Tom", "join Bob", "nation create Avalon Olga", "nation role Avalon Tom MEMBER",
                "nation create Borduria Bob", "place nationsroleplay:id_printer 2 64 0");
    }

    /** The officer prints a passport for the target on the printer's screen and returns what it printed. */
    static String print(Host host, String officer, String target, String name, String dob, String expiry) {
        String out = run(host, "as " + officer, "use 2 64 0");
        for (int i = 0; i < 5 && !host.run("screen").contains("1. button " + target + " "); i++) host.run("click 1");
        return out + run(host, "type 2 " + name, "type 3 " + dob, "type 5 " + expiry, "click Print Passport");
    }

    /** Prints the target's passport with the officer's empty hand and puts it in the target's hand. */
    static void issue(Host host, String officer, String target, String expiry) {
        assertTrue(print(host, officer, target, target + " Citizen", "1990-01-01", expiry).contains("Printed passport"));
        move(host, officer, target);
    }

    /** Moves the main-hand stack of one player to another's main hand. */
    static void move(Host host, String from, String to) {
        ServerPlayer giver = host.player(from);
        ItemStack stack = giver.getMainHandItem();
        giver.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        host.player(to).setItemInHand(InteractionHand.MAIN_HAND, stack);
    }
}
