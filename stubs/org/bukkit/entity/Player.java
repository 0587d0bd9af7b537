// Stand-in for the server's API: a player online, with a position, health, food, effects, an
// inventory, a sidebar and the messages received (printed too when out is set).
package org.bukkit.entity;

import java.io.PrintStream;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.potion.PotionEffect;
import org.bukkit.scoreboard.Scoreboard;

public class Player implements CommandSender {
	private final String name;
	public Location location;
	public boolean op;
	public double health = 20;
	public int food = 20;
	public final List<PotionEffect> effects = new CopyOnWriteArrayList<>();
	public final List<String> messages = new CopyOnWriteArrayList<>();
	public PrintStream out;
	public Scoreboard scoreboard;
	private final PlayerInventory inventory = new PlayerInventory();

	public Player(String name, Location location) {
		this.name = name;
		this.location = location.clone();
	}

	public String getName() { return name; }
	public String getDisplayName() { return name; }
	public World getWorld() { return location.getWorld(); }
	public Location getLocation() { return location.clone(); }
	public boolean teleport(Location l) { location = l.clone(); return true; }
	public boolean isOp() { return op; }
	public boolean addPotionEffect(PotionEffect e) { return effects.add(e); }
	/**
	 * Stores any value and kills no one at 0, unlike Bukkit, which rejects health outside 0 to the
	 * maximum and lets a player at 0 die.
	 */
	public void setHealth(double h) { health = h; }
	public void setFoodLevel(int f) { food = f; }
	public PlayerInventory getInventory() { return inventory; }
	public void setScoreboard(Scoreboard b) { scoreboard = b; }

	@Override
	public void sendMessage(String msg) {
		messages.add(msg);
		if (out != null) out.println("[" + name + "] " + msg);
	}
}
