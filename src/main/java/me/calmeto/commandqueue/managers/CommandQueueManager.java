package me.calmeto.commandqueue.managers;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.UUID;

import me.calmeto.commandqueue.Util;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;

public class CommandQueueManager {

    /**
     * Returns whether the entry was stored. Failures are printed.
     */
    public static boolean pushCommand(Player p, OfflinePlayer admin, String command) {

        if (SQLManager.connect()) {
            if (SQLManager.isConnected()) {
                Connection connection = SQLManager.getConnection();

                try {

                    // Setup SQL
                    String sql = "INSERT INTO `queue` (uuid, admin, command) VALUES (?, ?, ?)";
                    PreparedStatement stmt = connection.prepareStatement(sql);
                    stmt.setString(1, p.getUniqueId().toString());
                    stmt.setString(2, admin.getUniqueId().toString());
                    stmt.setString(3, command);

                    // Execute the command
                    stmt.executeUpdate();
                    stmt.close();

                    return true;

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        return false;

    }

    /**
     * For each queued row of the player: notify staff, dispatch the command as console, then
     * delete that row by id.
     */
    public static void pushJoin(Player p) {

        FileConfiguration c = DataManager.config; // Grab the config file

        if (SQLManager.connect()) {
            if (SQLManager.isConnected()) {
                Connection connection = SQLManager.getConnection();

                try {

                    // Setup SQL
                    String sql = "SELECT * FROM `queue` WHERE uuid = ?";
                    // There is no ORDER BY, so rows run in whatever order the database returns
                    // them.
                    PreparedStatement stmt = connection.prepareStatement(sql);
                    stmt.setString(1, p.getUniqueId().toString());

                    // Execute the command
                    ResultSet res = stmt.executeQuery();

                    // Loop
                    while (res.next()) {
                        String command = res.getString("command"); // Grab the command
                        // The admin column must hold a valid UUID string. A bad value throws and
                        // ends the loop, leaving this row and later rows queued.
                        OfflinePlayer admin = Bukkit.getOfflinePlayer(UUID.fromString(res.getString("admin")));

                        if (c.getBoolean("messaging.notify-staff.enabled") == true) { // If staff should be notified
                            // Only holders of the configured permission receive the broadcast.
                            Bukkit.getServer().broadcast(formatMessage(p, admin, command), c.getString("permissions.notify-staff")); // Broadcast the notify-staff message
                        }

                        // Dispatch the command as the console
                        Bukkit.getServer().dispatchCommand(Bukkit.getServer().getConsoleSender(), formatCommand(Bukkit.getServer().getConsoleSender(), p, command));

                        // Delete the entry from the database
                        String deleteraw = "DELETE FROM `queue` WHERE id = ?";
                        // The delete comes after the dispatch. If it fails, the row stays and the
                        // command runs again on the next join.
                        PreparedStatement deletestmt = connection.prepareStatement(deleteraw);
                        deletestmt.setInt(1, res.getInt("id"));

                        deletestmt.executeUpdate(); // Remove from the database
                        deletestmt.close();

                    }
                    stmt.close(); // Also closes the result set

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

    }

    /**
     * %admin% shows the admin's name only while that admin is online, otherwise "N/A".
     */
    public static String formatMessage(Player p, OfflinePlayer admin, String command) {

        Player adminPlayer = Bukkit.getPlayer(admin.getUniqueId());
        FileConfiguration c = DataManager.config;

        String msg = c.getString("messaging.notify-staff.format"); // Get the configured message

        msg = msg.replace("%player%", p.getName()); // Replace %player%
        // Uses console formatting, so the command appears without a leading slash.
        msg = msg.replace("%command%", formatCommand(Bukkit.getConsoleSender(), p, command)); // Replace %command%

        if (adminPlayer != null) { // If the admin is still online
            msg = msg.replace("%admin%", admin.getName());
        } else { // The admin is not online
            msg = msg.replace("%admin%", "N/A"); // Replace with N/A
        }

        return Util.c(msg);

    }

    /**
     * cmd must be non-empty, since charAt(0) throws on "". For Steve, "/give %player% 1" becomes
     * "give Steve 1" for the console and "/give Steve 1" for any other sender.
     */
    public static String formatCommand(CommandSender s, Player p, String cmd) { // Format

        cmd = cmd.replace("%player%", p.getName()); // Replace %player%

        if (s.equals(Bukkit.getConsoleSender())) { // If running as console

            if (String.valueOf(cmd.charAt(0)).equals("/")) { // Remove the leading /
                return cmd.substring(1);
            } else { // Return the command
                return cmd;
            }

        } else { // Otherwise...

            if (String.valueOf(cmd.charAt(0)).equals("/")) { // Already has the leading /
                return cmd;
            } else { // Add the leading /
                return "/" + cmd;
            }

        }

    }

}
