// Stand-in for Level (Minecraft): one dimension's blocks (a map by position), block entities and entities, kept in memory.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;
import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.border.WorldBorder;
import net.minecraft.world.phys.AABB;
import org.jetbrains.annotations.Nullable;

public abstract class Level implements BlockGetter {
    public static final ResourceKey<Level> OVERWORLD = key("overworld");
    public static final ResourceKey<Level> NETHER = key("the_nether");
    public static final ResourceKey<Level> END = key("the_end");

    public final boolean isClientSide;
    private final ResourceKey<Level> dimension;
    private final Map<BlockPos, BlockState> blocks = new HashMap<>();
    private final Map<BlockPos, BlockEntity> blockEntities = new LinkedHashMap<>();
    private final List<Entity> entities = new ArrayList<>();
    private final WorldBorder worldBorder = new WorldBorder();
    protected long gameTime;
    /**
     * Fixed, and no code here changes it; Minecraft reads the shared spawn from the level data.
     */
    private BlockPos spawnPos = new BlockPos(0, 64, 0);

    protected Level(ResourceKey<Level> dimension, boolean isClientSide) {
        this.dimension = dimension;
        this.isClientSide = isClientSide;
    }

    private static ResourceKey<Level> key(String path) {
        return ResourceKey.create(Registries.DIMENSION, ResourceLocation.withDefaultNamespace(path));
    }

    public ResourceKey<Level> dimension() { return dimension; }

    /** The server running this level (ServerLevel answers; other levels have none). */
    @Nullable
    public MinecraftServer getServer() { return null; }

    /**
     * Always the fixed BUILTIN provider, while Minecraft returns the registry access of the level
     * itself.
     */
    public HolderLookup.Provider registryAccess() { return HolderLookup.Provider.BUILTIN; }

    public long getGameTime() { return gameTime; }

    public WorldBorder getWorldBorder() { return worldBorder; }
    public BlockPos getSharedSpawnPos() { return spawnPos; }

    /** Every position is held in memory. */
    public boolean isLoaded(BlockPos pos) { return true; }

    // ---- blocks ----

    @Override
    public BlockState getBlockState(BlockPos pos) {
        // Any position at any height reads as plain air when unset; Minecraft gives void air
        // outside the build height.
        BlockState state = blocks.get(pos);
        return state == null ? Blocks.AIR.defaultBlockState() : state;
    }

    /**
     * Puts a state at a position. When the block changes, the old block's onRemove runs, its block entity goes, and an
     * EntityBlock gets a new block entity; a state change of the same block keeps the block entity. Flags are not needed.
     */
    public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        pos = pos.immutable();
        BlockState old = getBlockState(pos);
        if (state.isAir()) blocks.remove(pos);
        else blocks.put(pos, state);
        // An unchanged state still answers true here; Minecraft returns false when nothing
        // changed.
        if (old == state) return true;
        boolean blockChanged = old.getBlock() != state.getBlock();
        if (blockChanged) {
            old.onRemove(this, pos, state, false);
            BlockEntity gone = blockEntities.remove(pos);
            if (gone != null) gone.setRemoved();
            if (state.getBlock() instanceof EntityBlock entityBlock && getBlockState(pos) == state) {
                BlockEntity created = entityBlock.newBlockEntity(pos, state);
                if (created != null) setBlockEntity(created);
            }
            if (getBlockState(pos) == state) state.onPlace(this, pos, old, false);
        } else {
            BlockEntity be = blockEntities.get(pos);
            if (be != null) be.setBlockState(state);
        }
        return true;
    }

    /**
     * Always leaves air and ignores isMoving; Minecraft puts back the block of the fluid standing
     * there, so water stays.
     */
    public boolean removeBlock(BlockPos pos, boolean isMoving) { return setBlock(pos, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL); }

    /** Removes the block (no drops in the stand-in); false when there was only air. */
    public boolean destroyBlock(BlockPos pos, boolean dropBlock) {
        if (getBlockState(pos).isAir()) return false;
        return removeBlock(pos, false);
    }

    /**
     * Empty here, so neighbours are never told of a change, unlike Minecraft.
     */
    public void updateNeighborsAt(BlockPos pos, Block block) {
    }

    /**
     * Empty here; Minecraft uses this to send the change to clients.
     */
    public void sendBlockUpdated(BlockPos pos, BlockState oldState, BlockState newState, int flags) {
    }

    // ---- block entities ----

    @Override
    @Nullable
    public BlockEntity getBlockEntity(BlockPos pos) { return blockEntities.get(pos); }

    public void setBlockEntity(BlockEntity blockEntity) {
        BlockPos pos = blockEntity.getBlockPos();
        BlockEntity old = blockEntities.put(pos, blockEntity);
        if (old != null && old != blockEntity) old.setRemoved();
        blockEntity.setLevel(this);
        blockEntity.setBlockState(getBlockState(pos));
        blockEntity.clearRemoved();
    }

    /** Runs the ticker of every block entity whose block is an EntityBlock that gives one for this side. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void tickBlockEntities() {
        for (BlockEntity be : new ArrayList<>(blockEntities.values())) {
            if (be.isRemoved() || blockEntities.get(be.getBlockPos()) != be) continue;
            BlockState state = getBlockState(be.getBlockPos());
            if (!(state.getBlock() instanceof EntityBlock entityBlock)) continue;
            BlockEntityTicker ticker = entityBlock.getTicker(this, state, (net.minecraft.world.level.block.entity.BlockEntityType) be.getType());
            if (ticker != null) ticker.tick(this, be.getBlockPos(), state, be);
        }
    }

    // ---- entities ----

    /** The live entity list (players included); removed entities are skipped by searches until taken out. */
    public List<Entity> getAllEntities() { return entities; }

    public boolean addFreshEntity(Entity entity) {
        if (!entities.contains(entity)) entities.add(entity);
        return true;
    }

    public void removeEntity(Entity entity) { entities.remove(entity); }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> clazz, AABB box, Predicate<? super T> filter) {
        List<T> out = new ArrayList<>();
        for (Entity e : new ArrayList<>(entities)) {
            if (clazz.isInstance(e) && !e.isRemoved() && e.getBoundingBox().intersects(box)) {
                T t = clazz.cast(e);
                if (filter.test(t)) out.add(t);
            }
        }
        return out;
    }

    /** Entities other than `except` whose box meets the area and that pass the filter. */
    public List<Entity> getEntities(@Nullable Entity except, AABB box, Predicate<? super Entity> filter) {
        List<Entity> out = new ArrayList<>();
        for (Entity e : getEntitiesOfClass(Entity.class, box, filter)) if (e != except) out.add(e);
        return out;
    }

    public List<? extends Player> players() {
        List<Player> out = new ArrayList<>();
        for (Entity e : entities) if (e instanceof Player p && !p.isRemoved()) out.add(p);
        return out;
    }

    @Nullable
    public Player getPlayerByUUID(UUID id) {
        for (Player p : players()) if (p.getUUID().equals(id)) return p;
        return null;
    }

    public void playSound(@Nullable Player source, BlockPos pos, SoundEvent sound, SoundSource category, float volume, float pitch) {
        playSound(source, pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5, sound, category, volume, pitch);
    }

    // Players within earshot (16 blocks, more for a louder sound) hear it: "[sound] ID" in their inbox.
    public void playSound(@Nullable Player source, double x, double y, double z, SoundEvent sound, SoundSource category, float volume, float pitch) {
        // Unlike Minecraft, the source player hears the sound too, and it reaches each player as a
        // text line in the inbox rather than as a packet.
        double range = 16.0 * Math.max(1.0F, volume);
        for (Player p : players()) {
            if (p instanceof net.minecraft.server.level.ServerPlayer heard && p.distanceToSqr(x, y, z) <= range * range) {
                heard.inbox.add("[sound] " + sound.getLocation());
            }
        }
    }

    // ---- persistence (used by ServerLevel) ----

    /** Writes every block (id + property values) and its block entity's data into tag "blocks". */
    public void saveBlocks(CompoundTag tag) {
        // Minecraft keeps no such flat list; it saves blocks per chunk, in sections with palettes.
        ListTag list = new ListTag();
        for (Map.Entry<BlockPos, BlockState> e : blocks.entrySet()) {
            BlockState state = e.getValue();
            ResourceLocation id = BuiltInRegistries.BLOCK.getKey(state.getBlock());
            if (id == null) continue;
            CompoundTag entry = new CompoundTag();
            entry.putLong("pos", e.getKey().asLong());
            entry.putString("id", id.toString());
            CompoundTag props = new CompoundTag();
            for (Map.Entry<Property<?>, Comparable<?>> p : state.getValues().entrySet()) {
                props.putString(p.getKey().getName(), BlockState.valueName(p.getKey(), p.getValue()));
            }
            if (!props.getAllKeys().isEmpty()) entry.put("properties", props);
            BlockEntity be = blockEntities.get(e.getKey());
            if (be != null) entry.put("block_entity", be.saveWithoutMetadata(registryAccess()));
            list.add(entry);
        }
        tag.put("blocks", list);
    }

    /** Replaces the blocks with those saved by saveBlocks; unknown block ids and property values are skipped. */
    public void loadBlocks(CompoundTag tag) {
        blockEntities.values().forEach(BlockEntity::setRemoved);
        blockEntities.clear();
        blocks.clear();
        ListTag list = tag.getList("blocks", Tag.TAG_COMPOUND);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag entry = list.getCompound(i);
            ResourceLocation id = ResourceLocation.tryParse(entry.getString("id"));
            Block block = id == null ? null : BuiltInRegistries.BLOCK.get(id);
            if (block == null) continue;
            BlockState state = block.defaultBlockState();
            CompoundTag props = entry.getCompound("properties");
            for (String name : props.getAllKeys()) {
                Property<?> property = block.getStateDefinition().getProperty(name);
                if (property != null) state = withValue(state, property, props.getString(name));
            }
            BlockPos pos = BlockPos.of(entry.getLong("pos"));
            blocks.put(pos, state);
            if (block instanceof EntityBlock entityBlock) {
                BlockEntity be = entityBlock.newBlockEntity(pos, state);
                if (be != null) {
                    setBlockEntity(be);
                    if (entry.contains("block_entity")) be.loadWithComponents(entry.getCompound("block_entity"), registryAccess());
                }
            }
        }
    }

    private static <T extends Comparable<T>> BlockState withValue(BlockState state, Property<T> property, String value) {
        return property.getValue(value).map(v -> state.setValue(property, v)).orElse(state);
    }
}
