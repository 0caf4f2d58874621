/*
 * Declares, through NeoForge deferred registers under one namespace, the mod's item data component
 * types, blocks, items, block items, block entity types and creative tab. Each static field is a
 * holder that resolves only after the registry events fire, so calling get on one before then
 * fails. Two helpers build the repeated entries: one makes CompoundTag component types that
 * persist and sync, the other makes one OfficialDocumentItem per document kind. The creative tab
 * lists every item declared here except the forged passport.
 */
package com.rennelia.roleplay.registry;

import com.rennelia.roleplay.block.AccessGateBlock;
import com.rennelia.roleplay.block.CustomsCheckpointBlock;
import com.rennelia.roleplay.block.IDPrinterBlock;
import com.rennelia.roleplay.block.ItemDetectorBlock;
import com.rennelia.roleplay.block.JailBlock;
import com.rennelia.roleplay.block.entity.CustomsCheckpointBlockEntity;
import com.rennelia.roleplay.block.entity.ItemDetectorBlockEntity;
import com.rennelia.roleplay.block.entity.JailBlockEntity;
import com.rennelia.roleplay.item.BatonItem;
import com.rennelia.roleplay.item.CheckpointLinkerItem;
import com.rennelia.roleplay.item.HandcuffItem;
import com.rennelia.roleplay.item.OfficialDocumentItem;
import com.rennelia.roleplay.item.PassportItem;
import com.rennelia.roleplay.item.SecurityScannerItem;

import java.util.function.Supplier;

import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.MapColor;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * All registers share the "nationsroleplay" namespace. Nothing declared here exists in the game
 * until register(IEventBus) attaches the registers to the mod bus.
 */
public final class RolePlayRegistries {
    /**
     * The specialised register types offer shortcuts such as registerSimpleBlockItem; block entity
     * types and tabs use the generic register keyed by their registry.
     */
    public static final DeferredRegister.Items ITEMS = DeferredRegister.createItems("nationsroleplay");
    public static final DeferredRegister.Blocks BLOCKS = DeferredRegister.createBlocks("nationsroleplay");
    public static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITIES =
            DeferredRegister.create(Registries.BLOCK_ENTITY_TYPE, "nationsroleplay");
    public static final DeferredRegister.DataComponents DATA_COMPONENTS =
            DeferredRegister.createDataComponents(Registries.DATA_COMPONENT_TYPE, "nationsroleplay");
    public static final DeferredRegister<CreativeModeTab> CREATIVE_TABS =
            DeferredRegister.create(Registries.CREATIVE_MODE_TAB, "nationsroleplay");

    /**
     * Every item data is a raw CompoundTag whose keys are defined by the item class that reads it.
     * The persistent codec keeps it through world saves, the stream codec sends it to clients for
     * tooltips, tint and screens.
     */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<CompoundTag>> PASSPORT_DATA = tag("passport");
    /**
     * Component names must stay distinct within the namespace, since a duplicate name fails
     * registration.
     */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<CompoundTag>> LINKED_JAIL_DATA = tag("linked_jail");
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<CompoundTag>> CHECKPOINT_LINK_DATA = tag("checkpoint_link");
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<CompoundTag>> NATION_SEAL_DATA = tag("nation_seal");
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<CompoundTag>> DIPLOMATIC_CREDENTIAL_DATA = tag("diplomatic_credential");
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<CompoundTag>> DIPLOMATIC_POUCH_DATA = tag("diplomatic_pouch");
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<CompoundTag>> LETTER_OF_MARQUE_DATA = tag("letter_of_marque");

    /**
     * Each strength call with a single argument sets both hardness and blast resistance to that
     * value; noOcclusion stops the model from hiding neighbouring faces and from blocking light as
     * a full cube would.
     */
    public static final DeferredBlock<Block> ID_PRINTER = BLOCKS.register("id_printer",
            () -> new IDPrinterBlock(BlockBehaviour.Properties.of()
                    .mapColor(MapColor.METAL).strength(3.5f).sound(SoundType.METAL).noOcclusion()));
    public static final DeferredBlock<Block> CUSTOMS_CHECKPOINT = BLOCKS.register("customs_checkpoint",
            () -> new CustomsCheckpointBlock(BlockBehaviour.Properties.of()
                    .mapColor(MapColor.WOOD).strength(2.5f).sound(SoundType.WOOD).noOcclusion()));
    /**
     * A hardness of 5 with a blast resistance of 1200 makes the gate slow to mine and lets it
     * stand up to explosions.
     */
    public static final DeferredBlock<Block> ACCESS_GATE = BLOCKS.register("access_gate",
            () -> new AccessGateBlock(BlockBehaviour.Properties.of()
                    .mapColor(MapColor.METAL).strength(5.0f, 1200.0f).sound(SoundType.METAL).noOcclusion()));
    /** People walk through the frame, so it has no collision. */
    public static final DeferredBlock<Block> ITEM_DETECTOR = BLOCKS.register("item_detector",
            () -> new ItemDetectorBlock(BlockBehaviour.Properties.of()
                    .mapColor(MapColor.METAL).strength(3.5f).sound(SoundType.METAL).noCollission()));
    /**
     * The registry id is jail_block, and the block item and block entity type below reuse that
     * same string.
     */
    public static final DeferredBlock<Block> JAIL = BLOCKS.register("jail_block",
            () -> new JailBlock(BlockBehaviour.Properties.of()
                    .mapColor(MapColor.METAL).strength(5.0f, 1200.0f).sound(SoundType.METAL).noOcclusion()));

    /** The forged passport is a PassportItem too, so it presents, disguises and scans like one. */
    public static final DeferredItem<Item> PASSPORT = ITEMS.register("passport",
            () -> new PassportItem(new Item.Properties().stacksTo(1)));
    /**
     * Same class and properties as PASSPORT; only the registry id and the holder differ.
     */
    public static final DeferredItem<Item> FORGED_PASSPORT = ITEMS.register("forged_passport",
            () -> new PassportItem(new Item.Properties().stacksTo(1)));
    /**
     * durability(512) gives each baton 512 points of damage before it breaks.
     */
    public static final DeferredItem<Item> BATON = ITEMS.register("baton",
            () -> new BatonItem(new Item.Properties().stacksTo(1).durability(512)));
    public static final DeferredItem<Item> HANDCUFFS = ITEMS.register("handcuffs",
            () -> new HandcuffItem(new Item.Properties().stacksTo(1)));
    public static final DeferredItem<Item> SECURITY_SCANNER = ITEMS.register("security_scanner",
            () -> new SecurityScannerItem(new Item.Properties().stacksTo(1)));
    public static final DeferredItem<Item> CHECKPOINT_LINKER = ITEMS.register("checkpoint_linker",
            () -> new CheckpointLinkerItem(new Item.Properties().stacksTo(1)));
    /**
     * Each document kind becomes its own item with its own id, all built by the document helper.
     */
    public static final DeferredItem<Item> NATION_SEAL = document("nation_seal", OfficialDocumentItem.Kind.SEAL);
    public static final DeferredItem<Item> DIPLOMATIC_CREDENTIAL = document("diplomatic_credential", OfficialDocumentItem.Kind.CREDENTIAL);
    public static final DeferredItem<Item> DIPLOMATIC_POUCH = document("diplomatic_pouch", OfficialDocumentItem.Kind.POUCH);
    public static final DeferredItem<Item> LETTER_OF_MARQUE = document("letter_of_marque", OfficialDocumentItem.Kind.MARQUE);

    /** Each block item uses the same id as its block. */
    public static final DeferredItem<BlockItem> ID_PRINTER_ITEM = ITEMS.registerSimpleBlockItem("id_printer", ID_PRINTER);
    /**
     * registerSimpleBlockItem uses default item properties, so these items stack as plain block
     * items do.
     */
    public static final DeferredItem<BlockItem> CUSTOMS_CHECKPOINT_ITEM =
            ITEMS.registerSimpleBlockItem("customs_checkpoint", CUSTOMS_CHECKPOINT);
    public static final DeferredItem<BlockItem> ACCESS_GATE_ITEM = ITEMS.registerSimpleBlockItem("access_gate", ACCESS_GATE);
    public static final DeferredItem<BlockItem> ITEM_DETECTOR_ITEM = ITEMS.registerSimpleBlockItem("item_detector", ITEM_DETECTOR);
    /**
     * The id must equal the block's id, jail_block, so the item places that block.
     */
    public static final DeferredItem<BlockItem> JAIL_ITEM = ITEMS.registerSimpleBlockItem("jail_block", JAIL);

    /** The block suppliers run during block entity registration, after the blocks exist. */
    public static final Supplier<BlockEntityType<CustomsCheckpointBlockEntity>> CUSTOMS_BLOCK_ENTITY =
            BLOCK_ENTITIES.register("customs_checkpoint",
                    () -> BlockEntityType.Builder.of(CustomsCheckpointBlockEntity::new, CUSTOMS_CHECKPOINT.get()).build(null));
    /** All three parts of a detector frame carry this type; only the bottom one ticks logic. */
    public static final Supplier<BlockEntityType<ItemDetectorBlockEntity>> ITEM_DETECTOR_BLOCK_ENTITY =
            BLOCK_ENTITIES.register("item_detector",
                    () -> BlockEntityType.Builder.of(ItemDetectorBlockEntity::new, ITEM_DETECTOR.get()).build(null));
    public static final Supplier<BlockEntityType<JailBlockEntity>> JAIL_BLOCK_ENTITY =
            BLOCK_ENTITIES.register("jail_block",
                    () -> BlockEntityType.Builder.of(JailBlockEntity::new, JAIL.get()).build(null));

    /**
     * The title uses a translation key, and the icon supplier creates the passport stack only when
     * the tab needs it.
     */
    public static final DeferredHolder<CreativeModeTab, CreativeModeTab> CREATIVE_TAB =
            CREATIVE_TABS.register("main", () -> CreativeModeTab.builder()
                    .title(Component.translatable("itemGroup.nationsroleplay"))
                    .icon(() -> new ItemStack(PASSPORT.get()))
                    .displayItems((parameters, output) -> {
                        // Items appear in the tab in the order they are accepted here.
                        output.accept(PASSPORT.get());
                        output.accept(ID_PRINTER_ITEM.get());
                        output.accept(CUSTOMS_CHECKPOINT_ITEM.get());
                        output.accept(ITEM_DETECTOR_ITEM.get());
                        output.accept(ACCESS_GATE_ITEM.get());
                        output.accept(CHECKPOINT_LINKER.get());
                        output.accept(JAIL_ITEM.get());
                        output.accept(HANDCUFFS.get());
                        output.accept(BATON.get());
                        output.accept(SECURITY_SCANNER.get());
                        output.accept(NATION_SEAL.get());
                        output.accept(DIPLOMATIC_CREDENTIAL.get());
                        output.accept(DIPLOMATIC_POUCH.get());
                        output.accept(LETTER_OF_MARQUE.get());
                    })
                    .build());

    /**
     * Holds only static registrations and is never instantiated.
     */
    private RolePlayRegistries() {
    }

    private static DeferredHolder<DataComponentType<?>, DataComponentType<CompoundTag>> tag(String name) {
        // The persistent codec writes the tag into saves, and the stream codec sends it to
        // clients; both are needed for the uses described on PASSPORT_DATA.
        return DATA_COMPONENTS.registerComponentType(name,
                builder -> builder.persistent(CompoundTag.CODEC).networkSynchronized(ByteBufCodecs.COMPOUND_TAG));
    }

    private static DeferredItem<Item> document(String name, OfficialDocumentItem.Kind kind) {
        // The supplier runs during item registration and captures kind, so each document item
        // keeps the kind it was declared with.
        return ITEMS.register(name, () -> new OfficialDocumentItem(new Item.Properties().stacksTo(1), kind));
    }

    /** Called once, from the mod constructor. */
    public static void register(IEventBus modBus) {
        // Each call only hooks its register to the mod bus, and the entries are created later when
        // the bus fires its registry events. Registering the same register with a bus a second
        // time throws.
        DATA_COMPONENTS.register(modBus);
        BLOCKS.register(modBus);
        ITEMS.register(modBus);
        BLOCK_ENTITIES.register(modBus);
        CREATIVE_TABS.register(modBus);
    }
}
