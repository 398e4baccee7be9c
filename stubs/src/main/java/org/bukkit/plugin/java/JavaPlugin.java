// Stand-in for Bukkit's JavaPlugin, not Bukkit's code: a plugin's data folder, config.yml, logger and commands,
// set up by the stand-in server before onEnable. The log prints as [NAME] LEVEL text.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.PluginDescriptionFile;

public abstract class JavaPlugin {

    private final Logger logger = Logger.getAnonymousLogger();
    private PluginDescriptionFile description;
    private File dataFolder;
    private ClassLoader loader;
    private YamlConfiguration config;

    /** Called by the stand-in server, as the server's plugin loader does, before onEnable. */
    public final void init(PluginDescriptionFile description, File dataFolder, ClassLoader loader) {
        this.description = description;
        this.dataFolder = dataFolder;
        this.loader = loader;
        logger.setUseParentHandlers(false);
        logger.addHandler(new Handler() {
            @Override public void publish(LogRecord r) {
                Bukkit.getServer().print("[" + description.getName() + "] " + r.getLevel() + " " + r.getMessage());
            }
            @Override public void flush() {}
            @Override public void close() {}
        });
    }

    public void onEnable() {}

    public void onDisable() {}

    public PluginDescriptionFile getDescription() { return description; }

    public File getDataFolder() { return dataFolder; }

    public Logger getLogger() { return logger; }

    public Command getCommand(String name) { return Bukkit.getServer().getCommand(name); }

    public YamlConfiguration getConfig() {
        if (config == null) config = YamlConfiguration.loadConfiguration(new File(dataFolder, "config.yml"));
        return config;
    }

    /** Writes the jar's config.yml into the data folder unless one is there. */
    public void saveDefaultConfig() {
        File file = new File(dataFolder, "config.yml");
        if (file.exists()) return;
        try (InputStream in = loader.getResourceAsStream("config.yml")) {
            dataFolder.mkdirs();
            Files.copy(in, file.toPath());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
