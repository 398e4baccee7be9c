// Stand-in for Bukkit's InventoryView, not Bukkit's code: what a player has open above its own inventory.
package org.bukkit.inventory;

public class InventoryView {

    private final Inventory top;

    public InventoryView(Inventory top) { this.top = top; }

    public Inventory getTopInventory() { return top; }

    public String getTitle() { return top.title; }
}
