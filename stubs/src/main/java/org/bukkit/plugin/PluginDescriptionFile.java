// Stand-in for Bukkit's PluginDescriptionFile, not Bukkit's code: what a plugin's plugin.yml says.
package org.bukkit.plugin;

import java.io.InputStream;
import java.util.Map;
import java.util.Set;

import org.yaml.snakeyaml.Yaml;

public class PluginDescriptionFile {

    private final Map<String, Object> yaml;

    /**
     * Bukkit rejects a plugin.yml lacking name, version or main; this stub checks none.
     */
    public PluginDescriptionFile(InputStream in) { this.yaml = new Yaml().load(in); }

    public String getName() { return (String) yaml.get("name"); }

    public String getVersion() { return String.valueOf(yaml.get("version")); }

    public String getMain() { return (String) yaml.get("main"); }

    public Set<String> getCommands() {
        return yaml.get("commands") instanceof Map<?, ?> commands ? ((Map<String, ?>) commands).keySet() : Set.of();
    }
}
