/*
 * Grants configured rewards by reading lists of maps from the plugin config and checking a
 * player's progress against each entry's goal. A granted entry is recorded in the player's
 * received sets, the player is saved, and then the entry's console commands run with %player%
 * filled in. checkAndGrantFriendLevels works from the friend count and remembers level ids.
 * checkAndGrantStreakRewards works from a pair's streak and remembers goals for both partners.
 * grantGuiReward is the manual claim path and writes into those same two sets, so a reward
 * received one way counts as received the other way.
 */
package dev.weldadex.friendsystem.managers;

import dev.weldadex.friendsystem.FriendSystemPlugin;
import dev.weldadex.friendsystem.models.PairData;
import dev.weldadex.friendsystem.models.PlayerData;
import dev.weldadex.friendsystem.utils.MessageUtil;

import java.util.List;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

public class RewardManager {

    private final FriendSystemPlugin plugin;

    public RewardManager(FriendSystemPlugin plugin) {
        this.plugin = plugin;
    }

    /**
     * Walks every entry under "levels" and grants each one whose goal the friend count reaches and
     * whose id is not yet received, so one call can grant several levels. Non-map entries are
     * skipped. id and goal must be integers, or the cast throws.
     */
    public void checkAndGrantFriendLevels(PlayerData pd) {
        List<?> levels = plugin.getConfig().getList("levels");
        if (levels == null) return;

        for (Object obj : levels) {
            if (!(obj instanceof Map)) continue;
            @SuppressWarnings("unchecked")
            Map<String, Object> level = (Map<String, Object>) obj;
            // A missing id or goal defaults to 0. Entries without an id all share id 0, so only
            // the first of them is ever granted.
            int id = (int) level.getOrDefault("id", 0);
            int goal = (int) level.getOrDefault("goal", 0);

            if (pd.getFriendsCount() >= goal && !pd.getReceivedLevels().contains(id)) {
                // The id is added and the player saved before any command runs, so a repeated call
                // finds the id and grants nothing twice.
                pd.getReceivedLevels().add(id);
                plugin.getDataManager().savePlayer(pd);

                @SuppressWarnings("unchecked")
                List<String> commands = (List<String>) level.get("commands");
                if (commands != null) {
                    commands.forEach(cmd ->
                        Bukkit.dispatchCommand(
                            Bukkit.getConsoleSender(),
                            cmd.replace("%player%", pd.getName())
                        )
                    );
                }

                // Falls back to "Level " plus the id, e.g. "Level 2", when no title is set. The
                // message goes only to an online player, while the commands run either way.
                String title = (String) level.getOrDefault("title", "Level " + id);
                Player online = Bukkit.getPlayer(pd.getUuid());
                if (online != null) {
                    online.sendMessage(MessageUtil.full(plugin, "new_level", "%title%", title));
                }
            }
        }
    }

    /**
     * Checks each streak reward against the pair's current streak separately for both partners,
     * skipping a partner with no stored player data. Rewards are remembered by their goal value
     * rather than an id, so two entries with the same goal count as one. Example: with goals 3, 7
     * and 14 and a streak that just reached 7, a partner holding neither gets both 3 and 7 in this
     * call.
     */
    public void checkAndGrantStreakRewards(PairData pair) {
        List<?> rewards = plugin.getConfig().getList("streak_rewards");
        if (rewards == null) return;

        for (String playerName : new String[]{ pair.getPlayer1(), pair.getPlayer2() }) {
            PlayerData pd = plugin.getDataManager().getPlayerByName(playerName);
            if (pd == null) continue;

            for (Object obj : rewards) {
                if (!(obj instanceof Map)) continue;
                @SuppressWarnings("unchecked")
                Map<String, Object> reward = (Map<String, Object>) obj;
                int goal = (int) reward.getOrDefault("goal", 0);

                if (pair.getStreak() >= goal && !pd.getReceivedStreakRewards().contains(goal)) {
                    pd.getReceivedStreakRewards().add(goal);
                    plugin.getDataManager().savePlayer(pd);

                    @SuppressWarnings("unchecked")
                    List<String> commands = (List<String>) reward.get("commands");
                    if (commands != null) {
                        commands.forEach(cmd ->
                            Bukkit.dispatchCommand(
                                Bukkit.getConsoleSender(),
                                cmd.replace("%player%", playerName)
                            )
                        );
                    }

                    // Looked up by exact name because the pair stores names, not UUIDs.
                    Player online = Bukkit.getPlayerExact(playerName);
                    if (online != null) {
                        online.sendMessage(MessageUtil.full(plugin,
                            "streak_reward_received", "%goal%", String.valueOf(goal)));
                    }
                }
            }
        }
    }

    /**
     * Returns true only when the reward with the given id is granted. An unknown player, a missing
     * config list or no entry with that id return false with no message. An already claimed or not
     * yet reached reward returns false with a message.
     */
    public boolean grantGuiReward(Player player, String category, int rewardId) {
        DataManager dm = plugin.getDataManager();
        PlayerData pd = dm.getPlayer(player.getUniqueId());
        if (pd == null) return false;

        // Any category other than "friends" is treated as the streak category.
        String configKey = category.equals("friends") ? "friends_rewards" : "streak_gui_rewards";
        List<?> rewards = plugin.getConfig().getList(configKey);
        if (rewards == null) return false;

        for (Object obj : rewards) {
            if (!(obj instanceof Map)) continue;
            @SuppressWarnings("unchecked")
            Map<String, Object> reward = (Map<String, Object>) obj;
            int id = (int) reward.getOrDefault("id", 0);
            int goal = (int) reward.getOrDefault("goal", 0);

            if (id != rewardId) continue;

            if (category.equals("friends")) {
                // Friends rewards are tracked by id in the same set used by automatic levels, so
                // an id already granted there is reported as claimed.
                if (pd.getReceivedLevels().contains(rewardId)) {
                    player.sendMessage(MessageUtil.full(plugin, "reward_already_claimed"));
                    return false;
                }
                if (pd.getFriendsCount() < goal) {
                    player.sendMessage(MessageUtil.full(plugin, "reward_not_available"));
                    return false;
                }
                pd.getReceivedLevels().add(rewardId);
            } else {
                // Streak rewards are tracked by goal in the same set as automatic streak rewards.
                // Eligibility uses the best unfrozen streak across all of the player's pairs, so a
                // frozen pair's streak does not count.
                if (pd.getReceivedStreakRewards().contains(goal)) {
                    player.sendMessage(MessageUtil.full(plugin, "reward_already_claimed"));
                    return false;
                }
                if (plugin.getStreakManager().getBestStreak(player.getName()) < goal) {
                    player.sendMessage(MessageUtil.full(plugin, "reward_not_available"));
                    return false;
                }
                pd.getReceivedStreakRewards().add(goal);
            }

            // Saved before the commands run, the same order as the automatic paths.
            dm.savePlayer(pd);

            @SuppressWarnings("unchecked")
            List<String> commands = (List<String>) reward.get("commands");
            if (commands != null) {
                commands.forEach(cmd ->
                    Bukkit.dispatchCommand(
                        Bukkit.getConsoleSender(),
                        cmd.replace("%player%", player.getName())
                    )
                );
            }

            player.sendMessage(MessageUtil.full(plugin, "reward_claimed"));
            return true;
        }
        return false;
    }
}
