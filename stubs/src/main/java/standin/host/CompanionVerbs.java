// Stand-in host verbs for the passport companions (Ember's Teams and Claims, Create: Numismatics, Curios, Immersive Paintings): the setup their own screens and commands would do.
package standin.host;

import dev.ithundxr.createnumismatics.Numismatics;
import dev.ithundxr.createnumismatics.content.backend.BankAccount;
import dev.tysontheember.embersclaims.server.ServerClaims;
import dev.tysontheember.embersclaims.team.Rank;
import dev.tysontheember.embersclaims.team.Team;
import dev.tysontheember.embersclaims.team.TeamStore;

import java.util.Arrays;
import java.util.EnumSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import net.conczin.immersive_paintings.ClientPaintingManager;
import net.conczin.immersive_paintings.Painting;
import net.conczin.immersive_paintings.ServerPaintingManager;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.neoforged.fml.ModList;
import top.theillusivec4.curios.api.CuriosApi;

public final class CompanionVerbs {
    private CompanionVerbs() {}

    public static List<String> help() {
        return List.of(
                "team create NAME COLOR LEADER   new Ember team (COLOR like #1E90FF), LEADER gets rank LEADER",
                "team rank TEAM PLAYER RANK      put PLAYER in TEAM with RANK (" + Arrays.toString(Rank.values()) + ")",
                "team leave PLAYER               PLAYER leaves their team (gets a personal team)",
                "teams                           list Ember teams and members",
                "claim TEAM|none X Z             claim (or free) the overworld chunk holding block X Z",
                "bank PLAYER AMOUNT|+AMOUNT      set (or deposit to) PLAYER's Numismatics balance",
                "curio PLAYER ITEM|hand          equip ITEM (or the held stack) into the first of PLAYER's Curios slots that takes it",
                "painting add ID NAME AUTHOR [nsfw]   add an Immersive Paintings painting (server and client lists)");
    }

    /** Runs a companion verb and returns what it prints, or null when the verb is not one of these. */
    public static String handle(Host host, String[] words) {
        if (words.length == 0) return null;
        try {
            switch (words[0]) {
                case "team": return team(host, words);
                case "teams": return teams(host.server());
                case "claim": return claim(host, words);
                case "bank": return bank(host, words);
                case "curio": return curio(host, words);
                case "painting": return painting(host, words);
                default: return null;
            }
        } catch (IllegalArgumentException e) {
            return "Error: " + e.getMessage();
        }
    }

    /** Called by the host after it moved a player: Ember posts its claim-enter event when the claim changes. */
    public static void onMove(ServerPlayer player, BlockPos from, BlockPos to) {
        if (ModList.get().isLoaded("embersclaims")) {
            ServerClaims.checkMove(player, from, to);
        }
    }

    private static String team(Host host, String[] w) {
        TeamStore store = TeamStore.get(host.server());
        String sub = w.length > 1 ? w[1] : "";
        switch (sub) {
            case "create": {
                need(w, 5, "team create NAME COLOR LEADER");
                ServerPlayer leader = player(host, w[4]);
                Team team = store.create(w[2], parseColor(w[3]), leader.getUUID());
                return "Team " + team.name() + " created (color " + String.format("#%06X", team.color() & 0xFFFFFF)
                        + ", leader " + w[4] + ")";
            }
            case "rank": {
                need(w, 5, "team rank TEAM PLAYER RANK");
                Team team = store.byName(w[2]);
                if (team == null || team.personal()) throw new IllegalArgumentException("No team named " + w[2]);
                ServerPlayer player = player(host, w[3]);
                Rank rank;
                try {
                    rank = Rank.valueOf(w[4].toUpperCase(Locale.ROOT));
                } catch (IllegalArgumentException e) {
                    throw new IllegalArgumentException("Unknown rank " + w[4] + "; ranks: " + Arrays.toString(Rank.values()));
                }
                store.setRank(team, player.getUUID(), rank);
                return w[3] + " is now " + rank + " of " + team.name();
            }
            case "leave": {
                need(w, 3, "team leave PLAYER");
                ServerPlayer player = player(host, w[2]);
                Team before = store.party(player.getUUID());
                store.leave(player.getUUID(), w[2]);
                return before == null || before.personal() ? w[2] + " is in no team" : w[2] + " left " + before.name();
            }
            default:
                throw new IllegalArgumentException("usage: team create|rank|leave ...");
        }
    }

    private static String teams(MinecraftServer server) {
        StringBuilder out = new StringBuilder();
        for (Team team : TeamStore.get(server).teams()) {
            if (TeamStore.SERVER.equals(team.id())) continue;
            if (out.length() > 0) out.append('\n');
            out.append(team.name()).append(team.personal() ? " (personal)" : "")
                    .append(String.format(" #%06X", team.color() & 0xFFFFFF)).append(':');
            team.members().forEach((id, rank) -> {
                ServerPlayer p = server.getPlayerList().getPlayer(id);
                out.append(' ').append(p == null ? id.toString() : p.getGameProfile().getName()).append('=').append(rank);
            });
        }
        return out.length() == 0 ? "No teams" : out.toString();
    }

    private static String claim(Host host, String[] w) {
        need(w, 4, "claim TEAM|none X Z");
        TeamStore store = TeamStore.get(host.server());
        Team team = null;
        if (!w[1].equalsIgnoreCase("none")) {
            team = store.byName(w[1]);
            if (team == null) throw new IllegalArgumentException("No team named " + w[1]);
        }
        int chunkX = parseInt(w[2]) >> 4;
        int chunkZ = parseInt(w[3]) >> 4;
        ServerLevel overworld = host.server().overworld();
        store.claim(overworld.dimension().location(), chunkX, chunkZ, team == null ? null : team.id());
        return team == null ? "Chunk " + chunkX + ", " + chunkZ + " is wilderness"
                : "Chunk " + chunkX + ", " + chunkZ + " claimed by " + team.name();
    }

    private static String bank(Host host, String[] w) {
        need(w, 3, "bank PLAYER AMOUNT|+AMOUNT");
        ServerPlayer player = player(host, w[1]);
        BankAccount account = Numismatics.BANK.getOrCreateAccount(player.getUUID(), BankAccount.Type.PLAYER);
        if (w[2].startsWith("+")) account.deposit(parseInt(w[2].substring(1)));
        else account.setBalance(parseInt(w[2]));
        return w[1] + "'s bank balance: " + account.getBalance() + " spurs";
    }

    private static String curio(Host host, String[] w) {
        need(w, 3, "curio PLAYER ITEM|hand");
        ServerPlayer player = player(host, w[1]);
        boolean fromHand = w[2].equalsIgnoreCase("hand");
        ItemStack stack;
        if (fromHand) {
            stack = player.getMainHandItem();
            if (stack.isEmpty()) throw new IllegalArgumentException(w[1] + " holds nothing");
        } else {
            ResourceLocation id = ResourceLocation.tryParse(w[2]);
            Item item = id == null || !BuiltInRegistries.ITEM.containsKey(id) ? null : BuiltInRegistries.ITEM.get(id);
            if (item == null) throw new IllegalArgumentException("Unknown item " + w[2]);
            stack = new ItemStack(item);
        }
        // As a click into the Curios screen: the first of the player's slots that takes the stack.
        Set<String> slots = CuriosApi.getCuriosInventory(player).map(inventory -> inventory.getCurios().keySet()).orElse(Set.of());
        for (String slot : slots) {
            if (!CuriosApi.equip(player, slot, stack)) continue;
            if (fromHand) player.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
            return "Equipped " + stack.getHoverName().getString() + " into " + w[1] + "'s " + slot + " slot";
        }
        return "Cannot equip " + stack.getHoverName().getString() + " into any of " + w[1] + "'s Curios slots " + slots;
    }

    private static String painting(Host host, String[] w) {
        if (w.length < 2 || !w[1].equals("add")) throw new IllegalArgumentException("usage: painting add ID NAME AUTHOR [nsfw]");
        need(w, 5, "painting add ID NAME AUTHOR [nsfw]");
        ResourceLocation id = ResourceLocation.tryParse(w[2]);
        if (id == null) throw new IllegalArgumentException("Bad painting id " + w[2]);
        EnumSet<Painting.Flag> flags = EnumSet.noneOf(Painting.Flag.class);
        if (w.length > 5 && w[5].equalsIgnoreCase("nsfw")) flags.add(Painting.Flag.NSFW);
        Painting painting = new Painting(w[3], w[4], flags);
        ServerPaintingManager.add(host.server(), id, painting);
        ClientPaintingManager.add(id, painting);
        return "Painting " + id + " \"" + w[3] + "\" by " + w[4] + (flags.isEmpty() ? "" : " (nsfw)") + " added";
    }

    private static ServerPlayer player(Host host, String name) {
        ServerPlayer player = host.player(name);
        if (player == null) throw new IllegalArgumentException("No player named " + name);
        return player;
    }

    private static void need(String[] w, int count, String usage) {
        if (w.length < count) throw new IllegalArgumentException("usage: " + usage);
    }

    private static int parseInt(String s) {
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException("Not a number: " + s);
        }
    }

    /** #RRGGBB, 0xRRGGBB or RRGGBB (hex), or a decimal number. */
    private static int parseColor(String s) {
        String hex = s.startsWith("#") ? s.substring(1) : s.startsWith("0x") || s.startsWith("0X") ? s.substring(2) : null;
        try {
            if (hex == null && s.length() == 6 && s.matches("[0-9a-fA-F]+") && !s.matches("[0-9]+")) hex = s;
            return hex != null ? Integer.parseInt(hex, 16) & 0xFFFFFF : Integer.parseInt(s) & 0xFFFFFF;
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException("Bad color " + s + " (use #RRGGBB)");
        }
    }
}
