// Stand-in for net.minecraft.server.level.ServerLevel (Minecraft): a level run by the server, with its saved data, ticking and block persistence.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.DimensionDataStorage;
import org.jetbrains.annotations.Nullable;

/**
 * Ticks and saves one dimension and hands out its saved-data storage.
 */
public class ServerLevel extends Level {
    private final MinecraftServer server;
    private final DimensionDataStorage dataStorage;

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension) {
        super(dimension, false);
        this.server = server;
        this.dataStorage = new DimensionDataStorage(server.getDimensionDir(dimension).resolve("data"));
    }

    @Override
    public MinecraftServer getServer() { return server; }

    public DimensionDataStorage getDataStorage() { return dataStorage; }

    // One tick: game time, block entity tickers, then every non-player entity; removed entities leave the level.
    public void tick() {
        // Only game time, block entities and entities move here, unlike the game, which also ticks
        // weather, chunks and scheduled block updates.
        gameTime++;
        tickBlockEntities();
        for (Entity entity : new ArrayList<>(getAllEntities())) {
            if (!(entity instanceof Player) && !entity.isRemoved() && entity.level() == this) entity.tick();
        }
        getAllEntities().removeIf(entity -> entity.isRemoved() && !(entity instanceof ServerPlayer));
    }

    @Override
    @SuppressWarnings("unchecked")
    public List<ServerPlayer> players() {
        return (List<ServerPlayer>) (List<?>) super.players();
    }

    @Override
    @Nullable
    public ServerPlayer getPlayerByUUID(UUID id) {
        return (ServerPlayer) super.getPlayerByUUID(id);
    }

    @Nullable
    public Entity getEntity(UUID id) {
        for (Entity entity : getAllEntities()) if (entity.getUUID().equals(id)) return entity;
        return null;
    }

    public void removePlayerImmediately(ServerPlayer player) {
        removeEntity(player);
    }

    public void save(CompoundTag tag) {
        tag.putLong("GameTime", gameTime);
        saveBlocks(tag);
    }

    public void load(CompoundTag tag) {
        gameTime = tag.getLong("GameTime");
        loadBlocks(tag);
    }
}
