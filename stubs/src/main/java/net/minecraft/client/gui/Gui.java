// Stand-in for the in-game HUD (Minecraft client): overlay (action bar) messages are recorded in a log.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.network.chat.Component;

public class Gui {
    public final List<String> log = new ArrayList<>();

    public void setOverlayMessage(Component message, boolean animateColor) {
        log.add("[overlay] " + message.getString());
    }
}
