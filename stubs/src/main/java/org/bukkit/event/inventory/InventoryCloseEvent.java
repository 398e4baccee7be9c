// Stand-in for Bukkit's InventoryCloseEvent, not Bukkit's code.
package org.bukkit.event.inventory;

import org.bukkit.entity.HumanEntity;

public class InventoryCloseEvent {

    private final HumanEntity player;

    public InventoryCloseEvent(HumanEntity player) { this.player = player; }

    public HumanEntity getPlayer() { return player; }
}
