/*
 * Starts bStats metrics by handing the plugin and its bStats id to the Metrics constructor.
 */
package me.calmeto.commandqueue.managers;

import org.bstats.bukkit.Metrics;
import org.bukkit.plugin.Plugin;

/**
 * bStats metrics for this plugin.
 */
public class bStatsManager extends Metrics {

    public bStatsManager(Plugin plugin, int pluginId) {

        super(plugin, pluginId);

    }

}
