/*
 * Cancels clicks and drags in the three reward menus and turns clicks into navigation or reward
 * claims. A menu is recognised by comparing the view title with the main title from config and
 * with the friends and streak titles from RewardsGUI. In the main menu, a clicked item's display
 * name is matched against the colored category names in config to open that category. In a
 * category menu, an arrow returns to the main menu, and a lore line tagged REWARD passes its
 * category and id to the reward manager before the category is reopened. A set of player UUIDs is
 * filled by registerOpen and pruned on close once the player's top inventory is back to the plain
 * crafting view.
 */
package dev.weldadex.friendsystem.listeners;

import dev.weldadex.friendsystem.FriendSystemPlugin;
import dev.weldadex.friendsystem.gui.RewardsGUI;
import dev.weldadex.friendsystem.utils.MessageUtil;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

/**
 * Listens for inventory interactions in the FriendSystem GUIs.
 *
 * playersInGui — Set UUID игроков, у которых открыта наша GUI.
 *
 * Получение наград через GUI:
 *   В категориях friends и streak награда берётся из тега REWARD:<category>:<id> в лоре предмета.
 *   Навигация стрелкой (MATERIAL arrow) возвращает в главное меню.
 */
public class GUIListener implements Listener {

    private final FriendSystemPlugin plugin;
    /**
     * Filled only through registerOpen and pruned only by the delayed task in onInventoryClose;
     * the synchronized wrapper guards each single add or remove.
     */
    private final Set<UUID> playersInGui = Collections.synchronizedSet(new HashSet<>());

    public GUIListener(FriendSystemPlugin plugin) { this.plugin = plugin; }

    /**
     * Nothing else in this listener adds entries, so whatever opens a menu has to call this for
     * the player to be tracked.
     */
    public void registerOpen(UUID uuid) { playersInGui.add(uuid); }

    @EventHandler
    public void onInventoryClose(InventoryCloseEvent event) {
        if (!(event.getPlayer() instanceof Player player)) return;
        UUID uuid = player.getUniqueId();
        // Проверка через 1 тик: если сверху снова CRAFTING, значит игрок
        // закрыл меню, а не переключился на другое.
        Bukkit.getScheduler().runTask(plugin, () -> {
            // The scheduled task sees the view left after the close, so reopening a menu in the
            // same tick, as a claim does, keeps the UUID in the set.
            if (player.getOpenInventory().getTopInventory().getType() == InventoryType.CRAFTING) {
                playersInGui.remove(uuid);
            }
        });
    }

    @EventHandler(priority = EventPriority.HIGH)
    public void onInventoryDrag(InventoryDragEvent event) {
        if (!(event.getWhoClicked() instanceof Player player)) return;
        // Titles are rebuilt from config on every drag, so a changed rewards_gui.title applies at
        // once; any drag in a matching view is cancelled, even one over the player's own slots.
        String title = event.getView().getTitle();
        String mainTitle    = MessageUtil.color(plugin.getConfig().getString("rewards_gui.title", "§6Награды"));
        String friendsTitle = RewardsGUI.friendsTitle(plugin);
        String streakTitle  = RewardsGUI.streakTitle(plugin);
        if (title.equals(mainTitle) || title.equals(friendsTitle) || title.equals(streakTitle)) {
            event.setCancelled(true);
        }
    }

    @EventHandler(priority = EventPriority.HIGH)
    public void onInventoryClick(InventoryClickEvent event) {
        if (!(event.getWhoClicked() instanceof Player player)) return;

        String title       = event.getView().getTitle();
        String mainTitle    = MessageUtil.color(plugin.getConfig().getString("rewards_gui.title", "§6Награды"));
        String friendsTitle = RewardsGUI.friendsTitle(plugin);
        String streakTitle  = RewardsGUI.streakTitle(plugin);

        // Clicks in any view without one of the three titles leave here untouched.
        if (!title.equals(mainTitle) && !title.equals(friendsTitle) && !title.equals(streakTitle)) return;

        // Cancelling before the inventory checks also blocks shift-clicks and other moves started
        // from the player's own inventory, which otherwise do nothing.
        event.setCancelled(true);
        // A null clicked inventory means the click landed outside the window.
        if (event.getClickedInventory() == null) return;
        if (event.getClickedInventory() == player.getInventory()) return;

        if (title.equals(mainTitle)) {
            ItemStack clicked = event.getCurrentItem();
            if (clicked == null || clicked.getType() == Material.GRAY_STAINED_GLASS_PANE) return;
            ItemMeta meta = clicked.getItemMeta();
            if (meta == null) return;

            // Each entry is expected to be a map with name and id; entries that are not maps are
            // skipped, and a missing list ignores the click.
            List<?> categories = plugin.getConfig().getList("rewards_gui.categories");
            if (categories == null) return;
            for (Object obj : categories) {
                if (!(obj instanceof Map)) continue;
                @SuppressWarnings("unchecked")
                Map<String, Object> cat = (Map<String, Object>) obj;
                // The name is colored the same way as the title so it can equal the item's display
                // name; a missing name or id falls back to an empty string.
                String catName = MessageUtil.color((String) cat.getOrDefault("name", ""));
                String catId   = (String) cat.getOrDefault("id", "");
                // The first matching entry wins, so duplicate names always open the earlier
                // category.
                if (catName.equals(meta.getDisplayName())) {
                    RewardsGUI.openCategory(plugin, player, catId);
                    return;
                }
            }
            return;
        }

        boolean isFriendsGui = title.equals(friendsTitle);
        String category = isFriendsGui ? "friends" : "streak";

        ItemStack clicked = event.getCurrentItem();
        if (clicked == null || clicked.getType() == Material.GRAY_STAINED_GLASS_PANE) return;

        // Стрелка — вернуться назад
        if (clicked.getType() == Material.ARROW) {
            RewardsGUI.openMain(plugin, player);
            return;
        }

        // Парсим лор предмета на наличие тега REWARD:<category>:<id>
        ItemMeta meta = clicked.getItemMeta();
        if (meta == null) return;
        List<String> lore = meta.getLore();
        if (lore == null) return;
        for (String line : lore) {
            // The prefix is nine characters, since § counts as one char, and substring(9) removes
            // it; for example, "§0REWARD:friends:3" gives parts "friends" and "3".
            if (!line.startsWith("§0REWARD:")) continue;
            String[] parts = line.substring(9).split(":");
            // Only the first tagged line is read, and a tag with fewer than two parts ends the
            // click without a grant.
            if (parts.length < 2) return;
            String cat  = parts[0];
            // A non-numeric id throws NumberFormatException out of the handler after the click has
            // already been cancelled.
            int    id   = Integer.parseInt(parts[1]);
            plugin.getRewardManager().grantGuiReward(player, cat, id);
            // Открываем ту же категорию заново
            RewardsGUI.openCategory(plugin, player, cat);
            return;
        }
    }
}
