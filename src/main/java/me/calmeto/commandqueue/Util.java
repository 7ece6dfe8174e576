/*
 * Translates ampersand color codes in a message into chat colors.
 */
package me.calmeto.commandqueue;

import net.md_5.bungee.api.ChatColor;

public class Util {

    public static String c(String msg) {

        return ChatColor.translateAlternateColorCodes('&', msg);

    }

}
