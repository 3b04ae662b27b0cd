/*
 * A plain stand-in for the Bukkit server API, made for this project.
 */
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.bukkit.inventory.ItemStack;
import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

/**
 * Values by dotted path; a section is a nested map with string keys.
 */
public class FileConfiguration {

	protected final Map<String, Object> map;

	public FileConfiguration(Map<String, Object> map) {
		this.map = map;
	}

	// Only the keys of this section are listed
	public Set<String> getKeys(boolean deep) {
		return new LinkedHashSet<String>(map.keySet());
	}

	public Object get(String path) {
		Object value = map;
		for (String key : path.split("\\."))
			value = value instanceof Map ? ((Map<?, ?>) value).get(key) : null;
		return value;
	}

	@SuppressWarnings("unchecked")
	public FileConfiguration getConfigurationSection(String path) {
		Object value = get(path);
		return value instanceof Map ? new FileConfiguration((Map<String, Object>) value) : null;
	}

	public String getString(String path) {
		return getString(path, null);
	}

	public String getString(String path, String def) {
		Object value = get(path);
		return value == null ? def : value.toString();
	}

	public int getInt(String path) {
		return getInt(path, 0);
	}

	public int getInt(String path, int def) {
		Object value = get(path);
		return value instanceof Number ? ((Number) value).intValue() : def;
	}

	public long getLong(String path) {
		Object value = get(path);
		return value instanceof Number ? ((Number) value).longValue() : 0;
	}

	public List<String> getStringList(String path) {
		List<String> list = new ArrayList<String>();
		Object values = get(path);
		if (values instanceof List)
			for (Object value : (List<?>) values)
				list.add(String.valueOf(value));
		return list;
	}

	// A stack read back from a file is the map that save wrote
	@SuppressWarnings("unchecked")
	public ItemStack getItemStack(String path, ItemStack def) {
		Object value = get(path);
		if (value instanceof Map)
			return ItemStack.deserialize((Map<String, Object>) value);
		return value instanceof ItemStack ? (ItemStack) value : def;
	}

	/**
	 * Sets the value at the path, making the sections on the way; null removes the key.
	 */
	@SuppressWarnings("unchecked")
	public void set(String path, Object value) {
		String[] keys = path.split("\\.");
		Map<String, Object> section = map;
		for (int i = 0; i < keys.length - 1; i++)
			section = (Map<String, Object>) section.computeIfAbsent(keys[i], key -> new LinkedHashMap<String, Object>());
		if (value == null)
			section.remove(keys[keys.length - 1]);
		else
			section.put(keys[keys.length - 1], value);
	}

	/**
	 * Writes the values as block-style YAML, each stack as its map.
	 */
	public void save(File file) throws IOException {
		DumperOptions options = new DumperOptions();
		options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
		Files.writeString(file.toPath(), new Yaml(options).dump(sections(map)), StandardCharsets.UTF_8);
	}

	/**
	 * Nested maps with their keys as strings, so that a numeric key reads back as the same string,
	 * and each stack as its map.
	 */
	protected static Map<String, Object> sections(Object value) {
		Map<String, Object> copy = new LinkedHashMap<String, Object>();
		if (value instanceof Map) {
			for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
				Object inner = entry.getValue() instanceof ItemStack ? ((ItemStack) entry.getValue()).serialize() : entry.getValue();
				copy.put(entry.getKey().toString(), inner instanceof Map ? sections(inner) : inner);
			}
		}
		return copy;
	}
}
