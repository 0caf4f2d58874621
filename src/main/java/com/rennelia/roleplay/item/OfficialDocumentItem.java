/*
 * One item class serves four document kinds, and the kind picks which registered CompoundTag data
 * component holds the document's fields. data and setData read and write that component, with
 * setData storing a copy of the given tag. The tooltip renders the stored fields differently for
 * each kind. Using a credential on the server validates it through DiplomaticService, then writes
 * an immunity audit entry at the closest named customs checkpoint within range.
 */
package com.rennelia.roleplay.item;

import com.rennelia.roleplay.block.entity.CustomsCheckpointBlockEntity;
import com.rennelia.roleplay.registry.RolePlayRegistries;
import com.rennelia.roleplay.service.BorderSavedData;
import com.rennelia.roleplay.service.DiplomaticService;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

/** Single item class for the four document families; the kind selects the data component. */
public final class OfficialDocumentItem extends Item {
    public enum Kind { SEAL, CREDENTIAL, POUCH, MARQUE }
    private final Kind kind;

    public OfficialDocumentItem(Properties properties, Kind kind) {
        super(properties);
        this.kind = kind;
    }

    public Kind kind() { return kind; }

    /**
     * Returns null for stacks that are not documents and for documents that have no component set.
     */
    public static CompoundTag data(ItemStack stack) {
        if (stack.getItem() instanceof OfficialDocumentItem item) return stack.get(item.component());
        return null;
    }

    /**
     * Stores a copy, so later edits to the caller's tag do not change the stack; stacks that are
     * not documents are ignored.
     */
    public static void setData(ItemStack stack, CompoundTag tag) {
        if (stack.getItem() instanceof OfficialDocumentItem item) stack.set(item.component(), tag.copy());
    }

    /**
     * The switch covers every Kind constant, so each document kind maps to exactly one component
     * type.
     */
    private DataComponentType<CompoundTag> component() {
        return switch (kind) {
            case SEAL -> RolePlayRegistries.NATION_SEAL_DATA.get();
            case CREDENTIAL -> RolePlayRegistries.DIPLOMATIC_CREDENTIAL_DATA.get();
            case POUCH -> RolePlayRegistries.DIPLOMATIC_POUCH_DATA.get();
            case MARQUE -> RolePlayRegistries.LETTER_OF_MARQUE_DATA.get();
        };
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        CompoundTag tag = data(stack);
        // The presence of "serial" marks an issued document; anything without it shows the
        // unissued line instead.
        if (tag != null && tag.contains("serial")) {
            tooltip.add(Component.literal("Serial: " + tag.getString("serial")));
            tooltip.add(Component.literal("Issuer: " + tag.getString("issuer_nation")));
            if (tag.contains("holder_name")) tooltip.add(Component.literal("Holder: " + tag.getString("holder_name")));
            if (kind == Kind.CREDENTIAL) {
                tooltip.add(Component.literal("Privilege: " + tag.getString("privilege")));
                tooltip.add(Component.literal("Expires: " + DiplomaticService.expirationDisplay(tag.getLong("expires_at"))));
            } else if (kind == Kind.POUCH) {
                tooltip.add(Component.literal("SEALED DIPLOMATIC POUCH"));
                tooltip.add(Component.literal("Constrained contents manifest: " + tag.getString("contents")));
            } else if (kind == Kind.MARQUE) {
                tooltip.add(Component.literal("Expires: " + DiplomaticService.expirationDisplay(tag.getLong("expires_at"))));
                tooltip.add(Component.literal("Authorized privateer identification only"));
                tooltip.add(Component.literal("No claim, PvP, or war privileges"));
            }
        } else {
            tooltip.add(Component.literal("Unissued • no legal privileges"));
        }
    }

    /** Validates a held credential and records diplomatic immunity at the nearest named customs checkpoint. */
    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        // Client calls, non-server players, and every kind other than CREDENTIAL return without
        // validating or auditing anything.
        if (level.isClientSide || !(player instanceof ServerPlayer serverPlayer) || kind != Kind.CREDENTIAL) {
            return InteractionResultHolder.sidedSuccess(stack, level.isClientSide);
        }

        DiplomaticService.Validation validation = DiplomaticService.validateCredential(
                serverPlayer.getServer(), stack, serverPlayer.getUUID());
        // A rejected credential reports its status to the player and fails the use.
        if (!validation.valid()) {
            serverPlayer.sendSystemMessage(Component.literal("Credential rejected: " + validation.status()));
            return InteractionResultHolder.fail(stack);
        }

        CustomsCheckpointBlockEntity customs = null;
        BlockPos customsPos = null;
        // The best squared distance starts at 64, so only checkpoints strictly closer than 8
        // blocks count, even though the scan box reaches ±8 horizontally and ±3 vertically. For
        // example, offset (8,0,0) gives 64 and is excluded, and the corner (8,3,8) gives 137.
        double best = 64;
        BlockPos origin = serverPlayer.blockPosition();
        for (BlockPos pos : BlockPos.betweenClosed(origin.offset(-8, -3, -8), origin.offset(8, 3, 8))) {
            // Unnamed checkpoints are skipped, because the audit and the player message need an
            // authority name.
            if (level.getBlockEntity(pos) instanceof CustomsCheckpointBlockEntity checkpoint && checkpoint.isNamed()) {
                double distance = origin.distSqr(pos);
                // immutable() is required because betweenClosed reuses one mutable position while
                // iterating.
                if (distance < best) { best = distance; customs = checkpoint; customsPos = pos.immutable(); }
            }
        }
        // A valid credential with no checkpoint in range still counts as a successful use.
        if (customs == null) {
            serverPlayer.sendSystemMessage(Component.literal("Credential is valid; no customs checkpoint is nearby."));
            return InteractionResultHolder.success(stack);
        }

        // Only an audit entry is written; the held stack is returned unchanged.
        BorderSavedData data = BorderSavedData.get(serverPlayer.getServer());
        data.audit("diplomatic_immunity", customs.getAuthorityName(), serverPlayer.getUUID(),
                serverPlayer.getGameProfile().getName(), BorderSavedData.Location.of(level, customsPos),
                "Credential " + validation.serial() + " validated dynamically; no clearance minted");
        serverPlayer.sendSystemMessage(Component.literal("Diplomatic immunity recognized by "
                + customs.getAuthorityName() + "; passport and visa processing are bypassed while this credential remains valid."));
        return InteractionResultHolder.success(stack);
    }
}
