/*
 * Handles the code-activation command: the first argument is upper-cased and handed to the
 * referral manager, and the message key it returns is filled with the code and the code owner's
 * name before being sent after the plugin prefix. Console senders and calls without an argument
 * get a message and nothing is activated.
 */
package dev.weldadex.friendsystem.commands;

import dev.weldadex.friendsystem.FriendSystemPlugin;
import dev.weldadex.friendsystem.models.PlayerData;
import dev.weldadex.friendsystem.utils.MessageUtil;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/**
 * /code <КОД>
 */
public class CodeCommand implements CommandExecutor {

    private final FriendSystemPlugin plugin;

    public CodeCommand(FriendSystemPlugin plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!(sender instanceof Player player)) {
            sender.sendMessage(MessageUtil.get(plugin, "only_players"));
            return true;
        }

        if (args.length == 0) {
            player.sendMessage(MessageUtil.full(plugin, "code_usage"));
            return true;
        }

        // Upper-casing means the typed case does not matter, so 'ab12' and 'AB12' are activated
        // and looked up as the same code.
        String code = args[0].toUpperCase();
        String resultKey = plugin.getReferralManager().activateCode(player, code);

        // Имя владельца кода подставляется в сообщение результата
        PlayerData inviter = plugin.getDataManager().getPlayerByCode(code);
        // If no player owns the code, %inviter% becomes an empty string.
        String msg = MessageUtil.get(plugin, resultKey)
            .replace("%code%", code)
            .replace("%inviter%", inviter != null ? inviter.getName() : "");
        player.sendMessage(MessageUtil.prefix(plugin) + msg);
        return true;
    }
}
