// Stand-in for PlaceholderAPI, not its code: keeps the registered expansions and fills
// %identifier_params% (and %rel_identifier_params% for a viewer and a target) through them;
// a placeholder that no expansion answers stays as it is.
package me.clip.placeholderapi;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import me.clip.placeholderapi.expansion.PlaceholderExpansion;
import me.clip.placeholderapi.expansion.Relational;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

public final class PlaceholderAPI {

    private static final Pattern PLACEHOLDER = Pattern.compile("%([^%\\s]+)%");
    private static final Map<String, PlaceholderExpansion> EXPANSIONS = new ConcurrentHashMap<>();

    private PlaceholderAPI() {}

    public static boolean registerExpansion(PlaceholderExpansion expansion) {
        EXPANSIONS.put(expansion.getIdentifier(), expansion);
        Bukkit.getServer().print("[PlaceholderAPI] Registered expansion: " + expansion.getIdentifier());
        return true;
    }

    public static String setPlaceholders(Player player, String text) { return fill(text, player, null); }

    public static String setRelationalPlaceholders(Player one, Player two, String text) { return fill(text, one, two); }

    private static String fill(String text, Player one, Player two) {
        Matcher m = PLACEHOLDER.matcher(text);
        StringBuilder out = new StringBuilder();
        while (m.find()) {
            String name = m.group(1);
            String value = null;
            if (two != null == name.startsWith("rel_")) {
                if (two != null) name = name.substring(4);
                for (PlaceholderExpansion e : EXPANSIONS.values()) {
                    if (!name.startsWith(e.getIdentifier() + "_")) continue;
                    String params = name.substring(e.getIdentifier().length() + 1);
                    if (two == null) value = e.onPlaceholderRequest(one, params);
                    else if (e instanceof Relational r) value = r.onPlaceholderRequest(one, two, params);
                }
            }
            m.appendReplacement(out, Matcher.quoteReplacement(value != null ? value : m.group()));
        }
        m.appendTail(out);
        return out.toString();
    }
}
