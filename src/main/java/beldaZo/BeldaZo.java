/*
 * Temporarily turns blocks into randomly coloured wool for 60 ticks, then puts each block's
 * original type and data back. The affected block is either the one under a player with walking
 * enabled or the one an enabled player's egg lands on. The /walkwool and /eggwool commands add or
 * remove names in walkMap and eggMap, which the move and projectile handlers check together with
 * the beldazo.walk and beldazo.throw permissions. Each conversion records its block in checkWalk
 * or checkEgg, which the block-break handler checks, and registers its restore task in restores so
 * onDisable can run any task still pending.
 */
package beldaZo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;
import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.entity.CreatureSpawnEvent;
import org.bukkit.event.entity.ProjectileHitEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.permissions.Permission;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.util.BlockIterator;

public class BeldaZo extends JavaPlugin implements Listener{

	public final Logger logger = Logger.getLogger("Minecraft");
	/**
	 * Names of players with walking conversion on. Only the keys matter and every value is null,
	 * so the map acts as a set of names.
	 */
	public final HashMap<String, Block> walkMap = new HashMap<String, Block>();
	/**
	 * Names of players with egg conversion on, used as a set in the same way as walkMap.
	 */
	public final HashMap<String, Block> eggMap = new HashMap<String, Block>();
	/**
	 * Blocks currently wool because of walking, used as a set. An entry lives from conversion
	 * until its restore task runs.
	 */
	public final HashMap<Block, Block> checkWalk = new HashMap<Block, Block>();
	/**
	 * Blocks currently wool because of an egg hit, kept the same way as checkWalk.
	 */
	public final HashMap<Block, Block> checkEgg = new HashMap<Block, Block>();
	/** The restore tasks that have not run yet. */
	public final ArrayList<Runnable> restores = new ArrayList<Runnable>();
	public static boolean isHatching = false;
	/**
	 * Any player's /walkwool on sets this true and any player's /walkwool off sets it false, so it
	 * holds the last of those calls rather than whether walkMap is empty. Only the toggle
	 * subcommand reads it.
	 */
	public static boolean walk = false;
	/**
	 * Works like walk, but for /eggwool; only the eggwool toggle subcommand reads it.
	 */
	public static boolean eggT = false;
	
	public void onEnable(){
		PluginManager pm = getServer().getPluginManager();
		pm.registerEvents(this, this);
		
		// Fills keys missing from the loaded config from its defaults before saveConfig writes the
		// file, so settings such as wools are on disk.
		getConfig().options().copyDefaults(true);
		saveConfig();
		
		pm.addPermission(new Permission("beldazo.walk"));
		pm.addPermission(new Permission("beldazo.throw"));
		pm.addPermission(new Permission("beldazo.main"));
	}
	
	public void onDisable(){
		// The server cancels pending tasks, so the blocks still wool are restored here.
		for(Runnable restore : new ArrayList<Runnable>(restores)){
			restore.run();
		}
	}
	
	@EventHandler
	public void onCreatureSpawn(CreatureSpawnEvent event){
		// Cancels every spawn whose reason is EGG, so thrown eggs never hatch, whether or not the
		// thrower has egg conversion on.
		if(event.getSpawnReason() == CreatureSpawnEvent.SpawnReason.EGG){
			event.setCancelled(true);
		}
	}
	
	@EventHandler
	public void onBlockBreak(BlockBreakEvent event){
		Block block = event.getBlock();
		
		// Refuses to break any block that is still wool awaiting restore, so the temporary wool
		// stays in place until its task writes the original block back.
		if(checkWalk.containsKey(block) || checkEgg.containsKey(block)){
			event.setCancelled(true);
		}
	}
	
	@EventHandler
	public void onProjectileHit(ProjectileHitEvent event){
		// Projectiles from non-players are ignored; a null shooter also fails instanceof and
		// returns here.
		if(!(event.getEntity().getShooter() instanceof Player)){
			return;
		}
		Player player = (Player) event.getEntity().getShooter();
		final String name = player.getName();
		EntityType type = event.getEntity().getType();
		final Entity projectile = event.getEntity();
		// Steps up to 4 blocks from the projectile's position along its normalized velocity to
		// find the block it struck.
		BlockIterator iterator = new BlockIterator(projectile.getWorld(), projectile.getLocation().toVector(), projectile.getVelocity().normalize(), 0.0D, 4);
		Block hitBlock = null;
		Random random = new Random();
		// The data value is uniform from 0 to wools minus 1, so wools = 16 gives 0 to 15. nextInt
		// throws IllegalArgumentException if the configured value is zero or negative.
		byte wool = (byte)random.nextInt(getConfig().getInt("wools"));
		
		List<?> woolColors = getConfig().getList("woolColors");
		if(woolColors.contains("")){
		}
		
		// Stop at the first block along the path that is not bedrock
		while(iterator.hasNext()){
			hitBlock = iterator.next();
			if(hitBlock.getTypeId()!=7){
				break;
			}
		}
		
		// The target is the block one step past the block where the loop stopped.
		final Block target = iterator.next();
		
		// The original id and data are read before any change and kept as final values so the
		// anonymous restore task can write them back.
		final int blockId = target.getTypeId();
		// This is the id of the block directly above target. If it matches the list below, target
		// is left untouched.
		int flower = target.getLocation().add(0, 1, 0).getBlock().getTypeId();
		
		final byte blockData = target.getData();
		
		if(player.hasPermission("beldazo.throw")){
			if(eggMap.containsKey(name) && type == EntityType.EGG){
				// Listed ids leave the block unchanged, and only id 7 draws a message. Id 35 is
				// the id this handler writes, so a block already converted is skipped. Converting
				// it again would schedule a second task that captured the temporary wool, and that
				// task would put the wool back after the first task had restored the original.
				if(blockId == 7 || blockId == 35 || blockId == 54 || blockId == 146 || blockId == 331 || blockId == 356
						|| blockId == 404 || blockId == 0 || blockId == 323
						|| blockId == Material.SIGN_POST.getId() || blockId == Material.WALL_SIGN.getId() || blockId == Material.CROPS.getId()
						|| blockId == Material.CARROT.getId() || blockId == Material.POTATO.getId() || blockId == Material.MELON_STEM.getId()
						|| blockId == Material.PUMPKIN_STEM.getId()){
					if(blockId == 7){
						player.sendMessage(ChatColor.RED + "[" + ChatColor.BLUE + "BeldaZo" + ChatColor.RED + "] " + "You are not allowed to change Bedrock!");
					}
				} else if(flower == 6 || flower == 31 || flower == 32 || flower == 37 || flower == 38 || flower == 39 || flower == 81
						|| flower == 111 || flower == 175
						|| flower == Material.CROPS.getId() || flower == Material.CARROT.getId() || flower == Material.POTATO.getId()
						|| flower == Material.MELON_STEM.getId() || flower == Material.PUMPKIN_STEM.getId()){
					}
				else {
					// The final true applies physics to neighbours. The block goes into checkEgg
					// before the task is scheduled, so it is protected from breaking for the whole
					// delay.
					target.setTypeIdAndData(35, wool, true);
					checkEgg.put(target, null);
					// The instance initializer adds the task to restores when the object is built,
					// before it is scheduled, so onDisable can find it. 60 ticks is three seconds
					// at the standard 20 ticks per second.
					Bukkit.getScheduler().scheduleSyncDelayedTask(this, new Runnable(){
						{ restores.add(this); }

						public void run() {
							// Removing itself first keeps restores holding only tasks that have
							// not run, so onDisable never runs a finished task again.
							restores.remove(this);
							target.setTypeIdAndData(blockId, blockData, true);
							checkEgg.remove(target);
						}
					}, 60L);
				}
			}
		}
		
	}
	
	@EventHandler
	public void onPlayerMove(PlayerMoveEvent event){
		Player player = event.getPlayer();
		final String name = player.getName();
		Location location = player.getLocation();
		// Samples half a block below the feet, which is the block the player stands on. subtract
		// changes the Location returned by getLocation, not the player's position.
		final Block block = location.subtract(0, 0.5, 0).getBlock();
		final byte blockData = block.getData();
		final int blockId = block.getTypeId();
		Random random = new Random();
		// Unlike the egg path, this range is fixed at 0 to 15 and ignores the wools setting.
		byte wool = (byte)random.nextInt(16);
		
		int flower = block.getLocation().add(0, 1, 0).getBlock().getTypeId();
		
		if(player.hasPermission("beldazo.walk")){
			if(walkMap.containsKey(name)){
				// This handler runs on every move event, so id 35 in the list stops a block
				// already converted from being converted again. Id 0 skips the air under a player
				// in mid-air. The list checked against the block above also adds sugar cane, which
				// the egg path does not.
				if(blockId == 7 || blockId == 0 || blockId == 35 || blockId == 54 || blockId == 146 || blockId == 331
						|| blockId == 356 || blockId == 404 || blockId == 323 || blockId == Material.SIGN_POST.getId()
						|| blockId == Material.WALL_SIGN.getId()|| blockId == Material.CROPS.getId()
						|| blockId == Material.CARROT.getId() || blockId == Material.POTATO.getId() || blockId == Material.MELON_STEM.getId()
						|| blockId == Material.PUMPKIN_STEM.getId()){
					if(blockId == 7){
						player.sendMessage(ChatColor.RED + "[" + ChatColor.BLUE + "BeldaZo" + ChatColor.RED + "] " + "You are not allowed to change Bedrock!");
					}
				} else if(flower == 6 || flower == 31 || flower == 32 || flower == 37 || flower == 38 || flower == 39 || flower == 81
						|| flower == 111 || flower == 175 || flower == Material.SUGAR_CANE_BLOCK.getId()
						|| flower == Material.CROPS.getId() || flower == Material.CARROT.getId() || flower == Material.POTATO.getId()
						|| flower == Material.MELON_STEM.getId() || flower == Material.PUMPKIN_STEM.getId()){
					}
				else {
					// Same conversion as the egg path, but the block is tracked in checkWalk.
					block.setTypeIdAndData(35, wool, true);
					checkWalk.put(block, null);
					// Restore works as in the egg path: the task registers itself, runs after 60
					// ticks, then removes itself and the checkWalk entry.
					Bukkit.getScheduler().scheduleSyncDelayedTask(this, new Runnable(){
						{ restores.add(this); }

						public void run() {
							restores.remove(this);
							block.setTypeIdAndData(blockId, blockData, true);
							checkWalk.remove(block);
						}
					}, 60L);
				}
			}
		}
		
	}
	
	/**
	 * Dispatches on the command label as typed to three command groups. Subcommands need exactly
	 * one argument; otherwise a usage line is sent. The method always returns true, so Bukkit
	 * never prints the plugin.yml usage message.
	 */
	public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args){
		
		if(sender instanceof Player){
			Player player = (Player) sender;
			String pName = player.getName();
			String version = getDescription().getVersion();
			
			if(label.equalsIgnoreCase("walkwool")){
				if(player.hasPermission("beldazo.walk")){
					if(args.length == 1){
						if(args[0].equalsIgnoreCase("on")){
							if(walkMap.containsKey(pName)){
								player.sendMessage(ChatColor.RED + "[" + ChatColor.BLUE + "BeldaZo" + ChatColor.RED + "] " + "WalkWool is already enabled!");
							} else {
								walk = true;
								// Only membership matters, and the null value is what the names
								// subcommand strips from its output.
								walkMap.put(pName, null);
								player.sendMessage(ChatColor.RED + "[" + ChatColor.BLUE + "BeldaZo" + ChatColor.RED + "] " + ChatColor.AQUA + "Blocks you walk on will now turn into Wool for a couple seconds!");
							}
						} else if(args[0].equalsIgnoreCase("off")){
							if(!walkMap.containsKey(pName)){
								player.sendMessage(ChatColor.RED + "[" + ChatColor.BLUE + "BeldaZo" + ChatColor.RED + "] " + "WalkWool is already disabled!");
							} else {
								walk = false;
								walkMap.remove(pName);
								player.sendMessage(ChatColor.RED + "[" + ChatColor.BLUE + "BeldaZo" + ChatColor.RED + "] " + ChatColor.AQUA + "Blocks you walk on will no longer turn into Wool.");
							}	
						} else if(args[0].equalsIgnoreCase("toggle")){
							// Reports the shared walk flag, not whether this player is in walkMap.
							player.sendMessage(ChatColor.RED + "[" + ChatColor.BLUE + "BeldaZo" + ChatColor.RED + "] " + ChatColor.DARK_PURPLE + "MagicWalk is currently on: " + ChatColor.GREEN + walk);
						} else if(args[0].equalsIgnoreCase("names")){
							// For example, entries p1 and p2 print as {p1=null, p2=null}, which
							// replace turns into {p1, p2}. HashMap order is not fixed.
							player.sendMessage(ChatColor.RED + "[" + ChatColor.BLUE + "BeldaZo" + ChatColor.RED + "] " + ChatColor.DARK_PURPLE + "Players currently using WalkWool: " + ChatColor.GREEN + walkMap.toString().replace("=null", ""));
						} else {
							player.sendMessage(ChatColor.RED + "[" + ChatColor.BLUE + "BeldaZo" + ChatColor.RED + "] " + "Usage: " + ChatColor.GREEN + "/walkwool on/off/toggle/names");
						}
					} else {
						player.sendMessage(ChatColor.RED + "[" + ChatColor.BLUE + "BeldaZo" + ChatColor.RED + "] " + "Usage: " + ChatColor.GREEN + "/walkwool on/off/toggle/names");
					}
				} else {
					player.sendMessage(ChatColor.RED + "[" + ChatColor.BLUE + "BeldaZo" + ChatColor.RED + "] " + "You need permission to do this.");
				}
			} else if(label.equalsIgnoreCase("eggwool")){
				if(player.hasPermission("beldazo.throw")){
					if(args.length == 1){
						if(args[0].equalsIgnoreCase("on")){
							if(eggMap.containsKey(pName)){
								player.sendMessage(ChatColor.RED + "[" + ChatColor.BLUE + "BeldaZo" + ChatColor.RED + "] " + "EggWool is already enabled!");
							} else {
								eggT = true;
								eggMap.put(pName, null);
								player.sendMessage(ChatColor.RED + "[" + ChatColor.BLUE + "BeldaZo" + ChatColor.RED + "] " + ChatColor.AQUA + "Blocks you throw an egg at will now turn into Wool for a couple seconds!");
							}
						} else if(args[0].equalsIgnoreCase("off")){
							if(!eggMap.containsKey(pName)){
								player.sendMessage(ChatColor.RED + "[" + ChatColor.BLUE + "BeldaZo" + ChatColor.RED + "] " + "EggWool is already disabled!");
							} else {
								eggT= false;
								eggMap.remove(pName);
								player.sendMessage(ChatColor.RED + "[" + ChatColor.BLUE + "BeldaZo" + ChatColor.RED + "] " + ChatColor.AQUA + "Blocks you throw an egg at will no longer turn into Wool.");
							}
						} else if(args[0].equalsIgnoreCase("toggle")){
							// Reports the shared eggT flag, not this player's own membership in
							// eggMap.
							player.sendMessage(ChatColor.RED + "[" + ChatColor.BLUE + "BeldaZo" + ChatColor.RED + "] " + ChatColor.DARK_PURPLE + "MagicThrow is currently on: " + ChatColor.GREEN + eggT);
						} else if(args[0].equalsIgnoreCase("names")){
							player.sendMessage(ChatColor.RED + "[" + ChatColor.BLUE + "BeldaZo" + ChatColor.RED + "] " + ChatColor.DARK_PURPLE + "Players currently using EggWool: " + ChatColor.GREEN + eggMap.toString().replace("=null", ""));
						} else{
							player.sendMessage(ChatColor.RED + "[" + ChatColor.BLUE + "BeldaZo" + ChatColor.RED + "] " + ChatColor.RED + "Usage: " + ChatColor.GREEN + "/eggwool on/off/toggle/names");
						}
					} else {
						player.sendMessage(ChatColor.RED + "[" + ChatColor.BLUE + "BeldaZo" + ChatColor.RED + "] " + ChatColor.RED + "Usage: " + ChatColor.GREEN + "/eggwool on/off/toggle/names");
					}
				} else {
					player.sendMessage(ChatColor.RED + "[" + ChatColor.BLUE + "BeldaZo" + ChatColor.RED + "] " + "You need permission to do this.");
				}
			} else if(label.equalsIgnoreCase("beldazo")){
				if(player.hasPermission("beldazo.main")){
					// Exactly one argument selects a subcommand, more than one gives usage, and
					// none shows the help list.
					if(args.length == 1){
						if(args[0].equalsIgnoreCase("version")){
							player.sendMessage(ChatColor.RED + "[" + ChatColor.BLUE + "BeldaZo" + ChatColor.RED + "] " + ChatColor.DARK_PURPLE + "You are currently using Version:" + ChatColor.GREEN + version);
						} else if(args[0].equalsIgnoreCase("help")){
							player.sendMessage(ChatColor.RED + "[" + ChatColor.BLUE + "BeldaZo" + ChatColor.RED + "] " + ChatColor.DARK_PURPLE + "Commands available:");
							player.sendMessage(ChatColor.RED + "[" + ChatColor.BLUE + "BeldaZo" + ChatColor.RED + "] " + ChatColor.GREEN + "/eggwool on/off/toggle/names");
							player.sendMessage(ChatColor.RED + "[" + ChatColor.BLUE + "BeldaZo" + ChatColor.RED + "] " + ChatColor.GREEN + "/walkwool on/off/toggle/names");
							player.sendMessage(ChatColor.RED + "[" + ChatColor.BLUE + "BeldaZo" + ChatColor.RED + "] " + ChatColor.GREEN + "/beldazo version/help");
						} else if(args[0].equalsIgnoreCase("reload")){
							// reloadConfig rereads the file from disk, and saveConfig then writes
							// that loaded state straight back.
							reloadConfig();
							saveConfig();
							player.sendMessage(ChatColor.RED + "[" + ChatColor.BLUE + "BeldaZo" + ChatColor.RED + "] " + ChatColor.GREEN + "Reloaded!");
						} else{
							player.sendMessage(ChatColor.RED + "[" + ChatColor.BLUE + "BeldaZo" + ChatColor.RED + "] " + ChatColor.RED + "Usage: " + ChatColor.GREEN + "/beldazo version/help/reload");
						}
					} else if(args.length > 1){
						player.sendMessage(ChatColor.RED + "[" + ChatColor.BLUE + "BeldaZo" + ChatColor.RED + "] " + ChatColor.RED + "Usage: " + ChatColor.GREEN + "/beldazo version/help/reload");
					} else{
						player.sendMessage(ChatColor.RED + "[" + ChatColor.BLUE + "BeldaZo" + ChatColor.RED + "] " + ChatColor.DARK_PURPLE + "Commands available:");
						player.sendMessage(ChatColor.RED + "[" + ChatColor.BLUE + "BeldaZo" + ChatColor.RED + "] " + ChatColor.GREEN + "/eggwool on/off/toggle/names");
						player.sendMessage(ChatColor.RED + "[" + ChatColor.BLUE + "BeldaZo" + ChatColor.RED + "] " + ChatColor.GREEN + "/walkwool on/off/toggle/names");
						player.sendMessage(ChatColor.RED + "[" + ChatColor.BLUE + "BeldaZo" + ChatColor.RED + "] " + ChatColor.GREEN + "/beldazo version/help/reload");
					}
				} else {
					player.sendMessage(ChatColor.RED + "[" + ChatColor.BLUE + "BeldaZo" + ChatColor.RED + "] " + "You need permission to do this.");
				}
			}
		} else{
			// Console and other non-player senders get this line on standard output rather than as
			// a reply to the sender.
			System.out.println("[BeldaZo] Commands can only be entered by players.");
		}
		
		return true;
	}
	
}
