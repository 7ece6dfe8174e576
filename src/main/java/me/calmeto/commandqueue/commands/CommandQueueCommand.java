package me.calmeto.commandqueue.commands;

import java.util.UUID;

import me.calmeto.commandqueue.Util;
import me.calmeto.commandqueue.managers.CommandQueueManager;
import me.calmeto.commandqueue.managers.DataManager;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;

public class CommandQueueCommand implements CommandExecutor {

    /**
     * Usage: /commandqueue <player> <command...>. The command is stored for later, not run now.
     */
    public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {

        // - - -
        // Initialization
        // - - -

        FileConfiguration c = DataManager.config;

        if (sender instanceof Player) { // If a Player
            Player p = (Player) sender; // Cast sender as a Player

            // - - -
            // Player Admin
            // - - -

            if (args.length >= 2) { // Command length = at least 2
                // Only online players resolve here. An offline name gets the player-not-online
                // message.
                Player t = Bukkit.getPlayer(args[0]); // Get the target (player)

                if (t != null) { // If t is online (is not null)

                    // - - -
                    // Parse Command
                    // - - -

                    StringBuilder rawcmd = new StringBuilder(); // Define our command
                    // Joins the args after the name with single spaces, e.g. [Steve, give,
                    // %player%, diamond] becomes "give %player% diamond".
                    for (int i = 1; i < args.length; i++) { // Loop through the arguments, skip the first (player)
                        rawcmd.append(args[i] + " "); // Add the current command argument
                    }

                    // - - -
                    // Trim command
                    // - - -

                    String newcmd = rawcmd.toString().trim(); // Final command
                    // The admin is stored by the sender's UUID. %player% in the command stays
                    // literal until it is dispatched.
                    if (!CommandQueueManager.pushCommand(t, Bukkit.getOfflinePlayer(p.getUniqueId()), newcmd)) { // Add the command to the SQL Database
                        p.sendMessage(Util.c("&cCould not queue the command, see the console for the error."));
                        return true;
                    }

                    String msg = c.getString("messaging.command-success"); // Get the command-success message from the config
                    msg = msg.replace("%player%", t.getName()); // replace %player%
                    msg = msg.replace("%admin%", p.getName()); // replace %admin%
                    // %player% was already replaced above, so a %player% inside the command shows
                    // literally in this message.
                    msg = msg.replace("%command%", newcmd); // replace the %command%
                    p.sendMessage(Util.c(msg)); // send the command-success

                } else {

                    String msg = c.getString("messaging.player-not-online"); // Get player-not-online from the config
                    msg = msg.replace("%player%", args[0]); // Replace %player%
                    p.sendMessage(Util.c(msg)); // Send the message

                }
            } else {

                String msg = c.getString("messaging.invalid-usage"); // Get invalid-usage from the config
                p.sendMessage(Util.c(msg)); // Send the message

            }
        } else {

            // - - -
            // Console Admin
            // - - -

            if (args.length >= 2) { // Command length = at least 2
                Player t = Bukkit.getPlayer(args[0]); // Get the target (player)

                if (t != null) { // If t is online (is not null)

                    OfflinePlayer consoleAdmin = Bukkit.getOfflinePlayer(UUID.fromString("f78a4d8d-d51b-4b39-98a3-230f2de0c670")); // Fixed UUID standing in for the console as admin

                    // - - -
                    // Parse Command
                    // - - -

                    StringBuilder rawcmd = new StringBuilder(); // Define our command
                    for (int i = 1; i < args.length; i++) { // Loop through the arguments, skip the first (player)
                        rawcmd.append(args[i] + " "); // Add the current command argument
                    }

                    // - - -
                    // Trim command
                    // - - -

                    String newcmd = rawcmd.toString().trim(); // Final command

                    // Stored like the player branch, with the fixed console UUID as the admin.
                    if (!CommandQueueManager.pushCommand(t, consoleAdmin, newcmd)) { // Add the command to the SQL Database
                        sender.sendMessage(Util.c("&cCould not queue the command, see the console for the error."));
                        return true;
                    }

                    String msg = c.getString("messaging.command-success"); // Get the command-success message from the config
                    msg = msg.replace("%player%", t.getName()); // replace %player%
                    // The message names "Console", while the stored admin is the UUID above.
                    msg = msg.replace("%admin%", "Console"); // replace %admin%
                    msg = msg.replace("%command%", newcmd); // replace the %command%
                    sender.sendMessage(Util.c(msg)); // send the command-success

                } else {

                    String msg = c.getString("messaging.player-not-online"); // Get player-not-online from the config
                    msg = msg.replace("%player%", args[0]); // Replace %player%
                    sender.sendMessage(Util.c(msg)); // Send the message

                }
            } else {

                sender.sendMessage(Util.c("&cInvalid usage, try /commandqueue <player> <command>")); // Send the message

                String msg = c.getString("messaging.invalid-usage");
                sender.sendMessage(Util.c(msg));

            }

        }

        // Every branch sends its own message, so Bukkit need not add the usage text.
        return true;
    }

}
