// Stand-in for NeoForge's PacketDistributor: each payload goes through its registered StreamCodec (encode, then decode a
// copy) and the copy reaches the receiver's handler; payloads for players other than the local client go to their inbox and
// wait in `unhandled` until the host plays that player's client.
package net.neoforged.neoforge.network;

import java.util.List;
import java.util.UUID;

import io.netty.buffer.Unpooled;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.registration.NetworkRegistry;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

public final class PacketDistributor {
    private PacketDistributor() {}

    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload, CustomPacketPayload... payloads) {
        toPlayer(player, payload);
        for (CustomPacketPayload p : payloads) toPlayer(player, p);
    }

    public static void sendToAllPlayers(CustomPacketPayload payload, CustomPacketPayload... payloads) {
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (server == null) return;
        for (ServerPlayer player : List.copyOf(server.getPlayerList().getPlayers())) sendToPlayer(player, payload, payloads);
    }

    public static void sendToServer(CustomPacketPayload payload, CustomPacketPayload... payloads) {
        toServer(payload);
        for (CustomPacketPayload p : payloads) toServer(p);
    }

    private static void toPlayer(ServerPlayer target, CustomPacketPayload payload) {
        NetworkRegistry.Entry<?> entry = entry(payload, NetworkRegistry.Direction.TO_CLIENT);
        CustomPacketPayload copy = roundTrip(entry, payload);
        LocalPlayer local = Minecraft.getInstance().player;
        if (local != null && local.getUUID().equals(target.getUUID())) {
            handle(entry, copy, local);
        } else {
            target.inbox.add("[payload] " + entry.type().id());
            target.unhandled.add(() -> handle(entry, copy, Minecraft.getInstance().player));
        }
    }

    private static void toServer(CustomPacketPayload payload) {
        NetworkRegistry.Entry<?> entry = entry(payload, NetworkRegistry.Direction.TO_SERVER);
        LocalPlayer local = Minecraft.getInstance().player;
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (local == null || server == null) throw new IllegalStateException("No connection to a server to send " + entry.type().id());
        UUID id = local.getUUID();
        ServerPlayer sender = server.getPlayerList().getPlayer(id);
        if (sender == null) throw new IllegalStateException("The local player " + id + " is not on the server");
        handle(entry, roundTrip(entry, payload), sender);
    }

    private static NetworkRegistry.Entry<?> entry(CustomPacketPayload payload, NetworkRegistry.Direction direction) {
        ResourceLocation id = payload.type().id();
        NetworkRegistry.Entry<?> entry = NetworkRegistry.get(id, direction);
        if (entry == null) {
            throw new IllegalStateException("Payload " + id + " is not registered "
                    + (direction == NetworkRegistry.Direction.TO_CLIENT ? "to be sent to clients" : "to be sent to the server"));
        }
        return entry;
    }

    @SuppressWarnings("unchecked")
    private static <T extends CustomPacketPayload> T roundTrip(NetworkRegistry.Entry<T> entry, CustomPacketPayload payload) {
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(Unpooled.buffer());
        entry.codec().encode(buf, (T) payload);
        T copy = entry.codec().decode(buf);
        if (buf.readableBytes() > 0) {
            throw new IllegalStateException("Payload " + entry.type().id() + " left " + buf.readableBytes() + " bytes unread after decoding");
        }
        return copy;
    }

    @SuppressWarnings("unchecked")
    private static <T extends CustomPacketPayload> void handle(NetworkRegistry.Entry<T> entry, CustomPacketPayload copy, Player receiver) {
        entry.handler().handle((T) copy, new Context(receiver));
    }

    private record Context(Player player) implements IPayloadContext {
    }
}
