package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.nio.file.Files;
import java.util.Map;

import org.yaml.snakeyaml.Yaml;

/** Stand-in for Bukkit's FileConfiguration: the top-level settings of a YAML file, read with SnakeYAML. */
public class FileConfiguration {

    private final Map<String, Object> values;

    public FileConfiguration(File file) {
        Map<String, Object> loaded = null;
        try (Reader in = Files.newBufferedReader(file.toPath())) {
            loaded = new Yaml().load(in);
        } catch (IOException e) {
            // A missing or unreadable file gives an empty configuration.
        }
        this.values = loaded == null ? Map.of() : loaded;
    }

    public boolean getBoolean(String path, boolean def) {
        return values.get(path) instanceof Boolean value ? value : def;
    }

    public int getInt(String path, int def) {
        return values.get(path) instanceof Number value ? value.intValue() : def;
    }

    public String getString(String path, String def) {
        Object value = values.get(path);
        return value == null ? def : value.toString();
    }
}
