// Stand-in for Bukkit's InventoryInteractEvent, not Bukkit's code: a cancellable click or drag in an open view.
package org.bukkit.event.inventory;

import org.bukkit.entity.HumanEntity;
import org.bukkit.inventory.InventoryView;

public class InventoryInteractEvent {

    private final InventoryView view;
    private final HumanEntity whoClicked;
    private boolean cancelled;

    public InventoryInteractEvent(InventoryView view, HumanEntity whoClicked) {
        this.view = view;
        this.whoClicked = whoClicked;
    }

    public InventoryView getView() { return view; }

    public HumanEntity getWhoClicked() { return whoClicked; }

    public boolean isCancelled() { return cancelled; }

    public void setCancelled(boolean cancelled) { this.cancelled = cancelled; }
}
