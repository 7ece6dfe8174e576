// Stand-in for the Bukkit API: static access to the one stand-in Server.
package org.bukkit;

import java.util.Collection;
import java.util.List;
import java.util.UUID;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;
import org.bukkit.scheduler.BukkitScheduler;

public final class Bukkit {

    static Server server;

    public static Server getServer() {
        return server;
    }

    public static PluginManager getPluginManager() {
        return server;
    }

    public static BukkitScheduler getScheduler() {
        return server;
    }

    public static CommandSender getConsoleSender() {
        return server.console;
    }

    public static Collection<? extends Player> getOnlinePlayers() {
        return List.copyOf(server.online.values());
    }

    /** Online players only. */
    public static Player getPlayer(String name) {
        // Exact name only, ignoring case; Bukkit's getPlayer(String) also matches a name prefix.
        return server.online.get(name.toLowerCase());
    }

    /** Online players only. */
    public static Player getPlayer(UUID id) {
        Player p = server.players.get(id);
        return server.online.containsValue(p) ? p : null;
    }

    /** Also answers for a UUID never seen, with a null name. */
    public static OfflinePlayer getOfflinePlayer(UUID id) {
        return server.players.containsKey(id) ? server.players.get(id) : new OfflinePlayer(id, null);
    }

    /**
     * Fixed false here; Bukkit returns the server's online-mode setting.
     */
    public static boolean getOnlineMode() {
        return false;
    }

    public static String getName() {
        return "Stand-in";
    }

    public static String getVersion() {
        return "stand-in";
    }

}
