// Stand-in for the Bukkit API.
package org.bukkit.configuration.file;

import java.util.Map;

public class FileConfiguration {

    private final Map<String, Object> values;

    public FileConfiguration(Map<String, Object> values) {
        this.values = values;
    }

    /**
     * Paths are flat keys here, and a value of the wrong type throws ClassCastException, where
     * Bukkit returns the default.
     */
    private Object get(String path, Object def) {
        Object value = values.get(path);
        return value == null ? def : value;
    }

    public boolean getBoolean(String path, boolean def) {
        return (Boolean) get(path, def);
    }

    public int getInt(String path, int def) {
        return ((Number) get(path, def)).intValue();
    }

    public double getDouble(String path, double def) {
        return ((Number) get(path, def)).doubleValue();
    }

    public long getLong(String path, long def) {
        return ((Number) get(path, def)).longValue();
    }
}
