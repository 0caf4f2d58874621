/*
 * Checks three officer tools through host commands and live player objects. The baton test reads
 * Bob's Slowness timer and the baton's damage value, showing one slow and one point of wear per
 * cooldown. The scanner test opens the scan screen on Bob, flags him so he glows, and checks the
 * scanner's cooldown and range. The documents test writes a diplomatic_credential data component
 * by hand, which turns an unissued credential into an issued one, and then judges it on a nearby
 * desk, its holder and its expiry.
 */
package com.rennelia.roleplay;

import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.host.Host;
import standin.host.HostClock;

import java.nio.file.Path;

import static com.rennelia.roleplay.RolePlay.id;
import static com.rennelia.roleplay.RolePlay.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** The baton, the security scanner and Flag, and the official documents. */
class OfficerItemsTest {
    @Test
    void batonSlowsOncePerCooldownAndWears(@TempDir Path run) throws Exception {
        try (Host host = RolePlay.start(run)) {
            RolePlay.setUp(host);
            // Tom's hit gives Bob Slowness IV for 20 seconds and costs the baton one point of
            // durability.
            run(host, "as Tom", "give nationsroleplay:baton", "attack Bob");
            assertTrue(run(host, "as Bob", "inv").contains("effect: Slowness IV 00:20"));
            assertEquals(1, host.player("Tom").getMainHandItem().getDamageValue());
            run(host, "tick 40", "as Tom", "attack Bob");
            // 40 ticks is 2 seconds, so 18 seconds left shows that the second hit neither renewed
            // the slow nor wore the baton.
            assertTrue(run(host, "as Bob", "inv").contains("effect: Slowness IV 00:18"), "a hit in the cooldown does not renew it");
            assertEquals(1, host.player("Tom").getMainHandItem().getDamageValue());
            // After 1200 more ticks the next hit wears the baton again, taking its damage from 1
            // to 2.
            run(host, "tick 1200", "as Tom", "attack Bob");
            assertEquals(2, host.player("Tom").getMainHandItem().getDamageValue());
        }
    }

    @Test
    void scannerShowsTheScanAndFlagMakesTheTargetGlow(@TempDir Path run) throws Exception {
        try (Host host = RolePlay.start(run)) {
            RolePlay.setUp(host);
            // Bob is given stone so the scan's inventory view has an item to list.
            run(host, "as Bob", "give minecraft:stone", "as Tom", "give nationsroleplay:security_scanner");
            assertTrue(host.run("use Bob").contains("Only nation Officers and above may use the Security Scanner."));
            String scan = run(host, "as Olga", "give nationsroleplay:security_scanner", "use Bob", "screen");
            assertTrue(scan.contains("Security scan: Bob") && scan.contains("[item Stone") && scan.contains("Live ID")
                    && scan.contains("NO ACTIVE DISGUISE") && scan.contains("DIPLOMATIC PASSPORT"), scan);
            assertTrue(run(host, "click Flag").contains("Olga: [chat] Bob has been flagged."));
            assertTrue(run(host, "as Bob", "inv").contains("effect: Glowing I 05:00"));
            // An immediate second scan is refused while the scanner cools down.
            assertTrue(run(host, "as Olga", "use Bob").contains("The security scanner is cooling down."));
            run(host, "tick 40", "as Bob", "tp 10 64 0", "as Olga");
            // Once Bob is at 10 64 0, Olga's scan opens no screen.
            assertFalse(host.run("use Bob").contains("[screen]"), "out of range");
        }
    }

    /**
     * The registry returns a wildcard component type, so storing a CompoundTag needs this
     * unchecked cast.
     */
    @SuppressWarnings("unchecked")
    @Test
    void documentsReadUnissuedUntilIssuedAndCredentialsAreJudged(@TempDir Path run) throws Exception {
        try (Host host = RolePlay.start(run)) {
            RolePlay.setUp(host);
            run(host, "as Olga", "give nationsroleplay:diplomatic_pouch");
            // A fresh pouch's tooltip reports it as unissued.
            assertTrue(host.run("inv").contains("Diplomatic Pouch\n    Unissued • no legal privileges"));
            host.run("give nationsroleplay:diplomatic_credential");
            assertTrue(host.run("use").contains("Credential rejected: UNISSUED"));
            CompoundTag data = new CompoundTag();
            data.putString("serial", "DC-7");
            data.putString("issuer_nation", "Avalon");
            data.putString("holder_name", "Olga");
            data.putString("privilege", "Envoy");
            // The expiry is one day after the host clock: 86,400,000 ms is 24 hours.
            data.putLong("expires_at", HostClock.millis() + 86_400_000L);
            host.player("Olga").getMainHandItem().set(
                    (DataComponentType<CompoundTag>) BuiltInRegistries.DATA_COMPONENT_TYPE.get(id("diplomatic_credential")), data);
            String inv = host.run("inv");
            assertTrue(inv.contains("Serial: DC-7") && inv.contains("Holder: Olga") && inv.contains("Privilege: Envoy")
                    && inv.contains("Expires: 20"), inv);
            // The credential is valid, but with no desk nearby there is nothing to present it to.
            assertTrue(host.run("use").contains("Credential is valid; no customs checkpoint is nearby."));
            run(host, "place nationsroleplay:customs_checkpoint 1 64 1", "use 1 64 1", "type 1 Avalon", "click Confirm");
            assertTrue(host.run("use").contains("Diplomatic immunity recognized by Avalon"));
            RolePlay.move(host, "Olga", "Tom");
            // After RolePlay.move from Olga to Tom, Tom's use reports a holder mismatch with the
            // Olga written into the data.
            assertTrue(run(host, "as Tom", "use").contains("Credential rejected: HOLDER MISMATCH"));
            RolePlay.move(host, "Tom", "Olga");
            // 86,401 seconds passes the one-day expiry by one second.
            assertTrue(run(host, "as Olga", "wait 86401", "use").contains("Credential rejected: EXPIRED"));
        }
    }
}
