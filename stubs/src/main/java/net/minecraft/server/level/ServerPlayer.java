// Stand-in for net.minecraft.server.level.ServerPlayer (Minecraft): a connected player on the server; what it is told lands in `inbox`, and the host drives its clicks through the action methods.
package net.minecraft.server.level;

import com.mojang.authlib.GameProfile;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.phys.BlockHitResult;
import org.jetbrains.annotations.Nullable;

public class ServerPlayer extends Player {
    // Everything this player was shown: "[chat] ...", "[action bar] ...", and "[payload] id" for undelivered payloads.
    public final List<String> inbox = new ArrayList<>();
    // Payloads sent while another player is the local client; this player's client handles them when the host switches to it.
    public final List<Runnable> unhandled = new ArrayList<>();
    private final MinecraftServer server;

    public ServerPlayer(MinecraftServer server, ServerLevel level, GameProfile profile) {
        super(level, profile);
        this.server = server;
        BlockPos spawn = level.getSharedSpawnPos();
        setPos(spawn.getX() + 0.5, spawn.getY(), spawn.getZ() + 0.5);
    }

    @Override
    public MinecraftServer getServer() { return server; }

    public ServerLevel serverLevel() { return (ServerLevel) level(); }

    // Ops have permission level 4, everyone else 0.
    @Override
    public boolean hasPermissions(int level) { return getPermissionLevel() >= level; }

    public int getPermissionLevel() {
        return server.getPlayerList().isOp(getGameProfile()) ? server.getOperatorUserPermissionLevel() : 0;
    }

    @Override
    public void sendSystemMessage(Component message) { inbox.add("[chat] " + message.getString()); }

    public void sendSystemMessage(Component message, boolean actionBar) { displayClientMessage(message, actionBar); }

    @Override
    public void displayClientMessage(Component message, boolean actionBar) {
        inbox.add((actionBar ? "[action bar] " : "[chat] ") + message.getString());
    }

    // Moves the player, switching levels when needed.
    public void teleportTo(ServerLevel target, double x, double y, double z, float yRot, float xRot) {
        ServerLevel from = serverLevel();
        if (from != target) {
            from.removePlayerImmediately(this);
            setLevel(target);
            target.addFreshEntity(this);
        }
        moveTo(x, y, z, yRot, xRot);
    }

    @Override
    public void die(DamageSource source) {
        // Respawn at the world spawn with full health, as after the death screen.
        server.getPlayerList().broadcastSystemMessage(Component.literal(getScoreboardName() + " died"), false);
        removeAllEffects();
        setHealth(getMaxHealth());
        BlockPos spawn = server.overworld().getSharedSpawnPos();
        teleportTo(server.overworld(), spawn.getX() + 0.5, spawn.getY(), spawn.getZ() + 0.5, getYRot(), getXRot());
    }

    // --- The host's mouse: right click in the air, on a block, placing and breaking blocks. ---

    // Right click in the air: the held item's use, main hand first; a returned stack replaces the held one.
    public InteractionResult useItem() {
        for (InteractionHand hand : InteractionHand.values()) {
            InteractionResult result = useItem(hand);
            if (result.consumesAction() || result == InteractionResult.FAIL) return result;
        }
        return InteractionResult.PASS;
    }

    public InteractionResult useItem(InteractionHand hand) {
        ItemStack stack = getItemInHand(hand);
        if (stack.isEmpty() || getCooldowns().isOnCooldown(stack.getItem())) return InteractionResult.PASS;
        InteractionResultHolder<ItemStack> result = stack.getItem().use(level(), this, hand);
        ItemStack after = result.getObject();
        if (after != stack) setItemInHand(hand, after);
        else if (stack.isEmpty()) setItemInHand(hand, ItemStack.EMPTY);
        return result.getResult();
    }

    // Right click on a block: the block (unless sneaking with something in hand), then the item on the block,
    // then the item's plain use, per hand, as the game does.
    public InteractionResult useItemOnBlock(BlockPos pos) {
        BlockHitResult hit = new BlockHitResult(pos.getCenter(), Direction.UP, pos, false);
        for (InteractionHand hand : InteractionHand.values()) {
            InteractionResult result = useItemOn(hand, hit);
            if (result.consumesAction() || result == InteractionResult.FAIL) return result;
            result = useItem(hand);
            if (result.consumesAction() || result == InteractionResult.FAIL) return result;
        }
        return InteractionResult.PASS;
    }

    private InteractionResult useItemOn(InteractionHand hand, BlockHitResult hit) {
        BlockPos pos = hit.getBlockPos();
        ItemStack stack = getItemInHand(hand);
        boolean skipBlock = isShiftKeyDown() && (!getMainHandItem().isEmpty() || !getOffhandItem().isEmpty());
        if (!skipBlock) {
            BlockState state = level().getBlockState(pos);
            ItemInteractionResult itemResult = state.useItemOn(stack, level(), this, hand, hit);
            if (itemResult.consumesAction()) return itemResult.result();
            if (itemResult == ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION && hand == InteractionHand.MAIN_HAND) {
                InteractionResult blockResult = level().getBlockState(pos).useWithoutItem(level(), this, hit);
                if (blockResult.consumesAction()) return blockResult;
            }
        }
        if (stack.isEmpty() || getCooldowns().isOnCooldown(stack.getItem())) return InteractionResult.PASS;
        InteractionResult result = stack.getItem().useOn(new UseOnContext(this, hand, hit));
        if (stack.isEmpty()) setItemInHand(hand, ItemStack.EMPTY);
        return result;
    }

    // Places a block (facing the given way, or towards the player) and tells the block who placed it.
    public boolean placeBlock(BlockPos pos, Block block, @Nullable Direction facing) {
        BlockState state = block.defaultBlockState();
        if (state.hasProperty(BlockStateProperties.HORIZONTAL_FACING)) {
            Direction dir = facing != null && facing.getAxis() != Direction.Axis.Y ? facing : Direction.fromYRot(getYRot()).getOpposite();
            state = state.setValue(BlockStateProperties.HORIZONTAL_FACING, dir);
        }
        if (!level().setBlock(pos, state, 3)) return false;
        ItemStack held = getMainHandItem();
        ItemStack stack = held.getItem() instanceof BlockItem blockItem && blockItem.getBlock() == block ? held : new ItemStack(block);
        block.setPlacedBy(level(), pos, level().getBlockState(pos), this, stack);
        return true;
    }

    // Breaks a block as a player does: the block is warned, then removed (its onRemove runs on the change).
    public boolean destroyBlock(BlockPos pos) {
        BlockState state = level().getBlockState(pos);
        if (state.isAir()) return false;
        state.getBlock().playerWillDestroy(level(), pos, state, this);
        return level().removeBlock(pos, false);
    }

    // --- Player data kept in the world folder between sessions. ---

    public void saveData(CompoundTag tag) {
        HolderLookup.Provider registries = HolderLookup.Provider.BUILTIN;
        tag.putString("Dimension", level().dimension().location().toString());
        tag.putDouble("X", getX());
        tag.putDouble("Y", getY());
        tag.putDouble("Z", getZ());
        tag.putFloat("YRot", getYRot());
        tag.putFloat("XRot", getXRot());
        tag.putFloat("Health", getHealth());
        tag.putInt("SelectedItemSlot", getInventory().selected);
        ListTag items = new ListTag();
        Inventory inventory = getInventory();
        for (int slot = 0; slot < inventory.getContainerSize(); slot++) {
            ItemStack stack = inventory.getItem(slot);
            if (stack.isEmpty()) continue;
            CompoundTag entry = (CompoundTag) stack.save(registries);
            entry.putInt("Slot", slot);
            items.add(entry);
        }
        tag.put("Inventory", items);
    }

    public void loadData(CompoundTag tag) {
        HolderLookup.Provider registries = HolderLookup.Provider.BUILTIN;
        ResourceLocation dimensionId = ResourceLocation.tryParse(tag.getString("Dimension"));
        if (dimensionId != null) {
            ServerLevel saved = server.getLevel(ResourceKey.create(Registries.DIMENSION, dimensionId));
            if (saved != null) setLevel(saved);
        }
        moveTo(tag.getDouble("X"), tag.getDouble("Y"), tag.getDouble("Z"), tag.getFloat("YRot"), tag.getFloat("XRot"));
        if (tag.contains("Health")) setHealth(tag.getFloat("Health"));
        Inventory inventory = getInventory();
        inventory.selected = Math.max(0, Math.min(8, tag.getInt("SelectedItemSlot")));
        inventory.clearContent();
        ListTag items = tag.getList("Inventory", Tag.TAG_COMPOUND);
        for (int i = 0; i < items.size(); i++) {
            CompoundTag entry = items.getCompound(i);
            inventory.setItem(entry.getInt("Slot"), ItemStack.parseOptional(registries, entry));
        }
    }
}
