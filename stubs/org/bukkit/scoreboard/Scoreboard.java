// Stand-in for the server's API: the objectives one player sees.
package org.bukkit.scoreboard;

import java.util.ArrayList;
import java.util.List;

public class Scoreboard {
	public final List<Objective> objectives = new ArrayList<>();

	public Objective registerNewObjective(String name, String criteria) {
		Objective o = new Objective();
		objectives.add(o);
		return o;
	}

	public Objective getObjective(DisplaySlot slot) {
		for (Objective o : objectives) {
			if (o.slot == slot) return o;
		}
		return null;
	}
}
