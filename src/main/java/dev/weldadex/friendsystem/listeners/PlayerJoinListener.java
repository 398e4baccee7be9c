/*
 * On each join, loads or creates the player's record, which also renames it if the name changed.
 * It then records today's date once in a login-day list capped at 30 entries and stamps the
 * session start. Finally it saves the record and tells the streak manager about the login and the
 * online session.
 */
package dev.weldadex.friendsystem.listeners;

import dev.weldadex.friendsystem.FriendSystemPlugin;
import dev.weldadex.friendsystem.models.PlayerData;

import java.time.LocalDate;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;

public class PlayerJoinListener implements Listener {

    private final FriendSystemPlugin plugin;

    public PlayerJoinListener(FriendSystemPlugin plugin) {
        this.plugin = plugin;
    }

    @EventHandler(priority = EventPriority.MONITOR)
    public void onPlayerJoin(PlayerJoinEvent event) {
        Player player = event.getPlayer();
        PlayerData pd = plugin.getDataManager().getOrCreatePlayer(
                player.getUniqueId(), player.getName());

        // Считаем день входа
        String today = LocalDate.now().toString();
        // LocalDate.toString gives the yyyy-MM-dd form that ReferralManager parses back; a second
        // join on the same day adds nothing.
        if (!pd.getLoginDays().contains(today)) {
            pd.getLoginDays().add(today);
            // Храним максимум 30 дней
            if (pd.getLoginDays().size() > 30) {
                // Days are appended in order, so index 0 is the oldest; the 31st distinct day
                // trims the list back to 30.
                pd.getLoginDays().remove(0);
            }
        }
        // PlayerQuitListener turns this stamp into played minutes.
        pd.setSessionStartMillis(System.currentTimeMillis());

        plugin.getDataManager().savePlayer(pd);

        // Стрик: вход и сессия игрока
        plugin.getStreakManager().onPlayerLogin(player.getName());
        plugin.getStreakManager().onPlayerOnline(player.getName());
    }
}
