// Stand-in for Bukkit's YamlConfiguration, not Bukkit's code: a YAML file read and written with SnakeYAML;
// paths with dots go into sections, lists of maps stay maps, and the list getters give new mutable lists.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

public class YamlConfiguration {

    private Map<?, ?> root = new LinkedHashMap<>();

    /** Loads a file; a missing or broken one gives an empty configuration, as on the server. */
    public static YamlConfiguration loadConfiguration(File file) {
        YamlConfiguration cfg = new YamlConfiguration();
        try (Reader reader = Files.newBufferedReader(file.toPath(), StandardCharsets.UTF_8)) {
            if (new Yaml().load(reader) instanceof Map<?, ?> map) cfg.root = map;
        } catch (IOException | RuntimeException e) {
            // пустая конфигурация
        }
        return cfg;
    }

    public void save(File file) throws IOException {
        DumperOptions options = new DumperOptions();
        options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        Files.writeString(file.toPath(), new Yaml(options).dump(root), StandardCharsets.UTF_8);
    }

    public Object get(String path) {
        Object node = root;
        for (String key : path.split("\\.")) {
            if (!(node instanceof Map<?, ?> map)) return null;
            node = map.get(key);
        }
        return node;
    }

    /** Sets a top-level key; null removes it. */
    @SuppressWarnings("unchecked")
    public void set(String path, Object value) {
        Map<String, Object> map = (Map<String, Object>) root;
        if (value == null) map.remove(path); else map.put(path, value);
    }

    public String getString(String path) { return getString(path, null); }

    public String getString(String path, String def) {
        Object value = get(path);
        return value != null ? value.toString() : def;
    }

    public int getInt(String path, int def) { return get(path) instanceof Number n ? n.intValue() : def; }

    public long getLong(String path, long def) { return get(path) instanceof Number n ? n.longValue() : def; }

    public List<?> getList(String path) { return get(path) instanceof List<?> list ? list : null; }

    public List<String> getStringList(String path) { return convertList(path, Object::toString); }

    public List<Integer> getIntegerList(String path) {
        return convertList(path, o -> o instanceof Number n ? n.intValue() : Integer.parseInt(o.toString()));
    }

    private <T> List<T> convertList(String path, Function<Object, T> convert) {
        List<T> out = new ArrayList<>();
        List<?> list = getList(path);
        if (list != null) for (Object o : list) if (o != null) out.add(convert.apply(o));
        return out;
    }
}
