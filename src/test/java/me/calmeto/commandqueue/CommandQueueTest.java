/*
 * Drives the plugin end to end: each test calls enable() to load it from target/classes into a
 * fresh Server whose plugins folder is a temporary directory. It then feeds console lines such as
 * join, quit, op, as and plain commands through handleConsoleLine, and checks both the captured
 * standard output and the rows of the `queue` table. enable() must run first in every test, since
 * it redirects System.out, resets the static SQLManager connection and empties the table. Every
 * test except the unreachable-database one needs the configured database to answer.
 */
package me.calmeto.commandqueue;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import me.calmeto.commandqueue.api.CommandQueueAPI;
import me.calmeto.commandqueue.managers.CommandQueueManager;
import me.calmeto.commandqueue.managers.SQLManager;

import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Each job through the stand-in server, with the plug-in loaded from target/classes, against the
 * MariaDB database that the shipped config.yml names.
 */
class CommandQueueTest {

    /**
     * Admin UUID stored in a row when the console, not a player, queues the command.
     */
    static final String CONSOLE_ADMIN = "f78a4d8d-d51b-4b39-98a3-230f2de0c670";

    /**
     * JUnit gives each test a new empty folder, so the config.yml and bStats folder written by one
     * test never reach the next.
     */
    @TempDir
    Path plugins;
    final PrintStream stdout = System.out;
    final ByteArrayOutputStream out = new ByteArrayOutputStream();
    Server server;

    /** Starts the server with the plug-in; with a replacement, config.yml is the shipped one changed. */
    void enable(String... replace) throws Exception {
        System.setOut(new PrintStream(out, true));
        // The constructor sets Bukkit.server, so static Bukkit calls from the plugin and from
        // uuid() reach this test's server.
        server = new Server(plugins.toFile());
        // With a pair of texts, the shipped config.yml is copied with every occurrence of the
        // first replaced by the second; saveDefaultConfig then finds the file present and keeps
        // it, e.g. "port: 3306" to "port: 1" makes the connection fail.
        if (replace.length > 0) {
            Files.createDirectories(plugins.resolve("CommandQueue"));
            Files.writeString(plugins.resolve("CommandQueue/config.yml"),
                    Files.readString(Path.of("target/classes/config.yml")).replace(replace[0], replace[1]));
        }
        // SQLManager.con is static and outlives a test, so it is reset before loading to make each
        // test begin without a connection.
        SQLManager.con = null;
        server.load(new File("target/classes"));
        // Only clears the table when connected; with the failing port there is nothing to clear
        // and no connection to use.
        if (SQLManager.isConnected()) {
            SQLManager.getConnection().prepareStatement("DELETE FROM `queue`").executeUpdate();
        }
    }

    /**
     * Runs even after a failed test, restoring standard output and echoing what was captured so it
     * shows in the test log.
     */
    @AfterEach
    void restore() {
        System.setOut(stdout);
        System.out.print(out);
    }

    /** What the server printed, colour codes dropped. */
    String printed() {
        // Drops the section sign and the one character after it, so "§aQueued" becomes "Queued".
        return out.toString().replaceAll("§.", "");
    }

    /**
     * Each row becomes "uuid admin command" joined by single spaces, the same shape the tests
     * build from uuid() and CONSOLE_ADMIN.
     */
    List<String> rows() throws Exception {
        List<String> rows = new ArrayList<>();
        ResultSet res = SQLManager.getConnection().prepareStatement("SELECT uuid, admin, command FROM `queue`").executeQuery();
        while (res.next()) {
            rows.add(res.getString(1) + " " + res.getString(2) + " " + res.getString(3));
        }
        return rows;
    }

    /**
     * Only works for a player who is online now; otherwise getPlayer gives null and this throws a
     * NullPointerException.
     */
    String uuid(String name) {
        return Bukkit.getPlayer(name).getUniqueId().toString();
    }

    @Test
    void enableWritesConfigCreatesTableAndStartsMetrics() throws Exception {
        enable();
        assertTrue(Files.exists(plugins.resolve("CommandQueue/config.yml")));
        assertTrue(printed().contains("Info: Connected to Main Database!\nInfo: Initialization Complete!"));
        // The bStats config file appearing in the plugins folder is what shows that metrics were
        // started.
        assertTrue(Files.exists(plugins.resolve("bStats/config.yml")));
    }

    @Test
    void enableWithUnreachableDatabaseLogsErrorsAndGoesOn() throws Exception {
        enable("port: 3306", "port: 1");
        assertTrue(printed().contains("Error: Could not connect to Main Database!\n"
                + "Error: There was an error initailizing the database!"));
        // Even with no database the command is still registered: a missing command argument gives
        // the usage line.
        server.handleConsoleLine("join Bob");
        server.handleConsoleLine("commandqueue Bob");
        assertTrue(printed().contains("[to CONSOLE] Usage: /commandqueue <player> <command>"));
        server.handleConsoleLine("commandqueue Bob say hi");
        // The same command from a player sender, so both the console and Bob must get the failure
        // message and nothing is reported as queued.
        server.handleConsoleLine("as Bob commandqueue Bob say hi");
        assertTrue(printed().contains("[to CONSOLE] Could not queue the command, see the console for the error."));
        assertTrue(printed().contains("[to Bob] Could not queue the command, see the console for the error."));
        assertFalse(printed().contains("Queued"));
        assertFalse(CommandQueueAPI.addEntry(Bukkit.getPlayer("Bob"), Bukkit.getPlayer("Bob"), "say hi"));
    }

    @Test
    void playerQueuesForOnlinePlayer() throws Exception {
        enable();
        server.handleConsoleLine("join Alice");
        server.handleConsoleLine("join Bob");
        // The leading slash of the line is removed by "as"; the stored command keeps %player%
        // unexpanded, it is only filled in when the command runs.
        server.handleConsoleLine("as Alice /commandqueue Bob give %player% diamond 1");
        assertEquals(List.of(uuid("Bob") + " " + uuid("Alice") + " give %player% diamond 1"), rows());
        assertTrue(printed().contains("[to Alice] Queued give %player% diamond 1 for Bob (by Alice)"));

        // Carl never joined, so the target lookup fails and no row is added.
        server.handleConsoleLine("as Alice commandqueue Carl say hi");
        assertTrue(printed().contains("[to Alice] Carl is not online!"));
        server.handleConsoleLine("as Alice commandqueue Bob");
        assertTrue(printed().contains("[to Alice] Usage: /commandqueue <player> <command>"));
        // Neither rejected command added a row, so only Bob's first entry is stored.
        assertEquals(1, rows().size());
    }

    @Test
    void consoleQueuesAsConsoleAdmin() throws Exception {
        enable();
        server.handleConsoleLine("join Bob");
        // From the console the admin column holds CONSOLE_ADMIN and the reply says "(by Console)".
        server.handleConsoleLine("commandqueue Bob say hi");
        assertEquals(List.of(uuid("Bob") + " " + CONSOLE_ADMIN + " say hi"), rows());
        assertTrue(printed().contains("[to CONSOLE] Queued say hi for Bob (by Console)"));

        // The console expects the invalid-usage line immediately followed by the usage line.
        server.handleConsoleLine("commandqueue Bob");
        assertTrue(printed().contains("[to CONSOLE] Invalid usage, try /commandqueue <player> <command>\n"
                + "[to CONSOLE] Usage: /commandqueue <player> <command>"));
    }

    @Test
    void joinRunsThatPlayersQueueAndNotifiesStaff() throws Exception {
        enable();
        server.handleConsoleLine("join Alice");
        // An op holds every permission in these stubs, so Alice alone among the players receives
        // the staff notices.
        server.handleConsoleLine("op Alice");
        server.handleConsoleLine("join Bob");
        server.handleConsoleLine("join Carl");
        // Stored with a leading slash, this still runs as "say hi Bob": the slash is gone and
        // %player% becomes Bob's name.
        server.handleConsoleLine("as Alice commandqueue Bob /say hi %player%");
        server.handleConsoleLine("commandqueue Bob say bye");
        server.handleConsoleLine("commandqueue Carl say later");
        // Bob goes offline so that the later join line fires a PlayerJoinEvent that runs his two
        // queued rows.
        server.handleConsoleLine("quit Bob");
        // The real connection is wrapped after queueing and before Bob's join, so opened.get(0) is
        // the first statement the join handler creates, and the test can check that the plugin
        // closed it.
        List<Statement> opened = new ArrayList<>();
        Connection connection = SQLManager.con;
        SQLManager.con = (Connection) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {Connection.class},
                (proxy, method, args) -> {
                    Object result = method.invoke(connection, args);
                    if (result instanceof Statement) {
                        opened.add((Statement) result);
                    }
                    return result;
                });
        server.handleConsoleLine("join Bob");
        assertTrue(opened.get(0).isClosed()); // the SELECT of Bob's rows
        // For each row the notice goes to the op and to the console before the command is
        // dispatched, in that order.
        assertTrue(printed().contains("[to Alice] [CommandQueue] Alice queued say hi Bob for Bob\n"
                + "[to CONSOLE] [CommandQueue] Alice queued say hi Bob for Bob\n"
                + "CONSOLE ran: say hi Bob\n"));
        // The console-queued row has no player name to show for CONSOLE_ADMIN, so the notice reads
        // N/A.
        assertTrue(printed().contains("[to Alice] [CommandQueue] N/A queued say bye for Bob"));
        assertTrue(printed().contains("CONSOLE ran: say bye\n"));
        // Bob is not an op, so he receives none of the notices about his own queue.
        assertFalse(printed().contains("[to Bob] [CommandQueue]"));
        // Only Bob's rows ran and were deleted; Carl never rejoined, so his row remains.
        assertEquals(List.of(uuid("Carl") + " " + CONSOLE_ADMIN + " say later"), rows());
    }

    @Test
    void noStaffNoticeWhenDisabled() throws Exception {
        // String.replace changes every "enabled: true" in the shipped config.yml, switching the
        // staff notice off.
        enable("enabled: true", "enabled: false");
        server.handleConsoleLine("join Bob");
        server.handleConsoleLine("commandqueue Bob say hi");
        // Joining again while already online still fires the join handlers, which run and remove
        // the queued command.
        server.handleConsoleLine("join Bob");
        assertTrue(printed().contains("CONSOLE ran: say hi"));
        assertFalse(printed().contains("[CommandQueue]"));
    }

    @Test
    void authorIsGreetedOnJoin() throws Exception {
        enable();
        // The third word gives a fixed UUID instead of the one derived from the name; the greeting
        // depends on that id.
        server.handleConsoleLine("join Dev 00000000-0000-4000-8000-000000000001");
        assertTrue(printed().contains("[to Dev] This server is using your plugin CommandQueue v1.0"));
    }

    @Test
    void enableRunsQueueOfPlayersOnline() throws Exception {
        enable();
        server.handleConsoleLine("join Bob");
        server.handleConsoleLine("commandqueue Bob say hi %player%");
        // Loading the plugin a second time runs onEnable again, which runs the queue of Bob, who
        // is still online, and empties the table.
        server.load(new File("target/classes"));
        assertTrue(printed().contains("CONSOLE ran: say hi Bob"));
        assertEquals(List.of(), rows());
    }

    @Test
    void apiEntryRunsAtNextJoin() throws Exception {
        enable();
        server.handleConsoleLine("join Alice");
        server.handleConsoleLine("join Bob");
        // The API writes the row directly with Bob as target and Alice as admin, without any
        // command output.
        CommandQueueAPI.addEntry(Bukkit.getPlayer("Bob"), Bukkit.getPlayer("Alice"), "say api");
        assertEquals(List.of(uuid("Bob") + " " + uuid("Alice") + " say api"), rows());
        server.handleConsoleLine("join Bob");
        assertTrue(printed().contains("CONSOLE ran: say api"));
        assertEquals(List.of(), rows());
    }

    @Test
    void formatCommandAddsSlashForOtherSenders() throws Exception {
        enable();
        server.handleConsoleLine("join Bob");
        Player bob = Bukkit.getPlayer("Bob");
        // formatCommand gives exactly one leading slash whether or not the command had one, and
        // replaces %player% with the target's name.
        assertEquals("/say Bob", CommandQueueManager.formatCommand(bob, bob, "say %player%"));
        assertEquals("/say Bob", CommandQueueManager.formatCommand(bob, bob, "/say %player%"));
    }

}
