// Stand-in for Curios' API: slot types, the entities that get them and the items each takes come from the loaded mod's Curios
// data; registered curio items; worn stacks kept by entity UUID for the session.
package top.theillusivec4.curios.api;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.IOException;
import java.io.Reader;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import org.jetbrains.annotations.Nullable;
import top.theillusivec4.curios.api.type.capability.ICurioItem;
import top.theillusivec4.curios.api.type.capability.ICuriosItemHandler;
import top.theillusivec4.curios.api.type.inventory.ICurioStacksHandler;
import top.theillusivec4.curios.api.type.inventory.IDynamicStackHandler;

public final class CuriosApi {
    /** Slot types and their sizes: data/NAMESPACE/curios/slots/SLOT.json. */
    private static final Map<String, Integer> SLOT_TYPES = new LinkedHashMap<>();
    /** The slot types each entity type gets: data/NAMESPACE/curios/entities/*.json ("entities" and "slots"). */
    private static final Map<ResourceLocation, Set<String>> ENTITY_SLOTS = new HashMap<>();
    /** The item ids each slot takes: the item tag data/curios/tags/item/SLOT.json ("values"). */
    private static final Map<String, Set<String>> SLOT_ITEMS = new HashMap<>();
    private static final Map<Item, ICurioItem> CURIOS = new HashMap<>();
    /** Worn stacks by entity UUID; reload starts a session empty. */
    private static final Map<UUID, CuriosInventory> INVENTORIES = new HashMap<>();

    private CuriosApi() {}

    /** Forgets everything, then reads the Curios data under the mod's root (none when Curios is not loaded: modRoot null). */
    public static void reload(@Nullable Path modRoot) throws IOException {
        for (Map<?, ?> map : List.of(SLOT_TYPES, ENTITY_SLOTS, SLOT_ITEMS, CURIOS, INVENTORIES)) map.clear();
        Path data = modRoot == null ? null : modRoot.resolve("data");
        if (data == null || !Files.isDirectory(data)) return;
        for (Path namespace : list(data)) {
            for (Path file : list(namespace.resolve("curios/slots"))) {
                JsonObject slot = read(file);
                SLOT_TYPES.put(name(file), slot.has("size") ? slot.get("size").getAsInt() : 1);
            }
            for (Path file : list(namespace.resolve("curios/entities"))) {
                JsonObject entry = read(file);
                for (JsonElement entity : entry.getAsJsonArray("entities")) {
                    Set<String> slots = ENTITY_SLOTS.computeIfAbsent(ResourceLocation.parse(entity.getAsString()), id -> new LinkedHashSet<>());
                    entry.getAsJsonArray("slots").forEach(slot -> slots.add(slot.getAsString()));
                }
            }
        }
        for (Path file : list(data.resolve("curios/tags/item"))) {
            Set<String> items = SLOT_ITEMS.computeIfAbsent(name(file), slot -> new HashSet<>());
            read(file).getAsJsonArray("values").forEach(item -> items.add(ResourceLocation.parse(item.getAsString()).toString()));
        }
    }

    private static List<Path> list(Path dir) throws IOException {
        List<Path> files = new ArrayList<>();
        if (!Files.isDirectory(dir)) return files;
        try (DirectoryStream<Path> stream = Files.newDirectoryStream(dir)) {
            stream.forEach(files::add);
        }
        files.sort(null);
        return files;
    }

    private static JsonObject read(Path file) throws IOException {
        try (Reader reader = Files.newBufferedReader(file)) {
            return JsonParser.parseReader(reader).getAsJsonObject();
        }
    }

    private static String name(Path file) {
        return file.getFileName().toString().replaceFirst("\\.json$", "");
    }

    public static void registerCurio(Item item, ICurioItem curio) {
        CURIOS.put(item, curio);
    }

    public static Optional<ICurioItem> getCurio(Item item) {
        return Optional.ofNullable(CURIOS.get(item));
    }

    /** Entities whose type the data gives slots have a Curios inventory; others have none. */
    public static Optional<ICuriosItemHandler> getCuriosInventory(LivingEntity entity) {
        Set<String> slots = ENTITY_SLOTS.getOrDefault(ResourceLocation.parse(entity.getType().toString()), Set.of());
        if (slots.stream().noneMatch(SLOT_TYPES::containsKey)) return Optional.empty();
        return Optional.of(INVENTORIES.computeIfAbsent(entity.getUUID(), id -> new CuriosInventory(slots)));
    }

    /**
     * Puts the stack into the first empty slot of the given type when the item is in that slot's item
     * tag and its registered curio, if any, allows it there; false (and nothing changes) otherwise.
     */
    public static boolean equip(LivingEntity entity, String slot, ItemStack stack) {
        Optional<ICuriosItemHandler> inventory = getCuriosInventory(entity);
        if (stack.isEmpty() || inventory.isEmpty()) return false;
        ICurioStacksHandler handler = inventory.get().getCurios().get(slot);
        if (handler == null || !SLOT_ITEMS.getOrDefault(slot, Set.of()).contains(BuiltInRegistries.ITEM.getKey(stack.getItem()).toString())) return false;
        ICurioItem curio = CURIOS.get(stack.getItem());
        IDynamicStackHandler stacks = handler.getStacks();
        for (int i = 0; i < stacks.getSlots(); i++) {
            if (stacks.getStackInSlot(i).isEmpty()) {
                if (curio != null && !curio.canEquip(new SlotContext(slot, entity, i), stack)) return false;
                stacks.setStackInSlot(i, stack);
                return true;
            }
        }
        return false;
    }

    public static final class CuriosInventory implements ICuriosItemHandler {
        private final Map<String, ICurioStacksHandler> curios = new LinkedHashMap<>();

        CuriosInventory(Set<String> slots) {
            for (String id : slots) if (SLOT_TYPES.containsKey(id)) curios.put(id, new StacksHandler(SLOT_TYPES.get(id)));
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
