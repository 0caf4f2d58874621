// Stand-in for Minecraft's EntitySelector (Minecraft): a parsed player name, or @s / @p, resolved against the online players.
package net.minecraft.commands.arguments.selector;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.List;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.level.ServerPlayer;

public final class EntitySelector {
    public static final String NO_PLAYER = "No player was found";
    private final String target;

    public EntitySelector(String target) {
        this.target = target;
    }

    /** A name matches exactly; @s is the source's player; @p is the source's player, else the first online one. */
    public ServerPlayer findSinglePlayer(CommandSourceStack source) throws CommandSyntaxException {
        ServerPlayer found;
        if (target.equals("@s")) {
            found = source.getPlayer();
        } else if (target.equals("@p")) {
            List<ServerPlayer> players = source.getServer().getPlayerList().getPlayers();
            found = source.getPlayer() != null ? source.getPlayer() : players.isEmpty() ? null : players.get(0);
        } else {
            found = source.getServer().getPlayerList().getPlayerByName(target);
        }
        if (found == null) throw new CommandSyntaxException(NO_PLAYER);
        return found;
    }

    @Override
    public String toString() { return target; }
}
