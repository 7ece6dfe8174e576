package me.calmeto.commandqueue;

import me.calmeto.commandqueue.commands.CommandQueueCommand;
import me.calmeto.commandqueue.events.CommandQueueJoinEvent;
import me.calmeto.commandqueue.managers.CommandQueueManager;
import me.calmeto.commandqueue.managers.DataManager;
import me.calmeto.commandqueue.managers.SQLManager;
import me.calmeto.commandqueue.managers.bStatsManager;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Holds the single plugin instance. Enabling connects to the database, registers the join listener
 * and command, and runs queues for players already online.
 */
public class CommandQueuePlugin extends JavaPlugin {

    private static CommandQueuePlugin instance;

    @Override
    public void onEnable() {

        // Set first, so getInstance() works for anything called during the rest of enabling.
        instance = this;

        // Initialization
        DataManager.setup(this);
        // Must follow DataManager.setup, since the connection settings are read from
        // DataManager.config.
        SQLManager.initialize();

        // Register events and commands
        registerEvents();
        registerCommands();

        // Push Queue for already online players in case of a reload
        for (Player all : Bukkit.getOnlinePlayers()) {
            // Players already online at enable fire no join event, so their queued commands are
            // run here instead.
            CommandQueueManager.pushJoin(all);
        }

        // - - -
        // This is to initialize bStats
        // - - -
        int pluginId = 10005; // This is the bStats plugin ID
        new bStatsManager(this, pluginId);

    }

    /**
     * Null until onEnable has run.
     */
    public static CommandQueuePlugin getInstance() { // Object of the Main Class

        return instance;

    }

    private void registerEvents() { // Register all events

        PluginManager pm = Bukkit.getPluginManager();
        pm.registerEvents(new CommandQueueJoinEvent(), this);

    }

    private void registerCommands() {

        this.getCommand("commandqueue").setExecutor(new CommandQueueCommand());

    }

}
