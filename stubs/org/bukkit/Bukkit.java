// Stand-in for the server's API: the static door to the one running server.
package org.bukkit;

import org.bukkit.scoreboard.ScoreboardManager;

public final class Bukkit {
	private static Server server;

	public static void setServer(Server s) { server = s; }
	public static Server getServer() { return server; }
	public static ScoreboardManager getScoreboardManager() { return server.getScoreboardManager(); }
	public static OfflinePlayer getOfflinePlayer(String name) { return server.getOfflinePlayer(name); }
	public static World createWorld(WorldCreator creator) { return server.createWorld(creator); }
	public static World getWorld(String name) { return server.getWorld(name); }
}
