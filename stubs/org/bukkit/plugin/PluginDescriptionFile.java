// Stand-in for the server's API: a plug-in's plugin.yml.
package org.bukkit.plugin;

import java.io.InputStream;
import java.util.Map;
import org.yaml.snakeyaml.Yaml;

public class PluginDescriptionFile {
	private final Map<String, Object> yml;

	/**
	 * Missing keys fail only when read, unlike Bukkit's constructor checks.
	 */
	public PluginDescriptionFile(InputStream in) { yml = new Yaml().load(in); }

	public String getName() { return yml.get("name").toString(); }
	public String getMain() { return yml.get("main").toString(); }
	public String getVersion() { return yml.get("version").toString(); }

	@SuppressWarnings("unchecked")
	public Map<String, Object> getCommands() { return (Map<String, Object>)yml.get("commands"); }
}
