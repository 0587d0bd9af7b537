// Stand-in for the server's API: the options for a new world.
package org.bukkit;

public class WorldCreator {
	public final String name;
	public boolean structures = true;
	public WorldType type = WorldType.NORMAL;

	public WorldCreator(String name) { this.name = name; }

	public static WorldCreator name(String name) { return new WorldCreator(name); }
	public WorldCreator generateStructures(boolean b) { structures = b; return this; }
	public WorldCreator type(WorldType t) { type = t; return this; }
}
