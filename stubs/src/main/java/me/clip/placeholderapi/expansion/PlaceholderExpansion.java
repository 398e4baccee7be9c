// Stand-in for PlaceholderAPI's PlaceholderExpansion, not its code.
package me.clip.placeholderapi.expansion;

import me.clip.placeholderapi.PlaceholderAPI;

import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;

public abstract class PlaceholderExpansion {

    @NotNull public abstract String getIdentifier();

    @NotNull public abstract String getAuthor();

    @NotNull public abstract String getVersion();

    public boolean persist() { return false; }

    /** null leaves the placeholder as it is. */
    public String onPlaceholderRequest(Player player, @NotNull String params) { return null; }

    public boolean register() { return PlaceholderAPI.registerExpansion(this); }
}
