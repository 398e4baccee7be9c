// Stand-in for PlaceholderAPI's Relational, not its code: placeholders between a viewer and a target.
package me.clip.placeholderapi.expansion;

import org.bukkit.entity.Player;

public interface Relational {
    String onPlaceholderRequest(Player one, Player two, String identifier);
}
