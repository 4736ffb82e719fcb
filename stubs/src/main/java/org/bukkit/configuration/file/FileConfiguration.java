// Stand-in for the Bukkit API: a configuration of nested sections, read and written as YAML through SnakeYAML.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;

import org.bukkit.configuration.ConfigurationSection;
import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

public class FileConfiguration {
	public class Options {
		private String header;
		private boolean copyDefaults;

		public Options header(String header) {
			this.header = header;
			return this;
		}

		public Options copyDefaults(boolean copyDefaults) {
			this.copyDefaults = copyDefaults;
			return this;
		}
	}

	private final Map<String, Object> values = new LinkedHashMap<>();
	private final Map<String, Object> defaults = new LinkedHashMap<>();
	private final Options options = new Options();

	public Options options() {
		return options;
	}

	public void set(String path, Object value) {
		put(values, path, value);
	}

	public void addDefault(String path, Object value) {
		put(defaults, path, value);
	}

	public String getString(String path) {
		Object value = get(path);
		return value == null ? null : value.toString();
	}

	/** A missing key, or one that holds no boolean, reads as false. */
	public boolean getBoolean(String path) {
		return get(path) instanceof Boolean value && value;
	}

	public boolean isConfigurationSection(String path) {
		return get(path) instanceof Map;
	}

	/** The section at the path, or null where there is none. */
	public ConfigurationSection getConfigurationSection(String path) {
		return get(path) instanceof Map<?, ?> section ? deep -> new LinkedHashSet<>(section(section).keySet()) : null;
	}

	private Object get(String path) {
		Object value = find(values, path);
		return value != null ? value : find(defaults, path);
	}

	@SuppressWarnings("unchecked")
	private static Object find(Map<String, Object> section, String path) {
		Object node = section;
		for (String key : path.split("\\.")) {
			if (!(node instanceof Map)) {
				return null;
			}
			node = ((Map<String, Object>) node).get(key);
		}
		return node;
	}

	@SuppressWarnings("unchecked")
	private static void put(Map<String, Object> section, String path, Object value) {
		String[] keys = path.split("\\.");
		for (int i = 0; i < keys.length - 1; i++) {
			if (!(section.get(keys[i]) instanceof Map)) {
				section.put(keys[i], new LinkedHashMap<String, Object>());
			}
			section = (Map<String, Object>) section.get(keys[i]);
		}
		section.put(keys[keys.length - 1], value);
	}

	@SuppressWarnings("unchecked")
	private void copyDefaults(Map<String, Object> section, String prefix) {
		section.forEach((key, value) -> {
			if (value instanceof Map) {
				copyDefaults((Map<String, Object>) value, prefix + key + ".");
			} else if (find(values, prefix + key) == null) {
				put(values, prefix + key, value);
			}
		});
	}

	/** Keys are read as text, as player names may look like numbers. */
	private static Map<String, Object> section(Map<?, ?> map) {
		Map<String, Object> section = new LinkedHashMap<>();
		map.forEach((key, value) -> section.put(String.valueOf(key), value instanceof Map<?, ?> child ? section(child) : value));
		return section;
	}

	/** Reads the file, and its leading # lines as the header; a missing file gives an empty configuration. */
	public static FileConfiguration load(File file) throws IOException {
		FileConfiguration config = new FileConfiguration();
		if (file.exists()) {
			String text = Files.readString(file.toPath());
			for (String line : text.split("\n")) {
				if (!line.startsWith("#")) {
					break;
				}
				String header = line.replaceFirst("^# ?", "");
				config.options.header = config.options.header == null ? header : config.options.header + "\n" + header;
			}
			if (new Yaml().load(text) instanceof Map<?, ?> map) {
				config.values.putAll(section(map));
			}
		}
		return config;
	}

	/** Writes the header as # lines, then the values, with the missing defaults when copyDefaults is on. */
	public void save(File file) throws IOException {
		if (options.copyDefaults) {
			copyDefaults(defaults, "");
		}
		DumperOptions dumperOptions = new DumperOptions();
		dumperOptions.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
		String header = options.header == null ? "" : "# " + options.header.replace("\n", "\n# ") + "\n";
		Files.writeString(file.toPath(), header + new Yaml(dumperOptions).dump(values));
	}
}
