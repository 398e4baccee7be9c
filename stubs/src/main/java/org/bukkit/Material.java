// Stand-in for Bukkit's Material, not Bukkit's code: the materials the plugin and its config.yml name.
package org.bukkit;

public enum Material {
    ARROW, CHEST, CLOCK, DEAD_TUBE_CORAL_BLOCK, EMERALD, GOLD_BLOCK, GOLD_ORE,
    GRAY_STAINED_GLASS_PANE, STONE
}
