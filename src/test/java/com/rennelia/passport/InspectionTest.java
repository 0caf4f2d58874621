/*
 * Drives the inspection checkpoint through host verbs. start builds a shared scene, and the tests
 * cover a full approve-and-accept round, each refusal message, and when a stamped visa counts as
 * valid. Officers open the checkpoint with use, pick a nearby player with click, fill numbered
 * fields with type and stamp; the traveller then answers the Entry Agreement screen as himself.
 * Some refusals are reached by calling ModNetwork directly through Passports.send, past buttons
 * the screen shows as inactive.
 */
package com.rennelia.passport;

import net.minecraft.core.BlockPos;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.host.Host;
import standin.host.HostClock;

import java.nio.file.Path;
import java.time.ZoneOffset;

import static com.rennelia.passport.Passports.run;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** The inspection checkpoint (nearby list, inspection, stamping, entry agreement), its refusals and visa validity. */
class InspectionTest {
    /**
     * This is the block the checkpoint is placed on; Passports.send takes it as a BlockPos
     * argument.
     */
    static final BlockPos CHECKPOINT = new BlockPos(4, 64, 0);

    /** Alice (Rennelia's leader), traveller Bob with a passport, Carol a plain member, Dave with nothing; a checkpoint at 4 64 0. */
    static Host start(Path dir) throws Exception {
        Host host = Host.start(PassportStartTest.MOD, dir);
        // Creating the team makes Alice its leader. Carol is ranked MEMBER so that she falls below
        // Officer until a test raises her.
        run(host, "join Alice", "join Bob", "join Carol", "join Dave", "team create Rennelia #1E90FF Alice",
                "team rank Rennelia Carol MEMBER");
        // Passports.issue leaves Alice as the acting player and Bob holding the passport in his
        // main hand; a later test copies it from there.
        Passports.issue(host, "Bob", "Bob");
        run(host, "place nationsroleplay:inspection_checkpoint 4 64 0");
        return host;
    }

    @Test
    void officerInspectsStampsAndTravellerAgrees(@TempDir Path dir) throws Exception {
        try (Host host = start(dir)) {
            String list = run(host, "use 4 64 0", "screen");
            // Bob, Carol and Dave are listed, but Alice herself is not.
            assertTrue(list.contains("3 player(s) within range") && list.contains("  Bob\n") && !list.contains("  Alice\n"), list);
            String out = run(host, "click Bob", "screen");
            // Bob has no visa yet, so the inspection shows NO VALID VISA, and Bob is told who is
            // inspecting him.
            assertTrue(out.contains("Bob: [chat] [Customs] Alice of Rennelia is inspecting your passport.") && out.contains("NO VALID VISA"), out);
            // Field 7 holds the conditions that reappear on Bob's agreement screen.
            out = run(host, "type 7 no weapons", "click STAMP — APPROVE");
            assertTrue(out.contains("Alice: [chat] Stamped Bob: Temporary — APPROVED"), out);
            out = run(host, "as Bob", "screen");
            assertTrue(out.contains("[screen] Entry Agreement") && out.contains("Conditions: no weapons"), out);
            // The visa counts only after I Accept, which the next inspection confirms by showing
            // VISA: TEMPORARY.
            out = run(host, "click I Accept");
            assertTrue(out.contains("Alice: [chat] Bob accepted the entry terms of Rennelia.") && out.contains("Bob: [action bar] Welcome to Rennelia"), out);
            assertTrue(run(host, "as Alice", "use 4 64 0", "click Bob", "screen").contains("VISA: TEMPORARY"));
        }
    }

    @Test
    void refusalsInTheCodesWords(@TempDir Path dir) throws Exception {
        try (Host host = start(dir)) {
            // A player with no nation and a plain member get the same refusal. Raising Carol to
            // OFFICER opens the screen.
            String deny = "Only nation Officers and above may use the Inspection Checkpoint.";
            assertTrue(run(host, "as Dave", "use 4 64 0").contains(deny));
            assertTrue(run(host, "as Carol", "use 4 64 0").contains(deny));
            assertTrue(run(host, "team rank Rennelia Carol OFFICER", "use 4 64 0").contains("[screen] Inspection Checkpoint"));

            String out = run(host, "as Alice", "use 4 64 0", "click Dave", "screen");
            assertTrue(out.contains("Dave is not carrying a passport.") && out.contains("STAMP — APPROVE [inactive]"), out);
            // The stamp is sent directly, past the inactive button, so that the server's own
            // passport check runs and answers in chat.
            out = Passports.send(host, "stamp", CHECKPOINT, Host.offlineId("Dave"), "TEMPORARY", "APPROVED", "2099-01-01", "", "");
            assertTrue(out.contains("Alice: [chat] Dave is not carrying a passport."), out);
            // Dave is handed a passport while his inspection is open: the refresh enables stamping.
            host.player("Dave").getInventory().add(host.player("Bob").getMainHandItem().copy());
            // Requesting the inspection again refreshes the open screen, and item 8 turns into an
            // active button now that Dave holds a passport.
            Passports.send(host, "requestInspect", CHECKPOINT, Host.offlineId("Dave"));
            assertTrue(run(host, "screen").contains("8. button STAMP — APPROVE\n"));

            run(host, "use 4 64 0", "click Bob");
            // Field 5 is the visa date. The stamps here are refused in turn for a past date, an
            // impossible date (30 February), and then a Work visa with no company name.
            assertTrue(run(host, "type 5 2020-01-01", "click STAMP — APPROVE").contains("The visa date is already in the past."));
            assertTrue(run(host, "type 5 2030-02-30", "click STAMP — APPROVE").contains("Enter a valid date (YYYY-MM-DD) for the visa."));
            assertTrue(run(host, "type 5 2099-01-01", "click Work", "click STAMP — APPROVE").contains("Work visas need a company name."));
            // A residential visa cannot be chosen on the screen, so the request is sent directly.
            out = Passports.send(host, "stamp", CHECKPOINT, Host.offlineId("Bob"), "RESIDENTIAL", "APPROVED", "", "", "");
            assertTrue(out.contains("Residential visas are issued automatically to nation members."), out);

            // A denial ignores the date: it is stamped with the box still holding one, and prints no "Valid until".
            out = run(host, "click Temporary", "click Deny", "type 7 forged papers", "click STAMP — DENY", "screen");
            // The denial reaches Bob's action bar, with the reason typed in field 7.
            assertTrue(out.contains("Bob: [action bar] ENTRY DENIED — Rennelia") && out.contains("Reason: forged papers"), out);
            assertFalse(out.contains("Valid until 2099"), out);
        }
    }

    @Test
    void onlyAcceptedUnexpiredApprovalsGrantEntry(@TempDir Path dir) throws Exception {
        try (Host host = start(dir)) {
            // Bob declines the first approval, so the re-inspection finds no valid visa.
            run(host, "use 4 64 0", "click Bob", "click STAMP — APPROVE", "as Bob", "click Decline", "as Alice", "use 4 64 0", "click Bob");
            assertTrue(run(host, "screen").contains("NO VALID VISA"), "a declined visa grants no entry");
            // An expiry of today, by the host clock in UTC, tests that the last day still counts.
            String today = HostClock.today(ZoneOffset.UTC).toString();
            run(host, "type 5 " + today, "click STAMP — APPROVE", "as Bob", "click I Accept", "as Alice", "use 4 64 0", "click Bob");
            assertTrue(run(host, "screen").contains("VISA: TEMPORARY"), "valid through its last day");
            // Waiting moves the host clock past the stamped day, so the same visa now reads as
            // expired.
            run(host, "wait 172800", "use 4 64 0", "click Bob");
            assertTrue(run(host, "screen").contains("NO VALID VISA"), "expired");
        }
    }
}
