/*
 * Loads translated message texts from .lang files in the plugin's lang data folder and formats
 * them with placeholders. reload() first copies each built-in locale file from the jar if it is
 * missing. It then reads every .lang file in the folder into a map keyed by normalized locale, so
 * extra locales dropped into the folder are picked up too. Lookup tries the player's locale, then
 * the config default-locale, then en-us. A missing locale map or key returns the key itself. The
 * constructor calls reload, so the maps are filled before first use.
 */
package top.bririfen.autoTotem;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.bukkit.entity.Player;

public final class MessageManager {

    private static final String[] BUILTIN_LOCALES = {"en-US", "zh-CN"};
    /**
     * Already in normalized form (lowercase, hyphen), so it matches the map key built from
     * "en-US.lang".
     */
    private static final String FALLBACK_LOCALE = "en-us";
    /**
     * Recognizes only "%s" and "%N$s"; other format codes like "%d" are left as written.
     */
    private static final Pattern PLACEHOLDER = Pattern.compile("%(\\d+\\$)?s");

    private final AutoTotem plugin;
    private final Map<String, Map<String, String>> locales = new HashMap<>();

    public MessageManager(AutoTotem plugin) {
        this.plugin = plugin;
        reload();
    }

    public void reload() {
        // Cleared first, so a deleted file's locale does not survive a reload.
        locales.clear();
        File langDir = new File(plugin.getDataFolder(), "lang");

        for (String locale : BUILTIN_LOCALES) {
            // Existing files are kept, so edits on disk are not overwritten by the jar copy.
            if (!new File(langDir, locale + ".lang").exists()) {
                plugin.saveResource("lang/" + locale + ".lang", false);
            }
        }

        File[] files = langDir.listFiles((dir, name) -> name.endsWith(".lang"));
        // listFiles returns null if the folder is missing or unreadable; the map then stays empty
        // and every lookup returns the bare key.
        if (files == null) return;

        for (File file : files) {
            String name = file.getName();
            // strip the ".lang" extension
            String locale = normalize(name.substring(0, name.length() - 5));
            // Example: "zh_CN.lang" becomes key "zh-cn".
            locales.put(locale, loadLangFile(file));
        }
    }

    private Map<String, String> loadLangFile(File file) {
        Map<String, String> messages = new HashMap<>();
        try {
            List<String> lines = Files.readAllLines(file.toPath(), StandardCharsets.UTF_8);
            for (String line : lines) {
                // Only lines with "#" in the first column count as comments.
                if (line.isBlank() || line.startsWith("#")) continue;
                int eq = line.indexOf('=');
                // Skips lines with no "=" and lines starting with "=", which have an empty key.
                if (eq <= 0) continue;
                String key = line.substring(0, eq).trim();
                // Splits at the first "=", so values may contain "=". Only the key is trimmed, so
                // spaces after "=" stay in the text.
                String value = line.substring(eq + 1);
                if (!key.isEmpty()) messages.put(key, value);
            }
        } catch (IOException e) {
            // If reading fails, an empty map is still stored for this locale. resolve then picks
            // it, and its keys come back bare instead of falling back to another locale.
            plugin.getLogger().warning("无法加载语言文件: " + file.getName() + " - " + e.getMessage());
        }
        return messages;
    }

    public String get(String key, String... placeholders) {
        // Used for console and log output, which has no player locale.
        Map<String, String> messages = resolve(plugin.getConfig().getString("default-locale", "en-US"));
        return format(messages, key, placeholders);
    }

    public String getFor(Player player, String key, String... placeholders) {
        // Client locales such as "zh_cn" normalize to "zh-cn" and match the file key.
        Map<String, String> messages = resolve(player.getLocale());
        return format(messages, key, placeholders);
    }

    public void send(Player player, String key, String... placeholders) {
        player.sendMessage(getFor(player, key, placeholders));
    }

    private Map<String, String> resolve(String playerLocale) {
        Map<String, String> messages = locales.get(normalize(playerLocale));
        if (messages != null) return messages;

        messages = locales.get(normalize(plugin.getConfig().getString("default-locale", "en-US")));
        if (messages != null) return messages;

        // Can be null if no en-us file loaded; format handles that by returning the key.
        return locales.get(FALLBACK_LOCALE);
    }

    private String format(Map<String, String> messages, String key, String... placeholders) {
        if (messages == null) return key;
        String message = messages.get(key);
        // Returning the key makes missing translations visible in chat instead of blank.
        if (message == null) return key;
        return replacePlaceholders(message, placeholders);
    }

    // Supports both sequential "%s" and indexed "%1$s" placeholders
    private String replacePlaceholders(String message, String... placeholders) {
        Matcher matcher = PLACEHOLDER.matcher(message);
        StringBuffer sb = new StringBuffer();
        // Only plain "%s" advances this counter; indexed ones do not. For example, "%2$s %s" with
        // ("a","b") yields "b a".
        int sequential = 0;

        while (matcher.find()) {
            String indexGroup = matcher.group(1);
            int index;
            if (indexGroup != null) {
                // Strips the "$" and converts to a zero-based index: "2$" gives 1, and "0$" gives
                // -1, which becomes an empty string below.
                index = Integer.parseInt(indexGroup.substring(0, indexGroup.length() - 1)) - 1;
            } else {
                index = sequential++;
            }
            // Placeholders without a matching argument are replaced by an empty string.
            String replacement = (index >= 0 && index < placeholders.length)
                    ? placeholders[index] : "";
            // Quoting keeps "$" or "\" in argument values literal instead of being read as group
            // references.
            matcher.appendReplacement(sb, Matcher.quoteReplacement(replacement));
        }
        matcher.appendTail(sb);
        return sb.toString();
    }

    private String normalize(String locale) {
        // A null locale maps to the fallback locale.
        if (locale == null) return FALLBACK_LOCALE;
        return locale.toLowerCase().replace('_', '-');
    }
}
