package me.calmeto.commandqueue.api;

import me.calmeto.commandqueue.managers.CommandQueueManager;

import org.bukkit.entity.Player;

public class CommandQueueAPI {

    /**
     * This only stores the entry, and returns whether it was stored. It runs at the target's next
     * join or the next plugin enable.
     */
    public static boolean addEntry(Player player, Player admin, String command) {

        return CommandQueueManager.pushCommand(player, admin, command);

    }

}
