// Stand-in for Bukkit's HumanEntity, not Bukkit's code: who clicks in or closes an inventory.
package org.bukkit.entity;

public interface HumanEntity {
}
