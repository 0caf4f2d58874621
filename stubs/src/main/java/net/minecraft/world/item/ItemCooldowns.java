// Stand-in for net.minecraft.world.item.ItemCooldowns (Minecraft): per-item cooldowns of a player, counted in ticks.
package net.minecraft.world.item;

import java.util.HashMap;
import java.util.Map;

public class ItemCooldowns {
    private record Window(int start, int end) { }

    private final Map<Item, Window> cooldowns = new HashMap<>();
    private int tickCount;

    public boolean isOnCooldown(Item item) {
        return getCooldownPercent(item, 0.0f) > 0.0f;
    }

    public float getCooldownPercent(Item item, float partialTick) {
        Window window = cooldowns.get(item);
        if (window == null) return 0.0f;
        float total = window.end - window.start;
        float left = window.end - (tickCount + partialTick);
        return total <= 0 ? 0.0f : Math.max(0.0f, Math.min(1.0f, left / total));
    }

    public void addCooldown(Item item, int ticks) {
        // No callback here; Minecraft's server-side cooldowns send each new cooldown to the
        // client.
        cooldowns.put(item, new Window(tickCount, tickCount + ticks));
    }

    // Called once per player tick; drops expired entries.
    public void tick() {
        tickCount++;
        cooldowns.values().removeIf(window -> window.end <= tickCount);
    }
}
