// Stand-in for Bukkit's InventoryDragEvent, not Bukkit's code.
package org.bukkit.event.inventory;

import org.bukkit.entity.HumanEntity;
import org.bukkit.inventory.InventoryView;

public class InventoryDragEvent extends InventoryInteractEvent {

    public InventoryDragEvent(InventoryView view, HumanEntity whoClicked) { super(view, whoClicked); }
}
