/*
 * Bukkit plugin entry point that keeps per-player auto-totem settings and finds or uses up totems
 * in a player's inventory. On enable it loads the config defaults, builds the MessageManager, then
 * registers the listener and the command handler, which both get this instance. Per-player state
 * lives in three UUID-keyed maps. A player with no entry of their own falls back to the config
 * defaults, so a reload changes their values but leaves explicit settings alone. Totem lookup and
 * consumption share the same search order: off hand, then main hand, then the full contents array.
 */
package top.bririfen.autoTotem;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Material;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.java.JavaPlugin;

public final class AutoTotem extends JavaPlugin {

    /**
     * Explicit per-player on/off choice; a missing key means the player follows defaultEnabled.
     */
    private final Map<UUID, Boolean> enabledPlayers = new HashMap<>();
    /**
     * Per-player cooldown override in ticks, always stored as zero or more; a missing key falls
     * back to defaultCooldownTicks.
     */
    private final Map<UUID, Integer> cooldownTicks = new HashMap<>();
    /**
     * World tick recorded by markTriggered; getLastTriggerTick returns Long.MIN_VALUE for players
     * with no entry.
     */
    private final Map<UUID, Long> lastTriggerTicks = new HashMap<>();

    private MessageManager messageManager;

    private boolean defaultEnabled = true;
    private int defaultCooldownTicks = 0;

    @Override
    public void onEnable() {
        saveDefaultConfig();
        // Must run before MessageManager is built, because its get() reads default-locale from
        // this config.
        loadConfig();

        // Built before the listener and command are registered, since both reach messages through
        // getMessageManager.
        this.messageManager = new MessageManager(this);

        getServer().getPluginManager().registerEvents(new AutoTotemListener(this), this);

        AutoTotemCommand command = new AutoTotemCommand(this);
        PluginCommand autoTotemCommand = getCommand("autototem");
        // getCommand yields null when the command is not declared in the plugin descriptor;
        // registration is then skipped rather than failing.
        if (autoTotemCommand != null) {
            autoTotemCommand.setExecutor(command);
            autoTotemCommand.setTabCompleter(command);
        }

        getLogger().info(messageManager.get("plugin-enabled"));
    }

    @Override
    public void onDisable() {
        // messageManager is still null if onEnable stopped before creating it, so a fixed text is
        // logged instead.
        getLogger().info(messageManager == null ? "AutoTotem has been disabled" : messageManager.get("plugin-disabled"));
    }

    public void loadConfig() {
        // reloadConfig re-reads the file from disk, so the reload subcommand can use this same
        // method.
        reloadConfig();
        this.defaultEnabled = getConfig().getBoolean("default-enabled", true);
        // Negative config values are clamped, e.g. -40 becomes 0.
        this.defaultCooldownTicks = Math.max(0, getConfig().getInt("default-cooldown-ticks", 0));
    }

    public MessageManager getMessageManager() {
        return messageManager;
    }

    public boolean isEnabled(Player player) {
        return enabledPlayers.getOrDefault(player.getUniqueId(), defaultEnabled);
    }

    public void setEnabled(Player player, boolean enabled) {
        enabledPlayers.put(player.getUniqueId(), enabled);
    }

    public int getCooldownTicks(Player player) {
        return cooldownTicks.getOrDefault(player.getUniqueId(), defaultCooldownTicks);
    }

    public void setCooldownTicks(Player player, int ticks) {
        cooldownTicks.put(player.getUniqueId(), Math.max(0, ticks));
    }

    public long getLastTriggerTick(Player player) {
        return lastTriggerTicks.getOrDefault(player.getUniqueId(), Long.MIN_VALUE);
    }

    public void markTriggered(Player player, long worldTick) {
        lastTriggerTicks.put(player.getUniqueId(), worldTick);
    }

    public boolean hasTotem(Player player) {
        // Same order as consumeTotem, so a true result here means consumeTotem will find a stack.
        if (isTotem(player.getInventory().getItemInOffHand())) return true;
        if (isTotem(player.getInventory().getItemInMainHand())) return true;
        for (ItemStack item : player.getInventory().getContents()) {
            if (isTotem(item)) return true;
        }
        return false;
    }

    /**
     * Lowers the first matching stack by one and reports whether a stack was found; a stack of 1
     * drops to amount 0.
     */
    public boolean consumeTotem(Player player) {
        ItemStack offHand = player.getInventory().getItemInOffHand();
        if (isTotem(offHand)) {
            offHand.setAmount(offHand.getAmount() - 1);
            return true;
        }

        ItemStack mainHand = player.getInventory().getItemInMainHand();
        if (isTotem(mainHand)) {
            mainHand.setAmount(mainHand.getAmount() - 1);
            return true;
        }

        for (ItemStack item : player.getInventory().getContents()) {
            if (isTotem(item)) {
                item.setAmount(item.getAmount() - 1);
                return true;
            }
        }
        return false;
    }

    private boolean isTotem(ItemStack item) {
        // The amount check rejects stacks already reduced to 0 by consumeTotem.
        return item != null && item.getType() == Material.TOTEM_OF_UNDYING && item.getAmount() > 0;
    }
}
