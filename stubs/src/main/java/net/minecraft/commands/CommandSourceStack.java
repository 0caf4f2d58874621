// Stand-in for Minecraft's CommandSourceStack (Minecraft): who runs a command (a player or the console) and with what permission.
package net.minecraft.commands;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.function.Supplier;

import org.jetbrains.annotations.Nullable;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

public class CommandSourceStack {
    private final MinecraftServer server;
    @Nullable
    private final ServerPlayer player;
    private final int permissionLevel;

    public CommandSourceStack(MinecraftServer server, @Nullable ServerPlayer player, int permissionLevel) {
        this.server = server;
        this.player = player;
        this.permissionLevel = permissionLevel;
    }

    public MinecraftServer getServer() { return server; }

    @Nullable
    public ServerPlayer getPlayer() { return player; }

    @Nullable
    public Entity getEntity() { return player; }

    public ServerPlayer getPlayerOrException() throws CommandSyntaxException {
        if (player == null) throw new CommandSyntaxException("A player is required to run this command here");
        return player;
    }

    public ServerLevel getLevel() {
        return player != null && player.level() instanceof ServerLevel level ? level : server.overworld();
    }

    public int getPermissionLevel() { return permissionLevel; }

    public boolean hasPermission(int level) { return permissionLevel >= level; }

    public String getTextName() {
        return player != null ? player.getGameProfile().getName() : "Server";
    }

    public Component getDisplayName() { return Component.literal(getTextName()); }

    /** To the player's chat, or to the server console when there is no player. */
    public void sendSystemMessage(Component message) {
        if (player != null) player.sendSystemMessage(message);
        else server.sendSystemMessage(message);
    }

    public void sendFailure(Component message) {
        // Minecraft colours failures red and drops them for silent sources; this stub sends the
        // message unchanged.
        sendSystemMessage(message);
    }
}
