// Stand-in for FTB Teams' PartyTeam (dev.ftb.mods.ftbteams.data): a party with an owner; join, leave, kick, transfer ownership, force disband.
package dev.ftb.mods.ftbteams.data;

import com.mojang.authlib.GameProfile;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import dev.ftb.mods.ftbteams.api.Team;
import dev.ftb.mods.ftbteams.api.TeamManager;
import java.util.Collection;
import java.util.UUID;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.level.ServerPlayer;
import org.jetbrains.annotations.Nullable;

public class PartyTeam extends AbstractTeam {
    public PartyTeam(TeamManager manager, UUID id, UUID owner) {
        super(manager, id, owner);
        members.add(owner);
    }

    @Override
    public boolean isPartyTeam() {
        return true;
    }

    public boolean isOwner(UUID playerId) {
        return owner.equals(playerId);
    }

    /** Only a player who is in no party (so in his personal team) can join. */
    public int join(@Nullable ServerPlayer player, GameProfile profile) throws CommandSyntaxException {
        if (manager.getTeamForPlayerID(profile.getId()).filter(Team::isPartyTeam).isPresent())
            throw new CommandSyntaxException(profile.getName() + " is already in a party");
        members.add(profile.getId());
        markDirty();
        return 1;
    }

    /** The owner can leave only when he is the last member; the party goes when it is empty. */
    public int leave(UUID playerId) throws CommandSyntaxException {
        if (!members.contains(playerId)) throw new CommandSyntaxException("Not a member of " + getShortName());
        if (isOwner(playerId) && members.size() > 1) throw new CommandSyntaxException("The owner cannot leave a party that has other members");
        members.remove(playerId);
        if (members.isEmpty()) manager.delete(this);
        else markDirty();
        return 1;
    }

    public int kick(CommandSourceStack source, Collection<GameProfile> players) throws CommandSyntaxException {
        for (GameProfile profile : players) {
            if (isOwner(profile.getId())) throw new CommandSyntaxException("The owner cannot be kicked");
            if (!members.remove(profile.getId())) throw new CommandSyntaxException("Not a member of " + getShortName());
        }
        markDirty();
        return 1;
    }

    public int transferOwnership(CommandSourceStack source, GameProfile to) throws CommandSyntaxException {
        if (!members.contains(to.getId())) throw new CommandSyntaxException("Not a member of " + getShortName());
        owner = to.getId();
        markDirty();
        return 1;
    }

    /** Everyone leaves and the party is gone. */
    public int forceDisband(CommandSourceStack source) throws CommandSyntaxException {
        members.clear();
        manager.delete(this);
        return 1;
    }
}
