/*
 * Links players to inviters by referral code and, in a daily pass, counts an invited player toward
 * the inviter once that player meets the configured activity limits. activateCode records the link
 * on both records and saves them. runDailyReferralCheck reads the login days and minutes kept by
 * the join and quit listeners. For a qualifying player, it increments the inviter's count, saves
 * it, notifies whoever is online and asks the reward manager to grant friend levels. The inviter's
 * counted-friends list keeps any player from being counted twice.
 */
package dev.weldadex.friendsystem.managers;

import dev.weldadex.friendsystem.FriendSystemPlugin;
import dev.weldadex.friendsystem.models.PlayerData;
import dev.weldadex.friendsystem.utils.MessageUtil;

import java.time.LocalDate;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

public class ReferralManager {

    private final FriendSystemPlugin plugin;

    public ReferralManager(FriendSystemPlugin plugin) {
        this.plugin = plugin;
    }

    /**
     * Activates a referral code for a player.
     * @return a message key: "code_activated" on success, or "code_already_used", "code_not_found", "code_own" on error
     */
    public String activateCode(Player player, String code) {
        DataManager dm = plugin.getDataManager();
        // Creating the record here lets a player with no saved data activate a code.
        PlayerData pd = dm.getOrCreatePlayer(player.getUniqueId(), player.getName());

        // A player holds at most one inviter, so any code after the first is refused.
        if (pd.getInvitedBy() != null) return "code_already_used";

        PlayerData inviter = dm.getPlayerByCode(code);
        if (inviter == null) return "code_not_found";
        // Compares UUIDs rather than names, so a player's own code is refused even after a rename.
        if (inviter.getUuid().equals(player.getUniqueId())) return "code_own";

        pd.setInvitedBy(inviter.getName());
        // Both links are stored by name, so the daily check finds the inviter through
        // getPlayerByName.
        inviter.getInvitedFriends().add(player.getName());

        dm.savePlayer(pd);
        dm.savePlayer(inviter);

        Player inviterOnline = Bukkit.getPlayer(inviter.getUuid());
        if (inviterOnline != null) {
            inviterOnline.sendMessage(MessageUtil.full(plugin, "code_activated",
                    "%inviter%", player.getName()));
        }

        return "code_activated";
    }

    /**
     * Daily check — counts invited friends who meet the activity criteria.
     */
    public void runDailyReferralCheck() {
        DataManager dm = plugin.getDataManager();
        int requiredDays = plugin.getConfig().getInt("referral.required_days", 3);
        // With the defaults, a player needs 3 login days and 3 hours played; hours are compared as
        // minutes, so 3 hours means 180 total minutes.
        long requiredHours = plugin.getConfig().getLong("referral.required_hours", 3);

        for (PlayerData pd : dm.getAllPlayers()) {
            String inviterName = pd.getInvitedBy();
            if (inviterName == null) continue;

            PlayerData inviter = dm.getPlayerByName(inviterName);
            if (inviter == null) continue;

            // Already counted
            if (inviter.getCountedFriends().contains(pd.getName())) continue;

            List<String> loginDays = pd.getLoginDays();
            long totalMinutes = pd.getTotalMinutesPlayed();

            // The size check filters first; hasConsecutiveDays then requires the newest
            // requiredDays entries to be back-to-back days, so days N, N+1, N+2 pass while N, N+1,
            // N+3 fail.
            if (loginDays.size() >= requiredDays && totalMinutes >= requiredHours * 60L) {
                if (hasConsecutiveDays(loginDays, requiredDays)) {
                    inviter.getCountedFriends().add(pd.getName());
                    inviter.setFriendsCount(inviter.getFriendsCount() + 1);
                    dm.savePlayer(inviter);

                    Player inviterOnline = Bukkit.getPlayer(inviter.getUuid());
                    if (inviterOnline != null) {
                        inviterOnline.sendMessage(
                                MessageUtil.full(plugin, "friend_counted", "%player%", pd.getName()));
                    }

                    // Runs after the count has been incremented, so the level check sees the new
                    // total.
                    plugin.getRewardManager().checkAndGrantFriendLevels(inviter);

                    Player invitedOnline = Bukkit.getPlayer(pd.getUuid());
                    if (invitedOnline != null) {
                        invitedOnline.sendMessage(
                                MessageUtil.full(plugin, "friend_counted_invited",
                                        "%player%", inviterName));
                    }
                }
            }
        }
    }

    private boolean hasConsecutiveDays(List<String> days, int required) {
        if (days.size() < required) return false;
        // Only the newest required entries are checked, which relies on the list being appended in
        // date order; gaps earlier in the list do not matter.
        List<String> recent = days.subList(days.size() - required, days.size());
        for (int i = 0; i < recent.size() - 1; i++) {
            LocalDate d1 = LocalDate.parse(recent.get(i));
            LocalDate d2 = LocalDate.parse(recent.get(i + 1));
            // plusDays rolls over month and year ends, and a repeated day fails the check.
            if (!d2.equals(d1.plusDays(1))) return false;
        }
        return true;
    }
}
