// Stand-in for Ember's Teams and Claims server claim lookup: which claim holds a chunk, and the claim-enter event on moves.
package dev.tysontheember.embersclaims.server;

import dev.tysontheember.embersclaims.claim.Claim;
import dev.tysontheember.embersclaims.neoforge.event.ClaimEnterEvent;
import dev.tysontheember.embersclaims.team.TeamStore;

import java.util.Objects;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.ChunkPos;
import net.neoforged.neoforge.common.NeoForge;

public final class ServerClaims {
    private ServerClaims() {}

    /** The claim on the chunk, or null in wilderness. */
    public static Claim at(ServerLevel level, ChunkPos pos) {
        return TeamStore.get(level.getServer()).claimAt(level.dimension().location(), pos.x, pos.z);
    }

    /**
     * Called after a player moved within their level: posts a ClaimEnterEvent when the chunks of
     * {@code from} and {@code to} belong to different owners (wilderness counts as one owner).
     */
    public static void checkMove(ServerPlayer player, BlockPos from, BlockPos to) {
        ServerLevel level = player.serverLevel();
        Claim before = at(level, new ChunkPos(from));
        Claim after = at(level, new ChunkPos(to));
        if (!Objects.equals(before == null ? null : before.team(), after == null ? null : after.team())) {
            NeoForge.EVENT_BUS.post(new ClaimEnterEvent(player, before, after));
        }
    }
}
