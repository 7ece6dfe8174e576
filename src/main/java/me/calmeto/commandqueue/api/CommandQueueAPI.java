package me.calmeto.commandqueue.api;

import me.calmeto.commandqueue.managers.CommandQueueManager;

import org.bukkit.entity.Player;

public class CommandQueueAPI {

    /**
     * This only stores the entry. It runs at the target's next join or the next plugin enable.
     */
    public static void addEntry(Player player, Player admin, String command) {

        CommandQueueManager.pushCommand(player, admin, command);

    }

}
