// Stand-in for Bukkit's InventoryClickEvent, not Bukkit's code: the clicked inventory is null outside the window.
package org.bukkit.event.inventory;

import org.bukkit.entity.HumanEntity;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;

/**
 * Unlike Bukkit's event, this stub carries no slot number, click type or action.
 */
public class InventoryClickEvent extends InventoryInteractEvent {

    private final Inventory clickedInventory;
    private final ItemStack currentItem;

    public InventoryClickEvent(InventoryView view, HumanEntity whoClicked, Inventory clickedInventory, ItemStack currentItem) {
        super(view, whoClicked);
        this.clickedInventory = clickedInventory;
        this.currentItem = currentItem;
    }

    public Inventory getClickedInventory() { return clickedInventory; }

    public ItemStack getCurrentItem() { return currentItem; }
}
