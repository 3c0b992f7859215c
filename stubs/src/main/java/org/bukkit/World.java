package org.bukkit;

/** Stand-in for Bukkit's World: only its game time, which the stand-in server advances. */
public class World {

    long gameTime;

    public long getGameTime() {
        return gameTime;
    }
}
