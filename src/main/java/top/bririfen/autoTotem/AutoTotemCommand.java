/*
 * Handles the autototem command and its tab completion for players only; every other sender gets a
 * refusal. The first argument, matched case-insensitively, picks a subcommand: enabled,
 * cooldowntime (alias cd), or reload. A missing or unknown argument shows the help lines.
 * Subcommands read and write the player's settings through the plugin instance and reply through
 * MessageManager in the player's own locale. Reload checks a permission, then reloads the config
 * before the messages.
 */
package top.bririfen.autoTotem;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;

public final class AutoTotemCommand implements CommandExecutor, TabCompleter {

    private final AutoTotem plugin;

    public AutoTotemCommand(AutoTotem plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(@NotNull CommandSender sender, @NotNull Command command, @NotNull String label, @NotNull String[] args) {
        // Non-players get the text in the configured default locale through get(), because they
        // have no player locale.
        if (!(sender instanceof Player player)) {
            sender.sendMessage(plugin.getMessageManager().get("command-only-player"));
            return true;
        }

        if (args.length == 0) {
            sendHelp(player);
            return true;
        }

        // Lowercased so "Enabled" or "CD" still match. "help" has no case of its own and reaches
        // help through the default branch.
        switch (args[0].toLowerCase()) {
            case "enabled" -> handleEnabled(player, args);
            case "cooldowntime", "cd" -> handleCooldown(player, args);
            case "reload" -> handleReload(player);
            default -> sendHelp(player);
        }
        return true;
    }

    private void handleEnabled(Player player, String[] args) {
        // With no value, the status word is localized on its own and passed as the placeholder of
        // enabled-query, then the usage line follows.
        if (args.length < 2) {
            String status = plugin.isEnabled(player)
                    ? plugin.getMessageManager().getFor(player, "enabled-status-on")
                    : plugin.getMessageManager().getFor(player, "enabled-status-off");
            plugin.getMessageManager().send(player, "enabled-query", status);
            plugin.getMessageManager().send(player, "enabled-usage");
            return;
        }

        // Only true and false are accepted, in any case; "yes" or "1" gives enabled-invalid.
        switch (args[1].toLowerCase()) {
            case "true" -> {
                plugin.setEnabled(player, true);
                plugin.getMessageManager().send(player, "enabled-true");
            }
            case "false" -> {
                plugin.setEnabled(player, false);
                plugin.getMessageManager().send(player, "enabled-false");
            }
            default -> plugin.getMessageManager().send(player, "enabled-invalid");
        }
    }

    private void handleCooldown(Player player, String[] args) {
        if (args.length < 2) {
            int current = plugin.getCooldownTicks(player);
            plugin.getMessageManager().send(player, "cooldown-query",
                    String.valueOf(current), formatSeconds(current));
            return;
        }

        try {
            // Non-numeric text such as "abc", or a number outside int range such as "3000000000",
            // throws and is answered by the catch below.
            int ticks = Integer.parseInt(args[1]);
            // Negatives get their own message here, even though setCooldownTicks would clamp them.
            // Zero is accepted.
            if (ticks < 0) {
                plugin.getMessageManager().send(player, "cooldown-negative");
                return;
            }
            plugin.setCooldownTicks(player, ticks);
            plugin.getMessageManager().send(player, "cooldown-set",
                    String.valueOf(ticks), formatSeconds(ticks));
        } catch (NumberFormatException e) {
            plugin.getMessageManager().send(player, "cooldown-invalid");
        }
    }

    private void handleReload(Player player) {
        if (!player.hasPermission("autototem.reload")) {
            plugin.getMessageManager().send(player, "no-permission");
            return;
        }
        // Config first, because MessageManager reads default-locale from it.
        plugin.loadConfig();
        plugin.getMessageManager().reload();
        plugin.getMessageManager().send(player, "reload-success");
    }

    private void sendHelp(Player player) {
        MessageManager messages = plugin.getMessageManager();
        messages.send(player, "help-header");
        messages.send(player, "help-enabled");
        messages.send(player, "help-cooldown");
        messages.send(player, "help-reload");
        messages.send(player, "help-help");
    }

    /**
     * Converts at 20 ticks per second. 40 ticks gives "2", while 30 ticks gives "1.5" with one
     * decimal in the JVM's default locale format.
     */
    private String formatSeconds(int ticks) {
        if (ticks % 20 == 0) return String.valueOf(ticks / 20);
        return String.format("%.1f", ticks / 20.0);
    }

    @Override
    public List<String> onTabComplete(@NotNull CommandSender sender, @NotNull Command command, @NotNull String alias, @NotNull String[] args) {
        // Matches onCommand: non-players get no suggestions.
        if (!(sender instanceof Player)) return List.of();

        List<String> completions = new ArrayList<>();
        if (args.length == 1) {
            completions.add("enabled");
            // The cd alias is not offered here, but typing it still gets the second-argument hint
            // below.
            completions.add("cooldowntime");
            completions.add("reload");
            completions.add("help");
        } else if (args.length == 2) {
            switch (args[0].toLowerCase()) {
                case "enabled" -> {
                    completions.add("true");
                    completions.add("false");
                }
                // "<tick>" is a hint only; sending it literally fails parsing and returns
                // cooldown-invalid.
                case "cooldowntime", "cd" -> completions.add("<tick>");
            }
        }
        return completions;
    }
}
