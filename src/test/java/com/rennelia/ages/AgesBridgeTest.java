/*
 * Runs the roleplay mod in a Host driven by text verbs and checks how nation membership maps onto
 * FTB Teams parties and onto the players' stages. Most tests start from the same scene: Alice
 * founds Avalon with a colour, Bob becomes a member, and 20 ticks pass so the membership is
 * synchronised. Stages then behave as shared by the whole nation, whether they are added by a
 * player, removed from one, or given to the FTB team. Leaving, moving between nations and
 * disbanding are expected to take away what the nation gave, and the Teams screen and sidebar
 * button are reserved for operators. The last test starts without ftbteams and expects the mod to
 * run with no sharing.
 */
package com.rennelia.ages;

import dev.ftb.mods.ftbteams.api.FTBTeamsAPI;
import dev.ftb.mods.ftbteams.api.TeamStagesHelper;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.host.Host;

import java.nio.file.Path;
import java.util.Set;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** The ages bridge of the roleplay version, through the host, and its start without a companion. */
class AgesBridgeTest {
    /**
     * The mod folder comes from the "mods" system property, defaulting to target/mods, with
     * roleplay inside it.
     */
    static final Path MOD = Path.of(System.getProperty("mods", "target/mods"), "roleplay");

    /**
     * leaveOut is handed to Host.start to leave companion mods unloaded, as the ftbteams test
     * does. The closing "tick 20" matters: before it a new member is still in his personal team,
     * as onePartyPerNation shows.
     */
    static Host nation(Path run, String... leaveOut) throws Exception {
        return run(Host.start(MOD, run, leaveOut), "join Alice", "join Bob", "nation create Avalon Alice #3366FF", "nation role Avalon Bob MEMBER", "tick 20");
    }

    /**
     * Runs the verbs in order, drops their output and returns the host so a scene can be built and
     * used in one expression.
     */
    static Host run(Host host, String... verbs) {
        for (String verb : verbs) host.run(verb);
        return host;
    }

    /**
     * Only the first output line, the player's own stage list, is compared; "" when the verb
     * prints nothing.
     */
    static String stages(Host host, String player) {
        return host.run("stages " + player).lines().findFirst().orElse("");
    }

    @Test
    void stagesAreSharedByTheNation(@TempDir Path run) throws Exception {
        try (Host host = nation(run)) {
            host.run("stage add Alice iron");
            // The first line is the player's stage list and the next line names his FTB party, so
            // an online member receives a stage added to another member.
            assertTrue(host.run("stages Bob").contains("Bob: stages [iron]\nBob: FTB party Avalon"), "online member and team stages");
            assertTrue(host.run("stages Bob").endsWith("team stages [iron]\n"));
            // Bob is offline while bronze is added and must receive it at his next login.
            run(host, "leave Bob", "stage add Alice bronze", "join Bob");
            assertEquals("Bob: stages [bronze, iron]", stages(host, "Bob"), "offline member, at next login");
            // Removing iron from Bob removes it from the nation, so Alice loses it as well.
            host.run("stage remove Bob iron");
            assertTrue(host.run("stages Alice").contains("stages [bronze]\n"));
            assertTrue(host.run("stages Alice").endsWith("team stages [bronze]\n"));
            // A stage given to the FTB team reaches every member's AStages stages.
            TeamStagesHelper.addTeamStages(FTBTeamsAPI.api().getManager().getTeamForPlayerID(host.player("Bob").getUUID()).orElseThrow(), Set.of("steel"));
            assertEquals("Alice: stages [bronze, steel]", stages(host, "Alice"));
            // Carol's own stage, steam, joins the nation's set when she becomes a member.
            run(host, "join Carol", "stage add Carol steam", "nation role Avalon Carol MEMBER", "tick 20");
            assertEquals("Carol: stages [bronze, steam, steel]", stages(host, "Carol"));
            assertEquals("Alice: stages [bronze, steam, steel]", stages(host, "Alice"), "a joiner's own stages are shared");
            // Leaving strips every shared stage from Carol, including steam, which she brought
            // herself, while Alice keeps it.
            run(host, "nation role Avalon Carol none", "tick 20");
            assertEquals("Carol: stages []", stages(host, "Carol"), "leaving strips what the nation gave");
            assertEquals("Alice: stages [bronze, steam, steel]", stages(host, "Alice"));
        }
    }

    @Test
    void onePartyPerNation(@TempDir Path run) throws Exception {
        try (Host host = nation(run)) {
            // Dave still has his personal team until the next 20 ticks have passed.
            run(host, "join Dave", "nation role Avalon Dave MEMBER");
            assertTrue(host.run("stages Dave").contains("FTB personal team"));
            host.run("tick 20");
            // The party is named after the nation, uses its colour, is owned by the leader Alice
            // and lists the members.
            assertTrue(host.run("stages Dave").contains("FTB party Avalon (\"Nation Avalon\", colour #3366FF), owner Alice, members Alice, Bob, Dave,"));
            run(host, "nation role Avalon Dave none", "tick 20");
            assertTrue(host.run("stages Dave").contains("FTB personal team"));
            assertTrue(host.run("stages Alice").contains("members Alice, Bob,"));
            // Disbanding sends every member back to a personal team at once, with no tick in
            // between.
            host.run("nation disband Avalon");
            assertTrue(host.run("stages Alice").contains("FTB personal team"));
            assertTrue(host.run("stages Bob").contains("FTB personal team"));
        }
    }

    @Test
    void sidebarButtonOnlyForOperators(@TempDir Path run) throws Exception {
        try (Host host = Host.start(MOD, run)) {
            host.run("join Eve");
            // Eve is not an operator, so the sidebar button stays hidden; Oscar joins as operator
            // and sees it.
            assertEquals("Teams sidebar button: hidden for Eve\n", host.run("sidebar"));
            run(host, "join Oscar op", "as Oscar");
            assertEquals("Teams sidebar button: shown for Oscar\n", host.run("sidebar"));
        }
    }

    @Test
    void teamsScreenOnlyForOperators(@TempDir Path run) throws Exception {
        try (Host host = Host.start(MOD, run)) {
            host.run("join Eve");
            // A non-operator is refused in chat and no screen opens.
            assertTrue(host.run("teams-button").contains("Eve: [chat] Only server operators can open the Teams screen"));
            assertEquals("no screen open\n", host.run("screen"));
            run(host, "join Oscar op", "as Oscar");
            assertTrue(host.run("teams-button").contains("[screen] FTB Teams: Oscar"));
        }
    }

    /** Moving to a nation that holds a stage the old one gave: stripping the old stages must not echo into the new nation. */
    @Test
    void changingNationDoesNotEchoTheStrip(@TempDir Path run) throws Exception {
        try (Host host = nation(run)) {
            // Bob moves from Avalon, which has iron, to Borealis, which has iron and gold. He must
            // keep iron, and Alice in Avalon must keep it too.
            run(host, "join Carol", "nation create Borealis Carol #AA0000", "stage add Alice iron", "stage add Carol iron", "stage add Carol gold", "nation role Borealis Bob MEMBER", "tick 20");
            assertEquals("Bob: stages [gold, iron]", stages(host, "Bob"));
            assertEquals("Carol: stages [gold, iron]", stages(host, "Carol"));
            assertEquals("Alice: stages [iron]", stages(host, "Alice"));
            assertTrue(host.run("stages Bob").contains("FTB party Borealis"));
        }
    }

    @Test
    void disbandingCleansUpOfflineMembersAndTheParty(@TempDir Path run) throws Exception {
        try (Host host = nation(run)) {
            // Bob is offline when Avalon is disbanded and must still end up with no stages.
            run(host, "stage add Alice iron", "leave Bob", "nation disband Avalon");
            assertEquals("Bob: stages []", stages(host, "Bob"));
            assertTrue(host.run("stages Alice").contains("FTB personal team, team stages []"));
            // A new nation under the same name must not inherit the disbanded nation's stages.
            run(host, "nation create Avalon Alice #3366FF", "nation role Avalon Bob MEMBER", "join Bob");
            assertEquals("Bob: stages []", stages(host, "Bob"), "a new nation starts with no stages");
        }
    }

    @Test
    void startsWithoutTheBridgeWhenACompanionIsLeftOut(@TempDir Path run) throws Exception {
        // With ftbteams left out the mod still starts, stages are not shared, and the Teams button
        // verb reports the missing mod.
        try (Host host = nation(run, "ftbteams")) {
            host.run("stage add Alice iron");
            assertEquals("Bob: stages []\n", host.run("stages Bob"));
            assertEquals("Error: ftbteams is not loaded\n", host.run("teams-button"));
        }
    }
}
