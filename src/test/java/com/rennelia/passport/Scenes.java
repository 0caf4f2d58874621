package com.rennelia.passport;

import standin.host.Host;

import static org.junit.jupiter.api.Assertions.assertFalse;

/** What players type to set the scene for the tests: an Ember nation, passports, a visa, a jail. */
final class Scenes {
    private Scenes() {
    }

    /** Runs the verbs in turn and returns all they printed; a verb the host could not run fails the test. */
    static String run(Host host, String... verbs) {
        StringBuilder out = new StringBuilder();
        for (String verb : verbs) out.append(host.run(verb));
        assertFalse(out.toString().contains("error: "), out::toString);
        return out.toString();
    }

    /** Officer founds Rennel; each traveller joins and gets a Rennel passport from the maker (in his main hand). */
    static void nation(Host host, String... travellers) {
        run(host, "join Officer", "team create Rennel #1E90FF Officer", "place nationsroleplay:passport_maker 0 64 2");
        for (String name : travellers) run(host, "join " + name, "as Officer", "use 0 64 2", "click " + name, "click ISSUE PASSPORT");
        run(host, "as Officer");
    }

    /** Officer stamps the traveller's passport at a checkpoint (Temporary, Approve, 30 days) and the traveller accepts. */
    static String visa(Host host, String traveller) {
        return run(host, "as Officer", "place nationsroleplay:inspection_checkpoint 0 64 3", "use 0 64 3", "click " + traveller,
                "click STAMP — APPROVE", "close", "as " + traveller, "click I Accept", "as Officer");
    }

    /** Officer places the jail at 20 64 20 and links handcuffs to it. */
    static void jail(Host host) {
        run(host, "as Officer", "place nationsroleplay:jail_block 20 64 20", "give nationsroleplay:handcuffs", "sneak on",
                "use 20 64 20", "sneak off");
    }
}
