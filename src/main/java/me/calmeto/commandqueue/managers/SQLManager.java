package me.calmeto.commandqueue.managers;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.SQLException;

import me.calmeto.commandqueue.Util;

import org.bukkit.configuration.file.FileConfiguration;

public class SQLManager {

    /**
     * Shared by all callers. Null until connect() succeeds, and again after disconnect().
     */
    public static Connection con; // Used for connecting to SQL

    public static void initialize() {

        System.out.println(Util.c("&fInfo: Trying to connect to Main Database..."));

        // A failed connection is only logged here. The table step below then reports an error too.
        if (connect()) {
            System.out.println(Util.c("&fInfo: Connected to Main Database!"));
        } else {
            System.out.println(Util.c("&c&lError: Could not connect to Main Database!"));
        }

        if (isConnected()) { // Check if mysql is connected

            Connection connection = getConnection(); // Get a connection for the code

            try {

                // Create the queue table
                String createtable = "CREATE TABLE IF NOT EXISTS `queue` (`id` INT(255) NOT NULL AUTO_INCREMENT, `uuid` VARCHAR(255), `command` VARCHAR(2048), `admin` VARCHAR(255), PRIMARY KEY (`id`));";
                // pushJoin deletes rows by the auto-increment id. Stored commands are capped at
                // 2048 characters by the column size.
                PreparedStatement createtablestmt = connection.prepareStatement(createtable);

                // Run the statement
                createtablestmt.executeUpdate();
                createtablestmt.close();

                System.out.println(Util.c("&fInfo: Initialization Complete!"));

            } catch (SQLException e) {
                e.printStackTrace();
                System.out.println(Util.c("&c&lError: Could not create the `queue` table!"));
            }

        } else {

            System.out.println(Util.c("&c&lError: There was an error initailizing the database!"));

        }

    }

    public static boolean connect() { // Main Connection

        FileConfiguration c = DataManager.config;

        String host = c.getString("database.mysql.host");
        String port = c.getString("database.mysql.port");
        String database = c.getString("database.mysql.databasename");
        String username = c.getString("database.mysql.user");
        String password = c.getString("database.mysql.password");
        String ssl = c.getString("database.mysql.sslenabled");

        if (!isConnected()) {
            try {
                con = DriverManager.getConnection("jdbc:mysql://" + host + ":" + port + "/" + database + "?autoReconnect=true&useSSL=" + ssl, username, password); // Create the connection

                return true;
            } catch (SQLException e) {
                e.printStackTrace();
            }

            return false;

        } else {

            return true;

        }

    }

    public static void disconnect() {

        if (isConnected()) { // If connected
            try {
                con.close(); // Close the connection
                con = null; // So that connect() opens a new one
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Only a null check, so this still returns true after a dropped link.
     */
    public static boolean isConnected() { // Return if mysql is connected

        return (con == null ? false : true);

    }

    public static Connection getConnection() { // Return the SQL connection

        return con;

    }

}
