// Stand-in for Bukkit's Command and PluginCommand, not Bukkit's code: a plugin.yml command, with its executor and tab completer.
package org.bukkit.command;

public class Command {

    private CommandExecutor executor;
    private TabCompleter tabCompleter;

    public CommandExecutor getExecutor() { return executor; }

    public void setExecutor(CommandExecutor executor) { this.executor = executor; }

    public TabCompleter getTabCompleter() { return tabCompleter; }

    public void setTabCompleter(TabCompleter tabCompleter) { this.tabCompleter = tabCompleter; }
}
