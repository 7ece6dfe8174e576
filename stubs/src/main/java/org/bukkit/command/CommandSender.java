// Stand-in for the Bukkit API: whoever types a command; a message to it is printed with its name.
package org.bukkit.command;

public interface CommandSender {

    String getName();

    boolean hasPermission(String permission);

    default void sendMessage(String message) {
        System.out.println("[to " + getName() + "] " + message);
    }

}
