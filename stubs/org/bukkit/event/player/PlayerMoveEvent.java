// Stand-in for the server's API: a player has moved (the host moves first, then tells).
package org.bukkit.event.player;

import org.bukkit.entity.Player;

public class PlayerMoveEvent {
	private final Player player;

	public PlayerMoveEvent(Player player) { this.player = player; }

	public Player getPlayer() { return player; }
}
