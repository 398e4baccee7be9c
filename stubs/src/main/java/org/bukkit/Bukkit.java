// Stand-in for Bukkit's static API, not Bukkit's code: each call goes to the running stand-in server.
package org.bukkit;

import java.util.Collection;
import java.util.UUID;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.Inventory;

public final class Bukkit {

    private static Server server;

    private Bukkit() {}

    static void setServer(Server running) { server = running; }

    public static Server getServer() { return server; }

    /**
     * Gives the Server object itself, where Bukkit gives a BukkitScheduler.
     */
    public static Server getScheduler() { return server; }

    public static Server getPluginManager() { return server; }

    public static Player getPlayerExact(String name) { return server.getPlayerExact(name); }

    public static Player getPlayer(UUID uuid) {
        return server.getOnlinePlayers().stream().filter(p -> p.getUniqueId().equals(uuid)).findFirst().orElse(null);
    }

    public static Collection<Player> getOnlinePlayers() { return server.getOnlinePlayers(); }

    public static CommandSender getConsoleSender() { return server.getConsoleSender(); }

    public static boolean dispatchCommand(CommandSender sender, String commandLine) {
        return server.dispatchCommand(sender, commandLine);
    }

    /**
     * The owner is ignored here, whereas Bukkit keeps it as the holder.
     */
    public static Inventory createInventory(Object owner, int size, String title) {
        return new Inventory(InventoryType.CHEST, size, title);
    }
}
