/*
 * Runs an endless lava-runner minigame as a Bukkit plugin, keeping each player's run in maps keyed
 * by player name. A start command records the run's origin and builds a starting area, and each
 * move event that carries the player past the last built slice adds one five-block-wide slice
 * ahead along +x. Coin pickups raise the score. A one-second timer advances the run clock and ends
 * runs that stall. When the run ends, the path can be erased, and with MySQL enabled the result is
 * stored, while best results are read back at start.
 */
package main;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.WorldCreator;
import org.bukkit.WorldType;
import org.bukkit.block.Block;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Item;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerPickupItemEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.scoreboard.DisplaySlot;
import org.bukkit.scoreboard.Objective;
import org.bukkit.scoreboard.Score;
import org.bukkit.scoreboard.Scoreboard;
import org.bukkit.scoreboard.ScoreboardManager;

/**
 * The plugin registers itself as the event listener in onEnable, so onPlayerMove and onPickup here
 * receive events.
 */
public class RealTempleRun extends JavaPlugin implements Listener  {
	
	public ScoreboardManager manager(){
		return Bukkit.getScoreboardManager();
	}
	
	/**
	 * Grows by one on every objSelf call and is never reset, so each objective gets a distinct
	 * name suffix.
	 */
	public int globalobcount = 0;
	
	public Scoreboard boardSelf(){
		return manager().getNewScoreboard();
	}
	
	public Objective objSelf(Scoreboard board){
		// With the counter at 7, the objective is named "Points7" and the next call uses
		// "Points8".
		Objective objective = board.registerNewObjective("Points"+globalobcount, "dummy");
	    objective.setDisplaySlot(DisplaySlot.SIDEBAR);
	    objective.setDisplayName(ChatColor.UNDERLINE + "Score Real TempleRun:" );
	    globalobcount++;
	    return objective;
	}
	
	/**
	 * Z offset for the spawn area in buildSpawn. With a player at z 10.5, (int)10 + d - 1 puts the
	 * five lanes on z 7 to 11.
	 */
	private int ausgleich			= -1;
	/**
	 * Holds "true" only while a run is active. disableTR removes the entry, and every handler
	 * checks it before touching the other maps.
	 */
	Map<String, String> DoTR		= new HashMap<String, String>();
	/**
	 * Current slice pattern as read by TRbuild. 0 is plain path, and other values place lava and
	 * openings.
	 */
	Map<String, Integer> TRart		= new HashMap<String, Integer>();
	/**
	 * Slices left before the pattern changes. It is decremented after each built slice and
	 * refilled in onPlayerMove.
	 */
	Map<String, Integer> TRcount	= new HashMap<String, Integer>();
	/**
	 * Integer x where the run began. It is used for distance and for the stall check in action.
	 */
	Map<String, Integer> TRxSt		= new HashMap<String, Integer>();
	/**
	 * X of the most recent path extension, with y and z of the run origin. Slices are laid
	 * relative to these, so the path stays at the start height and centred on the start z.
	 */
	Map<String, Double> TRx			= new HashMap<String, Double>();
	Map<String, Double> TRy			= new HashMap<String, Double>();
	Map<String, Double> TRz			= new HashMap<String, Double>();
	Map<String, Integer> TRscore	= new HashMap<String, Integer>();
	Map<String, Integer> TRstart	= new HashMap<String, Integer>();
	/**
	 * Edge-slice counters that place block 89 on the outer lanes every sixth slice. Both advance
	 * together, so they stay equal.
	 */
	Map<String, Integer> GLcountR	= new HashMap<String, Integer>();
	Map<String, Integer> GLcountL	= new HashMap<String, Integer>();
	/**
	 * Best coins and distance from the database. They are reset to 0 on every start, so they stay
	 * 0 when the database is off or has no row.
	 */
	Map<String, Integer> Bscore		= new HashMap<String, Integer>();
	Map<String, Integer> Bcoins		= new HashMap<String, Integer>();
	Map<String, Integer> TimeSec	= new HashMap<String, Integer>();//Time
	Map<String, Integer> TimeMin	= new HashMap<String, Integer>();//Time
	/**
	 * X seen by the previous timer tick. action ends the run when this stops increasing.
	 */
	Map<String, Integer> LastX		= new HashMap<String, Integer>();//Time
	
	
	private String user		= "";
	private String pass		= "";
	private String host			= "";
	private int port			= 0;
	private String db			= "";
	private String sqltable		= "";
	/**
	 * Built from the defaults before onEnable runs. onEnable rebuilds it once the configured host,
	 * port and database are known.
	 */
	private String url			= "jdbc:mysql://"+host+":"+port+"/"+db;
	private String server		= "Private Minecraft Server";
	/**
	 * The timer runs on its own thread. abbruch is volatile so that the flag set in onDisable is
	 * seen by that thread.
	 */
	private Timer caretaker		= new Timer();
	private volatile boolean abbruch 	= false;
	
	public void loadConfig() {
		FileConfiguration cfg = this.getConfig();
		// Writes the default values into the saved config file, so every key read below has a
		// value.
		cfg.options().copyDefaults(true);
		saveConfig();
		
	}
  
	public void onEnable() {
		loadConfig();
		this.getServer().getPluginManager().registerEvents(this,this);
		System.out.println("Real TempleRun V" + this.getDescription().getVersion() + " enabled!");
	    user = this.getConfig().getString("cnfg.MYSQLusername");
	    pass = this.getConfig().getString("cnfg.MYSQLpassword");
	    // A configured password of "false" means no password.
	    if ("false".equals(pass)){
	    	pass = "";
	    }
	    host = this.getConfig().getString("cnfg.MYSQLhost");
	    port = this.getConfig().getInt("cnfg.MYSQLport");
	    db = this.getConfig().getString("cnfg.MYSQLdatabase");
	    sqltable = this.getConfig().getString("cnfg.MYSQLtable");
	    url = "jdbc:mysql://"+host+":"+port+"/"+db;
	    // Starts after url is rebuilt. The first run comes after 1000 ms, then one run every 1000
	    // ms.
	    caretaker.schedule(task, 1000, 1000);
	    
	  }
  
  	public void onDisable() {
  		// The timer task cancels the timer on its next run.
  		abbruch = true;
	    System.out.println("Real TempleRun V" + this.getDescription().getVersion() + " disabled!");
	 }
  	
  	public void sendAll(String msg){
	    for (Player player : Bukkit.getServer().getOnlinePlayers()){
	    	player.sendMessage(msg);
	    }
  	}
	
	/**
	 * Returns a double in [low, high), so casting to int gives low to high-1. For example,
	 * (int)myRandom(5,12) yields 5 to 11.
	 */
	private static double myRandom (int low, int high){
    	return (Math.random() * (high-low)+low);
	}
	
	private int TRrandHelp (int art){
		int blockID 		= this.getConfig().getInt("cnfg.Point-Block-ID");
		int per 			= this.getConfig().getInt("cnfg.percantageOfGoldblocks");
		// h is 0 to 99, so a setting of 10 matches 10 of 100 outcomes (0 to 9). A setting of 0
		// never matches, and 100 or more always returns the point block.
		int h 				= (int)myRandom(0,100);
		if (h<per){
			return blockID;
		}
		return art;
	}
	
	/**
	 * Fires on the timer thread each second. It cancels the timer once onDisable has set abbruch,
	 * and otherwise schedules action.
	 */
	TimerTask task = new TimerTask(){

        @Override

        public void run()

        {
			if(abbruch){
				caretaker.cancel();
			 }
			else{
				// The maps and the world belong to the server thread, so the work is handed to it.
				getServer().getScheduler().runTask(RealTempleRun.this, () -> action());
			}
         }
	};
	
	private void action(){
		// Runs once per second on the server thread, handed there by the timer task. Every player
		// marked "true" in DoTR must already have LastX, TRxSt, TimeSec and TimeMin entries, since
		// unboxing a missing value throws.
		for (Player pl : getServer().getOnlinePlayers())  {
			
			String name = pl.getName();
			if (DoTR.get(pl.getName()) == "true"){
				// Ends the run when x has not grown since the last tick, but only after the player
				// is more than 10 blocks past the start. With start 100 and LastX 115, standing at
				// 115 ends it (115 >= 115 and 110 < 115). Standing still at 105 does not end it.
				if ((LastX.get(name) >= (int)pl.getLocation().getX()) && (TRxSt.get(name)+10 < LastX.get(name))){
						disableTR(pl);
					 }
				else {
					// Second 59 rolls over to 0 and adds a minute, so the clock reads 0:59 then
					// 1:00.
					if(TimeSec.get(name) >= 59){
						TimeSec.remove(name);
						TimeSec.put(name, 0);
						int mintmp = TimeMin.get(name);
						TimeMin.remove(name);
						TimeMin.put(name, mintmp+1);
					}
					else{
						int sectmp = TimeSec.get(name);
						TimeSec.remove(name);
						TimeSec.put(name, sectmp+1);
					}
					LastX.remove(name);
					LastX.put(name, (int)pl.getLocation().getX());	
				}
			}
		}
	}
	
	private int TRbuild (int art, int lane){
		int pathID 			= this.getConfig().getInt("cnfg.Path-Block-ID");
		boolean lavaB 	 	= this.getConfig().getBoolean("cnfg.Lava");
		// The id returned here for lava is one above the id onPlayerMove compares against, and
		// that check accepts both id and id+1.
		int lava			= 11;
		if (lavaB == false){
			lava = 9;
		}
		// lane is as passed from onPlayerMove: 1 and 0 are two lanes and any other value
		// is the third. Patterns 2, 3 and 4 each leave one lane open, 5 and 6 fill all three with
		// lava, and any other pattern keeps all three walkable. Open lanes may turn into point
		// blocks through TRrandHelp.
		if (art == 2){
			if (lane == 1){
				return TRrandHelp(pathID);
			} else if (lane== 0){
				return lava;
			} else {
				return lava;
			}
		} else if (art == 3){
			if (lane == 1){
				return lava;
			} else if (lane== 0){
				return lava;
			} else {
				return TRrandHelp(pathID);
			}
		} else if (art == 4){
			if (lane == 1){
				return lava;
			} else if (lane== 0){
				return TRrandHelp(pathID);
			} else {
				return lava;
			}
		} else if (art == 5){ // Rennen - Spur
			return lava;
		} else if (art == 6){
			return lava;
		} else {
			return TRrandHelp(pathID);
		}
	}
	
	
  	public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args)
  	{
  		if ((cmd.getName().equalsIgnoreCase("mlc")) && ((sender instanceof Player))){
  			Player p = (Player)sender;
  			
  			// Resets time to 0 and clears rain and thunder in the sender's world. "%world%" in
  			// both messages becomes that world's name.
  			p.getWorld().setTime(0);
  			String msg = this.getConfig().getString("messages.timeTR");
  			msg = msg.replace("%world%", p.getWorld().getName());
  			p.sendMessage(ChatColor.YELLOW + msg);
  			p.getWorld().setStorm(false);
  			p.getWorld().setThundering(false);
  			msg = this.getConfig().getString("messages.weatherTR");
  			msg = msg.replace("%world%", p.getWorld().getName());
  			p.sendMessage(ChatColor.YELLOW + msg);
  		}
  		
  		if ((cmd.getName().equalsIgnoreCase("TRspeed")) && ((sender instanceof Player))){
  			Player p = (Player)sender;
  			if (args.length == 0){
  				// Speed at amplifier 1 for 2000000 ticks, which is effectively the whole session.
  				p.addPotionEffect(new PotionEffect(PotionEffectType.SPEED,2000000, 1));
  				String msg = this.getConfig().getString("messages.speedTR");
  				p.sendMessage(ChatColor.DARK_AQUA + msg);
  			}
  		}
  		
  		if (((cmd.getName().equalsIgnoreCase("TRe")) || (cmd.getName().equalsIgnoreCase("TRstart"))) && ((sender instanceof Player))){
  			Player p = (Player)sender;
  			if (args.length == 0){
  				String name = this.getConfig().getString("cnfg.TR-world-name");
  				// This reduces to: the run world is required and the player is not in it. With
  				// use-TR-world false, a run can start in any world.
  				if ((this.getConfig().getBoolean("cnfg.use-TR-world")==true) && ((this.getConfig().getBoolean("cnfg.use-TR-world")==false) || (!p.getWorld().getName().equals(name)))){
  					//Send not TR world message
  					String msg = this.getConfig().getString("messages.create-TR-world-f");
  					msg = msg.replace("%world%", name);
  					p.sendMessage(ChatColor.RED + msg + "|"+p.getWorld().getName()+"|");
  				} else {
  					
  					int rendD 		= this.getConfig().getInt("cnfg.renderDistance");
  					boolean sqlDB 	= this.getConfig().getBoolean("cnfg.sqlDB");
  					boolean speed 	= this.getConfig().getBoolean("cnfg.forceSpeed");
  	  				// Each start overwrites every per-player entry, so a restart mid-run begins a
  	  				// fresh run from the current spot.
  	  				TRstart.put(p.getName(), rendD);
	  				Location loc = p.getLocation();
	  				TRscore.put(p.getName(), 0);
	  				TRxSt.put(p.getName(), (int)loc.getX());
	  				TRx.put(p.getName(), loc.getX());
	  				TRy.put(p.getName(), loc.getY());
	  				TRz.put(p.getName(), loc.getZ());
	  				DoTR.remove(p.getName());
	  				DoTR.put(p.getName(), "true");
	  				TRart.put(p.getName(), 0);
	  				// The first pattern change comes after 5 to 11 plain slices.
	  				TRcount.put(p.getName(), (int)myRandom(5,12));
	  				GLcountR.put(p.getName(), 0);
	  				GLcountL.put(p.getName(), 0);
	  				//Time
	  				TimeSec.put(p.getName(), 0);
	  				TimeMin.put(p.getName(), 0);
	  				LastX.put(p.getName(), (int)loc.getX());
	  				String msg = this.getConfig().getString("messages.activateTR");
	  				String msgdata = "";
	  				if (speed){
	  					p.addPotionEffect(new PotionEffect(PotionEffectType.SPEED,2000000, 1));
	  					String msgs = this.getConfig().getString("messages.speedTR");
	  					p.sendMessage(ChatColor.DARK_AQUA + msgs);
	  				}
	  				
	  				// Cleared before testDB so that a failed query leaves no best result from an
	  				// earlier run.
	  				Bcoins.put(p.getName(), 0);
	  				Bscore.put(p.getName(), 0);
	  		
	  				
	  				if (sqlDB){
	  					testDB(p);
	  				}
	  				
	  				
	  				// Both values must be non-zero, so a stored best of 0 coins is not shown.
	  				if ((Bscore.get(p.getName()) != 0) && (Bcoins.get(p.getName()) != 0)){
	  					msgdata = "Bestes Ergebniss: "+Bcoins.get(p.getName())+" Coins bei "+Bscore.get(p.getName())+"m!";
	  					//Bestes Ergebniss Coins -- Distanz
	  				}
	  				
		  			// The spawn area is built before the scoreboard. Slices from onPlayerMove then
		  			// continue from the player's x.
		  			buildSpawn(p);
		  			p.sendMessage(ChatColor.GOLD + msg + msgdata);
		  			Scoreboard board = boardSelf();
	  			    Objective objective = objSelf(board);
	  			    Score score = objective.getScore(Bukkit.getOfflinePlayer(ChatColor.GOLD + "Coins:"));
	  			    score.setScore(0);
	  			    Score score2 = objective.getScore(Bukkit.getOfflinePlayer(ChatColor.GREEN + "Distance:"));
	  			    score2.setScore(0);
	  			    p.setScoreboard(board);
  				}
  			}
  		}
  		
  		if (((cmd.getName().equalsIgnoreCase("TRd")) || (cmd.getName().equalsIgnoreCase("TRstop"))) && ((sender instanceof Player))){
  			Player p = (Player)sender;
  			// Only an active run can be stopped. Otherwise disableTR would unbox TRx values that
  			// were never set.
  			if (args.length == 0 && DoTR.get(p.getName()) == "true"){
  				disableTR(p);
  			}
  		}
  		
  		if (((cmd.getName().equalsIgnoreCase("TRg")) || (cmd.getName().equalsIgnoreCase("TRinfo"))) && ((sender instanceof Player))){
  			Player p = (Player)sender;
  			if (args.length == 0){
  				String msga = "";
  				if (DoTR.get(p.getName()) == "true"){ 
  					String msg = this.getConfig().getString("messages.activateTR");
  					p.sendMessage(ChatColor.GOLD + msg);
	  				String msg3 = this.getConfig().getString("messages.scoredistanceTR");
	  				// Distance is the absolute difference between the start x and the floor of the
	  				// last extension x. With start 100 and TRx 140.7, it reports 40m.
	  				double xb = Math.floor(TRx.get(p.getName()));
	  				int a = TRxSt.get(p.getName());
	  				int b = (int)xb;
	  				int dist = a<b?b-a:a-b;
	  				msga = msg3 + " " + dist+"m!";
	  				String msg2 = this.getConfig().getString("messages.scoreTR");
	  				p.sendMessage(ChatColor.GREEN + msg2 + ' ' + TRscore.get(p.getName()) + " Coins! " + msga);
  				} else {
  					String msg = this.getConfig().getString("messages.deactivateTR");
  					p.sendMessage(ChatColor.GOLD + msg);
  				}
  			}
  		}
  		if (((cmd.getName().equalsIgnoreCase("TRc")) || (cmd.getName().equalsIgnoreCase("TRcreate"))) && ((sender instanceof Player))){
  			Player p = (Player)sender;
  			String name = this.getConfig().getString("cnfg.TR-world-name");
  			if (p.isOp()){
  				WorldCreator options = WorldCreator.name(name);
				options.generateStructures(false);
				options.type(WorldType.FLAT);
				// createWorld loads the world if it already exists, or generates a flat world
				// without structures.
				Bukkit.createWorld(options);
				String msg = this.getConfig().getString("messages.create-TR-world-s");
				msg = msg.replace("%world%", name);
				p.sendMessage(ChatColor.GREEN +msg);
  			} else {
  				String msg = this.getConfig().getString("messages.create-TR-world-f");
  				msg = msg.replace("%world%", name);
  				//No Op
				p.sendMessage(ChatColor.RED +msg);
  			}
  		}
  		
  		if (((cmd.getName().equalsIgnoreCase("TRj")) || (cmd.getName().equalsIgnoreCase("TRJoin"))) && ((sender instanceof Player))){
  			Player p = (Player)sender;
  			String name = this.getConfig().getString("cnfg.TR-world-name");
  			World tr = Bukkit.getWorld(name);
  			if (tr == null){
  				// The run world is not created or not loaded.
  				String msg = this.getConfig().getString("messages.create-TR-world-f");
  				p.sendMessage(ChatColor.RED + msg.replace("%world%", name));
  				return true;
  			}
  			p.teleport(tr.getSpawnLocation());
			String msg = this.getConfig().getString("messages.join-TR-world");
			msg = msg.replace("%world%", name);
			p.sendMessage(ChatColor.GREEN +msg);
  		}
  		
  		if (((cmd.getName().equalsIgnoreCase("TRl")) || (cmd.getName().equalsIgnoreCase("TRLeave"))) && ((sender instanceof Player))){
  			Player p = (Player)sender;
  			String name = this.getConfig().getString("cnfg.home-world");
  			World tr = Bukkit.getWorld(name);
  			if (tr == null){
  				// With no home world loaded, the command does nothing and sends no message.
  				return true;
  			}
  			p.teleport(tr.getSpawnLocation());
			String msg = this.getConfig().getString("messages.leave-TR-world");
			msg = msg.replace("%world%", name);
			p.sendMessage(ChatColor.GREEN +msg);
  		}
  		
  		// Returning true for every command means Bukkit never prints a usage message.
  		return true;
    }
  	
  	
  	@EventHandler(priority=EventPriority.NORMAL)
  	  public void onPlayerMove(PlayerMoveEvent evt)  {
  		// Called for every movement. It kills the player on lava, refills food on point blocks,
  		// and, once x passes TRx, builds a new slice at x+rendD and redraws the sidebar.
  		Location loc	= evt.getPlayer().getLocation();
  		Player pl 		= evt.getPlayer();
  		int lane		= 0;
  		World w			= loc.getWorld();
  		
  		int x 							= (int)loc.getX();
  		int blockID 		   			= this.getConfig().getInt("cnfg.Point-Block-ID");
  		int pathID 			    		= this.getConfig().getInt("cnfg.Path-Block-ID");
  		boolean netF 	  				= this.getConfig().getBoolean("cnfg.netherFences");
  		int rendD 	  					= this.getConfig().getInt("cnfg.renderDistance");
  		int jumpBlocksP 	    		= this.getConfig().getInt("cnfg.PercentageOfJumpBlocks");
  		int autoCage 	    				= this.getConfig().getInt("cnfg.autoCage");
  		int coinID		 				= this.getConfig().getInt("cnfg.coinID");
  		// Two fence ids are chosen by the netherFences setting.
  		int fenceID = 113;
  		if (netF == false){
  			fenceID = 85;
  		}
  		boolean lavaB = this.getConfig().getBoolean("cnfg.Lava");
  		// These are detection ids. A block at id or id+1 ends the run.
  		int lava = 10;
  		if (lavaB == false){
  			lava = 8;
  		}
  		
  		if (DoTR.get(pl.getName()) == "true"){
				
				// The block the player's feet are in. A match ends the run first, so the checks
				// below see no entry in DoTR and skip.
				int id = loc.getBlock().getTypeId();
				if ((id == lava) || (id == (lava+1))) {
					disableTR(pl);
					pl.setHealth(0.0);
				}
			}

  		// Adding rendD on both sides cancels out, so this is x > (int)TRx: the player has entered
  		// a block column past the last extension.
  		if (DoTR.get(pl.getName()) == "true" && x+rendD > (int)TRx.get(pl.getName()).doubleValue()+rendD ){
  				// Reads the block under the run's floor level at the player's x and z. A point
  				// block there sets food to 20.
  				loc.setY(TRy.get(pl.getName())-1);
  				int id = loc.getBlock().getTypeId();
  				if (id == blockID) {
  					pl.setFoodLevel(20);
  				}
  				loc.setY(TRy.get(pl.getName())+1);
  		}
  		

  		if (DoTR.get(pl.getName()) == "true" && x+rendD > (int)TRx.get(pl.getName()).doubleValue()+rendD){
  					// Moves the trigger point forward, so one slice is built per new block column
  					// the player enters.
  					TRx.put(pl.getName(), loc.getX());
  					
  					// Pattern 1 ends after a single slice, while the others wait for TRcount to
  					// reach 0. The pattern alternates between 0 and a picked obstacle.
  					if ((TRart.get(pl.getName()) == 1) || (TRcount.get(pl.getName()) <= 0)){
  						if (TRart.get(pl.getName()) == 0){
  							// Picks 1 to 5.
  							TRart.put(pl.getName(), (int)myRandom(1,6));
  						} else {
  							TRart.put(pl.getName(), 0);
  						}
  						// Pattern 5 lasts 3 slices and pattern 6 lasts 10. Others last 5 to 8.
  						if (TRart.get(pl.getName()) == 5){
  							TRcount.put(pl.getName(), 3);
  						} else {
  							if (TRart.get(pl.getName()) == 6){
  								TRcount.put(pl.getName(), 10);
  							} else {
  								TRcount.put(pl.getName(), (int)myRandom(5,9));
  							}
  						}
  					}
  					
  					//Null Blöcke:
  					for(int t=4;t>=-2;t--) {
						// Clears the column one block beyond the new slice, from TRy-2 up to
						// TRy+4. In autoCage 1, a block becomes 20 when it, the block beyond it,
						// or (on the top row) the block above that has an id from 8 to 13. Mode 2
						// always places 20, and other modes place air.
						for(int i=-2;i<=2;i++) {
  							Location tmp = pl.getLocation();
								tmp.setZ(TRz.get(pl.getName())+i);
								tmp.setY(TRy.get(pl.getName())+t);
								tmp.setX(tmp.getX()+rendD+1);
                        Block b = w.getBlockAt(tmp);
                        int Blockb = b.getTypeId();
                        if (autoCage == 1){ //bedingte Mauern
                        	Location tmp2 = pl.getLocation();
    							tmp2.setZ(TRz.get(pl.getName())+i);
    							tmp2.setY(TRy.get(pl.getName())+t);
    							tmp2.setX(tmp2.getX()+rendD+2);
                            Block c = w.getBlockAt(tmp2);
                            int Blockc = c.getTypeId();
                            
                            Location tmp3 = pl.getLocation();
								tmp3.setZ(TRz.get(pl.getName())+i);
								tmp3.setY(TRy.get(pl.getName())+t+1);
								tmp3.setX(tmp3.getX()+rendD+2);
                        Block d = w.getBlockAt(tmp3);
                        int Blockd = d.getTypeId();
                            boolean oben = false;
                            if ( (t==4) && (Blockd >= 8 && Blockd <= 13) ){
                            	oben = true;
                            }
                            if ((Blockc >= 8 && Blockc <= 13) || (Blockb >= 8 && Blockb <= 13) || oben){ // Aussen // unten // oben
                            	b.setTypeId(20);
                            } else {
                            	b.setTypeId(0);
                            }
                        } else if (autoCage == 2) {
                        	b.setTypeId(20);
                        } else {
                        	b.setTypeId(0);
                        }
                   }
  					}
					
					//ToG Blöcke:
					for(int i=-2;i<=2;i++) {
						Location tmp = pl.getLocation();
							tmp.setZ(TRz.get(pl.getName())+i);
							tmp.setY(TRy.get(pl.getName())+4);
							tmp.setX(tmp.getX()+rendD);
						Block b = w.getBlockAt(tmp);
						if (autoCage == 1){
							Location tmp2 = pl.getLocation();
								tmp2.setZ(TRz.get(pl.getName())+i);
								tmp2.setY(TRy.get(pl.getName())+5);
								tmp2.setX(tmp2.getX()+rendD);
							Block c = w.getBlockAt(tmp2);
							int Blockc = c.getTypeId();
							if (Blockc != 0){
								b.setTypeId(20);
							} else {
								b.setTypeId(0);
							}
						} else if (autoCage == 2){
							b.setTypeId(20);
						} else {
							b.setTypeId(0);
						}
	  				}
  					
  					//--------- PFAD Blöcke:
  					for(int i=-2;i<=2;i++) {
  						// Bottom layer at TRy-2, filled across all five lanes.
  						Location tmp = pl.getLocation();
							tmp.setZ(TRz.get(pl.getName())+i);
							tmp.setY(TRy.get(pl.getName())-2);
							tmp.setX(tmp.getX()+rendD);
                        Block b = w.getBlockAt(tmp);
                        // When the path id is 98, the block is set to MOSSY_COBBLESTONE after the
                        // id.
                        if (pathID == 98){
                        	b.setTypeId(98);
                        	b.setType(Material.MOSSY_COBBLESTONE);
                        } else {
                            b.setTypeId(pathID);
                        }
                    }
  					//-------- Zeichnet Pfadblöcke für Art Fallen oder Lucke
  					for(int i=-2;i<=2;i++) {
  						// Floor layer at TRy-1. The inner lanes come from TRbuild with the current
  						// pattern, and the edges are path.
  						Location tmp = pl.getLocation();
							tmp.setZ(TRz.get(pl.getName())+i);
							tmp.setY(TRy.get(pl.getName())-1);
							tmp.setX(tmp.getX()+rendD);
                        Block b = w.getBlockAt(tmp);
                        // The z offsets -1, 0 and 1 map to the lane values 3, 0 and 1 that TRbuild
                        // expects.
                        if (i == -1){
                        	lane = 3;
                        	b.setTypeId(TRbuild(TRart.get(pl.getName()), lane));
                        } else if ((i == -2) || (i == 2)){
                        	if (pathID == 98){
                            	b.setTypeId(98);
                            	b.setType(Material.MOSSY_COBBLESTONE);
                            } else {
                                b.setTypeId(pathID);
                            }
                        	if (i == -2){
                        		// The counter goes 0 to 5 over five slices, then resets on the
                        		// sixth and places 89. One edge block in six gets 89.
                        		if (GLcountL.get(pl.getName()) <= 4){
                        			GLcountL.put(pl.getName(), GLcountL.get(pl.getName())+1);
                        		} else {
                        			GLcountL.put(pl.getName(), 0);
                        			b.setTypeId(89);
                        	    }
                        	}
                        	if (i == 2){
                        		if (GLcountR.get(pl.getName()) <= 4){
                        			GLcountR.put(pl.getName(), GLcountR.get(pl.getName())+1);
                        		} else {
                        			GLcountR.put(pl.getName(), 0);
                        			b.setTypeId(89);
                        	    }
                        	}
                        } else {
                        	lane = i;
                        	b.setTypeId(TRbuild(TRart.get(pl.getName()), lane));
                        }
                   }
  					// Draufschauen auf die Blöcke - wieder aufsammeln
  					for(int i=-2;i<=2;i++) {
  						// Surface layer at TRy, where the player walks. The edges get fences, and
  						// the inner lanes depend on the floor block below.
  						Location tmp = pl.getLocation();
							tmp.setZ(TRz.get(pl.getName())+i);
							tmp.setY(TRy.get(pl.getName()));
							tmp.setX(tmp.getX()+rendD);
                        Block b = w.getBlockAt(tmp);
                        tmp.setY(tmp.getY()-1);
                        Block b2 = w.getBlockAt(tmp);
                        int b2l = b2.getTypeId();
                        if ((i == 2) || (i == -2)){
                        	b.setTypeId(fenceID);
                        } else {
                        	// Pattern 6 places point blocks on the surface by the edge counter's
                        	// value. make2l returns 0 (air) for other values.
                        	if (TRart.get(pl.getName()) == 6){
                        		b.setTypeId(make2l(GLcountR.get(pl.getName()),i));
                        	} else {
                            	// A point block in the floor gets a path block set on top of it,
                            	// and one coin item is dropped at that spot.
                            	if (b2l == blockID){
                        			tmp.setY(tmp.getY()+1);
                        			tmp.getBlock().setTypeId(pathID);
                        			tmp.getWorld().dropItem(tmp, new ItemStack(Material.getMaterial(coinID) ,1));
                            	} else {
                            		if (b2l == pathID){
                            			double rand = myRandom(0,100);
                            			// rand lies in [0, 100), so with jumpBlocksP 10, about one
                            			// path lane in ten gets a block to jump. A setting of 0 is
                            			// excluded explicitly, since rand can be exactly 0.0.
                            			if (rand <= jumpBlocksP && jumpBlocksP != 0){
                            				b.setTypeId(pathID);
                            			} else {
                            				b.setTypeId(0);
                            			}
                            		} else {
                            			b.setTypeId(0);
                            		}
                            		
                            	}
                        	}
                        }
                   }
  					
  					// Layer TRy+1 is fence on the edges and air on the inner lanes.
  					for(int i=-2;i<=2;i++) {
  						Location tmp = pl.getLocation();
							tmp.setZ(TRz.get(pl.getName())+i);
							tmp.setY(TRy.get(pl.getName())+1);
							tmp.setX(tmp.getX()+rendD);
                        Block b = w.getBlockAt(tmp);
                        tmp.setY(tmp.getY()+1);
                        
                        if ((i == 2) || (i == -2)){
                        	b.setTypeId(fenceID);
                        } else {
                        	b.setTypeId(0);
                        }
                   }
  					//Blöcke Mauern abwechlselnd:
  					buildCage(2, evt, pl, rendD, fenceID, autoCage, w);
  					
  					//Blöcke Mauern gegenüberliegend
  					buildCage(3, evt, pl, rendD, fenceID, autoCage, w);
  					
  					// The distance formula matches TRinfo and disableTR.
  					TRcount.put(pl.getName(), TRcount.get(pl.getName())-1);
  					double x2 = Math.floor(TRx.get(pl.getName()));
	  				int a = TRxSt.get(pl.getName());
	  				int b = (int)x2;
	  				int dist = a<b?b-a:a-b;
	  				String tmpSec = "";
	  				// Seconds are padded to two digits, so 7 shows as "0:07".
	  				if(TimeSec.get(pl.getName()) < 10){
	  					tmpSec = "0"+TimeSec.get(pl.getName());
	  				}
	  				else{
	  					tmpSec = ""+TimeSec.get(pl.getName());
	  				}
					// A fresh scoreboard and objective are made for every slice. The time line's
					// text changes each second, so only the current time appears.
					Scoreboard board = boardSelf();
  					Objective objective = objSelf(board);
					Score score = objective.getScore(Bukkit.getOfflinePlayer(ChatColor.GOLD + "Coins:"));
  			    	score.setScore(TRscore.get(pl.getName()));
  			    	Score score2 = objective.getScore(Bukkit.getOfflinePlayer(ChatColor.GREEN + "Distance:"));
  			    	score2.setScore(dist);
  			    	Score score3 = objective.getScore(Bukkit.getOfflinePlayer(ChatColor.GREEN + "Time: "+TimeMin.get(pl.getName())+":"+tmpSec));
  			    	score3.setScore(0);
  			    	pl.setScoreboard(board);
  			}
  		}
  	
  	@EventHandler(priority=EventPriority.NORMAL)
    public void onPickup(PlayerPickupItemEvent coll) {

		Player p = coll.getPlayer();
		if (DoTR.get(p.getName()) == "true"){
			int coinID			= this.getConfig().getInt("cnfg.coinID");
			Item it 			= coll.getItem();
			int itemID = it.getItemStack().getType().getId();
			// Only the configured coin id counts, and the whole stack amount is added to the
			// score.
			if (coinID == itemID){
				int amount = it.getItemStack().getAmount();
				TRscore.put(p.getName(), TRscore.get(p.getName())+amount);
				// Asks the inventory to remove one item of the coin id.
				p.getInventory().removeItem( new ItemStack ( coinID, 1));
			}
			
		}
	}
  	
  	/**
  	 * Maps the edge counter x and lane z to a point block or air (0). For example, a counter of 3
  	 * puts a point block in the middle lane only.
  	 */
  	private int make2l (int x, int z){
  		int ret2 		= 0;
  		int blockID 	= this.getConfig().getInt("cnfg.Point-Block-ID");
  		switch(x){
  			case 1: 	if (z == 1) ret2 = blockID;
  				 		break;
  			case 3: 	if (z == 0) ret2 = blockID;
  				 		break;
  			case 5: 	if (z == -1) ret2 = blockID;
  				 		break;
  			case 6: 	if (z == 0) ret2 = blockID;
  				 		break;
  			case 8: 	if (z == 1) ret2 = blockID;
				 		break;
  			case 9: 	if (z == -1) ret2 = blockID;
		 				break;
  			default: break;
  		} 		
		return ret2;
  	}
  	
  	/**
  	 * Fills one layer at x+rendD. Inner lanes become air. Edges get 102 when autoCage is 2 and air
  	 * for other values; in mode 1 they get 102 only when the block just outside the wall (z+(i+1)
  	 * on the right, z+(i-1) on the left) is not air.
  	 */
  	private void buildCage (int Layer, PlayerMoveEvent evt, Player pl, int rendD, int fenceID, int autoCage, World w){
  		// Layer is the height above TRy (2 or 3 from onPlayerMove). Each call rewrites all five
  		// blocks of that row at x+rendD.
  		for(int i=-2;i<=2;i++) {
  			Location tmp = pl.getLocation();
				tmp.setZ(TRz.get(pl.getName())+i);
				tmp.setY(TRy.get(pl.getName())+Layer);
				tmp.setX(tmp.getX()+rendD);
			Block b = w.getBlockAt(tmp);
			Location tmp2 = evt.getPlayer().getLocation();
				if (i == 2){
                	if (autoCage == 1){
						tmp2.setZ(TRz.get(pl.getName())+(i+1));
						tmp2.setY(TRy.get(pl.getName())+Layer);
						tmp2.setX(tmp2.getX()+rendD);
                   	Block c = w.getBlockAt(tmp2);
                   	int Blockc = c.getTypeId();
                   	if (Blockc != 0){
                   		b.setTypeId(102);
                   	} else {
                   		b.setTypeId(0);
                   	}
                	} else {
                		if (autoCage == 2){
                			b.setTypeId(102);
                		} else {
                			b.setTypeId(0);
                		}
                	}
				} else if (i == -2){
                	if (autoCage == 1){
						tmp2.setZ(TRz.get(pl.getName())+(i-1));
						tmp2.setY(TRy.get(pl.getName())+Layer);
						tmp2.setX(tmp2.getX()+rendD);
                   	Block c = w.getBlockAt(tmp2);
                   	int Blockc = c.getTypeId();
                   	if (Blockc != 0){
                   		b.setTypeId(102);
                   	} else {
                   		b.setTypeId(0);
                   	}
                	} else {
                		if (autoCage == 2){
                			b.setTypeId(102);
                		} else {
                			b.setTypeId(0);
                		}
                	}
				} else {
					b.setTypeId(0);
				}
                
        	}
  	}
  	
  	private void InsertScoreInDB(String name, int coins, int distance) throws SQLException {
	    Connection conn = DriverManager.getConnection(url, user, pass);
	    try {
		    // The table name is concatenated into the SQL, since identifiers cannot be bound as
		    // parameters. The four values are bound, with the server label as the last one.
		    PreparedStatement insertStatement = conn.prepareStatement("INSERT INTO `"+sqltable+"` (`name`, `coins`, `distance`, `server`) VALUES (?, ?, ?, ?);");
		    insertStatement.setString(1, name);
		    insertStatement.setInt(2, coins);
		    insertStatement.setInt(3, distance);
		    insertStatement.setString(4, server);
		    insertStatement.executeUpdate();
		    insertStatement.close();
	    } finally {
		    // Closing the connection also closes its statement.
		    conn.close();
	    }
    }
	  
	  /**
	   * Each call opens a new connection, which the caller must close.
	   */
	  public Connection conn() throws SQLException {
	    return DriverManager.getConnection(url, user, pass);
	  }
	  
	private void testDB(Player p){
		
		String pname 	= p.getName();
		Connection conn = null;
		PreparedStatement stmt	= null;
		ResultSet rs	= null;
		ResultSetMetaData rsmd = null;
		try {
		     // Loads the MySQL driver class. A failure only sends a message, and the code still
		     // tries to connect.
		     Class.forName("com.mysql.jdbc.Driver");
		  } catch (Exception ex) {
			  p.sendMessage("Fehler beim Treiber laden");
		  }

		  try {
		    // When no connection can be made, the method returns with Bcoins and Bscore still 0.
		    conn = DriverManager.getConnection(url,user,pass);
		  }
		  catch (SQLException ex) {
		    System.err.println("Verbindung konnte nicht hergestellt werden");
		    p.sendMessage("Verbindung konnte nicht hergestellt werden");
		    return;
		  }
		  
		  try{
			// Fetches this player's single row with the greatest distance.
			stmt = conn.prepareStatement("SELECT * FROM "+sqltable+" WHERE name = ? ORDER BY distance desc Limit 0,1");
			stmt.setString(1, pname);
			rs = stmt.executeQuery();
			rsmd = rs.getMetaData();
			int Columns = rsmd.getColumnCount();
			
			while (rs.next()) {
				for (int i = 1; i <= Columns; i++){
					// Values are read by column position, so the table must have coins as the
					// third column and distance as the fourth.
					if (i == 3){
						Bcoins.put(p.getName(), rs.getInt(i));
					} else if (i == 4){
						Bscore.put(p.getName(), rs.getInt(i));
					}
				}
			  }
			// The finally block still runs after this return and closes the connection.
			return;
		   } catch (SQLException ex){
			   p.sendMessage("SQL Fehler");
		   } finally {
			   // Closing the connection also closes its statement and result set.
			   try {
				   conn.close();
			   } catch (SQLException ex){
				   ex.printStackTrace();
			   }
		   }
		}
	
	private void disableTR(Player p){
		boolean deletePath = this.getConfig().getBoolean("cnfg.delete-Path");
		boolean sqlDB = this.getConfig().getBoolean("cnfg.sqlDB");
		int rendD 		= this.getConfig().getInt("cnfg.renderDistance");
		int coinID		= this.getConfig().getInt("cnfg.coinID");
		// x becomes the farthest built slice. With TRx 140.7 and rendD 20, x is 160.
		double x2 = Math.floor(TRx.get(p.getName()));
		int x = (int)x2;
		x+=rendD;
		if (deletePath){
			Location loc 	= p.getLocation();
			World w			= loc.getWorld();
			double y2 = Math.floor(TRy.get(p.getName()));
			int y = (int)y2;
			double z2 = Math.floor(TRz.get(p.getName()));
			int z = (int)z2;
			// Starts two blocks behind the run's start x to cover the spawn area's back wall. The
			// swap below orders the range when the path ran toward -x.
			int x1 =  TRxSt.get(p.getName())-2;
			int xd1 = x1;
			int xd2 = x;
			
			if (x1 > x){
				xd1 = x;
				xd2 = x1;
			}
			
			// Sets to air every block from x1 to x, TRy-2 to TRy+4, and TRz-2 to TRz+2. With start
			// 100, that is x 98 to 160 in the example.
			for(int g=xd1;g<=xd2;g++) {
				for(int d=-2;d<=4;d++) {
					for(int i=-2;i<=2;i++) {
						Location tmp = p.getLocation();
							tmp.setZ(z+i);
							tmp.setY(y+d);
							tmp.setX(g);
						Block b = w.getBlockAt(tmp);
						tmp.getBlock().getDrops().remove(new ItemStack (Material.getMaterial(coinID) ,1));
						b.setTypeId(0);
					}
				}
			}
			
		}
		// TRxSt, TRscore and the time maps keep their values, and the next start overwrites them.
		TRx.put(p.getName(), 0.0);
		TRy.put(p.getName(), 0.0);
		TRz.put(p.getName(), 0.0);
		DoTR.remove(p.getName());
		String msg = this.getConfig().getString("messages.deactivateTR");
		p.sendMessage(ChatColor.GOLD + msg);
		String msg2 = this.getConfig().getString("messages.scoreTR");
		String msg3 = this.getConfig().getString("messages.scoredistanceTR");
		int a = TRxSt.get(p.getName());
		// The floor of TRx without rendD, as the sidebar and TRinfo show it, so with start 100 the
		// example reports 40m.
		int b = x-rendD;
		int dist = a<b?b-a:a-b;
		p.sendMessage(ChatColor.GREEN + msg2 + ' ' + TRscore.get(p.getName()) + " Coins! " + msg3 + ' ' + dist +"m!");
		// An empty new scoreboard removes the run's sidebar.
		p.setScoreboard(manager().getNewScoreboard());
		//sql
		if (sqlDB){
  			try {
  				
				// The result is stored under the player's display name with the distance computed
				// above.
				InsertScoreInDB(p.getDisplayName(),TRscore.get(p.getName()),dist);
			} catch (SQLException e) {
				e.printStackTrace();
			}
  		}
	}
	
	public void buildSpawn(Player p){
		Location loc 	= p.getLocation();
		World w			= loc.getWorld();
  		int rendD 		= this.getConfig().getInt("cnfg.renderDistance");
		int pathID 		= this.getConfig().getInt("cnfg.Path-Block-ID");
		int blockID 	= this.getConfig().getInt("cnfg.Point-Block-ID");
		boolean netF 	= this.getConfig().getBoolean("cnfg.netherFences");
		int fenceID = 113;
		if (netF == false){
			fenceID = 85;
		}
		// Start-PFAD!
		for(int g=-2;g<=rendD;g++) {
			// Builds from two blocks behind the player to rendD ahead, five blocks wide, shifted
			// by ausgleich in z.
			for(int d=-2;d<=2;d++) {
				Location tmp = p.getLocation();
					tmp.setZ((int)tmp.getZ() + d + ausgleich);
					tmp.setY((int)tmp.getY() - 1);
					tmp.setX((int)tmp.getX() + g);
				int id = pathID;
				Block b = w.getBlockAt(tmp);
				// Point blocks form a short trail: the centre lane at 0 to 3 blocks ahead, plus
				// the two inner side lanes at 2 blocks ahead.
				if ((d == 0) && ((g >= 0) && (g <= 3))){
					id = blockID;
				}
				if (((d == 1) || (d == -1)) && (g == 2)){
					id = blockID;
				}
                b.setTypeId(id);
            }
		}
		//2. Reihe unten
		for(int g=-2;g<=rendD;g++) {
			for(int d=-2;d<=2;d++) {
					Location tmp = p.getLocation();
					tmp.setZ((int)tmp.getZ() + d + ausgleich);
					tmp.setY((int)tmp.getY() - 2);
					tmp.setX((int)tmp.getX() + g);
				Block b = w.getBlockAt(tmp);
				if (pathID == 98){
                	b.setTypeId(98);
                	b.setType(Material.MOSSY_COBBLESTONE);
				} else {
                    b.setTypeId(pathID);
				}
            }
		}
		
		//Mauern
		for(int g=-2;g<=rendD;g++) {
			for(int d=-2;d<=2;d++) {
					Location tmp = p.getLocation();
					tmp.setZ((int)tmp.getZ() + d + ausgleich);
					tmp.setY((int)tmp.getY());
					tmp.setX((int)tmp.getX() + g);
				Block b = w.getBlockAt(tmp);
				// Fences on both sides and across the back (g -2). The inner area at
				// head-level-minus-one height is air.
				if ((d == 2) || (d == -2) || (g == -2)){
					b.setTypeId(fenceID);
				} else {
					b.setTypeId(0);
				}
            }
		}
		//Luft
		for(int g=-2;g<=rendD;g++) {
			for(int d=-2;d<=2;d++) {
					Location tmp = p.getLocation();
					tmp.setZ((int)tmp.getZ() + d + ausgleich);
					tmp.setY((int)tmp.getY() + 1);
					tmp.setX((int)tmp.getX() + g);
				Block b = w.getBlockAt(tmp);
					b.setTypeId(0);
            }
		}
		// Luft2
		for(int g=-2;g<=rendD;g++) {
			for(int d=-2;d<=2;d++) {
					Location tmp = p.getLocation();
					// Uses -1 directly, the same shift as ausgleich, to clear the row two blocks
					// above the floor.
					tmp.setZ((int)tmp.getZ() + d - 1 );
					tmp.setY((int)tmp.getY() + 2);
					tmp.setX((int)tmp.getX() + g);
				Block b = w.getBlockAt(tmp);
					b.setTypeId(0);
            }
		}
	}
}
