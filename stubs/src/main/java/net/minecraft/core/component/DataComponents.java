// Stand-in for DataComponents (Minecraft): the vanilla components the stand-in needs (durability damage).
package net.minecraft.core.component;

import com.mojang.serialization.Codec;
import io.netty.buffer.ByteBuf;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.ResourceLocation;

public final class DataComponents {
    private static final StreamCodec<ByteBuf, Integer> INT_STREAM = StreamCodec.of((buf, v) -> buf.writeInt(v), ByteBuf::readInt);

    /** Damage taken by a damageable stack; absent means 0. */
    public static final DataComponentType<Integer> DAMAGE = Registry.register(BuiltInRegistries.DATA_COMPONENT_TYPE,
            ResourceLocation.withDefaultNamespace("damage"),
            DataComponentType.<Integer>builder().persistent(Codec.INT).networkSynchronized(INT_STREAM).build());

    private DataComponents() {
    }
}
