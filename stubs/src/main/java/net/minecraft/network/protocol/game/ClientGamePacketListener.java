// Stand-in for Minecraft's ClientGamePacketListener (Minecraft): the client side that receives game packets (a type only).
package net.minecraft.network.protocol.game;

public interface ClientGamePacketListener {
}
