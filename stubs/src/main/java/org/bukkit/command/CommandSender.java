package org.bukkit.command;

/** Stand-in for Bukkit's CommandSender: the player or the console that types a command. */
public interface CommandSender {

    void sendMessage(String message);
}
