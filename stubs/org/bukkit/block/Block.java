// Stand-in for the server's API: one block of a world, read and written through the world's map.
package org.bukkit.block;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.inventory.ItemStack;

public class Block {
	private final World world;
	private final List<Integer> key;

	public Block(World world, int x, int y, int z) {
		this.world = world;
		this.key = List.of(x, y, z);
	}

	public int getTypeId() { return world.blocks.getOrDefault(key, 0); }

	public boolean setTypeId(int id) {
		if (id == 0) world.blocks.remove(key);
		else world.blocks.put(key, id);
		return true;
	}

	public void setType(Material m) { setTypeId(m.getId()); }

	/** What breaking the block would drop: one of itself, nothing for air. */
	public Collection<ItemStack> getDrops() {
		Collection<ItemStack> drops = new ArrayList<>();
		if (getTypeId() != 0) drops.add(new ItemStack(getTypeId(), 1));
		return drops;
	}
}
