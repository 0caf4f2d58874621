// Stand-in for FTB Teams' OpenGUIMessage (dev.ftb.mods.ftbteams.net): sent by the Teams button or key; the server opens the Teams screen for the sender.
package dev.ftb.mods.ftbteams.net;

import dev.architectury.networking.NetworkManager;
import dev.ftb.mods.ftbteams.api.FTBTeamsAPI;
import dev.ftb.mods.ftbteams.api.Team;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;
import standin.host.Mixins;

public class OpenGUIMessage {
    /** Mixin HEAD handlers aimed at this method run first; one that cancels stops it. */
    public static void handle(OpenGUIMessage message, NetworkManager.PacketContext context) {
        if (Mixins.cancelledAtHead(OpenGUIMessage.class, "handle", message, context)) return;
        Player player = context.getPlayer();
        String team = FTBTeamsAPI.api().getManager().getTeamForPlayerID(player.getUUID()).map(Team::getShortName).orElse("no team");
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.player != null && minecraft.player.getUUID().equals(player.getUUID()))
            minecraft.setScreen(new Screen(Component.literal("FTB Teams: " + team)) { });
    }
}
