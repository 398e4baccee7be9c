/*
 * Handles the streak command for players only. It checks the arguments for each subcommand and
 * then hands the work to the streak manager: sending, accepting and declining invites, listing,
 * ranking, showing info and breaking a streak. An invite needs the target to be online under its
 * full name and to be someone other than the sender. Accept and decline report a missing invite
 * when the manager returns false. Tab completion suggests subcommands first, then online player
 * names for the subcommands that take a name.
 */
package dev.weldadex.friendsystem.commands;

import dev.weldadex.friendsystem.FriendSystemPlugin;
import dev.weldadex.friendsystem.utils.MessageUtil;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;

/**
 * /streak — команды серии дней
 * Подкоманды: invite, accept, decline, list, top, info, break
 */
public class StreakCommand implements CommandExecutor, TabCompleter {

    private final FriendSystemPlugin plugin;

    public StreakCommand(FriendSystemPlugin plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!(sender instanceof Player player)) {
            sender.sendMessage(MessageUtil.get(plugin, "only_players"));
            return true;
        }

        if (args.length == 0) {
            sendHelp(player);
            return true;
        }

        // Subcommand matching is case-insensitive. Each branch that needs a second argument
        // returns early with its own usage message when that argument is absent.
        switch (args[0].toLowerCase()) {
            case "invite" -> {
                if (args.length < 2) { player.sendMessage(MessageUtil.get(plugin, "streak_invite_usage")); return true; }
                // getPlayerExact finds only online players matched on the full name, so offline or
                // partly typed names lead to player_not_found.
                Player target = Bukkit.getPlayerExact(args[1]);
                if (target == null) { player.sendMessage(MessageUtil.full(plugin, "player_not_found")); return true; }
                // Inviting yourself is refused here, before the manager is called.
                if (target.equals(player)) { player.sendMessage(MessageUtil.full(plugin, "streak_self")); return true; }
                plugin.getStreakManager().sendInvite(player, target);
            }
            case "accept" -> {
                if (args.length < 2) { player.sendMessage(MessageUtil.get(plugin, "streak_accept_usage")); return true; }
                // acceptInvite and declineInvite take the other player's name as typed, and a
                // false result is shown as streak_no_invite.
                if (!plugin.getStreakManager().acceptInvite(player, args[1]))
                    player.sendMessage(MessageUtil.full(plugin, "streak_no_invite"));
            }
            case "decline" -> {
                if (args.length < 2) { player.sendMessage(MessageUtil.get(plugin, "streak_decline_usage")); return true; }
                if (!plugin.getStreakManager().declineInvite(player, args[1]))
                    player.sendMessage(MessageUtil.full(plugin, "streak_no_invite"));
            }
            case "list" -> plugin.getStreakManager().showList(player);
            case "top" -> plugin.getStreakManager().showTop(player);
            case "info" -> {
                if (args.length < 2) { player.sendMessage(MessageUtil.get(plugin, "streak_info_usage")); return true; }
                // Unlike invite, info and break pass the name straight to the manager without
                // checking that the player is online.
                plugin.getStreakManager().showInfo(player, args[1]);
            }
            case "break" -> {
                if (args.length < 2) { player.sendMessage(MessageUtil.get(plugin, "streak_break_usage")); return true; }
                plugin.getStreakManager().breakStreak(player, args[1]);
            }
            default -> sendHelp(player);
        }
        return true;
    }

    private void sendHelp(Player player) {
        player.sendMessage(MessageUtil.get(plugin, "streak_help_header"));
        player.sendMessage(MessageUtil.get(plugin, "streak_help_invite"));
        player.sendMessage(MessageUtil.get(plugin, "streak_help_accept"));
        player.sendMessage(MessageUtil.get(plugin, "streak_help_decline"));
        player.sendMessage(MessageUtil.get(plugin, "streak_help_list"));
        player.sendMessage(MessageUtil.get(plugin, "streak_help_top"));
        player.sendMessage(MessageUtil.get(plugin, "streak_help_info"));
        player.sendMessage(MessageUtil.get(plugin, "streak_help_break"));
        player.sendMessage(MessageUtil.get(plugin, "streak_help_footer"));
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        if (args.length == 1) {
            return Arrays.asList("invite", "accept", "decline", "list", "top", "info", "break");
        }
        // Name suggestions apply only to subcommands whose second argument is a player; list and
        // top get none.
        if (args.length == 2 && List.of("invite", "accept", "decline", "info", "break")
            .contains(args[0].toLowerCase())) {
            // Matching is a case-insensitive prefix test, so typing 'al' suggests an online player
            // named 'Alex'.
            String prefix = args[1].toLowerCase();
            return Bukkit.getOnlinePlayers().stream()
                .map(Player::getName)
                .filter(n -> n.toLowerCase().startsWith(prefix))
                .collect(Collectors.toList());
        }
        return List.of();
    }
}
