// Stand-in for Minecraft's RegistryFriendlyByteBuf (Minecraft): the buffer that payload codecs write to (registry access is not needed here).
package net.minecraft.network;

import io.netty.buffer.ByteBuf;

public class RegistryFriendlyByteBuf extends FriendlyByteBuf {
    public RegistryFriendlyByteBuf(ByteBuf source) {
        super(source);
    }
}
