package dev.weldadex.friendsystem.utils;

import dev.weldadex.friendsystem.FriendSystemPlugin;

import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.temporal.ChronoUnit;

import org.bukkit.Bukkit;

public class DailyTask {

    /**
     * Schedules the daily check to run at 00:01 each day (server local time).
     * On each run it also reschedules itself for the next day.
     */
    public static void schedule(FriendSystemPlugin plugin) {
        // The delay is recomputed from the clock on every run, so a late run still aims at the
        // next 00:01.
        long delayTicks = getTicksUntilMidnight();

        Bukkit.getScheduler().runTaskLater(plugin, () -> {
            runChecks(plugin);
            // Reschedule for the next day
            schedule(plugin);
        }, delayTicks);

        plugin.getLogger().info("Daily check scheduled in " + (delayTicks / 20) + " seconds.");
    }

    private static void runChecks(FriendSystemPlugin plugin) {
        plugin.getLogger().info("Running daily FriendSystem checks...");
        // Both checks run before the save so the saved data includes both sets of changes.
        plugin.getStreakManager().runDailyStreakCheck();
        plugin.getReferralManager().runDailyReferralCheck();
        plugin.getDataManager().saveAll();
        plugin.getLogger().info("Daily checks complete.");
    }

    private static long getTicksUntilMidnight() {
        LocalDateTime now = LocalDateTime.now();
        // The target is 00:01 tomorrow. At 23:59:00 that is 120 s, or 2400 ticks.
        LocalDateTime nextMidnight = now.toLocalDate().plusDays(1).atTime(LocalTime.of(0, 1));
        long seconds = ChronoUnit.SECONDS.between(now, nextMidnight);
        // Uses 20 ticks per second. The floor of 20 ticks keeps the delay from being zero or
        // negative.
        return Math.max(seconds * 20L, 20L); // At least 1 second
    }
}
