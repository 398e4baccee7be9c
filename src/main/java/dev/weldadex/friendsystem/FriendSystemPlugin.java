/*
 * Bukkit plugin entry point: onEnable builds the shared managers, connects the friend, code,
 * streak and rewards commands, registers the join, quit and menu listeners, and schedules the
 * daily task. onDisable writes all data back. The four managers and the GUI listener are assigned
 * before any command or listener is built, so anything those constructors fetch through the
 * getters is already set. Other classes reach these single instances only through the getters.
 */
package dev.weldadex.friendsystem;

import dev.weldadex.friendsystem.commands.CodeCommand;
import dev.weldadex.friendsystem.commands.FriendCommand;
import dev.weldadex.friendsystem.commands.StreakCommand;
import dev.weldadex.friendsystem.gui.RewardsGUI;
import dev.weldadex.friendsystem.listeners.GUIListener;
import dev.weldadex.friendsystem.listeners.PlayerJoinListener;
import dev.weldadex.friendsystem.listeners.PlayerQuitListener;
import dev.weldadex.friendsystem.managers.DataManager;
import dev.weldadex.friendsystem.managers.ReferralManager;
import dev.weldadex.friendsystem.managers.RewardManager;
import dev.weldadex.friendsystem.managers.StreakManager;
import dev.weldadex.friendsystem.placeholders.StreakPlaceholder;
import dev.weldadex.friendsystem.utils.DailyTask;
import dev.weldadex.friendsystem.utils.MessageUtil;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Главный класс плагина: создаёт менеджеры, регистрирует команды, слушатели,
 * ежедневную проверку и плейсхолдеры.
 */
public class FriendSystemPlugin extends JavaPlugin {

    private DataManager dataManager;
    private StreakManager streakManager;
    private ReferralManager referralManager;
    private RewardManager rewardManager;
    private GUIListener guiListener;

    @Override
    public void onEnable() {
        // Copies the bundled config.yml into the data folder only when none exists there, so an
        // edited file is never overwritten.
        saveDefaultConfig();

        dataManager = new DataManager(this);
        streakManager = new StreakManager(this);
        referralManager = new ReferralManager(this);
        rewardManager = new RewardManager(this);
        // Kept in a field, unlike the join and quit listeners, so getGuiListener hands out the
        // very instance registered below.
        guiListener = new GUIListener(this);

        FriendCommand friendCommand = new FriendCommand(this);
        getCommand("friend").setExecutor(friendCommand);
        getCommand("friend").setTabCompleter(friendCommand);
        getCommand("code").setExecutor(new CodeCommand(this));
        StreakCommand streakCommand = new StreakCommand(this);
        getCommand("streak").setExecutor(streakCommand);
        getCommand("streak").setTabCompleter(streakCommand);
        // /rewards — открывает меню наград
        getCommand("rewards").setExecutor((sender, command, label, args) -> {
            if (sender instanceof Player player) RewardsGUI.openMain(this, player);
            else sender.sendMessage(MessageUtil.get(this, "only_players"));
            // Returning true tells Bukkit the command was handled, so it never prints the
            // plugin.yml usage text, not even for the console.
            return true;
        });

        Bukkit.getPluginManager().registerEvents(new PlayerJoinListener(this), this);
        Bukkit.getPluginManager().registerEvents(new PlayerQuitListener(this), this);
        Bukkit.getPluginManager().registerEvents(guiListener, this);

        DailyTask.schedule(this);

        if (Bukkit.getPluginManager().isPluginEnabled("PlaceholderAPI")) {
            new StreakPlaceholder(this).register();
        }
    }

    @Override
    public void onDisable() {
        // Сохраняем все данные при остановке
        getDataManager().saveAll();
    }

    /**
     * Each getter returns the instance assigned in onEnable, and null before onEnable has run.
     */
    public DataManager getDataManager() { return dataManager; }
    public StreakManager getStreakManager() { return streakManager; }
    public ReferralManager getReferralManager() { return referralManager; }
    public RewardManager getRewardManager() { return rewardManager; }
    public GUIListener getGuiListener() { return guiListener; }
}
