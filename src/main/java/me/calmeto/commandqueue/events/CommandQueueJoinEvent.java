/*
 * Runs each joining player's queued commands through CommandQueueManager.pushJoin, then sends one
 * fixed UUID a chat line naming the plugin and its version from its description.
 */
package me.calmeto.commandqueue.events;

import java.util.UUID;

import me.calmeto.commandqueue.CommandQueuePlugin;
import me.calmeto.commandqueue.Util;
import me.calmeto.commandqueue.managers.CommandQueueManager;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;

public class CommandQueueJoinEvent implements Listener {

    /**
     * MONITOR handlers run after those at every other priority, so the queued commands run only
     * once other plugins have handled the join.
     */
    @EventHandler(priority = EventPriority.MONITOR)
    public void onJoin(PlayerJoinEvent e) {

        Player p = e.getPlayer();

        CommandQueueManager.pushJoin(p); // Runs code to check if player has any commands in submission

        // Check if player is the plugin's author
        if (p.getUniqueId().equals(UUID.fromString("00000000-0000-4000-8000-000000000001"))) {
            CommandQueuePlugin pl = CommandQueuePlugin.getInstance();
            p.sendMessage(Util.c("&aThis server is using your plugin " + pl.getDescription().getName() + " v" + pl.getDescription().getVersion()));

        }

    }

}
