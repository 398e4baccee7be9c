/*
 * Dispatches the friend command by its first argument, case-insensitively, to three actions:
 * showing the caller's referral code, listing their friend count against every configured level,
 * and an admin-only streak restore that the streak manager carries out. The code and progress
 * actions need a player sender and create that player's data record if it is missing, while
 * restore works from any sender with the admin permission. An empty or unknown subcommand prints
 * help, and tab completion offers only the subcommand names.
 */
package dev.weldadex.friendsystem.commands;

import dev.weldadex.friendsystem.FriendSystemPlugin;
import dev.weldadex.friendsystem.models.PlayerData;
import dev.weldadex.friendsystem.utils.MessageUtil;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;

/**
 * /friend — команда плагина
 * Подкоманды: code, progress, restore (admin)
 */
public class FriendCommand implements CommandExecutor, TabCompleter {

    private final FriendSystemPlugin plugin;

    public FriendCommand(FriendSystemPlugin plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (args.length == 0) {
            sendHelp(sender);
            return true;
        }

        // Any unrecognised first argument falls through to help, and the method always returns
        // true, so Bukkit never prints the command's usage line.
        switch (args[0].toLowerCase()) {
            case "code" -> handleCode(sender);
            case "progress" -> handleProgress(sender);
            case "restore" -> handleRestore(sender, args);
            default -> sendHelp(sender);
        }
        return true;
    }

    // ─────────────────────────────────────────────────────────────
    // /friend code
    // ─────────────────────────────────────────────────────────────

    private void handleCode(CommandSender sender) {
        if (!(sender instanceof Player player)) {
            sender.sendMessage(MessageUtil.get(plugin, "only_players"));
            return;
        }
        // getOrCreatePlayer is used rather than a plain lookup, so a player with no stored record
        // gets one here instead of a null.
        PlayerData pd = plugin.getDataManager().getOrCreatePlayer(player.getUniqueId(), player.getName());
        player.sendMessage(MessageUtil.full(plugin, "your_code", "%code%", pd.getReferralCode()));
    }

    // ─────────────────────────────────────────────────────────────
    // /friend progress
    // ─────────────────────────────────────────────────────────────

    @SuppressWarnings("unchecked")
    private void handleProgress(CommandSender sender) {
        if (!(sender instanceof Player player)) {
            sender.sendMessage(MessageUtil.get(plugin, "only_players"));
            return;
        }
        PlayerData pd = plugin.getDataManager().getOrCreatePlayer(player.getUniqueId(), player.getName());

        player.sendMessage(MessageUtil.get(plugin, "progress_header"));

        // Прогресс друзей
        player.sendMessage(MessageUtil.get(plugin, "progress_friends_count")
            .replace("%count%", String.valueOf(pd.getFriendsCount())));

        // Все уровни
        List<?> levels = plugin.getConfig().getList("levels");
        // Each levels entry is a map with id, goal and title. Entries that are not maps are
        // skipped, and missing keys default to id 0, goal 0 and the title 'Level <id>'.
        if (levels != null) {
            for (Object obj : levels) {
                if (!(obj instanceof Map)) continue;
                Map<String, Object> level = (Map<String, Object>) obj;
                int id = (int) level.getOrDefault("id", 0);
                int goal = (int) level.getOrDefault("goal", 0);
                String title = (String) level.getOrDefault("title", "Level " + id);

                // Status is chosen in priority order: a received level is done even if its goal is
                // met, otherwise it is available once the friend count reaches the goal, otherwise
                // it is locked. For example, 5 friends against goal 3, not yet received, shows as
                // available.
                boolean received = pd.getReceivedLevels().contains(id);
                boolean available = !received && pd.getFriendsCount() >= goal;

                String key = received ? "progress_level_done" :
                             available ? "progress_level_available" : "progress_level_locked";

                player.sendMessage(MessageUtil.get(plugin, key)
                    .replace("%title%", title)
                    .replace("%current%", String.valueOf(pd.getFriendsCount()))
                    .replace("%goal%", String.valueOf(goal)));
            }
        }

        player.sendMessage(MessageUtil.get(plugin, "progress_footer"));
    }

    // ─────────────────────────────────────────────────────────────
    // /friend restore (только admin)
    // ─────────────────────────────────────────────────────────────

    private void handleRestore(CommandSender sender, String[] args) {
        // Permission is checked before the argument count, so a sender without the admin
        // permission never sees the usage message.
        if (!sender.hasPermission("friendsystem.admin")) {
            sender.sendMessage(MessageUtil.get(plugin, "friend_no_permission"));
            return;
        }
        if (args.length < 3) {
            sender.sendMessage(MessageUtil.get(plugin, "friend_restore_usage"));
            return;
        }
        // args[1] and args[2] are passed on unchanged, and the returned string is sent directly,
        // without a MessageUtil lookup.
        String result = plugin.getStreakManager().restoreStreak(args[1], args[2]);
        sender.sendMessage(result);
    }

    private void sendHelp(CommandSender sender) {
        sender.sendMessage(MessageUtil.get(plugin, "friend_help_header"));
        sender.sendMessage(MessageUtil.get(plugin, "friend_help_code"));
        sender.sendMessage(MessageUtil.get(plugin, "friend_help_activate"));
        sender.sendMessage(MessageUtil.get(plugin, "friend_help_progress"));
        // The restore line is shown only to senders who hold the admin permission.
        if (sender.hasPermission("friendsystem.admin")) {
            sender.sendMessage(MessageUtil.get(plugin, "friend_help_restore"));
        }
        sender.sendMessage(MessageUtil.get(plugin, "friend_help_footer"));
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        // Completion is offered for the first argument only; later arguments, including restore's
        // two, get an empty list.
        if (args.length == 1) {
            return Arrays.asList("code", "progress", "restore");
        }
        return List.of();
    }
}
