// Stand-in for Bukkit's ItemStack, not Bukkit's code: a material with its meta; getItemMeta gives a copy.
package org.bukkit.inventory;

import org.bukkit.Material;
import org.bukkit.inventory.meta.ItemMeta;

public class ItemStack {

    private final Material type;
    private ItemMeta meta = new ItemMeta();

    public ItemStack(Material type) { this.type = type; }

    public Material getType() { return type; }

    public ItemMeta getItemMeta() { return meta.copy(); }

    public boolean setItemMeta(ItemMeta itemMeta) {
        this.meta = itemMeta.copy();
        return true;
    }
}
