package top.bririfen.autoTotem;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityResurrectEvent;

/**
 * The server fires EntityResurrectEvent cancelled when a player would die with no totem in either
 * hand. Taking a totem from the inventory and un-cancelling it resurrects the player as a held
 * totem would.
 */
public final class AutoTotemListener implements Listener {

    private final AutoTotem plugin;

    public AutoTotemListener(AutoTotem plugin) {
        this.plugin = plugin;
    }

    @EventHandler
    public void onEntityResurrect(EntityResurrectEvent event) {
        // An event that is not cancelled has a totem in hand, which the game uses itself.
        if (!event.isCancelled() || !(event.getEntity() instanceof Player player)) return;
        if (!plugin.isEnabled(player)) return;

        // Game time, unlike the time of day, is not moved by /time set.
        long now = player.getWorld().getGameTime();
        long last = plugin.getLastTriggerTick(player);
        // A player who never triggered is checked first, since now - Long.MIN_VALUE overflows.
        if (last != Long.MIN_VALUE && now - last < plugin.getCooldownTicks(player)) return;

        if (plugin.consumeTotem(player)) {
            event.setCancelled(false);
            plugin.markTriggered(player, now);
        }
    }
}
