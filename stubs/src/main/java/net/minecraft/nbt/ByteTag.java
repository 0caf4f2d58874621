// Stand-in for Minecraft's ByteTag (Minecraft): an immutable byte NBT value, also used for booleans.
package net.minecraft.nbt;

public final class ByteTag extends NumericTag {
    public static final ByteTag ZERO = new ByteTag((byte) 0);
    public static final ByteTag ONE = new ByteTag((byte) 1);
    private final byte value;

    private ByteTag(byte value) {
        this.value = value;
    }

    /**
     * Here only 0 and 1 are shared; the game caches every byte value.
     */
    public static ByteTag valueOf(byte value) {
        return value == 0 ? ZERO : value == 1 ? ONE : new ByteTag(value);
    }

    public static ByteTag valueOf(boolean value) {
        return value ? ONE : ZERO;
    }

    @Override
    public byte getId() { return TAG_BYTE; }

    @Override
    public Number getAsNumber() { return value; }

    @Override
    public String toString() { return value + "b"; }
}
