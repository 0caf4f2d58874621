package com.rennelia.passport;

import java.lang.reflect.Method;
import standin.host.Host;

import static org.junit.jupiter.api.Assertions.assertTrue;

/** Shared set-up for the passport tests: verbs in a row, a passport issued at the maker, and a client payload sent by hand. */
final class Passports {
    private Passports() {}

    /** Runs the verbs in order and returns all they printed. */
    static String run(Host host, String... verbs) {
        StringBuilder out = new StringBuilder();
        for (String verb : verbs) out.append(host.run(verb));
        return out.toString();
    }

    /** Alice leads Rennelia and issues TARGET a passport at the maker on 2 64 0 (Alice acts afterwards). */
    static void issue(Host host, String target, String displayName) {
        String out = run(host, "as Alice", "place nationsroleplay:passport_maker 2 64 0", "use 2 64 0", "click " + target,
                "type 1 " + displayName, "click 7");
        assertTrue(out.contains("Issued a Rennelia passport to " + target + "."), out);
    }

    /** The local client calls ModNetwork.METHOD (as a modified client would), then the output is flushed. */
    static String send(Host host, String method, Object... args) throws Exception {
        Class<?> network = Class.forName("com.rennelia.passport.network.ModNetwork", true, host.loader());
        for (Method m : network.getMethods()) if (m.getName().equals(method)) m.invoke(null, args);
        return host.run("tick 0");
    }
}
