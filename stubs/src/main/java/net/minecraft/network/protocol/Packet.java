// Stand-in for Minecraft's Packet (Minecraft): a message for a packet listener (block entity sync only here).
package net.minecraft.network.protocol;

public interface Packet<T> {
}
