// Stand-in for Paper's Player, not Paper's code: an online player of the stand-in server (offline-mode
// UUID from the name, ops have every permission); what it is sent is printed as [NAME] text.
package org.bukkit.entity;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

import net.kyori.adventure.audience.Audience;
import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.TextComponent;

import org.bukkit.Bukkit;
import org.bukkit.command.CommandSender;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;

public class Player implements HumanEntity, CommandSender, Audience {

    private final String name;
    private final UUID uuid;
    private final Inventory inventory = new Inventory(InventoryType.PLAYER, 36, "Inventory");
    private InventoryView view = noMenu();

    public Player(String name) {
        this.name = name;
        this.uuid = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    public String getName() { return name; }

    public UUID getUniqueId() { return uuid; }

    public boolean hasPermission(String permission) { return Bukkit.getServer().isOp(name); }

    public void sendMessage(String message) { Bukkit.getServer().print("[" + name + "] " + message); }

    /** A chat component prints as its text, each click command after it in parentheses. */
    @Override
    public void sendMessage(Component message) { sendMessage(plain(message)); }

    private static String plain(Component component) {
        StringBuilder text = new StringBuilder(component instanceof TextComponent t ? t.content() : "");
        component.children().forEach(child -> text.append(plain(child)));
        if (component.clickEvent() != null) text.append(" (").append(component.clickEvent().value()).append(")");
        return text.toString();
    }

    public Inventory getInventory() { return inventory; }

    public InventoryView getOpenInventory() { return view; }

    public void openInventory(Inventory top) {
        if (view.getTopInventory().getType() != InventoryType.CRAFTING) closeInventory();
        view = new InventoryView(top);
    }

    public void closeInventory() {
        Bukkit.getPluginManager().callEvent(new InventoryCloseEvent(this));
        view = noMenu();
    }

    /** With no menu open the top inventory is the player's crafting grid. */
    private static InventoryView noMenu() {
        return new InventoryView(new Inventory(InventoryType.CRAFTING, 5, "Crafting"));
    }
}
