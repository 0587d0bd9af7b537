/*
 * Drives RealTempleRun end to end: each test calls load to write a config.yml, build a server with
 * world "world" and player Steve, and enable the plug-in, then types commands with cmd and walks
 * with move. Assertions then read the world's block ids, the player's messages, health, food and
 * effects, and the sidebar with its colour codes stripped. Timed behaviour advances only when a
 * test runs the scheduler with runFor, which runs the tasks handed to the server thread. Every
 * plug-in enabled is kept in loaded so that disable can shut each one down after the test,
 * including earlier loads in tests that load more than once.
 */
package main;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.WorldCreator;
import org.bukkit.WorldType;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.scoreboard.DisplaySlot;
import org.bukkit.scoreboard.Objective;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Runs the plug-in as the stand-in server loads it: commands as typed lines, moves through the host. */
public class RealTempleRunTest {
	/**
	 * The plug-in sends this when a run ends, and also when TRinfo finds no run; tests check it
	 * with contains or last.
	 */
	private static final String STOPPED = "\u00a76TempleRun stopped.";

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	/**
	 * Tests such as cageByAutoCage load three times, so this holds each enabled instance in order
	 * for disable.
	 */
	private final List<JavaPlugin> loaded = new ArrayList<>();
	private File folder;
	private Server server;
	private World world;
	private Player p;

	/** A server with world "world", Steve at its spawn and the plug-in enabled, its config.yml holding cnfg: {settings}. */
	private RealTempleRun load(String settings) throws Exception {
		// A new folder on every call, so a second load starts from an empty plugins folder with a
		// new server, world and player.
		folder = tmp.newFolder();
		// The constructor makes this server the one that Bukkit's static methods reach, so after a
		// second load they reach the new server.
		server = new Server(folder);
		world = server.createWorld(WorldCreator.name("world"));
		p = server.join("Steve", world.getSpawnLocation());
		new File(folder, "RealTempleRun").mkdirs();
		// The file must exist before loadPlugin so that the plug-in reads it on enable; with empty
		// settings it holds cnfg: {}.
		Files.writeString(new File(folder, "RealTempleRun/config.yml").toPath(), "cnfg: {" + settings + "}");
		// loadPlugin reads plugin.yml from the classpath, builds its main class and enables it, so
		// the cast holds only while that class is RealTempleRun.
		RealTempleRun plugin = (RealTempleRun)server.loadPlugin();
		loaded.add(plugin);
		return plugin;
	}

	@After
	public void disable() {
		loaded.forEach(JavaPlugin::onDisable);
	}

	/**
	 * The first word must equal a command name from plugin.yml, ignoring case, so TRc, TRg, TRd,
	 * TRe, TRj, TRl and mlc each work only as declared names; anything else gets "Unknown
	 * command."
	 */
	private void cmd(String line) { server.command(p, line); }
	/**
	 * The walk splits into ceil of the largest delta steps: move(80, 0, 0) is 80 one-block steps,
	 * each firing a move event and picking up items within 1.5 blocks.
	 */
	private void move(double dx, double dy, double dz) { server.move(p, dx, dy, dz); }
	/**
	 * Coordinates are floored into the world's block map, and an unset block reads 0.
	 */
	private int id(int x, int y, int z) { return world.getBlockAt(new Location(world, x, y, z)).getTypeId(); }
	private String last() { return p.messages.get(p.messages.size() - 1); }

	private Map<String, Integer> sidebar() {
		Map<String, Integer> entries = new HashMap<>();
		Objective o = p.scoreboard.getObjective(DisplaySlot.SIDEBAR);
		// Removing § and the following character turns "§aCoins:" into "Coins:"; with no sidebar
		// objective the result is an empty map.
		if (o != null) o.scores.forEach((entry, score) -> entries.put(entry.replaceAll("\u00a7.", ""), score.score));
		return entries;
	}

	private String time() {
		// Gives null until the sidebar has a Time entry, which start alone does not add.
		return sidebar().keySet().stream().filter(e -> e.startsWith("Time: ")).findFirst().orElse(null);
	}

	/** Walks to the first floor block of the given id and steps down into it. */
	private void stepInto(int trap) {
		// The map's iteration order is unspecified, so this picks any block with that id, not the
		// nearest one; it throws when no such block exists.
		List<Integer> at = world.blocks.entrySet().stream().filter(e -> e.getValue() == trap).findFirst().orElseThrow().getKey();
		move(at.get(0) + 0.5 - p.location.getX(), 0, at.get(2) + 0.5 - p.location.getZ());
		// Full health here shows that walking over at running height did no harm, so a later drop
		// comes from stepping down.
		assertEquals(20, p.health, 0);
		// One block down puts the feet at y 63, the floor layer where these tests find ids 11 and
		// 9.
		move(0, -1, 0);
	}

	@Test
	public void enableWritesDefaultsAndDisableEndsTheTimer() throws Exception {
		RealTempleRun plugin = load("");
		String saved = Files.readString(new File(folder, "RealTempleRun/config.yml").toPath());
		// The saved file holds the defaults even though the written config was empty.
		assertTrue(saved.contains("renderDistance: 20") && saved.contains("MYSQLtable: templerun") && saved.contains("leave-TR-world:"));
		cmd("TRstart");
		// Disabling mid-run and then running the scheduler for 2.5 s must leave the clock at 0:00.
		plugin.onDisable();
		server.getScheduler().runFor(2500);
		move(1, 0, 0);
		assertEquals("Time: 0:00", time());
	}

	@Test
	public void mlcMakesMorningAndClearWeather() throws Exception {
		load("");
		world.storm = world.thunder = true;
		cmd("mlc");
		// 0 is the morning time set by mlc.
		assertEquals(0, world.time);
		assertFalse(world.storm || world.thunder);
		assertEquals(List.of("\u00a7eIt is morning in world now.", "\u00a7eThe sky over world is clear."), p.messages);
	}

	@Test
	public void speedGivesSpeedTwo() throws Exception {
		load("");
		cmd("TRspeed");
		PotionEffect e = p.effects.get(0);
		// An amplifier of 1 is level two, because amplifiers count from 0.
		assertEquals(List.of(PotionEffectType.SPEED, 1, 2000000), List.of(e.getType(), e.getAmplifier(), e.getDuration()));
		assertEquals("\u00a73You are fast now!", last());
	}

	@Test
	public void startBuildsTheSpawnPadAndSidebar() throws Exception {
		load("");
		cmd("TRstart");
		assertTrue(last().startsWith("\u00a76TempleRun started!"));
		// The pad's lanes run from z -3 to 1, its point blocks on lane -1 from x 0 to 3.
		assertEquals(List.of(41, 98, 48, 0, 85, 85), List.of(id(0, 63, -1), id(5, 63, -1), id(5, 62, -1), id(5, 64, -1), id(5, 64, -3), id(-2, 64, -1)));
		// There is no Time entry before the first move.
		assertEquals(Map.of("Coins:", 0, "Distance:", 0), sidebar());
	}

	@Test
	public void runningBuildsColumnsAheadDropsCoinsAndFeeds() throws Exception {
		load("percantageOfGoldblocks: 100");
		cmd("TRstart");
		// The move must restore food from 5 to 20.
		p.food = 5;
		move(2, 0, 0);
		assertEquals(20, p.food);
		for (int z = -2; z <= 2; z++) assertEquals(48, id(21, 62, z));
		// The first columns are plain: mossy edges, three point-block lanes with a path block and a coin above each.
		assertEquals(List.of(48, 41, 41, 41, 48), List.of(id(21, 63, -2), id(21, 63, -1), id(21, 63, 0), id(21, 63, 1), id(21, 63, 2)));
		assertEquals(List.of(85, 98, 98, 98, 85), List.of(id(21, 64, -2), id(21, 64, -1), id(21, 64, 0), id(21, 64, 1), id(21, 64, 2)));
		// Three coin lanes per column make six coins after two blocks walked; none is picked up,
		// since the coins lie at x 21 and beyond, far outside 1.5 blocks.
		assertEquals(6, world.items.size());
		assertEquals(Map.of("Coins:", 0, "Distance:", 2, "Time: 0:00", 0), sidebar());
	}

	@Test
	public void lavaEndsTheRunAndKills() throws Exception {
		// With no point blocks the floor holds only path blocks and traps, so stepInto can find
		// lava.
		load("percantageOfGoldblocks: 0");
		cmd("TRstart");
		move(80, 0, 0);
		stepInto(11);
		assertEquals(0, p.health, 0);
		assertTrue(p.messages.contains(STOPPED));
	}

	@Test
	public void onlyCoinsCountByTheirAmount() throws Exception {
		load("percantageOfGoldblocks: 0");
		cmd("TRstart");
		// One step moves Steve from x 0.5 to 1.5, onto both items; each fires a pickup, but only
		// the nugget stack counts, by its amount of 3.
		Location ahead = new Location(world, 1.5, 64, 0.5);
		world.dropItem(ahead, new ItemStack(Material.GOLD_NUGGET, 3));
		world.dropItem(ahead, new ItemStack(Material.MOSSY_COBBLESTONE, 5));
		move(1, 0, 0);
		cmd("TRinfo");
		assertEquals("\u00a7aYour score: 3 Coins! Distance 1m!", last());
	}

	@Test
	public void infoShowsTheRunOrThatNoneIsOn() throws Exception {
		load("");
		cmd("TRinfo");
		assertEquals(STOPPED, last());
		cmd("TRstart");
		move(3, 0, 0);
		cmd("TRg");
		assertEquals("\u00a7aYour score: 0 Coins! Distance 3m!", last());
	}

	@Test
	public void stopReportsClearsPathAndSidebar() throws Exception {
		load("");
		// With no run this sends nothing: the messages become the start line, STOPPED and the
		// score, three in all.
		cmd("TRstop");
		cmd("TRstart");
		move(3, 0, 0);
		cmd("TRstop");
		assertEquals(List.of(STOPPED, "\u00a7aYour score: 0 Coins! Distance 3m!"), p.messages.subList(1, 3));
		assertEquals(List.of(0, 0, 0), List.of(id(0, 63, -1), id(23, 62, 0), id(23, 64, 2)));
		assertEquals(Map.of(), sidebar());
		// Without a run, stopping again changes nothing.
		world.getBlockAt(new Location(world, 10, 1, 0)).setTypeId(1);
		cmd("TRd");
		assertEquals(1, id(10, 1, 0));
		assertEquals(3, p.messages.size());
	}

	@Test
	public void timerCountsSecondsAndEndsAStalledRun() throws Exception {
		load("");
		cmd("TRstart");
		// The timer's seconds wait for the server thread.
		Thread.sleep(2500);
		move(1, 0, 0);
		assertEquals("Time: 0:00", time());
		// This runs the queued second-counting tasks, so after the 2.5 s wait and the walk the
		// clock reads 0:02 or 0:03, depending on timing.
		server.getScheduler().runFor(0);
		move(11, 0, 0);
		assertTrue(time(), time().matches("Time: 0:0[23]"));
		// Three more seconds without a move end the run and clear the sidebar.
		server.getScheduler().runFor(3000);
		assertTrue(p.messages.contains(STOPPED));
		assertEquals(Map.of(), sidebar());
	}

	@Test
	public void createWorldOnlyForOperators() throws Exception {
		load("");
		cmd("TRcreate");
		// The trailing space is part of the expected text; the refusal in
		// startRefusedOutsideTheRunWorld ends with |world| instead.
		assertEquals("\u00a7cNot possible: TempleRun is played in TempleRun, which only an operator can create. ", last());
		assertNull(server.getWorld("TempleRun"));
		p.op = true;
		cmd("TRc");
		assertEquals(WorldType.FLAT, server.getWorld("TempleRun").type);
		assertFalse(server.getWorld("TempleRun").structures);
		assertEquals("\u00a7aThe world TempleRun has been created.", last());
	}

	@Test
	public void joinAndLeaveTeleportToTheSpawns() throws Exception {
		load("home-world: nowhere");
		cmd("TRj");
		assertEquals("\u00a7cNot possible: TempleRun is played in TempleRun, which only an operator can create. ", last());
		cmd("TRl");
		assertEquals(world, p.getWorld());
		// Replaces server, world and p, so the assertions below use the new ones while the first
		// plug-in stays in loaded.
		load("");
		p.op = true;
		cmd("TRcreate");
		cmd("TRJoin");
		assertEquals("TempleRun", p.getWorld().getName());
		assertEquals("\u00a7aWelcome to TempleRun!", last());
		cmd("TRl");
		assertEquals(world, p.getWorld());
		assertEquals("\u00a7aBack in world.", last());
	}

	@Test
	public void scoresAreStoredAndTheBestShown() throws Exception {
		RealTempleRun plugin = load("sqlDB: true");
		// Needs a reachable MySQL table templerun; clearing Steve's rows means the first start has
		// no best score to show.
		try (Connection c = plugin.conn(); PreparedStatement del = c.prepareStatement("DELETE FROM templerun WHERE name = ?")) {
			del.setString(1, "Steve");
			del.executeUpdate();
		}
		cmd("TRstart");
		move(5, 0, 0);
		cmd("TRstop");
		cmd("TRstart");
		// The test expects no best line while the only stored row has 0 coins.
		assertFalse(last().contains("Bestes"));
		try (Connection c = plugin.conn(); PreparedStatement q = c.prepareStatement("SELECT coins, distance FROM templerun WHERE name = ?");
				PreparedStatement ins = c.prepareStatement("INSERT INTO templerun (name, coins, distance, server) VALUES (?, 3, 12, 'test')")) {
			q.setString(1, "Steve");
			ResultSet rs = q.executeQuery();
			assertTrue(rs.next());
			assertEquals(List.of(0, 5), List.of(rs.getInt(1), rs.getInt(2)));
			ins.setString(1, "Steve");
			ins.executeUpdate();
		}
		long mark;
		// Marks the newest session id before the lookup that the next TRstart makes.
		try (Connection c = plugin.conn(); ResultSet rs = c.createStatement().executeQuery("SELECT CONNECTION_ID()")) {
			rs.next();
			mark = rs.getLong(1);
		}
		cmd("TRstart");
		assertTrue(last().endsWith("Bestes Ergebniss: 3 Coins bei 12m!"));
		// The lookup gives its connection back: no session opened between the mark and this one stays.
		try (Connection c = plugin.conn(); PreparedStatement q = c.prepareStatement("SELECT COUNT(*) FROM information_schema.PROCESSLIST WHERE ID > ? AND ID < CONNECTION_ID()")) {
			q.setLong(1, mark);
			int open = 1;
			// Polls up to ten times, sleeping 100 ms per open session (two open means 200 ms),
			// until no session between the mark and now remains; open starts at 1 only to enter
			// the loop.
			for (int i = 0; i < 10 && open > 0; i++) {
				ResultSet rs = q.executeQuery();
				rs.next();
				open = rs.getInt(1);
				Thread.sleep(open * 100);
			}
			assertEquals(0, open);
		}
	}

	@Test
	public void sendAllReachesEveryPlayer() throws Exception {
		RealTempleRun plugin = load("");
		Player other = server.join("Alex", world.getSpawnLocation());
		plugin.sendAll("hello");
		// An exact list also shows that enabling sent Steve nothing.
		assertEquals(List.of("hello"), p.messages);
		assertEquals(List.of("hello"), other.messages);
	}

	@Test
	public void patternsLeaveOneOrAllLanesOpenAndWaterTraps() throws Exception {
		// With lava, point blocks and jumps all off, every lane floor must be a path block (98) or
		// water (9), with nothing above it.
		load("Lava: false, percantageOfGoldblocks: 0, PercentageOfJumpBlocks: 0");
		cmd("TRstart");
		move(80, 0, 0);
		for (int x = 21; x <= 100; x++) {
			int open = 0;
			for (int z = -1; z <= 1; z++) {
				assertTrue(id(x, 63, z) == 98 || id(x, 63, z) == 9);
				assertEquals(0, id(x, 64, z));
				if (id(x, 63, z) == 98) open++;
			}
			// Rules out exactly two open lanes in any column.
			assertTrue("column " + x, open != 2);
		}
		stepInto(9);
		assertEquals(0, p.health, 0);
	}

	@Test
	public void pointAndJumpBlocksFollowTheirPercentages() throws Exception {
		load("percantageOfGoldblocks: 100");
		cmd("TRstart");
		move(80, 0, 0);
		// With point blocks at 100 and lava at its default, each lane floor is 41 or 11.
		for (int x = 21; x <= 100; x++) for (int z = -1; z <= 1; z++) assertTrue(id(x, 63, z) == 41 || id(x, 63, z) == 11);
		load("percantageOfGoldblocks: 0, PercentageOfJumpBlocks: 100");
		cmd("TRstart");
		move(80, 0, 0);
		// With jumps at 100, each lane floored with 98 carries another 98 above it, and each other
		// lane carries nothing.
		for (int x = 21; x <= 100; x++) for (int z = -1; z <= 1; z++) assertEquals(id(x, 63, z) == 98 ? 98 : 0, id(x, 64, z));
	}

	@Test
	public void otherPathBlockAndNetherFences() throws Exception {
		load("netherFences: true, Path-Block-ID: 4");
		cmd("TRstart");
		move(1, 0, 0);
		// Fences become 113 on the pad and on the columns, and id 4 takes the path layer and the
		// column edges at y 63.
		assertEquals(List.of(113, 113, 4, 4, 4), List.of(id(5, 64, -3), id(21, 64, 2), id(5, 62, -1), id(21, 62, 0), id(21, 63, 2)));
	}

	@Test
	public void glowstoneOnEverySixthEdgeColumn() throws Exception {
		load("");
		cmd("TRstart");
		move(12, 0, 0);
		for (int x = 21; x <= 32; x++) {
			// For example x 26 gives 6 % 6 = 0 and so 89, and x 27 gives 1 and so 48.
			assertEquals((x - 20) % 6 == 0 ? 89 : 48, id(x, 63, 2));
			assertEquals(id(x, 63, 2), id(x, 63, -2));
		}
	}

	@Test
	public void cageByAutoCage() throws Exception {
		load("autoCage: 0");
		cmd("TRstart");
		move(1, 0, 0);
		// Mode 0 adds nothing above or ahead of the column.
		assertEquals(List.of(0, 0, 0), List.of(id(21, 66, 2), id(21, 68, 0), id(22, 64, 0)));
		load("autoCage: 2");
		cmd("TRstart");
		move(1, 0, 0);
		assertEquals(List.of(102, 102, 20, 20), List.of(id(21, 66, 2), id(21, 67, -2), id(21, 68, 0), id(22, 64, 0)));
		// Mode 1: a pane only where a block stands just outside the wall.
		load("autoCage: 1");
		// Blocks at z ±3 stand just outside walls at z ±2, so mode 1 puts panes at y 66 only.
		world.getBlockAt(new Location(world, 21, 66, -3)).setTypeId(1);
		world.getBlockAt(new Location(world, 21, 66, 3)).setTypeId(1);
		cmd("TRstart");
		move(1, 0, 0);
		assertEquals(List.of(102, 102, 0, 0), List.of(id(21, 66, -2), id(21, 66, 2), id(21, 67, -2), id(21, 67, 2)));
	}

	@Test
	public void startRefusedOutsideTheRunWorld() throws Exception {
		load("use-TR-world: true");
		cmd("TRe");
		assertEquals("\u00a7cNot possible: TempleRun is played in TempleRun, which only an operator can create. |world|", last());
		// A refused start sets no scoreboard, so the player's stays null.
		assertNull(p.scoreboard);
	}

	@Test
	public void databaseFaultsAreReportedAndTheRunStarts() throws Exception {
		load("sqlDB: true, MYSQLtable: nosuchtable");
		// A missing table reports "SQL Fehler" yet still starts the run; a closed port reports the
		// connection failure and likewise starts.
		cmd("TRstart");
		assertTrue(p.messages.contains("SQL Fehler"));
		assertTrue(last().startsWith("\u00a76TempleRun started!"));
		load("sqlDB: true, MYSQLport: 1");
		cmd("TRstart");
		assertTrue(p.messages.contains("Verbindung konnte nicht hergestellt werden"));
		assertTrue(last().startsWith("\u00a76TempleRun started!"));
	}
}
