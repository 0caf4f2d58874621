// Stand-in for Curios' API: registered curio items and a "passport" curio slot per player, kept by player UUID for the running server.
package top.theillusivec4.curios.api;

import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.WeakHashMap;

import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.server.ServerLifecycleHooks;
import top.theillusivec4.curios.api.type.capability.ICurioItem;
import top.theillusivec4.curios.api.type.capability.ICuriosItemHandler;
import top.theillusivec4.curios.api.type.inventory.ICurioStacksHandler;
import top.theillusivec4.curios.api.type.inventory.IDynamicStackHandler;

public final class CuriosApi {
    /** The slot types every player has, with their sizes (the mod's data defines one "passport" slot). */
    private static final Map<String, Integer> SLOT_TYPES = Map.of("passport", 1);
    private static final Map<Item, ICurioItem> CURIOS = new HashMap<>();
    /** Per running server (so a new session starts empty), then by player UUID. */
    private static final Map<MinecraftServer, Map<UUID, CuriosInventory>> INVENTORIES = new WeakHashMap<>();
    private static final Map<UUID, CuriosInventory> OFFLINE = new HashMap<>();

    private CuriosApi() {}

    public static void registerCurio(Item item, ICurioItem curio) {
        CURIOS.put(item, curio);
    }

    public static Optional<ICurioItem> getCurio(Item item) {
        return Optional.ofNullable(CURIOS.get(item));
    }

    /** Players have curio slots; other entities have none. */
    public static Optional<ICuriosItemHandler> getCuriosInventory(LivingEntity entity) {
        if (!(entity instanceof Player)) return Optional.empty();
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        Map<UUID, CuriosInventory> byPlayer = server == null ? OFFLINE : INVENTORIES.computeIfAbsent(server, s -> new HashMap<>());
        return Optional.of(byPlayer.computeIfAbsent(entity.getUUID(), id -> new CuriosInventory()));
    }

    /**
     * Puts the stack into the first empty slot of the given type when the item's registered curio
     * allows it there; false (and nothing changes) otherwise.
     */
    public static boolean equip(LivingEntity entity, String slot, ItemStack stack) {
        ICurioItem curio = stack.isEmpty() ? null : CURIOS.get(stack.getItem());
        Optional<ICuriosItemHandler> inventory = getCuriosInventory(entity);
        if (curio == null || inventory.isEmpty()) return false;
        ICurioStacksHandler handler = inventory.get().getCurios().get(slot);
        if (handler == null) return false;
        IDynamicStackHandler stacks = handler.getStacks();
        for (int i = 0; i < stacks.getSlots(); i++) {
            if (stacks.getStackInSlot(i).isEmpty()) {
                if (!curio.canEquip(new SlotContext(slot, entity, i), stack)) return false;
                stacks.setStackInSlot(i, stack);
                return true;
            }
        }
        return false;
    }

    /** Forgets every worn curio (for a fresh host session). */
    public static void clear() {
        INVENTORIES.clear();
        OFFLINE.clear();
    }

    public static final class CuriosInventory implements ICuriosItemHandler {
        private final Map<String, ICurioStacksHandler> curios = new LinkedHashMap<>();

        CuriosInventory() {
            SLOT_TYPES.forEach((id, size) -> curios.put(id, new StacksHandler(size)));
        }

        @Override
        public Map<String, ICurioStacksHandler> getCurios() {
            return curios;
        }
    }

    public static final class StacksHandler implements ICurioStacksHandler {
        private final Stacks stacks;

        StacksHandler(int size) {
            stacks = new Stacks(size);
        }

        @Override
        public IDynamicStackHandler getStacks() {
            return stacks;
        }
    }

    public static final class Stacks implements IDynamicStackHandler {
        private final ItemStack[] items;

        Stacks(int size) {
            items = new ItemStack[size];
            Arrays.fill(items, ItemStack.EMPTY);
        }

        @Override
        public int getSlots() {
            return items.length;
        }

        @Override
        public ItemStack getStackInSlot(int slot) {
            return items[slot];
        }

        @Override
        public void setStackInSlot(int slot, ItemStack stack) {
            items[slot] = stack == null ? ItemStack.EMPTY : stack;
        }
    }
}
