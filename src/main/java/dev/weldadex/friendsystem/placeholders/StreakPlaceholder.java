/*
 * Exposes friend counts, referral codes and friendship streaks to PlaceholderAPI, under both
 * single-player and viewer-to-target relational placeholders. Values are read on each request from
 * the plugin's streak manager and data manager. Streaks are shown through the
 * placeholder_streak_format message with %streak% replaced. An unrecognised parameter returns
 * null, and a missing player returns an empty string.
 */
package dev.weldadex.friendsystem.placeholders;

import dev.weldadex.friendsystem.FriendSystemPlugin;
import dev.weldadex.friendsystem.models.PairData;
import dev.weldadex.friendsystem.models.PlayerData;
import dev.weldadex.friendsystem.utils.MessageUtil;

import me.clip.placeholderapi.expansion.PlaceholderExpansion;
import me.clip.placeholderapi.expansion.Relational;

import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;

public class StreakPlaceholder extends PlaceholderExpansion implements Relational {

    private final FriendSystemPlugin plugin;

    public StreakPlaceholder(FriendSystemPlugin plugin) {
        this.plugin = plugin;
    }

    /**
     * PlaceholderAPI prefixes parameters with this identifier, as in %fire_friend_streak% and, for
     * the relational ones, %rel_fire_friend_streak%.
     */
    @Override @NotNull public String getIdentifier() { return "fire_friend"; }
    @Override @NotNull public String getAuthor()     { return "ExampleDev"; }
    @Override @NotNull public String getVersion()    { return plugin.getDescription().getVersion(); }
    /**
     * Returning true keeps the expansion registered when PlaceholderAPI reloads.
     */
    @Override public boolean persist()               { return true; }

    /**
     * Non-relational placeholders:
     *   streak -> your best streak
     *   count  -> how many friends you have
     *   code   -> your referral code
     */
    @Override
    public String onPlaceholderRequest(Player player, @NotNull String params) {
        if (player == null) return "";

        if (params.equals("streak")) {
            // Empty when there is no positive streak
            int best = plugin.getStreakManager().getBestStreak(player.getName());
            if (best <= 0) return "";
            // For a best streak of 12 this is the configured format with %streak% replaced by
            // "12". If the message key is absent, MessageUtil.get returns its red "[Missing: ...]"
            // marker.
            return MessageUtil.get(plugin, "placeholder_streak_format")
                    .replace("%streak%", String.valueOf(best));
        }

        if (params.equals("count")) {
            // Players are looked up by UUID here, but streaks are looked up by name. A player
            // without a record shows "0".
            PlayerData pd = plugin.getDataManager().getPlayer(player.getUniqueId());
            return pd != null ? String.valueOf(pd.getFriendsCount()) : "0";
        }

        if (params.equals("code")) {
            PlayerData pd = plugin.getDataManager().getPlayer(player.getUniqueId());
            return pd != null ? pd.getReferralCode() : "";
        }

        return null;
    }

    /**
     * Relational placeholders (viewer and target player):
     *   streak -> streak with that player, "" if broken/inactive
     *   has    -> "true"/"false" whether pair is active
     */
    @Override
    public String onPlaceholderRequest(Player viewer, Player target, @NotNull String params) {
        if (viewer == null || target == null) return "";

        if (params.equals("streak")) {
            PairData pair = plugin.getDataManager().getPair(viewer.getName(), target.getName());
            // Nothing is shown for a missing, broken or empty streak
            if (pair == null || pair.getBrokenDate() != null || pair.getStreak() <= 0) return "";
            return MessageUtil.get(plugin, "placeholder_streak_format")
                    .replace("%streak%", String.valueOf(pair.getStreak()));
        }

        if (params.equals("has")) {
            PairData pair = plugin.getDataManager().getPair(viewer.getName(), target.getName());
            // This is the same condition the relational streak uses, so "true" appears exactly
            // when that placeholder would be non-empty.
            return (pair != null && pair.getBrokenDate() == null && pair.getStreak() > 0) ? "true" : "false";
        }

        return null;
    }
}
