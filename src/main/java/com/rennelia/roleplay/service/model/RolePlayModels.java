/*
 * Holds immutable data types and small enums shared by identity, passport, security inspection,
 * jail and disguise features. The enum from methods turn free text or colours into a constant.
 * They fall back to a default (OTHER, BURGUNDY, VISA) instead of throwing on unknown input.
 * Compact record constructors normalise inputs: null stamp strings become empty, lists are copied
 * into unmodifiable lists, item stacks are copied, and block positions are made immutable.
 */
package com.rennelia.roleplay.service.model;

import java.util.List;
import java.util.Locale;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public final class RolePlayModels {
    public static final int DEFAULT_COVER_COLOR = 0x6B1E2A;

    private RolePlayModels() { }

    public record IdentificationRecord(UUID ownerUuid, String username, String roleplayName, String dateOfBirth,
                                       String sex, String citizenId, String nation, String nationRole, String expiration) {
        /**
         * Parsed from the stored string on every call, so blank or unknown values read as OTHER.
         */
        public Sex sexEnum() { return Sex.from(sex); }
    }

    public record PrinterCandidate(UUID playerUuid, String username, String nation, String nationRole) { }

    public enum Sex {
        MALE("Male", "M"),
        FEMALE("Female", "F"),
        OTHER("Other", "X");

        private final String display;
        private final String code;

        Sex(String display, String code) {
            this.display = display;
            this.code = code;
        }

        public String display() { return display; }
        public String code() { return code; }

        public static Sex from(String value) {
            if (value == null || value.isBlank()) return OTHER;
            // Matching trims spaces and ignores case: " female " gives FEMALE, "x" gives OTHER.
            return switch (value.trim().toUpperCase(Locale.ROOT)) {
                case "M", "MALE" -> MALE;
                case "F", "FEMALE" -> FEMALE;
                default -> OTHER;
            };
        }
    }

    public static final int PASSPORT_PAGES = 20;

    public enum PassportCoverStyle {
        BURGUNDY("Burgundy", DEFAULT_COVER_COLOR),
        NAVY("Navy", 0x1B2A4A),
        FOREST("Forest", 0x1F3D2B),
        BLACK("Black", 0x1A1A1A),
        BROWN("Brown", 0x5C4033),
        OLIVE("Olive", 0x4A5A2A),
        MAROON("Maroon", 0x5C1A1A),
        TEAL("Teal", 0x1A4A4A),
        PURPLE("Purple", 0x3A1A4A),
        CRIMSON("Crimson", 0x8B1A1A);

        private final String display;
        private final int rgb;

        PassportCoverStyle(String display, int rgb) {
            this.display = display;
            this.rgb = rgb;
        }

        public String display() { return display; }
        public int rgb() { return rgb; }
        /**
         * Always six upper-case hex digits with leading zeros, so 0x1A1A1A gives #1A1A1A.
         */
        public String hex() { return String.format("#%06X", rgb); }

        public static PassportCoverStyle from(String value) {
            if (value == null || value.isBlank()) return BURGUNDY;
            try {
                // Accepts display-style names: "forest" gives FOREST, and spaces become
                // underscores. Any name that valueOf rejects falls back to BURGUNDY.
                return PassportCoverStyle.valueOf(value.trim().toUpperCase(Locale.ROOT).replace(' ', '_'));
            } catch (RuntimeException ignored) {
                return BURGUNDY;
            }
        }

        public static PassportCoverStyle fromRgb(int rgb) {
            // High bits such as alpha are dropped before the exact match, so 0xFF1B2A4A finds
            // NAVY. A colour with no exact style returns BURGUNDY.
            int color = rgb & 0xFFFFFF;
            for (PassportCoverStyle style : values()) {
                if (style.rgb == color) return style;
            }
            return BURGUNDY;
        }
    }

    public static final int STAMPS_PER_PAGE = 2;

    public enum StampType {
        APPROVED,
        DENIED,
        VISA;

        public static StampType from(String value) {
            try {
                // valueOf is case-sensitive and throws on null, so both "approved" and null become
                // VISA.
                return StampType.valueOf(value);
            } catch (RuntimeException ignored) {
                return VISA;
            }
        }
    }

    /** A single border authority's verdict for a passport: who stamped it, when, and why (denials). */
    public record PassportStamp(StampType type, String label, String officerName, long stampedAt,
                                String authorityName, String denialReason, String condition) {
        public PassportStamp {
            // Null text fields become empty strings, so display and concatenation code needs no
            // null checks.
            label = label == null ? "" : label;
            officerName = officerName == null ? "" : officerName;
            authorityName = authorityName == null ? "" : authorityName;
            denialReason = denialReason == null ? "" : denialReason;
            condition = condition == null ? "" : condition;
        }

        /** True if this stamp carries a non-blank condition. */
        public boolean hasCondition() {
            return condition != null && !condition.isBlank();
        }

        public static PassportStamp of(StampType type, String authorityName, String officerName,
                                       long stampedAt, String denialReason, String condition) {
            // The label combines the verdict and the authority: APPROVED with authority "North"
            // gives "Entry Granted North".
            String verdict = type == StampType.APPROVED ? "Granted"
                    : type == StampType.DENIED ? "Denied" : "Visa";
            return new PassportStamp(type, "Entry " + verdict + " " + authorityName, officerName, stampedAt,
                    authorityName, denialReason, condition);
        }
    }

    /** One passport page and the stamps it holds. */
    public record PassportPage(List<PassportStamp> stamps) {
        public PassportPage {
            // The page keeps an unmodifiable copy of the list. A null list or a null stamp throws
            // here.
            stamps = List.copyOf(stamps);
        }
    }

    public record SecuritySnapshot(UUID subjectUuid, String username, List<InventoryEntry> entries,
                                   boolean curiosAvailable, IdentificationRecord identity,
                                   IdentificationRecord liveIdentity, IdentificationRecord disguiseIdentity,
                                   boolean passportAuthentic, String disguiseStatus, boolean diplomaticEndorsed) {
        public SecuritySnapshot {
            // Entries go into an unmodifiable copy, and each entry already holds its own stack
            // copy.
            entries = List.copyOf(entries);
            disguiseStatus = disguiseStatus == null ? "NO ACTIVE DISGUISE" : disguiseStatus;
        }
    }

    public record InventoryEntry(String section, int slot, ItemStack stack) {
        /**
         * The stack is copied so later changes to the live inventory do not alter the recorded
         * entry.
         */
        public InventoryEntry { stack = stack.copy(); }
    }

    public record LinkedJail(ResourceKey<Level> dimension, BlockPos position, UUID jailId) {
        /**
         * A BlockPos may be mutable; immutable() keeps the stored jail position from changing
         * along with the caller's position object.
         */
        public LinkedJail { position = position.immutable(); }
    }

    public record DisguiseState(UUID playerUuid, IdentificationRecord identity, boolean active) { }
}
