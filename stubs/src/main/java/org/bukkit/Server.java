// Stand-in for the Bukkit server: loads the plug-in jars in plugins/, keeps the players and reads
// console commands from standard input, one a line (join, quit, op, as, reload, stop or a command).
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scheduler.BukkitTask;

public class Server implements PluginManager, BukkitScheduler {

    final File pluginsFolder;
    final Map<UUID, Player> players = new HashMap<>(); // every player seen
    final Map<String, Player> online = new LinkedHashMap<>(); // by lower-case name
    final Map<String, PluginCommand> commands = new HashMap<>();
    final List<Map.Entry<Method, Listener>> handlers = new ArrayList<>();
    final CommandSender console = new CommandSender() {
        public String getName() { return "CONSOLE"; }
        public boolean hasPermission(String permission) { return true; }
    };

    public Server(File pluginsFolder) {
        this.pluginsFolder = pluginsFolder;
        Bukkit.server = this;
    }

    public static void main(String[] args) throws Exception {
        Server server = new Server(new File("plugins"));
        server.loadPlugins();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null && !line.equals("stop"); ) {
            try {
                server.handleConsoleLine(line);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        System.exit(0);
    }

    public void handleConsoleLine(String line) throws Exception {
        String[] words = line.split(" ", 3);
        switch (words[0]) {
            case "join" -> join(words[1], words.length > 2 ? UUID.fromString(words[2])
                    : UUID.nameUUIDFromBytes(("OfflinePlayer:" + words[1]).getBytes(StandardCharsets.UTF_8)));
            case "quit" -> online.remove(words[1].toLowerCase());
            case "as" -> dispatchCommand(Bukkit.getPlayer(words[1]), words[2].replaceFirst("^/", ""));
            case "reload" -> {
                commands.clear();
                handlers.clear();
                loadPlugins();
            }
            default -> dispatchCommand(console, line);
        }
    }

    void join(String name, UUID id) throws ReflectiveOperationException {
        Player p = players.computeIfAbsent(id, key -> new Player(key, name));
        online.put(name.toLowerCase(), p);
        System.out.println(name + " joined the game");
        for (Map.Entry<Method, Listener> handler : handlers) {
            if (handler.getKey().getParameterTypes()[0] == PlayerJoinEvent.class) {
                // Handlers are invoked directly, so an exception from one leaves join, whereas
                // Bukkit catches and logs it.
                handler.getKey().invoke(handler.getValue(), new PlayerJoinEvent(p));
            }
        }
    }

    public void loadPlugins() throws Exception {
        pluginsFolder.mkdirs();
        for (File jar : pluginsFolder.listFiles((dir, name) -> name.endsWith(".jar"))) {
            load(jar);
        }
    }

    /** Loads one plug-in jar or classes folder in a class loader of its own and enables it. */
    public void load(File file) throws Exception {
        URLClassLoader loader = new URLClassLoader(new URL[] {file.toURI().toURL()}, Server.class.getClassLoader());
        PluginDescriptionFile description = new PluginDescriptionFile(loader.findResource("plugin.yml").openStream());
        JavaPlugin plugin = (JavaPlugin) loader.loadClass(description.getMain()).getDeclaredConstructor().newInstance();
        for (String name : description.getCommands().keySet()) {
            commands.put(name, new PluginCommand());
        }
        plugin.enable(description, new File(pluginsFolder, description.getName()));
    }

    public PluginCommand getPluginCommand(String name) {
        return commands.get(name);
    }

    public void registerEvents(Listener listener, Plugin plugin) {
        for (Method method : listener.getClass().getMethods()) {
            if (method.isAnnotationPresent(EventHandler.class)) {
                handlers.add(Map.entry(method, listener));
            }
        }
        handlers.sort(Comparator.comparing(handler -> handler.getKey().getAnnotation(EventHandler.class).priority()));
    }

    public BukkitTask runTask(Plugin plugin, Runnable task) {
        // Runs the task at once on the calling thread; Bukkit's runTask runs it on the next server
        // tick.
        task.run();
        return new BukkitTask() {};
    }

    public CommandSender getConsoleSender() {
        return console;
    }

    /** Runs a plug-in command whose label matches; the stand-in's only other command is op. */
    public boolean dispatchCommand(CommandSender sender, String commandLine) {
        // Prints each command line before running it, which Bukkit's dispatchCommand does not; the
        // tests match these "ran:" lines.
        System.out.println(sender.getName() + " ran: " + commandLine);
        String[] words = commandLine.split(" ");
        PluginCommand command = commands.get(words[0].toLowerCase());
        if (command != null) {
            // No permission check happens here; Bukkit's PluginCommand tests the command's
            // permission before calling its executor.
            return command.execute(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
        }
        if (words[0].equals("op") && words.length > 1) {
            players.values().stream().filter(p -> p.getName().equalsIgnoreCase(words[1])).forEach(p -> p.setOp(true));
        }
        return false;
    }

    public void broadcast(String message, String permission) {
        online.values().stream().filter(p -> p.hasPermission(permission)).forEach(p -> p.sendMessage(message));
        console.sendMessage(message);
    }

}
