// Stand-in for the server's API: a YAML configuration read with SnakeYAML, as nested maps with
// dotted paths; a key missing from the file is looked up in the defaults.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;
import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

public class FileConfiguration {
	private final Map<String, Object> values, defaults;
	private final Options options = new Options();

	public class Options {
		private boolean copyDefaults;

		public Options copyDefaults(boolean b) { copyDefaults = b; return this; }
	}

	public FileConfiguration(InputStream in, InputStream defaultsIn) {
		values = load(in);
		defaults = load(defaultsIn);
	}

	private static Map<String, Object> load(InputStream in) {
		// A file whose top level is not a map throws ClassCastException here, in this stub, unlike
		// Bukkit, which reports it as an InvalidConfigurationException.
		Map<String, Object> map = in == null ? null : new Yaml().load(in);
		return map == null ? new LinkedHashMap<>() : map;
	}

	public Options options() { return options; }

	public Object get(String path) {
		Object v = find(values, path);
		return v != null ? v : find(defaults, path);
	}

	private static Object find(Map<?, ?> map, String path) {
		Object v = map;
		for (String key : path.split("\\.")) {
			if (!(v instanceof Map)) return null;
			v = ((Map<?, ?>)v).get(key);
		}
		return v;
	}

	public String getString(String path) {
		Object v = get(path);
		return v == null ? null : v.toString();
	}

	public int getInt(String path) {
		Object v = get(path);
		return v instanceof Number ? ((Number)v).intValue() : 0;
	}

	public boolean getBoolean(String path) { return Boolean.TRUE.equals(get(path)); }

	/** Writes the values, and with copyDefaults the defaults that they lack. */
	public void save(File file) throws IOException {
		if (options.copyDefaults) merge(values, defaults);
		DumperOptions o = new DumperOptions();
		o.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
		file.getParentFile().mkdirs();
		Files.writeString(file.toPath(), new Yaml(o).dump(values));
	}

	@SuppressWarnings("unchecked")
	private static void merge(Map<String, Object> into, Map<String, Object> from) {
		for (Map.Entry<String, Object> e : from.entrySet()) {
			Object v = into.putIfAbsent(e.getKey(), e.getValue());
			if (v instanceof Map && e.getValue() instanceof Map) merge((Map<String, Object>)v, (Map<String, Object>)e.getValue());
		}
	}
}
