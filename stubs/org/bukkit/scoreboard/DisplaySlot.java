// Stand-in for the server's API: where an objective is shown (only the sidebar here).
package org.bukkit.scoreboard;

public enum DisplaySlot { SIDEBAR }
