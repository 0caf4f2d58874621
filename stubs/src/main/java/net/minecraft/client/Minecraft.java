// Stand-in for the game client (Minecraft client): one instance holding the local player, level, HUD and open screen.
package net.minecraft.client;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.texture.TextureManager;
import org.jetbrains.annotations.Nullable;

public class Minecraft {
    private static Minecraft instance;

    @Nullable public LocalPlayer player;
    @Nullable public ClientLevel level;
    @Nullable public Screen screen;
    public final Gui gui = new Gui();
    public final Font font = new Font();
    private final TextureManager textureManager = new TextureManager();
    private final ClientPacketListener connection = new ClientPacketListener();
    private int width = 480;
    private int height = 270;

    public static Minecraft getInstance() {
        if (instance == null) instance = new Minecraft();
        return instance;
    }

    /** Host: drops the client (next getInstance makes a fresh one). */
    public static void reset() { instance = null; }

    public void setScreen(@Nullable Screen next) {
        Screen old = this.screen;
        if (old != null && old != next) old.removed();
        this.screen = next;
        if (next != null) next.init(this, width, height);
    }

    /** Host: the window is resized (in GUI units); the open screen is laid out again at the new size, as the game does. */
    public void resize(int width, int height) {
        this.width = width;
        this.height = height;
        if (screen != null) screen.init(this, width, height);
    }

    /** One client tick: the open screen ticks. */
    public void tick() {
        if (screen != null) screen.tick();
    }

    @Nullable
    public ClientPacketListener getConnection() { return player == null ? null : connection; }

    public TextureManager getTextureManager() { return textureManager; }
}
