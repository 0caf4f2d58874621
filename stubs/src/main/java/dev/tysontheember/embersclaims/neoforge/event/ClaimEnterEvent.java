// Stand-in for Ember's Teams and Claims claim-enter event: posted on NeoForge.EVENT_BUS when a player moves between claims.
package dev.tysontheember.embersclaims.neoforge.event;

import dev.tysontheember.embersclaims.claim.Claim;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.Event;

public class ClaimEnterEvent extends Event {
    private final ServerPlayer player;
    private final Claim from;
    private final Claim to;

    /** {@code from} / {@code to} are null for wilderness. */
    public ClaimEnterEvent(ServerPlayer player, Claim from, Claim to) {
        this.player = player;
        this.from = from;
        this.to = to;
    }

    public ServerPlayer getPlayer() { return player; }
    public Claim getFrom() { return from; }
    public Claim getTo() { return to; }
}
