// Stand-in for net.minecraft.server.players.PlayerList (Minecraft): the online players, their saved data (playerdata/UUID.dat) and the op list (ops.json).
package net.minecraft.server.players;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mojang.authlib.GameProfile;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import org.jetbrains.annotations.Nullable;

/**
 * Tracks the online players by list and by UUID, reads each player's NBT file at login and writes
 * it at logout or saveAll, and keeps operators in a JSON array.
 */
public class PlayerList {
    private final MinecraftServer server;
    private final List<ServerPlayer> players = new ArrayList<>();
    private final Map<UUID, ServerPlayer> byUuid = new LinkedHashMap<>();
    private final Map<UUID, GameProfile> ops = new LinkedHashMap<>();

    public PlayerList(MinecraftServer server) {
        this.server = server;
        loadOps();
    }

    public MinecraftServer getServer() { return server; }

    public List<ServerPlayer> getPlayers() { return Collections.unmodifiableList(players); }
    public int getPlayerCount() { return players.size(); }

    @Nullable
    public ServerPlayer getPlayer(UUID id) { return byUuid.get(id); }

    @Nullable
    public ServerPlayer getPlayerByName(String name) {
        for (ServerPlayer player : players) {
            if (player.getGameProfile().getName().equalsIgnoreCase(name)) return player;
        }
        return null;
    }

    // Log in: saved data (position, inventory) is read back, the player enters its level, then the login event.
    public void placeNewPlayer(ServerPlayer player) {
        // A second login with the same UUID throws in this stub, where the game disconnects the
        // older session instead.
        if (byUuid.containsKey(player.getUUID())) throw new IllegalStateException(player.getScoreboardName() + " is already online");
        loadPlayerData(player);
        players.add(player);
        byUuid.put(player.getUUID(), player);
        player.serverLevel().addFreshEntity(player);
        // No "joined the game" message is broadcast here, unlike the game, which announces each
        // login in chat.
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
    }

    // Log out: the logout event sees the player still online; then it is saved and removed.
    public void remove(ServerPlayer player) {
        if (!byUuid.containsKey(player.getUUID())) return;
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(player));
        savePlayerData(player);
        players.remove(player);
        byUuid.remove(player.getUUID());
        player.serverLevel().removePlayerImmediately(player);
    }

    public void broadcastSystemMessage(Component message, boolean actionBar) {
        server.sendSystemMessage(message);
        for (ServerPlayer player : players) player.displayClientMessage(message, actionBar);
    }

    // Operators.
    public void op(GameProfile profile) {
        ops.put(profile.getId(), profile);
    }

    public boolean isOp(GameProfile profile) { return ops.containsKey(profile.getId()); }

    public void saveAll() {
        for (ServerPlayer player : players) savePlayerData(player);
        saveOps();
    }

    private Path playerFile(ServerPlayer player) {
        return server.getWorldDir().resolve("playerdata").resolve(player.getStringUUID() + ".dat");
    }

    private void savePlayerData(ServerPlayer player) {
        try {
            Path file = playerFile(player);
            Files.createDirectories(file.getParent());
            CompoundTag tag = new CompoundTag();
            player.saveData(tag);
            NbtIo.write(tag, file);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private void loadPlayerData(ServerPlayer player) {
        Path file = playerFile(player);
        if (!Files.isRegularFile(file)) return;
        try {
            player.loadData(NbtIo.read(file));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private Path opsFile() { return server.getWorldDir().resolve("ops.json"); }

    private void saveOps() {
        JsonArray array = new JsonArray();
        for (GameProfile profile : ops.values()) {
            JsonObject entry = new JsonObject();
            // Only uuid and name are stored, and the file sits in the world folder, unlike the
            // game's ops.json, which also keeps level and bypassesPlayerLimit and sits in the
            // server folder.
            entry.addProperty("uuid", profile.getId().toString());
            entry.addProperty("name", profile.getName());
            array.add(entry);
        }
        try {
            Files.createDirectories(server.getWorldDir());
            Files.writeString(opsFile(), new Gson().toJson(array), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private void loadOps() {
        if (!Files.isRegularFile(opsFile())) return;
        try {
            for (JsonElement element : new Gson().fromJson(Files.readString(opsFile(), StandardCharsets.UTF_8), JsonArray.class)) {
                JsonObject entry = element.getAsJsonObject();
                UUID id = UUID.fromString(entry.get("uuid").getAsString());
                ops.put(id, new GameProfile(id, entry.get("name").getAsString()));
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
