// Stand-in for net.minecraft.server.MinecraftServer (Minecraft): the integrated server; owns the levels, the player list and the tick loop, and saves the world folder.
package net.minecraft.server;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.server.ServerLifecycleHooks;
import org.jetbrains.annotations.Nullable;
import standin.host.HostClock;

public class MinecraftServer {
    private static final String BLOCKS_FILE = "blocks.dat";

    // What the server console printed ("[console] text"), for the host and tests.
    public final List<String> consoleLog = new ArrayList<>();
    private final Path worldDir;
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final PlayerList playerList;
    private Commands commands;
    private int tickCount;

    public MinecraftServer(Path worldDir) {
        this.worldDir = worldDir;
        ServerLifecycleHooks.setCurrentServer(this);
        for (ResourceKey<Level> key : List.of(Level.OVERWORLD, Level.NETHER, Level.END)) {
            ServerLevel level = new ServerLevel(this, key);
            levels.put(key, level);
            loadLevel(level);
        }
        this.playerList = new PlayerList(this);
    }

    public Path getWorldDir() { return worldDir; }

    // Folder of one dimension inside the world folder (the overworld is the world folder itself).
    public Path getDimensionDir(ResourceKey<Level> dimension) {
        if (dimension.equals(Level.OVERWORLD)) return worldDir;
        if (dimension.equals(Level.NETHER)) return worldDir.resolve("DIM-1");
        if (dimension.equals(Level.END)) return worldDir.resolve("DIM1");
        return worldDir.resolve("dimensions").resolve(dimension.location().getNamespace()).resolve(dimension.location().getPath());
    }

    public PlayerList getPlayerList() { return playerList; }
    public ServerLevel overworld() { return levels.get(Level.OVERWORLD); }

    @Nullable
    public ServerLevel getLevel(ResourceKey<Level> dimension) { return levels.get(dimension); }


    public CommandSourceStack createCommandSourceStack() { return new CommandSourceStack(this, null, 4); }

    public Commands getCommands() {
        if (commands == null) commands = new Commands();
        return commands;
    }

    public int getTickCount() { return tickCount; }
    public int getOperatorUserPermissionLevel() { return 4; }
    public int getPlayerCount() { return playerList.getPlayerCount(); }

    public void sendSystemMessage(Component message) {
        consoleLog.add("[console] " + message.getString());
    }

    // One server tick (50 ms of game time): players, then levels, then the end-of-tick event.
    public void tickServer() {
        // Only the Post tick events are posted in this stub, while NeoForge also posts
        // ServerTickEvent.Pre and PlayerTickEvent.Pre each tick.
        HostClock.advance(50);
        tickCount++;
        for (ServerPlayer player : new ArrayList<>(playerList.getPlayers())) {
            if (player.isRemoved()) continue;
            player.tick();
            NeoForge.EVENT_BUS.post(new PlayerTickEvent.Post(player));
        }
        for (ServerLevel level : new ArrayList<>(levels.values())) level.tick();
        NeoForge.EVENT_BUS.post(new ServerTickEvent.Post(this));
    }

    // Saved data of every level, the levels' blocks, the players and the op list.
    public void saveAll() {
        try {
            for (ServerLevel level : levels.values()) {
                level.getDataStorage().save();
                Path dir = getDimensionDir(level.dimension());
                Files.createDirectories(dir);
                CompoundTag tag = new CompoundTag();
                level.save(tag);
                // Each dimension's blocks go to one NBT file in its folder, unlike the game, which
                // keeps blocks in region files.
                NbtIo.write(tag, dir.resolve(BLOCKS_FILE));
            }
            playerList.saveAll();
        } catch (IOException e) {
            throw new UncheckedIOException("Could not save the world to " + worldDir, e);
        }
    }

    private void loadLevel(ServerLevel level) {
        Path file = getDimensionDir(level.dimension()).resolve(BLOCKS_FILE);
        if (!Files.isRegularFile(file)) return;
        try {
            level.load(NbtIo.read(file));
        } catch (IOException e) {
            throw new UncheckedIOException("Could not read " + file, e);
        }
    }
}
