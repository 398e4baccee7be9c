/*
 * Manages streaks between pairs of players: invitations held in memory, creating and deleting
 * stored pairs, a daily pass that advances or freezes each pair, admin restores, and chat
 * listings. onPlayerLogin and onPlayerOnline record per-player daily flags on each pair.
 * runDailyStreakCheck consumes and clears those flags, so it must run once per day after they are
 * collected. A missed day freezes a pair by setting a broken date instead of zeroing it. The pair
 * is zeroed only after the grace period, and restoreStreak can lift the freeze within its own day
 * limit. Pair data goes through the data manager, and the reward manager is called whenever a
 * streak grows.
 */
package dev.weldadex.friendsystem.managers;

import dev.weldadex.friendsystem.FriendSystemPlugin;
import dev.weldadex.friendsystem.models.PairData;
import dev.weldadex.friendsystem.utils.MessageUtil;

import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.TextComponent;
import net.kyori.adventure.text.event.ClickEvent;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

public class StreakManager {

    private final FriendSystemPlugin plugin;
    /**
     * Maps the lower-cased target name to the inviter's name as typed, so each target holds at
     * most one pending invite and a newer invite replaces the older one. Entries live only in
     * memory.
     */
    private final Map<String, String> pendingInvites = new ConcurrentHashMap<>();

    public StreakManager(FriendSystemPlugin plugin) {
        this.plugin = plugin;
    }

    /**
     * Refuses when an unfrozen pair already exists. A frozen pair may be invited again, and
     * accepting restarts it at zero.
     */
    public void sendInvite(Player inviter, Player target) {
        DataManager dm = plugin.getDataManager();
        PairData existing = dm.getPair(inviter.getName(), target.getName());
        if (existing != null && existing.getBrokenDate() == null) {
            inviter.sendMessage(MessageUtil.full(plugin, "streak_already_exists"));
            return;
        }

        pendingInvites.put(target.getName().toLowerCase(), inviter.getName());
        inviter.sendMessage(MessageUtil.full(plugin, "streak_invite_sent", "%player%", target.getName()));

        // The invite text is built from legacy section-coded strings and turned into components,
        // so the accept and decline buttons can carry click commands naming the inviter.
        String rawMsg = MessageUtil.prefix(plugin) + MessageUtil.get(plugin, "streak_invite_received").replace("%player%", inviter.getName());
        String acceptBtn = MessageUtil.get(plugin, "streak_invite_accept_button");
        String declineBtn = MessageUtil.get(plugin, "streak_invite_decline_button");

        TextComponent msg = LegacyComponentSerializer.legacySection().deserialize(rawMsg)
            .append(Component.text(" "))
            .append(LegacyComponentSerializer.legacySection().deserialize(acceptBtn)
                .clickEvent(ClickEvent.runCommand("/streak accept " + inviter.getName())))
            .append(Component.text(" "))
            .append(LegacyComponentSerializer.legacySection().deserialize(declineBtn)
                .clickEvent(ClickEvent.runCommand("/streak decline " + inviter.getName())));

        target.sendMessage(msg);

        String targetKey = target.getName().toLowerCase();
        String inviterName = inviter.getName();
        // Invite expires after 1200 ticks unless it was replaced by a newer one
        Bukkit.getScheduler().runTaskLater(plugin, () -> pendingInvites.remove(targetKey, inviterName), 1200L);
    }

    /**
     * Succeeds only if the acceptor's pending invite names this inviter, compared without case.
     * Otherwise it returns false and changes nothing.
     */
    public boolean acceptInvite(Player acceptor, String inviterName) {
        String stored = pendingInvites.get(acceptor.getName().toLowerCase());
        if (stored == null || !stored.equalsIgnoreCase(inviterName)) return false;

        pendingInvites.remove(acceptor.getName().toLowerCase());

        DataManager dm = plugin.getDataManager();
        // Reuses an existing pair for these names or creates one. It then resets the pair to
        // streak 0, today as last check and no broken date, so accepting over a frozen pair starts
        // over.
        PairData pair = dm.getOrCreatePair(inviterName, acceptor.getName());
        pair.setStreak(0);
        pair.setLastCheck(LocalDate.now().toString());
        pair.setBrokenDate(null);
        dm.savePair(pair);

        acceptor.sendMessage(MessageUtil.full(plugin, "streak_accepted", "%player%", inviterName));
        Player inviterOnline = Bukkit.getPlayerExact(inviterName);
        if (inviterOnline != null) {
            inviterOnline.sendMessage(MessageUtil.full(plugin, "streak_accepted", "%player%", acceptor.getName()));
        }
        return true;
    }

    /**
     * Uses the same matching rule as acceptInvite and does not touch pair data.
     */
    public boolean declineInvite(Player decliner, String inviterName) {
        String stored = pendingInvites.get(decliner.getName().toLowerCase());
        if (stored == null || !stored.equalsIgnoreCase(inviterName)) return false;

        pendingInvites.remove(decliner.getName().toLowerCase());
        decliner.sendMessage(MessageUtil.full(plugin, "streak_declined", "%player%", inviterName));
        Player inviterOnline = Bukkit.getPlayerExact(inviterName);
        if (inviterOnline != null) {
            inviterOnline.sendMessage(MessageUtil.full(plugin, "streak_declined_notify", "%player%", decliner.getName()));
        }
        return true;
    }

    /**
     * Deletes the pair outright rather than freezing it, so it cannot be restored afterwards.
     */
    public void breakStreak(Player breaker, String targetName) {
        DataManager dm = plugin.getDataManager();
        PairData pair = dm.getPair(breaker.getName(), targetName);
        if (pair == null) {
            breaker.sendMessage(MessageUtil.full(plugin, "streak_not_found"));
            return;
        }
        dm.deletePair(breaker.getName(), targetName);
        breaker.sendMessage(MessageUtil.full(plugin, "streak_broken", "%player%", targetName));

        Player targetOnline = Bukkit.getPlayerExact(targetName);
        if (targetOnline != null) {
            targetOnline.sendMessage(MessageUtil.full(plugin, "streak_broken", "%player%", breaker.getName()));
        }
    }

    /**
     * A frozen pair is zeroed once more than graceDays days have passed since its broken date;
     * otherwise it stays frozen and today does not count. An active pair gains a day when the
     * mode's condition is met, and is frozen when the condition fails and it has a streak. Example
     * with the default grace of 3: frozen on day D, it is still frozen on D+3 and zeroed on D+4.
     * Any mode other than "online_together" uses the login flags.
     */
    public void runDailyStreakCheck() {
        DataManager dm = plugin.getDataManager();
        String mode = plugin.getConfig().getString("settings.streak_mode", "any_login");
        int graceDays = plugin.getConfig().getInt("settings.streak_grace_days", 3);
        LocalDate today = LocalDate.now();

        for (PairData pair : dm.getAllPairs()) {
            if (pair.getBrokenDate() != null) {
                LocalDate broken = LocalDate.parse(pair.getBrokenDate());
                long missedDays = ChronoUnit.DAYS.between(broken, today);
                if (missedDays > graceDays) {
                    pair.setStreak(0);
                    pair.setBrokenDate(null);
                    pair.setLastCheck(null);
                }
                // Flags are cleared for frozen pairs too, so activity during a freeze never
                // carries into the next day.
                resetDailyFlags(pair);
                dm.savePair(pair);
                continue;
            }

            boolean conditionMet;
            if ("online_together".equalsIgnoreCase(mode)) {
                conditionMet = pair.isP1OnlineToday() && pair.isP2OnlineToday();
            } else {
                conditionMet = pair.isP1LoggedToday() && pair.isP2LoggedToday();
            }

            if (conditionMet) {
                pair.setStreak(pair.getStreak() + 1);
                pair.setLastCheck(today.toString());
                pair.setBrokenDate(null);
                // Rewards are checked against the new streak value before the pair is saved.
                plugin.getRewardManager().checkAndGrantStreakRewards(pair);
            } else if (pair.getStreak() > 0) {
                pair.setBrokenDate(today.toString());
            }

            resetDailyFlags(pair);
            dm.savePair(pair);
        }
    }

    private void resetDailyFlags(PairData pair) {
        pair.setP1LoggedToday(false);
        pair.setP2LoggedToday(false);
        pair.setP1OnlineToday(false);
        pair.setP2OnlineToday(false);
    }

    /**
     * Sets flags only on the returned pair objects and saves nothing, so the flags are stored by a
     * later save such as the daily check.
     */
    public void onPlayerLogin(String playerName) {
        for (PairData pair : plugin.getDataManager().getPairsForPlayer(playerName)) {
            if (pair.getPlayer1().equalsIgnoreCase(playerName)) {
                pair.setP1LoggedToday(true);
            } else {
                pair.setP2LoggedToday(true);
            }
        }
    }

    /**
     * Reads the mode without a default, so when the setting is absent this does nothing, which
     * matches the daily check falling back to "any_login".
     */
    public void onPlayerOnline(String playerName) {
        String mode = plugin.getConfig().getString("settings.streak_mode");
        if (!"online_together".equalsIgnoreCase(mode)) return;

        for (PairData pair : plugin.getDataManager().getPairsForPlayer(playerName)) {
            String other = pair.getOther(playerName);
            Player otherPlayer = Bukkit.getPlayerExact(other);
            // Both flags are set together because the condition is being online at the same time.
            // If the partner is offline at this moment, the flags stay as they were.
            if (otherPlayer != null) {
                pair.setP1OnlineToday(true);
                pair.setP2OnlineToday(true);
            }
        }
    }

    /**
     * Returns a string starting with "ERROR: " when there is nothing to restore, "FAIL: " when a
     * limit blocks it, or "SUCCESS: " with the resulting counts. The streak keeps the value it had
     * when frozen; only the freeze is lifted.
     */
    public String restoreStreak(String p1Name, String p2Name) {
        DataManager dm = plugin.getDataManager();
        PairData pair = dm.getPair(p1Name, p2Name);

        if (pair == null) {
            return "ERROR: " + MessageUtil.get(plugin, "streak_restore_pair_not_found");
        }
        if (pair.getBrokenDate() == null) {
            return "ERROR: " + MessageUtil.get(plugin, "streak_restore_not_broken");
        }

        int limitDays = plugin.getConfig().getInt("settings.restore_days_limit", 7);
        // Example with the default limit of 7: a pair broken 7 days ago still restores, and one
        // broken 8 days ago fails.
        long daysSince = ChronoUnit.DAYS.between(LocalDate.parse(pair.getBrokenDate()), LocalDate.now());
        if (daysSince > limitDays) {
            return "FAIL: " + MessageUtil.get(plugin, "streak_restore_too_late").replace("%days%", String.valueOf(limitDays));
        }

        int limitPerPair = plugin.getConfig().getInt("settings.restore_limit_per_pair", 3);
        // The first seven characters of the ISO date are the year and month, so the per-pair
        // counter resets on the first restore in a new month. Example with the default limit of 3:
        // the fourth restore in one month fails.
        String currentMonth = LocalDate.now().toString().substring(0, 7);
        if (currentMonth.equals(pair.getRestoreMonth())) {
            if (pair.getRestoreCount() >= limitPerPair) {
                return "FAIL: " + MessageUtil.get(plugin, "streak_restore_limit").replace("%limit%", String.valueOf(limitPerPair));
            }
        } else {
            pair.setRestoreMonth(currentMonth);
            pair.setRestoreCount(0);
        }

        pair.setBrokenDate(null);
        pair.setLastCheck(LocalDate.now().toString());
        pair.setRestoreCount(pair.getRestoreCount() + 1);
        dm.savePair(pair);

        Player online1 = Bukkit.getPlayerExact(p1Name);
        Player online2 = Bukkit.getPlayerExact(p2Name);
        if (online1 != null) online1.sendMessage(MessageUtil.full(plugin, "streak_restored", "%player%", p2Name));
        if (online2 != null) online2.sendMessage(MessageUtil.full(plugin, "streak_restored", "%player%", p1Name));

        return "SUCCESS: Restored " + p1Name + " & " + p2Name + " streak=" + pair.getStreak() + " restores=" + pair.getRestoreCount() + "/" + limitPerPair;
    }

    public void showList(Player player) {
        DataManager dm = plugin.getDataManager();
        List<PairData> pairs = dm.getPairsForPlayer(player.getName());

        if (pairs.isEmpty()) {
            player.sendMessage(MessageUtil.full(plugin, "streak_list_empty"));
            return;
        }

        // Sorts the returned list in place, highest streak first.
        pairs.sort((a, b) -> b.getStreak() - a.getStreak());
        player.sendMessage(MessageUtil.get(plugin, "streak_list_header"));
        for (PairData pair : pairs) {
            String key = pair.getBrokenDate() != null ? "streak_list_entry_frozen" : "streak_list_entry_active";
            String line = MessageUtil.get(plugin, key)
                .replace("%player%", pair.getOther(player.getName()))
                .replace("%days%", String.valueOf(pair.getStreak()));
            player.sendMessage(line);
        }
        player.sendMessage(MessageUtil.get(plugin, "streak_list_footer"));
    }

    public void showTop(Player player) {
        DataManager dm = plugin.getDataManager();
        // Pairs at streak 0 are left out, frozen pairs with a streak are included, and at most the
        // first ten are shown.
        List<PairData> all = dm.getAllPairs().stream()
            .filter(p -> p.getStreak() > 0)
            .sorted((a, b) -> b.getStreak() - a.getStreak())
            .collect(Collectors.toList());

        player.sendMessage(MessageUtil.get(plugin, "streak_top_header"));
        int count = Math.min(10, all.size());
        for (int i = 0; i < count; i++) {
            PairData p = all.get(i);
            player.sendMessage(MessageUtil.get(plugin, "streak_top_entry")
                .replace("%pos%", String.valueOf(i + 1))
                .replace("%player1%", p.getPlayer1())
                .replace("%player2%", p.getPlayer2())
                .replace("%days%", String.valueOf(p.getStreak())));
        }
        // The empty message appears between header and footer only when no pair has a positive
        // streak.
        if (count == 0) {
            player.sendMessage(MessageUtil.get(plugin, "streak_top_empty"));
        }
        player.sendMessage(MessageUtil.get(plugin, "streak_top_footer"));
    }

    public void showInfo(Player player, String targetName) {
        DataManager dm = plugin.getDataManager();
        PairData pair = dm.getPair(player.getName(), targetName);

        if (pair == null) {
            player.sendMessage(MessageUtil.full(plugin, "streak_not_found"));
            return;
        }

        String noneStr = MessageUtil.get(plugin, "streak_info_date_none");
        player.sendMessage(MessageUtil.get(plugin, "streak_info_header"));
        player.sendMessage(MessageUtil.get(plugin, "streak_info_partner").replace("%player%", targetName));
        player.sendMessage(MessageUtil.get(plugin, "streak_info_days").replace("%days%", String.valueOf(pair.getStreak())));
        // Last check is null for a pair zeroed after its grace period, so the configured
        // placeholder is shown instead.
        player.sendMessage(MessageUtil.get(plugin, "streak_info_last_check")
            .replace("%date%", pair.getLastCheck() != null ? pair.getLastCheck() : noneStr));
        if (pair.getBrokenDate() != null) {
            player.sendMessage(MessageUtil.get(plugin, "streak_info_status_frozen")
                .replace("%date%", pair.getBrokenDate()));
        } else {
            player.sendMessage(MessageUtil.get(plugin, "streak_info_status_active"));
        }
        player.sendMessage(MessageUtil.get(plugin, "streak_info_footer"));
    }

    /**
     * Returns the highest streak among the player's unfrozen pairs, or 0 when there are none.
     * Claims of streak GUI rewards are checked against this value.
     */
    public int getBestStreak(String playerName) {
        int best = 0;
        for (PairData pair : plugin.getDataManager().getPairsForPlayer(playerName)) {
            if (pair.getBrokenDate() == null && pair.getStreak() > best) {
                best = pair.getStreak();
            }
        }
        return best;
    }
}
