// Stand-in for the server: the console. It creates the world "world", lets one player join at its
// spawn, loads and enables the plug-in, then reads lines from standard input until "stop":
// /<command> [args], move DX DY DZ, wait SECONDS, op, status. The tasks that the plug-in hands to
// the server thread run before each line and during a wait.
package console;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.WorldCreator;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scoreboard.DisplaySlot;
import org.bukkit.scoreboard.Objective;

public class Console {
	public static void main(String[] args) throws Exception {
		PrintStream out = new PrintStream(System.out, true, StandardCharsets.UTF_8);
		System.setOut(out);
		Server server = new Server(new File("plugins"));
		World world = server.createWorld(WorldCreator.name("world"));
		Player p = server.join("Steve", world.getSpawnLocation());
		p.out = out;
		JavaPlugin plugin = server.loadPlugin();
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
		for (String line; (line = in.readLine()) != null && !line.trim().equals("stop");) {
			line = line.trim();
			String[] w = line.split("\\s+");
			try {
				server.getScheduler().runFor(0);
				if (line.startsWith("/")) {
					server.command(p, line.substring(1));
				} else if (w[0].equals("move") && w.length == 4) {
					server.move(p, Double.parseDouble(w[1]), Double.parseDouble(w[2]), Double.parseDouble(w[3]));
				} else if (w[0].equals("wait") && w.length == 2) {
					server.getScheduler().runFor((long)(Double.parseDouble(w[1]) * 1000));
				} else if (w[0].equals("op")) {
					p.op = true;
				} else if (w[0].equals("status")) {
					out.println("world " + p.getWorld().getName() + " at " + p.location + ", health " + p.health + ", food " + p.food);
					out.println("effects " + p.effects + ", inventory " + p.getInventory().stacks);
					Objective o = p.scoreboard == null ? null : p.scoreboard.getObjective(DisplaySlot.SIDEBAR);
					out.println("sidebar " + (o == null ? "empty" : o.displayName));
					if (o != null) o.scores.forEach((entry, score) -> out.println("  " + entry + "\t" + score.score));
				} else if (!line.isEmpty()) {
					out.println("Lines: /<command> [args], move DX DY DZ, wait SECONDS, op, status, stop");
				}
			} catch (Exception e) {
				e.printStackTrace(out);
			}
		}
		plugin.onDisable();
	}
}
