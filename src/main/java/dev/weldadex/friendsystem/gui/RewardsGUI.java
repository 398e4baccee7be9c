/*
 * Builds the reward chest menus as Bukkit inventories. The main menu's category buttons come from
 * config. Each category menu draws every reward as taken, available or locked, based on the
 * player's stored progress. Every menu is first filled with named grey glass, then gets its items
 * at their configured slots, and opens only after the player's UUID is registered with the GUI
 * listener. Category reward items carry an extra last lore line that names the category and the
 * reward id.
 */
package dev.weldadex.friendsystem.gui;

import dev.weldadex.friendsystem.FriendSystemPlugin;
import dev.weldadex.friendsystem.models.PlayerData;
import dev.weldadex.friendsystem.utils.MessageUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

/**
 * Строит и открывает Инвентари наград:
 *  - Главное меню (категории)
 *  - Меню за друзей
 *  - Меню за серию дней
 */
public class RewardsGUI {

    // ── Заголовки инвентарей ─────────────────────────────────────

    public static String friendsTitle(FriendSystemPlugin plugin) {
        return MessageUtil.get(plugin, "gui_friends_title");
    }

    public static String streakTitle(FriendSystemPlugin plugin) {
        return MessageUtil.get(plugin, "gui_streak_title");
    }

    // ── Главное меню ─────────────────────────────────────────────

    @SuppressWarnings("unchecked")
    public static void openMain(FriendSystemPlugin plugin, Player player) {
        // The size comes from config and defaults to 54. Bukkit accepts chest inventories only in
        // multiples of 9, so the configured value must be one.
        int size = plugin.getConfig().getInt("rewards_gui.size", 54);
        String title = MessageUtil.color(plugin.getConfig().getString("rewards_gui.title", "§6Награды"));
        Inventory inv = Bukkit.createInventory(null, size, title);

        // Заполняем стеклом
        fillGlass(plugin, inv);

        // Кнопки категорий
        List<?> categories = plugin.getConfig().getList("rewards_gui.categories");
        // Each category entry is a map of slot, name, item and lore. Entries that are not maps are
        // skipped, a missing slot puts the button in slot 0, and a missing item gives a chest.
        if (categories != null) {
            for (Object obj : categories) {
                if (!(obj instanceof Map)) continue;
                Map<String, Object> cat = (Map<String, Object>) obj;
                int slot = (int) cat.getOrDefault("slot", 0);
                String name = MessageUtil.color((String) cat.getOrDefault("name", "Category"));
                String itemStr = (String) cat.getOrDefault("item", "CHEST");
                List<String> lore = colorList((List<String>) cat.get("lore"));

                inv.setItem(slot, buildItem(parseMaterial(itemStr), name, lore));
            }
        }

        registerAndOpen(plugin, player, inv);
    }

    // ── Меню категории (друзья или серия дней) ───────────────────

    @SuppressWarnings("unchecked")
    public static void openCategory(FriendSystemPlugin plugin, Player player, String category) {
        // Any category other than 'friends' is treated as the streak category, both for this title
        // and for the config list below.
        String title = category.equals("friends") ? friendsTitle(plugin) : streakTitle(plugin);
        Inventory inv = Bukkit.createInventory(null, 54, title);

        fillGlass(plugin, inv);

        PlayerData pd = plugin.getDataManager().getPlayer(player.getUniqueId());
        // Without stored player data the menu opens with only the glass filler, so it has no
        // reward items and no back button.
        if (pd == null) { registerAndOpen(plugin, player, inv); return; }

        String configKey = category.equals("friends") ? "friends_rewards" : "streak_gui_rewards";
        List<?> rewards = plugin.getConfig().getList(configKey);
        if (rewards != null) {
            for (Object obj : rewards) {
                if (!(obj instanceof Map)) continue;
                Map<String, Object> reward = (Map<String, Object>) obj;

                // Missing keys default to id 0, goal 0, slot 13 and no progress bar.
                int id = (int) reward.getOrDefault("id", 0);
                int goal = (int) reward.getOrDefault("goal", 0);
                int slot = (int) reward.getOrDefault("slot", 13);
                boolean progBar = (boolean) reward.getOrDefault("progress_bar", false);

                String itemAvail = (String) reward.getOrDefault("item_available", "GOLD_BLOCK");
                String itemLocked = (String) reward.getOrDefault("item_locked", "DEAD_TUBE_CORAL_BLOCK");
                String itemTaken = (String) reward.getOrDefault("item_taken", "GOLD_ORE");
                List<String> loreAvail = (List<String>) reward.get("lore_available");
                List<String> loreLocked = (List<String>) reward.get("lore_locked");
                List<String> loreTaken = (List<String>) reward.get("lore_taken");

                boolean taken, available;
                String displayName;
                int current;

                if (category.equals("friends")) {
                    taken = pd.getReceivedLevels().contains(id);
                    current = pd.getFriendsCount();
                    available = !taken && current >= goal;
                } else {
                    // Streak rewards are marked as taken by their goal, not their id, and progress
                    // is the player's best streak. Friend rewards use the id and the current
                    // friend count.
                    taken = pd.getReceivedStreakRewards().contains(goal);
                    current = plugin.getStreakManager().getBestStreak(player.getName());
                    available = !taken && current >= goal;
                }

                Material mat;
                List<String> lore;

                // Taken is checked before available, so a claimed reward is never shown as
                // available even when its goal is met. Locked lore is built from its template plus
                // an optional bar, while the other two states fall back to a default message when
                // no lore is configured.
                if (taken) {
                    mat = parseMaterial(itemTaken);
                    lore = loreTaken != null ? colorList(loreTaken) : List.of(MessageUtil.get(plugin, "gui_default_lore_taken"));
                    displayName = MessageUtil.get(plugin, "gui_item_taken_name");
                } else if (available) {
                    mat = parseMaterial(itemAvail);
                    lore = loreAvail != null ? colorList(loreAvail) : List.of(MessageUtil.get(plugin, "gui_default_lore_available"));
                    displayName = MessageUtil.get(plugin, "gui_item_available_name");
                } else {
                    mat = parseMaterial(itemLocked);
                    lore = buildLockedLore(plugin, loreLocked, current, goal, progBar);
                    String nameKey = category.equals("friends") ? "gui_item_locked_name_friends" : "gui_item_locked_name_streak";
                    displayName = MessageUtil.get(plugin, nameKey).replace("%goal%", String.valueOf(goal));
                }

                ItemStack item = buildItem(mat, displayName, lore);
                // Прячем тег награды в лоре (строка чёрным цветом §0)
                ItemMeta meta = item.getItemMeta();
                if (meta != null) {
                    // The tag is added after the built lore, so a friends reward with id 3 ends
                    // with the line '§0REWARD:friends:3'.
                    List<String> l = meta.getLore() != null ? new ArrayList<>(meta.getLore()) : new ArrayList<>();
                    l.add("§0REWARD:" + category + ":" + id);
                    meta.setLore(l);
                    item.setItemMeta(meta);
                }
                inv.setItem(slot, item);
            }
        }

        // Кнопка «назад»
        String backName = MessageUtil.get(plugin, "gui_back_name");
        String backLore = MessageUtil.get(plugin, "gui_back_lore");
        // Slot 49 is the middle of the bottom row of the 54-slot menu.
        inv.setItem(49, buildItem(Material.ARROW, backName, List.of(backLore)));

        registerAndOpen(plugin, player, inv);
    }

    // ── Вспомогательные методы ───────────────────────────────────

    private static void registerAndOpen(FriendSystemPlugin plugin, Player player, Inventory inv) {
        // Registration happens before openInventory, so the player is already recorded with the
        // listener when the inventory opens.
        plugin.getGuiListener().registerOpen(player.getUniqueId());
        player.openInventory(inv);
    }

    private static List<String> buildLockedLore(FriendSystemPlugin plugin, List<String> template,
                                                 int current, int goal, boolean progressBar) {
        List<String> result = new ArrayList<>();
        if (template != null) {
            for (String line : template) {
                // Each template line is coloured first and then has its placeholders replaced. A
                // null template gives no text lines, only the bar if one is requested.
                result.add(MessageUtil.color(line)
                    .replace("%current%", String.valueOf(current))
                    .replace("%goal%", String.valueOf(goal)));
            }
        }
        if (progressBar) {
            result.add(buildProgressBar(plugin, current, goal));
        }
        return result;
    }

    private static String buildProgressBar(FriendSystemPlugin plugin, int current, int goal) {
        int bars = 20;
        // filled is the share of 20 segments, capped at 20, and is 0 when the goal is not
        // positive. For example, 7 of 10 gives (int)(0.7*20) = 14 filled segments.
        int filled = goal > 0 ? Math.min((int)((double) current / goal * bars), bars) : 0;
        String filledColor = MessageUtil.get(plugin, "gui_progress_bar_filled_color");
        String emptyColor = MessageUtil.get(plugin, "gui_progress_bar_empty_color");
        StringBuilder sb = new StringBuilder(filledColor);
        for (int i = 0; i < bars; i++) {
            // The colour changes once, just before the first empty segment. At 0 filled the empty
            // colour directly follows the filled colour, and at 20 filled it is never added.
            if (i == filled) sb.append(emptyColor);
            sb.append("█");
        }
        sb.append(MessageUtil.get(plugin, "gui_progress_bar_suffix")
                .replace("%current%", String.valueOf(current))
                .replace("%goal%", String.valueOf(goal)));
        return sb.toString();
    }

    private static void fillGlass(FriendSystemPlugin plugin, Inventory inv) {
        String name = MessageUtil.get(plugin, "gui_filler_name");
        // The same glass ItemStack is passed for every slot, so all filler panes share one name
        // and an empty lore.
        ItemStack glass = buildItem(Material.GRAY_STAINED_GLASS_PANE, name, List.of());
        for (int i = 0; i < inv.getSize(); i++) {
            inv.setItem(i, glass);
        }
    }

    public static ItemStack buildItem(Material mat, String name, List<String> lore) {
        ItemStack item = new ItemStack(mat);
        ItemMeta meta = item.getItemMeta();
        if (meta != null) {
            meta.setDisplayName(name);
            meta.setLore(new ArrayList<>(lore));
            item.setItemMeta(meta);
        }
        return item;
    }

    private static List<String> colorList(List<String> list) {
        // A null list becomes an empty immutable list.
        if (list == null) return List.of();
        List<String> out = new ArrayList<>();
        for (String s : list) out.add(MessageUtil.color(s));
        return out;
    }

    private static Material parseMaterial(String s) {
        // Names are upper-cased before the lookup. Any failure, including an unknown name or a
        // null string, falls back to STONE.
        try { return Material.valueOf(s.toUpperCase()); }
        catch (Exception e) { return Material.STONE; }
    }
}
