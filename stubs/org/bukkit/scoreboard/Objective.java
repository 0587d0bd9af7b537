// Stand-in for the server's API: a titled list of entries with scores, shown in a slot.
package org.bukkit.scoreboard;

import java.util.LinkedHashMap;
import java.util.Map;
import org.bukkit.OfflinePlayer;

public class Objective {
	public String displayName;
	public DisplaySlot slot;
	public final Map<String, Score> scores = new LinkedHashMap<>();

	public void setDisplaySlot(DisplaySlot slot) { this.slot = slot; }
	public void setDisplayName(String displayName) { this.displayName = displayName; }
	public Score getScore(OfflinePlayer entry) { return scores.computeIfAbsent(entry.getName(), k -> new Score()); }
}
