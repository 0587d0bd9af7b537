// Stand-in for the server's API: the materials, with their numeric ids, that the plug-in and its
// default config name.
package org.bukkit;

public enum Material {
	MOSSY_COBBLESTONE(48), GOLD_NUGGET(371);

	private final int id;

	Material(int id) { this.id = id; }

	public int getId() { return id; }

	public static Material getMaterial(int id) {
		for (Material m : values()) {
			if (m.id == id) return m;
		}
		return null;
	}
}
