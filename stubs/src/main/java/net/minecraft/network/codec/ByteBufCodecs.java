// Stand-in for Minecraft's ByteBufCodecs (Minecraft): stream codecs for plain values, NBT and codec-backed values.
package net.minecraft.network.codec;

import com.mojang.serialization.Codec;

import io.netty.buffer.ByteBuf;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.Tag;
import net.minecraft.network.FriendlyByteBuf;

public final class ByteBufCodecs {
    public static final StreamCodec<ByteBuf, Boolean> BOOL = StreamCodec.of(ByteBuf::writeBoolean, ByteBuf::readBoolean);
    public static final StreamCodec<ByteBuf, Byte> BYTE = StreamCodec.of((b, v) -> b.writeByte(v), ByteBuf::readByte);
    public static final StreamCodec<ByteBuf, Short> SHORT = StreamCodec.of((b, v) -> b.writeShort(v), ByteBuf::readShort);
    public static final StreamCodec<ByteBuf, Integer> INT = StreamCodec.of(ByteBuf::writeInt, ByteBuf::readInt);
    public static final StreamCodec<ByteBuf, Long> LONG = StreamCodec.of(ByteBuf::writeLong, ByteBuf::readLong);
    public static final StreamCodec<ByteBuf, Float> FLOAT = StreamCodec.of(ByteBuf::writeFloat, ByteBuf::readFloat);
    public static final StreamCodec<ByteBuf, Double> DOUBLE = StreamCodec.of(ByteBuf::writeDouble, ByteBuf::readDouble);
    /**
     * A non-compound tag throws IllegalStateException in this stub; Minecraft throws Netty's
     * DecoderException.
     */
    public static final StreamCodec<ByteBuf, CompoundTag> COMPOUND_TAG = StreamCodec.of(
            (b, v) -> FriendlyByteBuf.writeAnyTag(b, v),
            b -> {
                Tag tag = FriendlyByteBuf.readAnyTag(b);
                if (tag instanceof CompoundTag c) return c;
                throw new IllegalStateException("Not a compound tag: " + tag);
            });

    private ByteBufCodecs() {
    }

    public static StreamCodec<ByteBuf, String> stringUtf8(int maxLength) {
        return StreamCodec.of((b, v) -> new FriendlyByteBuf(b).writeUtf(v, maxLength), b -> new FriendlyByteBuf(b).readUtf(maxLength));
    }

    /** Sends the value as NBT: encoded with the codec through NbtOps, decoded the same way. */
    public static <T> StreamCodec<ByteBuf, T> fromCodec(Codec<T> codec) {
        // Failures throw IllegalArgumentException and IllegalStateException here, where Minecraft
        // throws Netty's EncoderException and DecoderException.
        return StreamCodec.of(
                (b, v) -> FriendlyByteBuf.writeAnyTag(b, codec.encodeStart(NbtOps.INSTANCE, v)
                        .getOrThrow(e -> new IllegalArgumentException("Failed to encode " + v + ": " + e))),
                b -> codec.parse(NbtOps.INSTANCE, FriendlyByteBuf.readAnyTag(b))
                        .getOrThrow(e -> new IllegalStateException("Failed to decode: " + e)));
    }

}
