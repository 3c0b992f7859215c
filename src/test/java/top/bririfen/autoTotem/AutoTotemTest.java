/*
 * Tests the plug-in end to end through the org.bukkit Server class. Each test gets a fresh
 * temporary server folder, loads the compiled classes, and joins Steve (en_us, operator) and Wang
 * (zh_cn). It then drives commands, tab completion, lethal damage and game ticks. Chat replies are
 * read from each Player's received list, and log messages are captured by a filter on the
 * AutoTotem logger. Config and language files are edited in place under plugins/AutoTotem and
 * picked up by a reload or a restart.
 */
package top.bririfen.autoTotem;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Runs the plug-in as the stand-in server loads it from target/classes, with one player in en_us and one in zh_cn. */
class AutoTotemTest {

    /**
     * JavaPlugin.getLogger names its logger after the data folder, plugins/AutoTotem, so this is
     * the logger the plug-in writes to.
     */
    private static final Logger LOGGER = Logger.getLogger("AutoTotem");
    /**
     * Static because the filter is installed once for the class; start clears it before each test.
     */
    private static final List<String> LOGGED = new ArrayList<>();

    static {
        // The filter returns the result of add, which is true for an ArrayList, so every record is
        // still logged as well as kept.
        LOGGER.setFilter(record -> LOGGED.add(record.getMessage()));
    }

    /**
     * JUnit gives each test a new empty directory, so no config or language file carries over
     * between tests.
     */
    @TempDir
    Path folder;
    private Server server;
    private Player steve;
    private Player wang;

    @BeforeEach
    void start() throws Exception {
        // Tests may call start again after server.stop, and clearing here leaves only the
        // restarted server's messages in LOGGED.
        LOGGED.clear();
        server = new Server(folder.toFile());
        // Loads the compiled plug-in with its plugin.yml, so the main classes must be built before
        // the tests run.
        server.load(new File("target/classes"));
        steve = server.join("Steve", "en_us");
        wang = server.join("Wang", "zh_cn");
        // Only Steve is an operator; Player.hasPermission returns the op flag, so Wang and players
        // who join later cannot reload.
        steve.setOp(true);
    }

    /**
     * Clears first and returns a copy, so a reply list stays fixed while later commands add to
     * received.
     */
    private List<String> run(Player player, String line) {
        player.received.clear();
        server.dispatch(player, line);
        return List.copyOf(player.received);
    }

    private void write(String file, String text) throws IOException {
        // Files.writeString replaces any existing content; the folder already exists because
        // enabling saved the default files into it.
        Files.writeString(folder.resolve("plugins/AutoTotem/" + file), text);
    }

    @Test
    void enableCopiesTheDefaultFilesAndKeepsEditedOnes() throws Exception {
        assertTrue(Files.exists(folder.resolve("plugins/AutoTotem/lang/zh-CN.lang")));
        server.stop();
        assertEquals(List.of("AutoTotem has been enabled", "AutoTotem has been disabled"), LOGGED);
        // The restart reuses the same folder, so the Chinese enable message proves the edited
        // config.yml was not overwritten by the default.
        write("config.yml", "default-locale: zh-CN\n");
        start();
        assertEquals(List.of("AutoTotem 已启用"), LOGGED);
    }

    @Test
    void enabledShowsAndSetsTheStatusForThatPlayerAlone() {
        // With no value, it shows the status and then the usage line.
        assertEquals(List.of("AutoTotem is on for you", "Usage: /autototem enabled <true|false>"),
                run(steve, "/autototem enabled"));
        // The subcommand word matches regardless of case.
        assertEquals(List.of("AutoTotem is now off for you"), run(steve, "/autototem ENABLED false"));
        assertEquals("AutoTotem is off for you", run(steve, "/autototem enabled").get(0));
        // Wang still has AutoTotem on, so Steve's setting was stored for Steve alone.
        assertEquals("你的 AutoTotem 当前为开启", run(wang, "/autototem enabled").get(0));
        assertEquals(List.of("Please give true or false"), run(steve, "/autototem enabled yes"));
    }

    @Test
    void cooldownShowsTicksAndSecondsAndRejectsBadValues() {
        // Seconds are ticks over 20: 40 / 20 = 2, shown with no fraction.
        assertEquals(List.of("Your cooldown is now 40 ticks (2 seconds)"), run(steve, "/autototem cd 40"));
        run(steve, "/autototem CooldownTime 30");
        assertEquals(List.of("The cooldown cannot be negative"), run(steve, "/autototem cd -1"));
        assertEquals(List.of("Please give the cooldown as a whole number of ticks"), run(steve, "/autototem cd 2s"));
        // Shows the 30 set by CooldownTime, so cd and CooldownTime reach the same setting; 30 / 20
        // = 1.5.
        assertEquals(List.of("Your cooldown is 30 ticks (1.5 seconds)"), run(steve, "/autototem cd"));
    }

    @Test
    void reloadReadsConfigAndLangFolderAndKeepsPlayerSettings() throws IOException {
        Player pierre = server.join("Pierre", "fr_fr");
        run(pierre, "/autototem cd 40");
        // %2$s takes the seconds (2) and %1$s the ticks (40); the plain %s takes the first
        // argument again, so the reply is "2 s = 40 t 40".
        write("lang/fr-FR.lang", "cooldown-query=%2$s s = %1$s t %s\n");
        write("config.yml", "default-cooldown-ticks: -5\n");
        assertEquals(List.of("Configuration and language files reloaded"), run(steve, "/autototem reload"));
        assertEquals(List.of("2 s = 40 t 40"), run(pierre, "/autototem cd"));
        // Pierre's file defines no no-permission text, and he gets the bare key.
        assertEquals(List.of("no-permission"), run(pierre, "/autototem reload"));
        // Steve never chose a cooldown, so the default of -5 applies and is shown as 0.
        assertEquals(List.of("Your cooldown is 0 ticks (0 seconds)"), run(steve, "/autototem cd"));
        Files.delete(folder.resolve("plugins/AutoTotem/lang/fr-FR.lang"));
        run(steve, "/autototem reload");
        // With the French file gone, Pierre's reply is English, and his 40 ticks survived both
        // reloads.
        assertEquals(List.of("Your cooldown is 40 ticks (2 seconds)"), run(pierre, "/autototem cd"));
    }

    @Test
    void helpUnknownWordsAndNoWordShowTheFiveHelpLines() {
        List<String> help = run(steve, "/autototem help");
        assertEquals(5, help.size());
        assertEquals("--- AutoTotem help ---", help.get(0));
        // An empty line and an unknown word both give the same five lines as help.
        assertEquals(help, run(steve, "/autototem"));
        assertEquals(help, run(steve, "/autototem what"));
    }

    @Test
    void tabCompletesSubcommandsAndTheirValuesForPlayersAlone() {
        // Suggestions come in this order and in lower case.
        assertEquals(List.of("enabled", "cooldowntime", "reload", "help"), server.tabComplete(steve, "/autototem "));
        assertEquals(List.of("true", "false"), server.tabComplete(steve, "/autototem Enabled "));
        assertEquals(List.of("<tick>"), server.tabComplete(steve, "/autototem cd "));
        List<String> console = new ArrayList<>();
        // A lambda works as a CommandSender because the interface has just sendMessage; the
        // console gets no suggestions.
        assertEquals(List.of(), server.tabComplete(console::add, "/autototem "));
        server.dispatch(console::add, "/autototem enabled");
        assertEquals(List.of("Only players can use this command"), console);
    }

    @Test
    void messagesFollowClientLocaleThenDefaultLocaleThenEnUs() throws IOException {
        Player hans = server.join("Hans", "de_de");
        // Hans's de_de has no language file, so he should fall back to this default; Steve keeps
        // en_us.
        write("config.yml", "default-locale: zh-CN\n");
        run(steve, "/autototem reload");
        assertEquals("AutoTotem is on for you", run(steve, "/autototem enabled").get(0));
        assertEquals("你的 AutoTotem 当前为开启", run(hans, "/autototem enabled").get(0));
        // A default locale with no file leaves en_us as the last fallback.
        write("config.yml", "default-locale: xx-XX\n");
        run(steve, "/autototem reload");
        assertEquals("AutoTotem is on for you", run(hans, "/autototem enabled").get(0));
    }

    @Test
    void totemsInTheInventorySaveThePlayerUntilNoneAreLeft() {
        // Totems go into an inventory slot, not a hand, so every hurt fires a cancelled event for
        // the listener to save.
        server.give(steve, 2);
        assertTrue(server.hurt(steve));
        assertTrue(server.hurt(steve));
        assertEquals(0, server.totems(steve));
        // With none left, the event stays cancelled and the player dies.
        assertFalse(server.hurt(steve));
    }

    @Test
    void cooldownBlocksUntilItsLastTickAndNeverAFirstUse() {
        server.give(steve, 3);
        run(steve, "/autototem cd 100");
        // The first save at game time 0 passes, since Steve has never triggered.
        assertTrue(server.hurt(steve));
        server.tick(99);
        // After 99 ticks, 99 < 100 still blocks, and no totem is used.
        assertFalse(server.hurt(steve));
        assertEquals(2, server.totems(steve));
        server.tick(1);
        // At 100 ticks, 100 is not below 100, so the save goes through.
        assertTrue(server.hurt(steve));
    }

    @Test
    void aDisabledPlayerDiesAndKeepsTheTotems() {
        server.give(steve, 1);
        run(steve, "/autototem enabled false");
        assertFalse(server.hurt(steve));
        assertEquals(1, server.totems(steve));
        run(steve, "/autototem enabled true");
        assertTrue(server.hurt(steve));
    }

    @Test
    void defaultEnabledFromConfigLeavesPlayersWhoChoseAlone() throws IOException {
        server.give(steve, 1);
        server.give(wang, 1);
        // Wang sets true before the default changes, so her choice holds; Steve never chose and
        // follows the new false.
        run(wang, "/autototem enabled true");
        write("config.yml", "default-enabled: false\n");
        run(steve, "/autototem reload");
        assertFalse(server.hurt(steve));
        assertTrue(server.hurt(wang));
    }

    @Test
    void aTotemHeldInHandIsLeftToTheGame() {
        // A held totem leaves the event uncancelled, so the listener does nothing and the game
        // uses one from the stack of 2.
        steve.getInventory().setItemInMainHand(new ItemStack(Material.TOTEM_OF_UNDYING, 2));
        assertTrue(server.hurt(steve));
        assertEquals(1, server.totems(steve));
    }
}
