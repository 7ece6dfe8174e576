package me.calmeto.commandqueue.managers;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.plugin.java.JavaPlugin;

public class DataManager {

    /**
     * The plugin's config.yml. Null until setup() has run.
     */
    public static FileConfiguration config;

    public static void setup(JavaPlugin plugin) {

        plugin.saveDefaultConfig(); // Write the default config.yml when it is not there yet
        config = plugin.getConfig(); // Load it

    }

}
