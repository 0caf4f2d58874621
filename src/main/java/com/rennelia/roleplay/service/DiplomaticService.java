package com.rennelia.roleplay.service;

import com.rennelia.roleplay.item.OfficialDocumentItem;

import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;

/**
 * Judges a diplomatic credential by its own data: issued (a serial), its holder and its expiry.
 */
public final class DiplomaticService {
    private static final DateTimeFormatter DISPLAY = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm 'UTC'").withZone(ZoneOffset.UTC);

    private DiplomaticService() {
    }

    /** Formats an expires_at value (epoch milliseconds) in UTC, like the passport expiry checks. */
    public static String expirationDisplay(long expiresAtMillis) {
        return DISPLAY.format(Instant.ofEpochMilli(expiresAtMillis));
    }

    /**
     * Checks run in a fixed order and the first failure is the reported status. The holder name
     * compares with the user's profile name, ignoring case; a credential without one has no holder
     * to match.
     */
    public static Validation validateCredential(MinecraftServer server, ItemStack credential, UUID holder) {
        CompoundTag tag = OfficialDocumentItem.data(credential);
        if (tag == null || tag.getString("serial").isBlank()) return new Validation(false, "UNISSUED", "");
        String serial = tag.getString("serial");
        ServerPlayer user = server.getPlayerList().getPlayer(holder);
        String holderName = tag.getString("holder_name");
        if (!holderName.isBlank() && (user == null || !holderName.equalsIgnoreCase(user.getGameProfile().getName()))) {
            return new Validation(false, "HOLDER MISMATCH", serial);
        }
        if (tag.getLong("expires_at") <= System.currentTimeMillis()) return new Validation(false, "EXPIRED", serial);
        return new Validation(true, "VALID", serial);
    }

    public record Validation(boolean valid, String status, String serial) {
    }
}
