package org.bukkit;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.stream.Stream;

import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.entity.EntityResurrectEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

/**
 * Stand-in for a Minecraft server running Bukkit, which no reachable registry serves: it loads one
 * plug-in as a server does, plays the game's part for the players of one world and reads console
 * lines (README.md lists them).
 */
public class Server {

    private final File folder;
    private final PluginManager pluginManager = new PluginManager();
    private final Map<String, PluginCommand> commands = new HashMap<>();
    private final Map<String, Player> players = new HashMap<>();
    private final World world = new World();
    private JavaPlugin plugin;

    public Server(File folder) {
        this.folder = folder;
    }

    public PluginManager getPluginManager() {
        return pluginManager;
    }

    public PluginCommand getPluginCommand(String name) {
        return commands.get(name.toLowerCase());
    }

    /** Loads the plug-in from its jar or classes folder, as the plugin.yml there describes it, and enables it. */
    @SuppressWarnings("unchecked")
    public void load(File jar) throws Exception {
        URLClassLoader loader = new URLClassLoader(new URL[]{jar.toURI().toURL()}, Server.class.getClassLoader());
        Map<String, Object> description;
        try (InputStream in = loader.findResource("plugin.yml").openStream()) {
            description = new Yaml().load(in);
        }
        Map<String, ?> declared = (Map<String, ?>) description.getOrDefault("commands", Map.of());
        declared.keySet().forEach(name -> commands.put(name.toLowerCase(), new PluginCommand()));
        plugin = (JavaPlugin) loader.loadClass((String) description.get("main")).getConstructor().newInstance();
        plugin.init(this, new File(folder, "plugins/" + description.get("name")));
        plugin.onEnable();
    }

    public void stop() {
        plugin.onDisable();
    }

    public Player join(String name, String locale) {
        Player player = new Player(name, locale, world);
        players.put(name, player);
        return player;
    }

    /** Runs a command line as the sender types it, with or without its leading slash. */
    public void dispatch(CommandSender sender, String line) {
        String[] words = line.replaceFirst("^/", "").split(" ", -1);
        getPluginCommand(words[0]).execute(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
    }

    /** The suggestions for the last word of a command line, which may be empty. */
    public List<String> tabComplete(CommandSender sender, String line) {
        String[] words = line.replaceFirst("^/", "").split(" ", -1);
        return getPluginCommand(words[0]).tabComplete(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
    }

    /** Puts a stack of totems into the first empty slot, not into a hand. */
    public void give(Player player, int amount) {
        ItemStack[] contents = player.getInventory().getContents();
        contents[Arrays.asList(contents).indexOf(null)] = new ItemStack(Material.TOTEM_OF_UNDYING, amount);
    }

    /**
     * Lethal damage, as the game deals it: EntityResurrectEvent goes to the plug-ins, cancelled when
     * neither hand holds a totem; if it ends not cancelled, a held totem is used up and the player lives.
     */
    public boolean hurt(Player player) {
        PlayerInventory inventory = player.getInventory();
        ItemStack held = Stream.of(inventory.getItemInMainHand(), inventory.getItemInOffHand())
                .filter(Server::isTotem).findFirst().orElse(null);
        EntityResurrectEvent event = new EntityResurrectEvent(player);
        event.setCancelled(held == null);
        pluginManager.callEvent(event);
        if (event.isCancelled()) return false;
        if (held != null) held.setAmount(held.getAmount() - 1);
        return true;
    }

    public int totems(Player player) {
        PlayerInventory inventory = player.getInventory();
        return Stream.concat(Stream.of(inventory.getItemInMainHand(), inventory.getItemInOffHand()),
                Arrays.stream(inventory.getContents())).filter(Server::isTotem).mapToInt(ItemStack::getAmount).sum();
    }

    private static boolean isTotem(ItemStack item) {
        return item != null && item.getType() == Material.TOTEM_OF_UNDYING && item.getAmount() > 0;
    }

    public void tick(long ticks) {
        world.gameTime += ticks;
    }

    /** Starts in ./server with the plug-in jar named first and reads console lines until stop. */
    public static void main(String[] args) throws Exception {
        System.setProperty("java.util.logging.SimpleFormatter.format", "[%3$s] %5$s%n");
        Server server = new Server(new File("server"));
        server.load(new File(args[0]));
        CommandSender console = System.out::println;
        Scanner in = new Scanner(System.in);
        for (String line; in.hasNextLine() && !(line = in.nextLine()).equals("stop"); ) {
            String[] words = line.split(" ", 3);
            Player player = server.players.get(words.length > 1 ? words[1] : "");
            try {
                switch (words[0]) {
                    case "join" -> server.join(words[1], words[2]);
                    case "op" -> player.setOp(true);
                    case "tab" -> System.out.println(server.tabComplete(player, words[2] + " "));
                    case "give" -> server.give(player, Integer.parseInt(words[2]));
                    case "hurt" -> System.out.println(words[1] + (server.hurt(player) ? " lived" : " died")
                            + ", totems left: " + server.totems(player));
                    case "tick" -> server.tick(Long.parseLong(words[1]));
                    default -> server.dispatch(line.startsWith("/") ? console : server.players.get(words[0]),
                            line.substring(line.startsWith("/") ? 0 : words[0].length() + 1));
                }
            } catch (RuntimeException e) {
                System.out.println("Not understood: " + line);
            }
        }
        server.stop();
    }
}
