// Stand-in for the Bukkit API: a player of the stand-in server; an op holds every permission.
package org.bukkit.entity;

import java.util.UUID;

import org.bukkit.OfflinePlayer;
import org.bukkit.command.CommandSender;

public class Player extends OfflinePlayer implements CommandSender {

    private boolean op;

    public Player(UUID id, String name) {
        super(id, name);
    }

    public void setOp(boolean op) {
        this.op = op;
    }

    public boolean hasPermission(String permission) {
        return op;
    }

}
