// Stand-in for the server's API: a player known by name, online or not (a sidebar entry).
package org.bukkit;

public class OfflinePlayer {
	private final String name;

	public OfflinePlayer(String name) { this.name = name; }

	public String getName() { return name; }
}
