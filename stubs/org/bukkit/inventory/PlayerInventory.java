// Stand-in for the server's API: a player's items, one stack a material.
package org.bukkit.inventory;

import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class PlayerInventory {
	public final List<ItemStack> stacks = new CopyOnWriteArrayList<>();

	public void addItem(ItemStack add) {
		for (ItemStack s : stacks) {
			if (s.getType() == add.getType()) {
				s.setAmount(s.getAmount() + add.getAmount());
				return;
			}
		}
		stacks.add(new ItemStack(add.getType(), add.getAmount()));
	}

	/** Takes the given amounts away; returns, by argument index, what was not there to take. */
	public HashMap<Integer, ItemStack> removeItem(ItemStack... items) {
		HashMap<Integer, ItemStack> left = new HashMap<>();
		for (int i = 0; i < items.length; i++) {
			int want = items[i].getAmount();
			for (ItemStack s : stacks) {
				if (s.getType() == items[i].getType() && want > 0) {
					int take = Math.min(want, s.getAmount());
					s.setAmount(s.getAmount() - take);
					want -= take;
					if (s.getAmount() == 0) stacks.remove(s);
				}
			}
			if (want > 0) left.put(i, new ItemStack(items[i].getType(), want));
		}
		return left;
	}
}
