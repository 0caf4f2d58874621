// Stand-in for NeoForge's PacketDistributor: each payload goes through its registered StreamCodec (encode, then decode a
// copy) and the copy waits in a queue, as if crossing the connection, until the host handles the queue after the sender's
// action (and on each tick). On arrival a client payload for a player other than the local client goes to that player's
// inbox and waits in `unhandled` until the host plays that player's client.
package net.neoforged.neoforge.network;

import java.util.ArrayDeque;
import java.util.Deque;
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
    /** Payloads on their way, to the server or to a client, in the order they were sent. */
    private static final Deque<Runnable> PENDING = new ArrayDeque<>();

    private PacketDistributor() {}

    /** Handles the payloads on their way, and those their handlers send in turn, until none is left. */
    public static void handlePending() {
        for (Runnable arrival; (arrival = PENDING.poll()) != null; ) arrival.run();
    }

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
        PENDING.add(() -> {
            LocalPlayer local = Minecraft.getInstance().player;
            if (local != null && local.getUUID().equals(target.getUUID())) {
                handle(entry, copy, local);
            } else {
                target.inbox.add("[payload] " + entry.type().id());
                target.unhandled.add(() -> handle(entry, copy, Minecraft.getInstance().player));
            }
        });
    }

    private static void toServer(CustomPacketPayload payload) {
        NetworkRegistry.Entry<?> entry = entry(payload, NetworkRegistry.Direction.TO_SERVER);
        LocalPlayer local = Minecraft.getInstance().player;
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (local == null || server == null) throw new IllegalStateException("No connection to a server to send " + entry.type().id());
        UUID id = local.getUUID();
        ServerPlayer sender = server.getPlayerList().getPlayer(id);
        if (sender == null) throw new IllegalStateException("The local player " + id + " is not on the server");
        CustomPacketPayload copy = roundTrip(entry, payload);
        PENDING.add(() -> handle(entry, copy, sender));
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
