// Stand-in for the game launcher (Minecraft client + integrated server): loads a mod, fires its lifecycle and plays verbs from the console.
package standin.host;

import com.mojang.authlib.GameProfile;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractSliderButton;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModList;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.RegisterColorHandlersEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.server.ServerStartingEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.NetworkRegistry;
import net.neoforged.neoforge.registries.RegisterEvent;
import net.neoforged.neoforge.server.ServerLifecycleHooks;
import com.rennelia.api.NationEvents;
import top.theillusivec4.curios.api.CuriosApi;

public final class Host implements AutoCloseable {
    public static final List<String> COMPANIONS = List.of("curios", "immersive_paintings", "numismatics", "embersclaims", "astages",
            "ftbteams", "ftblibrary", "architectury");
    private static final List<String> HELP = List.of(
            "join NAME [op]            a player joins (the first one becomes the acting and local player)",
            "leave NAME                the player logs out (a later join restores them)",
            "as NAME                   act and play the client as NAME",
            "tp X Y Z | sneak on|off   move the acting player",
            "/COMMAND ...              run a command as the acting player",
            "console /COMMAND ...      run a command on the server console",
            "give ITEM [COUNT]         put a stack in the main hand | offhand ITEM",
            "inv                       the acting player's inventory with tooltips",
            "place BLOCK X Y Z [FACING] | break X Y Z",
            "use | use X Y Z | use NAME   use the held item in the air, on a block, on a player",
            "attack NAME               hit a player with the held item",
            "tick [N] | wait SECONDS   run server ticks | move the clock",
            "screen                    print the open screen (a widget reaching past the window shows [off-screen])",
            "click N|LABEL | type N TEXT | slide N VALUE(0..1) | close",
            "resize W H                the window is resized to W x H GUI units (480 x 270 at start)",
            "save | exit | help");

    private static final List<ResourceKey<? extends Registry<?>>> REGISTRIES = List.of(Registries.DATA_COMPONENT_TYPE, Registries.BLOCK,
            Registries.ITEM, Registries.ENTITY_TYPE, Registries.BLOCK_ENTITY_TYPE, Registries.CREATIVE_MODE_TAB);
    private final Path runDir;
    private final ModLoader loader;
    private final MinecraftServer server;
    private final Map<String, ServerPlayer> known = new LinkedHashMap<>();
    private final StringBuilder out = new StringBuilder();
    private ServerPlayer acting;
    private Screen lastScreen;
    private boolean echo, exited;

    private Host(Path modRoot, Path runDir, Set<String> leaveOut, boolean echo) throws Exception {
        this.runDir = runDir;
        this.echo = echo;
        NeoForge.resetBus();
        Minecraft.reset();
        NetworkRegistry.clear();
        ServerLifecycleHooks.setCurrentServer(null);
        NationEvents.NATION_CREATED.clear();
        NationEvents.NATION_DISBANDED.clear();
        Set<String> loaded = new LinkedHashSet<>(COMPANIONS);
        loaded.removeAll(leaveOut);
        ModList.setLoaded(loaded);
        AgesVerbs.beforeLoad();
        print("companions: " + (loaded.isEmpty() ? "none" : String.join(", ", loaded)) + (leaveOut.isEmpty() ? "" : " (left out: " + String.join(", ", leaveOut) + ")"));

        loader = new ModLoader(modRoot, Host.class.getClassLoader());
        CuriosApi.reload(loaded.contains("curios") ? loader.root : null);
        for (ResourceKey<? extends Registry<?>> key : REGISTRIES) BuiltInRegistries.byKey(key).removeNamespace(loader.modId);
        IEventBus modBus = BusBuilder.builder().build();
        loader.construct(modBus);
        print("mod: " + loader.modId + " (" + loader.ownClasses().size() + " classes, " + loader.mods.size() + " @Mod, "
                + loader.subscribers.size() + " subscribers)");

        List<ResourceKey<? extends Registry<?>>> keys = REGISTRIES;
        String[] names = {"data components", "blocks", "items", "entity types", "block entity types", "creative tabs"};
        List<String> counts = new ArrayList<>();
        for (int i = 0; i < keys.size(); i++) {
            modBus.post(new RegisterEvent(keys.get(i)));
            long n = BuiltInRegistries.byKey(keys.get(i)).keySet().stream().filter(id -> id.getNamespace().equals(loader.modId)).count();
            counts.add(n + " " + names[i]);
        }
        print("registries: " + String.join(", ", counts));
        for (Map.Entry<ResourceLocation, CreativeModeTab> tab : BuiltInRegistries.CREATIVE_MODE_TAB.entrySet()) {
            if (!tab.getKey().getNamespace().equals(loader.modId)) continue;
            List<String> items = tab.getValue().getDisplayItems().stream().map(stack -> stack.getHoverName().getString()).toList();
            print("creative tab " + tab.getKey() + " \"" + tab.getValue().getDisplayName().getString() + "\": " + String.join(", ", items));
        }
        modBus.post(new RegisterPayloadHandlersEvent());
        print("payloads: " + NetworkRegistry.ids().size() + " registered");
        for (ModConfig config : loader.container.configs) {
            Path file = runDir.resolve("serverconfig").resolve(config.getFileName());
            config.getSpec().load(file);
            print("config: " + config.getFileName() + (Files.exists(file) ? " (loaded from " + file + ")" : " (defaults)"));
        }
        modBus.post(new FMLCommonSetupEvent());
        print("common setup: done");
        modBus.post(new FMLClientSetupEvent());
        AgesVerbs.reloadResources();
        EntityRenderersEvent.RegisterRenderers renderers = modBus.post(new EntityRenderersEvent.RegisterRenderers());
        modBus.post(new RegisterColorHandlersEvent.Item());
        print("client setup: " + renderers.blockEntityRenderers.size() + " block entity renderers, "
                + renderers.entityRenderers.size() + " entity renderers");

        server = new MinecraftServer(runDir.resolve("world"));
        NeoForge.EVENT_BUS.post(new RegisterCommandsEvent(server.getCommands().getDispatcher()));
        NeoForge.EVENT_BUS.post(new ServerStartingEvent(server));
        print("server: started, world " + runDir.resolve("world"));
        Minecraft.getInstance().level = new ClientLevel();
        flush();
    }

    public static Host start(Path modRoot, Path runDir, String... leaveOut) throws Exception {
        return new Host(modRoot, runDir, new LinkedHashSet<>(Arrays.asList(leaveOut)), false);
    }

    public static Host start(Path modRoot, Path runDir, Set<String> leaveOut) throws Exception {
        return new Host(modRoot, runDir, leaveOut, false);
    }

    public static void main(String[] args) throws Exception {
        Path mod = null, run = Path.of("run");
        Set<String> without = new LinkedHashSet<>();
        for (int i = 0; i < args.length; i++) {
            if (args[i].equals("--run") && i + 1 < args.length) run = Path.of(args[++i]);
            else if (args[i].equals("--without") && i + 1 < args.length) without.add(args[++i]);
            else mod = Path.of(args[i]);
        }
        if (mod == null) {
            System.err.println("usage: java -jar nationsroleplay-host.jar <mod jar or folder> [--run DIR] [--without MODID]...");
            System.exit(2);
        }
        Host host = new Host(mod, run, without, true);
        System.out.println("type 'help' for the verbs");
        boolean piped = System.console() == null;
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while (!host.exited && (line = in.readLine()) != null) {
            if (line.isBlank() || line.startsWith("#")) continue;
            if (piped) System.out.println("> " + line);
            host.run(line);
        }
        host.close();
    }

    public MinecraftServer server() {
        return server;
    }

    public ServerPlayer player(String name) {
        return known.get(name);
    }

    public Minecraft minecraft() {
        return Minecraft.getInstance();
    }

    public ServerPlayer acting() {
        return acting;
    }

    public ModLoader loader() {
        return loader;
    }

    public Path runDir() {
        return runDir;
    }

    public boolean exited() {
        return exited;
    }

    /** Runs one verb line and returns what it printed (verb output, then what the players and the console see). */
    public String run(String verbLine) {
        out.setLength(0);
        String line = verbLine.strip();
        try {
            if (!line.isEmpty()) verb(line);
        } catch (Throwable e) {
            report(e);
        }
        // What the action sent arrives after it, as over a connection.
        try {
            PacketDistributor.handlePending();
        } catch (Throwable e) {
            report(e);
        }
        flush();
        return out.toString();
    }

    private void report(Throwable e) {
        Throwable t = e;
        while ((t instanceof java.lang.reflect.InvocationTargetException || t instanceof ExceptionInInitializerError) && t.getCause() != null)
            t = t.getCause();
        print("error: " + t);
        StackTraceElement[] st = t.getStackTrace();
        for (int i = 0; i < Math.min(5, st.length); i++) print("    at " + st[i]);
    }

    private void print(String s) {
        out.append(s).append('\n');
        if (echo) System.out.println(s);
    }

    /** What the players and the console saw since the last verb, then a screen change. */
    private void flush() {
        if (server != null) {
            Set<ServerPlayer> all = new LinkedHashSet<>(known.values());
            all.addAll(server.getPlayerList().getPlayers());
            for (ServerPlayer p : all) {
                for (String s : p.inbox) print(p.getGameProfile().getName() + ": " + s);
                p.inbox.clear();
            }
        }
        Minecraft mc = Minecraft.getInstance();
        for (String s : mc.gui.log) print("(client) " + s);
        mc.gui.log.clear();
        if (server != null) {
            for (String s : server.consoleLog) print(s);
            server.consoleLog.clear();
        }
        if (mc.screen != lastScreen) {
            lastScreen = mc.screen;
            print(lastScreen == null ? "[screen closed]" : "[screen] " + lastScreen.getTitle().getString());
        }
    }

    private void verb(String line) throws Exception {
        if (line.startsWith("/")) {
            server.getCommands().performPrefixedCommand(new CommandSourceStack(server, need(), isOp(need()) ? 4 : 0), line);
            return;
        }
        String[] w = line.split("\\s+");
        String rest = line.substring(w[0].length()).strip();
        switch (w[0]) {
            case "help" -> {
                HELP.forEach(this::print);
                CompanionVerbs.help().forEach(this::print);
                NationVerbs.help().forEach(this::print);
                AgesVerbs.help().forEach(this::print);
                ClientVerbs.help().forEach(this::print);
                BlockVerbs.help().forEach(this::print);
            }
            case "join" -> join(arg(w, 1), w.length > 2 && w[2].equals("op"));
            case "leave" -> leave(known(arg(w, 1)));
            case "as" -> select(online(arg(w, 1)));
            case "tp" -> {
                BlockPos from = need().blockPosition();
                acting.teleportTo(num(w, 1), num(w, 2), num(w, 3));
                CompanionVerbs.onMove(acting, from, acting.blockPosition());
                syncLocal();
                print(acting.getGameProfile().getName() + " at " + acting.blockPosition().toShortString());
            }
            case "sneak" -> {
                need().setShiftKeyDown(arg(w, 1).equals("on"));
                print(acting.getGameProfile().getName() + (arg(w, 1).equals("on") ? " sneaks" : " stands"));
            }
            case "console" -> server.getCommands().performPrefixedCommand(server.createCommandSourceStack(), rest);
            case "give" -> give(item(arg(w, 1)), w.length > 2 ? Integer.parseInt(w[2]) : 1);
            case "offhand" -> {
                ItemStack stack = new ItemStack(item(arg(w, 1)));
                need().setItemInHand(InteractionHand.OFF_HAND, stack);
                print("offhand: " + stack.getHoverName().getString());
            }
            case "inv" -> inv(need());
            case "place" -> {
                Direction facing = w.length > 5 ? Direction.valueOf(w[5].toUpperCase()) : null;
                BlockPos pos = pos(w, 2);
                need().placeBlock(pos, block(arg(w, 1)), facing);
                print("placed " + arg(w, 1) + " at " + pos.toShortString());
            }
            case "break" -> {
                BlockPos pos = pos(w, 1);
                need().destroyBlock(pos);
                print("broke " + pos.toShortString());
            }
            case "use" -> {
                if (w.length == 1) print("use: " + need().useItem());
                else if (w.length >= 4) print("use on block: " + need().useItemOnBlock(pos(w, 1)));
                else print("use on " + w[1] + ": " + need().interactOn(online(w[1]), InteractionHand.MAIN_HAND));
            }
            case "attack" -> {
                ServerPlayer target = online(arg(w, 1));
                need().attack(target);
                print(w[1] + " health: " + target.getHealth());
            }
            case "tick" -> {
                int n = w.length > 1 ? Integer.parseInt(w[1]) : 1;
                // Server tick, client tick and packet delivery run one after another on this
                // thread for each of the N ticks, while the game runs the integrated server on a
                // thread of its own beside the client.
                for (int i = 0; i < n; i++) {
                    server.tickServer();
                    Minecraft.getInstance().tick();
                    PacketDistributor.handlePending();
                }
                print("ticked " + n + " (tick " + server.getTickCount() + ")");
            }
            case "wait" -> {
                double s = Double.parseDouble(arg(w, 1));
                HostClock.advance(Math.round(s * 1000));
                print("waited " + arg(w, 1) + "s");
            }
            case "screen" -> screen();
            case "click" -> click(rest);
            case "type" -> {
                if (!(widget(arg(w, 1)) instanceof EditBox box)) throw new IllegalArgumentException("widget " + w[1] + " is no text field");
                box.typeText(line.split("\\s+", 3).length > 2 ? line.split("\\s+", 3)[2] : "");
                print("text: " + box.getValue());
            }
            case "slide" -> {
                if (!(widget(arg(w, 1)) instanceof AbstractSliderButton slider)) throw new IllegalArgumentException("widget " + w[1] + " is no slider");
                slider.setValueFromHost(num(w, 2));
                print("slider: " + slider.getMessage().getString());
            }
            case "resize" -> {
                Minecraft.getInstance().resize((int) num(w, 1), (int) num(w, 2));
                print("window " + w[1] + " x " + w[2]);
            }
            case "close" -> {
                Screen s = Minecraft.getInstance().screen;
                if (s == null) print("no screen open");
                else s.onClose();
            }
            case "save" -> {
                server.saveAll();
                print("saved " + runDir.resolve("world"));
            }
            case "exit" -> exit();
            default -> {
                String said = CompanionVerbs.handle(this, w);
                if (said == null) said = NationVerbs.handle(this, w);
                if (said == null) said = AgesVerbs.handle(this, w);
                if (said == null) said = ClientVerbs.handle(this, w);
                if (said == null) said = BlockVerbs.handle(this, w);
                if (said == null) print("unknown verb: " + w[0] + " (try help)");
                else if (!said.isEmpty()) print(said.endsWith("\n") ? said.substring(0, said.length() - 1) : said);
            }
        }
    }

    // --- players ---

    /** A player's UUID, online or not (offline-mode ids, as the host gives them). */
    public static UUID offlineId(String name) {
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    private void join(String name, boolean op) {
        ServerPlayer p = known.get(name);
        if (p != null && server.getPlayerList().getPlayers().contains(p)) throw new IllegalStateException(name + " is already online");
        if (p == null) {
            UUID id = offlineId(name);
            p = new ServerPlayer(server, server.overworld(), new GameProfile(id, name));
            // A player seen for the first time starts at a fixed 0.5, 64, 0.5 in the overworld,
            // while the game places a new player at the world spawn.
            p.setPos(0.5, 64, 0.5);
            known.put(name, p);
        }
        if (op) server.getPlayerList().op(p.getGameProfile());
        server.getPlayerList().placeNewPlayer(p);
        print(name + " joined" + (op ? " (op)" : "") + " at " + p.blockPosition().toShortString());
        if (acting == null) select(p);
    }

    private void leave(ServerPlayer p) {
        if (!server.getPlayerList().getPlayers().contains(p)) throw new IllegalStateException(p.getGameProfile().getName() + " is not online");
        if (p == acting) {
            Minecraft mc = Minecraft.getInstance();
            if (mc.screen != null) mc.setScreen(null);
            NeoForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingOut());
            mc.player = null;
            acting = null;
        }
        server.getPlayerList().remove(p);
        p.unhandled.clear();
        print(p.getGameProfile().getName() + " left");
    }

    private void select(ServerPlayer p) {
        Minecraft mc = Minecraft.getInstance();
        if (acting != p && mc.screen != null) mc.setScreen(null);
        acting = p;
        mc.player = new LocalPlayer(mc.level, p.getGameProfile(), isOp(p) ? 4 : 0);
        syncLocal();
        List<Runnable> unhandled = List.copyOf(p.unhandled);
        p.unhandled.clear();
        unhandled.forEach(Runnable::run);
        print("acting as " + p.getGameProfile().getName());
    }

    private void syncLocal() {
        LocalPlayer local = Minecraft.getInstance().player;
        if (local != null && acting != null) local.setPos(acting.getX(), acting.getY(), acting.getZ());
    }

    private boolean isOp(ServerPlayer p) {
        return server.getPlayerList().isOp(p.getGameProfile());
    }

    private ServerPlayer need() {
        if (acting == null) throw new IllegalStateException("no acting player (join NAME first)");
        return acting;
    }

    private ServerPlayer known(String name) {
        ServerPlayer p = known.get(name);
        if (p == null) throw new IllegalArgumentException("no player " + name);
        return p;
    }

    private ServerPlayer online(String name) {
        ServerPlayer p = server.getPlayerList().getPlayerByName(name);
        if (p == null) throw new IllegalArgumentException(name + " is not online");
        return p;
    }

    private void exit() {
        if (exited) return;
        for (ServerPlayer p : new ArrayList<>(server.getPlayerList().getPlayers())) leave(p);
        NeoForge.EVENT_BUS.post(new ServerStoppingEvent(server));
        server.saveAll();
        exited = true;
        print("saved " + runDir.resolve("world") + "; bye");
    }

    @Override
    public void close() throws IOException {
        if (!exited) run("exit");
        loader.closeJar();
    }

    // --- items and inventory ---

    private void give(Item item, int count) {
        ServerPlayer p = need();
        ItemStack old = p.getMainHandItem().copy();
        ItemStack stack = new ItemStack(item, count);
        p.setItemInHand(InteractionHand.MAIN_HAND, stack);
        if (!old.isEmpty() && !p.getInventory().add(old)) p.drop(old, false);
        print("gave " + count + " " + stack.getHoverName().getString() + " to " + p.getGameProfile().getName());
    }

    private void inv(ServerPlayer p) {
        Inventory inv = p.getInventory();
        int shown = 0;
        for (int i = 0; i < inv.getContainerSize(); i++) {
            ItemStack s = inv.getItem(i);
            if (s.isEmpty()) continue;
            shown++;
            String where = i == inv.selected ? " (hand)" : i == 40 ? " (offhand)" : i >= 36 ? " (armor)" : "";
            List<Component> lines = s.getTooltipLines(Item.TooltipContext.EMPTY, p, TooltipFlag.Default.NORMAL);
            print("slot " + i + where + ": " + (s.getCount() > 1 ? s.getCount() + " x " : "") + (lines.isEmpty() ? s.getHoverName().getString() : lines.get(0).getString())
                    + (s.isDamageableItem() ? " [durability " + (s.getMaxDamage() - s.getDamageValue()) + "/" + s.getMaxDamage() + "]" : "")
                    + (p.getCooldowns().getCooldownPercent(s.getItem(), 0) > 0 ? String.format(" [cooldown %.0f%%]", 100 * p.getCooldowns().getCooldownPercent(s.getItem(), 0)) : ""));
            for (int l = 1; l < lines.size(); l++) print("    " + lines.get(l).getString());
        }
        if (shown == 0) print("inventory empty");
        print(p.getGameProfile().getName() + " at " + p.blockPosition().toShortString() + " in " + p.level().dimension().location());
        for (MobEffectInstance e : p.getActiveEffects()) print("effect: " + e);
    }

    private static Item item(String id) {
        ResourceLocation rl = ResourceLocation.tryParse(id);
        Item item = rl == null ? null : BuiltInRegistries.ITEM.get(rl);
        if (item == null || item == Items.AIR) throw new IllegalArgumentException("unknown item " + id);
        return item;
    }

    private static Block block(String id) {
        ResourceLocation rl = ResourceLocation.tryParse(id);
        Block block = rl == null ? null : BuiltInRegistries.BLOCK.get(rl);
        if (block == null || block == Blocks.AIR) throw new IllegalArgumentException("unknown block " + id);
        return block;
    }

    // --- screens ---

    private void screen() {
        Screen s = Minecraft.getInstance().screen;
        if (s == null) {
            print("no screen open");
            return;
        }
        print("[screen] " + s.getTitle().getString());
        for (GuiGraphics.DrawnText t : render(s).texts) print("  " + t.text());
        List<? extends GuiEventListener> widgets = s.children();
        for (int i = 0; i < widgets.size(); i++) print("  " + (i + 1) + ". " + describe(widgets.get(i)));
    }

    private static GuiGraphics render(Screen s) {
        GuiGraphics g = new GuiGraphics();
        s.render(g, -1, -1, 0);
        return g;
    }

    private static String describe(GuiEventListener l) {
        if (!(l instanceof AbstractWidget w)) return l.getClass().getSimpleName();
        Screen s = Minecraft.getInstance().screen;
        boolean offScreen = w.getX() < 0 || w.getY() < 0 || w.getX() + w.getWidth() > s.width || w.getY() + w.getHeight() > s.height;
        String flags = (w.active ? "" : " [inactive]") + (w.visible ? "" : " [hidden]") + (offScreen ? " [off-screen]" : "");
        if (w instanceof EditBox box) return "text field \"" + box.getValue() + "\"" + label(w) + flags;
        if (w instanceof AbstractSliderButton slider) return "slider " + w.getMessage().getString() + String.format(" (%.2f)", slider.getValue()) + flags;
        return (w instanceof Button ? "button " : w.getClass().getSimpleName() + " ") + w.getMessage().getString() + flags;
    }

    private static String label(AbstractWidget w) {
        String m = w.getMessage().getString();
        return m.isEmpty() ? "" : " (" + m + ")";
    }

    private GuiEventListener widget(String numberOrLabel) {
        Screen s = Minecraft.getInstance().screen;
        if (s == null) throw new IllegalStateException("no screen open");
        List<? extends GuiEventListener> widgets = s.children();
        if (numberOrLabel.matches("\\d+")) {
            int n = Integer.parseInt(numberOrLabel);
            if (n < 1 || n > widgets.size()) throw new IllegalArgumentException("no widget " + n + " (1.." + widgets.size() + ")");
            return widgets.get(n - 1);
        }
        for (GuiEventListener l : widgets)
            if (l instanceof AbstractWidget w && w.getMessage().getString().equalsIgnoreCase(numberOrLabel)) return l;
        return null;
    }

    private void click(String target) {
        if (target.isEmpty()) throw new IllegalArgumentException("click N|LABEL");
        Screen s = Minecraft.getInstance().screen;
        GuiEventListener l = widget(target);
        if (l instanceof AbstractWidget w) {
            String label = w.getMessage().getString();
            if (!w.active || !w.visible) {
                print("\"" + label + "\" is " + (w.visible ? "inactive" : "hidden") + ": nothing happens");
            } else {
                print("clicked \"" + label + "\"");
                if (w instanceof Button b) b.onPress();
                else w.onClick(w.getX() + 1, w.getY() + 1);
            }
            return;
        }
        if (l != null) throw new IllegalArgumentException("widget " + target + " cannot be clicked");
        for (GuiGraphics.DrawnText t : render(s).texts) {
            if (t.text().equals(target) || t.text().contains(target)) {
                print("clicked text \"" + t.text() + "\" at " + t.x() + ", " + t.y());
                s.mouseClicked(t.x() + 1, t.y() + 1, 0);
                return;
            }
        }
        throw new IllegalArgumentException("nothing labelled \"" + target + "\" on the screen");
    }

    // --- argument parsing ---

    private static String arg(String[] w, int i) {
        if (i >= w.length) throw new IllegalArgumentException("missing argument " + i + " for " + w[0]);
        return w[i];
    }

    private static double num(String[] w, int i) {
        return Double.parseDouble(arg(w, i));
    }

    private static BlockPos pos(String[] w, int i) {
        return new BlockPos((int) Math.floor(num(w, i)), (int) Math.floor(num(w, i + 1)), (int) Math.floor(num(w, i + 2)));
    }
}
