package dev.weldadex.friendsystem.utils;

import dev.weldadex.friendsystem.FriendSystemPlugin;

import org.bukkit.ChatColor;

public class MessageUtil {

    /**
     * Returns the prefix from config.
     */
    public static String prefix(FriendSystemPlugin plugin) {
        // The default already uses § codes, which translation leaves unchanged.
        return color(plugin.getConfig().getString("messages.prefix", "\u00a76[FriendSystem] \u00a7r"));
    }

    /**
     * Returns a color-coded message from config under "messages." + key.
     */
    public static String get(FriendSystemPlugin plugin, String key) {
        String msg = plugin.getConfig().getString("messages." + key);
        // A missing key returns a visible red marker instead of null, so callers can still call
        // replace. The warning is logged on every lookup.
        if (msg == null) {
            plugin.getLogger().warning("Missing message key: messages." + key);
            return "\u00a7c[Missing: " + key + "]";
        }
        return color(msg);
    }

    /**
     * Returns a color-coded message with the prefix prepended.
     */
    public static String full(FriendSystemPlugin plugin, String key) {
        return prefix(plugin) + get(plugin, key);
    }

    /**
     * Returns a full message with the given placeholder replaced by value.
     */
    public static String full(FriendSystemPlugin plugin, String key, String placeholder, String value) {
        // The placeholder is replaced before the prefix is added, so prefix text is never
        // substituted.
        return prefix(plugin) + get(plugin, key).replace(placeholder, value);
    }

    /**
     * Translates & color codes into Minecraft color codes.
     */
    public static String color(String text) {
        // Null becomes an empty string.
        if (text == null) return "";
        return ChatColor.translateAlternateColorCodes('&', text);
    }
}
