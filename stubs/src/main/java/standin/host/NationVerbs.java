// Stand-in host verbs for the Nations mod: the setup its own commands would do (found, roles, claims, disband).
package standin.host;

import com.rennelia.nation.Nation;
import com.rennelia.nation.NationManager;
import com.rennelia.nation.NationsSavedData;

import java.util.List;
import java.util.Locale;

public final class NationVerbs {
    private NationVerbs() {
    }

    public static List<String> help() {
        return List.of(
                "nation create NAME LEADER [COLOR]   found a nation (COLOR like #1E90FF)",
                "nation role NATION PLAYER ROLE|none  " + List.of(Nation.Role.values()) + ", or none to leave",
                "nation claim NATION|none X Z         claim (or free) the overworld chunk holding block X Z",
                "nation disband NAME");
    }

    /** Runs a nation verb and returns what it prints, or null when the verb is not one of these. */
    public static String handle(Host host, String[] w) {
        if (w.length < 3 || !w[0].equals("nation")) return null;
        NationsSavedData data = NationManager.getData(host.server());
        try {
            switch (w[1]) {
                case "create": {
                    Nation nation = data.create(w[2], w.length > 4 ? w[4] : "#FFFFFF", Host.offlineId(w[3]));
                    return "Nation " + nation.getName() + " founded by " + w[3];
                }
                case "role": {
                    Nation nation = nation(data, w[2]);
                    Nation.Role role = w[4].equalsIgnoreCase("none") ? null : Nation.Role.valueOf(w[4].toUpperCase(Locale.ROOT));
                    data.setRole(Host.offlineId(w[3]), role == null ? null : nation, role);
                    return w[3] + (role == null ? " left " + nation.getName() : " is " + role + " of " + nation.getName());
                }
                case "claim": {
                    Nation nation = w[2].equalsIgnoreCase("none") ? null : nation(data, w[2]);
                    int chunkX = Integer.parseInt(w[3]) >> 4, chunkZ = Integer.parseInt(w[4]) >> 4;
                    data.claim(host.server().overworld().dimension().location().toString(), chunkX, chunkZ, nation);
                    return "Chunk " + chunkX + ", " + chunkZ + (nation == null ? " is wilderness" : " claimed by " + nation.getName());
                }
                case "disband": {
                    Nation nation = nation(data, w[2]);
                    data.disband(nation);
                    return "Nation " + nation.getName() + " disbanded";
                }
                default:
                    return "usage: nation create|role|claim|disband ...";
            }
        } catch (ArrayIndexOutOfBoundsException e) {
            return "Error: missing arguments (see help)";
        } catch (IllegalArgumentException e) {
            return "Error: " + e.getMessage();
        }
    }

    private static Nation nation(NationsSavedData data, String name) {
        Nation nation = data.byName(name);
        if (nation == null) throw new IllegalArgumentException("No nation named " + name);
        return nation;
    }
}
