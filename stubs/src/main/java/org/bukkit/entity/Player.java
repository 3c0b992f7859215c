package org.bukkit.entity;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.inventory.PlayerInventory;

/**
 * Stand-in for Bukkit's Player: a joined player with a client locale. What it receives is printed
 * with its name and kept in received.
 */
public class Player implements LivingEntity, CommandSender {

    public final List<String> received = new ArrayList<>();
    private final PlayerInventory inventory = new PlayerInventory();
    private final String name;
    private final String locale;
    private final World world;
    private boolean op;

    public Player(String name, String locale, World world) {
        this.name = name;
        this.locale = locale;
        this.world = world;
    }

    public UUID getUniqueId() {
        return UUID.nameUUIDFromBytes(name.getBytes());
    }

    public PlayerInventory getInventory() {
        return inventory;
    }

    public String getLocale() {
        return locale;
    }

    public World getWorld() {
        return world;
    }

    public void setOp(boolean op) {
        this.op = op;
    }

    /** With no permission plug-in, an undeclared permission is held by operators alone. */
    public boolean hasPermission(String name) {
        return op;
    }

    @Override
    public void sendMessage(String message) {
        received.add(message);
        System.out.println("[" + name + "] " + message);
    }
}
