package org.bukkit;

/** Stand-in for Bukkit's Material: only the item that the plug-in names. */
public enum Material {
    TOTEM_OF_UNDYING
}
