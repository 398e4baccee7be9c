// Stand-in for Bukkit's InventoryType, not Bukkit's code: CRAFTING is the top inventory when no menu is open.
package org.bukkit.event.inventory;

public enum InventoryType {
    CHEST, CRAFTING, PLAYER
}
