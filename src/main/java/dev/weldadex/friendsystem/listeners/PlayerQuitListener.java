/*
 * On quit, adds the minutes since the join stamp to the player's total, clears the stamp and saves
 * the record; players with no cached record are skipped.
 */
package dev.weldadex.friendsystem.listeners;

import dev.weldadex.friendsystem.FriendSystemPlugin;
import dev.weldadex.friendsystem.models.PlayerData;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerQuitEvent;

public class PlayerQuitListener implements Listener {

    private final FriendSystemPlugin plugin;

    public PlayerQuitListener(FriendSystemPlugin plugin) {
        this.plugin = plugin;
    }

    @EventHandler(priority = EventPriority.MONITOR)
    public void onPlayerQuit(PlayerQuitEvent event) {
        Player player = event.getPlayer();
        PlayerData pd = plugin.getDataManager().getPlayer(player.getUniqueId());
        if (pd == null) return;

        // Обновляем время онлайн
        long sessionStart = pd.getSessionStartMillis();
        // A zero stamp means there is no open session, so clearing it after use keeps a session
        // from being added twice.
        if (sessionStart > 0) {
            // Integer division truncates, so a 90-second session adds 1 minute and a session under
            // a minute adds 0.
            long minutesPlayed = (System.currentTimeMillis() - sessionStart) / 60_000L;
            pd.setTotalMinutesPlayed(pd.getTotalMinutesPlayed() + minutesPlayed);
            pd.setSessionStartMillis(0);
        }

        plugin.getDataManager().savePlayer(pd);
    }
}
