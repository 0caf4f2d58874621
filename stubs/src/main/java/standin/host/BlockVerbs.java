// Stand-in host verb for what a player sees of a block in the overworld: its state (e.g. OPEN, POWERED) and the redstone signal it gives.
package standin.host;

import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.state.BlockState;

public final class BlockVerbs {
    private BlockVerbs() {
    }

    public static List<String> help() {
        return List.of("block X Y Z               a block's state and the redstone signal it gives");
    }

    /** Runs a block verb and returns what it prints, or null when the verb is not one of these. */
    public static String handle(Host host, String[] w) {
        if (!w[0].equals("block")) return null;
        if (w.length < 4) return "usage: block X Y Z";
        BlockPos pos = BlockPos.containing(Double.parseDouble(w[1]), Double.parseDouble(w[2]), Double.parseDouble(w[3]));
        ServerLevel level = host.server().overworld();
        BlockState state = level.getBlockState(pos);
        int signal = 0;
        if (state.isSignalSource()) for (Direction d : Direction.values()) signal = Math.max(signal, state.getSignal(level, pos, d));
        return pos.toShortString() + ": " + state + ", signal " + signal;
    }
}
