// Stand-in host verb for what the client draws over a player: his name tag, as the renderer asks for it (RenderNameTagEvent).
package standin.host;

import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.client.event.RenderNameTagEvent;
import net.neoforged.neoforge.common.NeoForge;

public final class ClientVerbs {
    private ClientVerbs() {
    }

    public static List<String> help() {
        return List.of("nametag NAME              the name tag the local client draws over NAME");
    }

    /** Runs a client verb and returns what it prints, or null when the verb is not one of these. */
    public static String handle(Host host, String[] w) {
        if (!w[0].equals("nametag")) return null;
        if (w.length < 2 || Minecraft.getInstance().level == null) return "usage: nametag NAME (with a player acting)";
        for (Player p : Minecraft.getInstance().level.players()) {
            if (!p.getGameProfile().getName().equals(w[1])) continue;
            RenderNameTagEvent event = NeoForge.EVENT_BUS.post(new RenderNameTagEvent(p, p.getDisplayName()));
            return w[1] + "'s name tag: " + event.getContent().getString();
        }
        return w[1] + " is not in the client's level";
    }
}
