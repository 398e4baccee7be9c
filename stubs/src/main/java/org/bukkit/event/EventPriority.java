// Stand-in for Bukkit's EventPriority, not Bukkit's code: handlers are called in this order.
package org.bukkit.event;

public enum EventPriority {
    LOWEST, LOW, NORMAL, HIGH, HIGHEST, MONITOR
}
