// Stand-in for the Bukkit API.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.configuration.file.FileConfiguration;
import org.yaml.snakeyaml.Yaml;

public class JavaPlugin {

    public Server server;
    public File dataFolder;
    public final Map<String, Command> commands = new HashMap<String, Command>();
    private FileConfiguration config;

    public void onEnable() {
    }

    public Server getServer() {
        return server;
    }

    public Command getCommand(String name) {
        return commands.get(name);
    }

    public void saveDefaultConfig() {
        File file = new File(dataFolder, "config.yml");
        if (file.exists()) {
            return;
        }
        dataFolder.mkdirs();
        try (InputStream in = getClass().getResourceAsStream("/config.yml")) {
            Files.copy(in, file.toPath());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public FileConfiguration getConfig() {
        if (config == null) {
            reloadConfig();
        }
        return config;
    }

    /**
     * Reads only the file on disk. A missing file throws, and the jar's config.yml is not applied
     * as defaults, both unlike Bukkit.
     */
    public void reloadConfig() {
        try (InputStream in = new FileInputStream(new File(dataFolder, "config.yml"))) {
            config = new FileConfiguration(new Yaml().<Map<String, Object>>load(in));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
