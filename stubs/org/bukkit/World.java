// Stand-in for the server's API: a world is a map of block ids (unset = air, 0), its dropped
// items, a spawn, time and weather. No terrain, no physics.
package org.bukkit;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import org.bukkit.block.Block;
import org.bukkit.entity.Item;
import org.bukkit.inventory.ItemStack;

public class World {
	public final String name;
	public final WorldType type;
	public final boolean structures;
	public final Map<List<Integer>, Integer> blocks = new ConcurrentHashMap<>();
	public final List<Item> items = new CopyOnWriteArrayList<>();
	public long time = 6000;
	public boolean storm, thunder;
	private final Location spawn = new Location(this, 0.5, 64, 0.5);

	public World(WorldCreator c) {
		name = c.name;
		type = c.type;
		structures = c.structures;
	}

	public String getName() { return name; }
	public void setTime(long t) { time = t; }
	public void setStorm(boolean b) { storm = b; }
	public void setThundering(boolean b) { thunder = b; }
	public Location getSpawnLocation() { return spawn.clone(); }

	public Block getBlockAt(Location l) {
		return new Block(this, (int)Math.floor(l.getX()), (int)Math.floor(l.getY()), (int)Math.floor(l.getZ()));
	}

	public Item dropItem(Location l, ItemStack stack) {
		Item item = new Item(l.clone(), stack);
		items.add(item);
		return item;
	}
}
