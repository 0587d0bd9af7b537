// Stand-in for the server's API: chat colours, written as the codes a client reads.
package org.bukkit;

public enum ChatColor {
	DARK_AQUA('3'), GREEN('a'), RED('c'), YELLOW('e'), GOLD('6'), UNDERLINE('n');

	private final char code;

	ChatColor(char code) { this.code = code; }

	@Override
	public String toString() { return "\u00a7" + code; }
}
