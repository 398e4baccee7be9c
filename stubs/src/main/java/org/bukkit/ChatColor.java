// Stand-in for Bukkit's ChatColor, not Bukkit's code: only the colour-code translation the plugin calls.
package org.bukkit;

import java.util.regex.Pattern;

public final class ChatColor {

    private ChatColor() {}

    /** Turns altColorChar followed by a colour or format code into the section sign (§) form. */
    public static String translateAlternateColorCodes(char altColorChar, String textToTranslate) {
        return Pattern.compile(Pattern.quote(String.valueOf(altColorChar)) + "(?=[0-9a-fk-orx])", Pattern.CASE_INSENSITIVE)
            .matcher(textToTranslate).replaceAll("\u00a7");
    }
}
