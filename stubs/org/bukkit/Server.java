// Stand-in for the server's API: the server, with its host side: worlds by name, players who
// join, the plug-in loaded from plugin.yml, typed commands and moves handed on to it.
package org.bukkit;

import java.io.File;
import java.io.InputStream;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import org.bukkit.command.Command;
import org.bukkit.entity.Item;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerPickupItemEvent;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scoreboard.ScoreboardManager;

public class Server {
	private final Map<String, World> worlds = new ConcurrentHashMap<>();
	private final List<Player> players = new CopyOnWriteArrayList<>();
	private final PluginManager pluginManager = new PluginManager();
	private final ScoreboardManager scoreboardManager = new ScoreboardManager();
	private final BukkitScheduler scheduler = new BukkitScheduler();
	private final File pluginsFolder;
	public JavaPlugin plugin;

	public Server(File pluginsFolder) {
		this.pluginsFolder = pluginsFolder;
		Bukkit.setServer(this);
	}

	public Player[] getOnlinePlayers() { return players.toArray(new Player[0]); }
	public PluginManager getPluginManager() { return pluginManager; }
	public ScoreboardManager getScoreboardManager() { return scoreboardManager; }
	public BukkitScheduler getScheduler() { return scheduler; }
	public OfflinePlayer getOfflinePlayer(String name) { return new OfflinePlayer(name); }
	public World getWorld(String name) { return worlds.get(name); }

	public World createWorld(WorldCreator c) { return worlds.computeIfAbsent(c.name, n -> new World(c)); }

	public Player join(String name, Location at) {
		Player p = new Player(name, at);
		players.add(p);
		return p;
	}

	/** Loads the plug-in named by plugin.yml on the classpath, with its data folder, and enables it. */
	public JavaPlugin loadPlugin() throws Exception {
		try (InputStream in = getClass().getClassLoader().getResourceAsStream("plugin.yml")) {
			PluginDescriptionFile d = new PluginDescriptionFile(in);
			plugin = (JavaPlugin)Class.forName(d.getMain()).getDeclaredConstructor().newInstance();
			plugin.init(this, d, new File(pluginsFolder, d.getName()));
		}
		plugin.onEnable();
		return plugin;
	}

	/** A typed command line, without its slash, as the player. */
	public void command(Player p, String line) {
		String[] words = line.trim().split("\\s+");
		for (String name : plugin.getDescription().getCommands().keySet()) {
			if (name.equalsIgnoreCase(words[0])) {
				plugin.onCommand(p, new Command(name), words[0], Arrays.copyOfRange(words, 1, words.length));
				return;
			}
		}
		p.sendMessage("Unknown command.");
	}

	/** Walks the player in steps of at most one block; after each, a move event and the pickups. */
	public void move(Player p, double dx, double dy, double dz) {
		int steps = (int)Math.ceil(Math.max(Math.abs(dx), Math.max(Math.abs(dy), Math.abs(dz))));
		for (int i = 0; i < steps; i++) {
			Location l = p.location;
			p.location = new Location(l.getWorld(), l.getX() + dx / steps, l.getY() + dy / steps, l.getZ() + dz / steps);
			pluginManager.callEvent(new PlayerMoveEvent(p));
			for (Item item : p.getWorld().items) {
				if (item.location.distance(p.location) <= 1.5) {
					pluginManager.callEvent(new PlayerPickupItemEvent(p, item));
					p.getInventory().addItem(item.getItemStack());
					p.getWorld().items.remove(item);
				}
			}
		}
	}
}
