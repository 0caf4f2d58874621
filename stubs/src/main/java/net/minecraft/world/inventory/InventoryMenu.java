// Stand-in for net.minecraft.world.inventory.InventoryMenu (Minecraft): the player's own inventory container; syncing is a no-op here.
package net.minecraft.world.inventory;

import net.minecraft.world.entity.player.Player;

public class InventoryMenu {
    private final Player owner;

    public InventoryMenu(Player owner) {
        this.owner = owner;
    }

    public Player getOwner() { return owner; }

    // The server and the client share the inventory objects here, so there is nothing to send.
    public void broadcastChanges() { }
}
