/*
 * Tests the baton's slowness and the taser's bolt, using Officer from Scenes.nation against Bob.
 * Effects are read from the player object and from the host's inventory text. The baton test
 * spaces attacks with ticks to control whether a swing counts as charged. The taser test fires,
 * waits for the bolt to land, then watches the cooldown clear.
 */
package com.rennelia.passport;

import net.minecraft.world.effect.MobEffects;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.host.Host;

import java.nio.file.Path;

import static com.rennelia.passport.Scenes.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** The baton slows, the taser's bolt flies and stuns. */
class WeaponsTest {
    @Test
    void batonEscalatesSlownessOnFullSwingsOnly(@TempDir Path dir) throws Exception {
        try (Host host = Host.start(PassportStartTest.MOD, dir)) {
            Scenes.nation(host, "Bob");
            String out = run(host, "give nationsroleplay:baton", "attack Bob");
            // The baton leaves Bob at 20.0 health and applies Slowness with amplifier 0.
            assertTrue(out.contains("Bob health: 20.0"), out);
            assertEquals(0, host.player("Bob").getEffect(MobEffects.MOVEMENT_SLOWDOWN).getAmplifier());
            run(host, "attack Bob");
            // An immediate second swing leaves the amplifier unchanged.
            assertEquals(0, host.player("Bob").getEffect(MobEffects.MOVEMENT_SLOWDOWN).getAmplifier(), "a swing right after another is not charged");
            run(host, "tick 10", "attack Bob", "tick 10", "attack Bob", "tick 10", "attack Bob", "tick 10", "attack Bob", "tick 10", "attack Bob");
            // After five swings spaced 10 ticks apart, the amplifier reaches 4, which is Slowness
            // V.
            assertEquals(4, host.player("Bob").getEffect(MobEffects.MOVEMENT_SLOWDOWN).getAmplifier());
            out = run(host, "tick 8", "attack Bob", "inv");
            assertTrue(out.contains("Baton [durability 506/512]"), out);
            // Bob's Slowness is still level V, with 14 seconds left.
            assertTrue(run(host, "as Bob", "inv").contains("effect: Slowness V 00:14"));
        }
    }

    @Test
    void taserBoltFliesAndStuns(@TempDir Path dir) throws Exception {
        try (Host host = Host.start(PassportStartTest.MOD, dir)) {
            Scenes.nation(host, "Bob");
            String out = run(host, "tp 0 64 -6", "give nationsroleplay:taser", "use", "use");
            // The first use fires and is consumed; the second, made while the taser is on
            // cooldown, passes.
            assertTrue(out.contains("use: CONSUME\n") && out.contains("use: PASS\n"), out);
            // Officer fires from 0 64 -6, and no effect lands until ticks have passed.
            assertTrue(host.player("Bob").getActiveEffects().isEmpty(), "the bolt is still in flight");
            out = run(host, "tick 5", "as Bob", "inv");
            assertTrue(out.contains("effect: Slowness V ") && out.contains("effect: Blindness I "), out);
            out = run(host, "as Officer", "inv", "tick 60", "inv");
            // The first inventory line shows a cooldown and the one after 60 ticks does not; one
            // point of durability has been spent.
            assertTrue(out.contains("Taser [durability 255/256] [cooldown") && out.contains("Taser [durability 255/256]\n"), out);
            out = run(host, "as Bob", "give nationsroleplay:taser", "use");
            // Bob is not an Officer, so his taser use is refused.
            assertTrue(out.contains("Bob: [action bar] Only nation Officers and above may use the Taser."), out);
        }
    }
}
