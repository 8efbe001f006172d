// Stand-in for the Minecraft server: a console host that loads the plug-in as a server would and turns
// typed lines into commands, moves, egg hits and block breaks in a flat world.
package host;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.entity.Projectile;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.entity.CreatureSpawnEvent;
import org.bukkit.event.entity.ProjectileHitEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.permissions.Permission;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.projectiles.ProjectileSource;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.util.Vector;

public class ConsoleHost implements Server, PluginManager, BukkitScheduler, World {
	private final PluginDescriptionFile description;
	private final JavaPlugin plugin;
	/**
	 * Handlers run in the order getMethods lists them, with no priorities as Bukkit has.
	 */
	private final Map<Method, Listener> handlers = new LinkedHashMap<Method, Listener>();
	private final Set<String> permissions = new HashSet<String>();
	private final Set<String> operators = new HashSet<String>();
	private final Map<String, HostPlayer> players = new HashMap<String, HostPlayer>();
	/** The blocks set since the world was made, by coordinates: {id, data}. */
	private final Map<List<Integer>, int[]> blocks = new HashMap<List<Integer>, int[]>();
	/** The scheduled tasks, each with the tick it runs on. */
	private final Map<Runnable, Long> tasks = new LinkedHashMap<Runnable, Long>();
	private final CommandSender console = message -> System.out.println(message);
	private long tick;
	private int taskCount;

	/**
	 * Loads the plug-in that plugin.yml names, with its data folder in plugins/ under folder, and enables it.
	 */
	public ConsoleHost(File folder) throws ReflectiveOperationException {
		description = new PluginDescriptionFile(getClass().getClassLoader().getResourceAsStream("plugin.yml"));
		plugin = (JavaPlugin) Class.forName(description.getMain()).newInstance();
		plugin.init(this, description, new File(folder, "plugins/" + description.getName()));
		Bukkit.setServer(this);
		System.out.println("Enabling " + description.getName() + " v" + description.getVersion());
		plugin.onEnable();
	}

	public static void main(String[] args) throws Exception {
		ConsoleHost host = new ConsoleHost(new File("."));
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		for(String line; (line = in.readLine()) != null; ){
			host.handle(line);
		}
	}

	/**
	 * Does what one typed line says; README.md lists the lines.
	 */
	public void handle(String line){
		String[] words = line.trim().split("\\s+");
		try{
			if(words[0].isEmpty()){
				return;
			} else if(words[0].equals("op")){
				operators.add(words[1]);
			} else if(words[0].equals("set")){
				blockAt(words, 1).setTypeIdAndData(Integer.parseInt(words[4]), words.length > 5 ? Byte.parseByte(words[5]) : 0, true);
			} else if(words[0].equals("block")){
				Block block = blockAt(words, 1);
				System.out.println(String.join(" ", Arrays.copyOfRange(words, 1, 4)) + " is " + block.getTypeId() + ":" + block.getData());
			} else if(words[0].equals("stop")){
				plugin.onDisable();
				tasks.clear();
			} else if(words[0].equals("tick")){
				for(int count = Integer.parseInt(words[1]); count > 0; count--){
					runTick();
				}
			} else if(words[1].startsWith("/")){
				CommandSender sender = words[0].equals("console") ? console : player(words[0]);
				String label = words[1].substring(1);
				if(description.getCommands().containsKey(label.toLowerCase())){
					plugin.onCommand(sender, new Command(label){}, label, Arrays.copyOfRange(words, 2, words.length));
				} else {
					sender.sendMessage("Unknown command");
				}
			} else if(words[1].equals("move")){
				HostPlayer player = player(words[0]);
				player.position = coordinates(words, 2);
				call(new PlayerMoveEvent(player));
			} else if(words[1].equals("egg")){
				call(new ProjectileHitEvent(egg(player(words[0]), coordinates(words, 2), coordinates(words, 5))));
				boolean cancelled = call(new CreatureSpawnEvent(CreatureSpawnEvent.SpawnReason.EGG)).isCancelled();
				System.out.println(cancelled ? "The chick's spawn was cancelled." : "A chick hatched.");
			} else if(words[1].equals("break")){
				BlockBreakEvent event = call(new BlockBreakEvent(blockAt(words, 2)));
				if(!event.isCancelled()){
					event.getBlock().setTypeIdAndData(0, (byte) 0, true);
				}
				System.out.println(event.isCancelled() ? "The break was cancelled." : "The block was broken.");
			} else {
				System.out.println("Unknown line: " + line);
			}
		} catch(RuntimeException e){
			System.out.println("Could not do: " + line + " (" + e + ")");
		}
	}

	private HostPlayer player(String name){
		return players.computeIfAbsent(name, HostPlayer::new);
	}

	private double[] coordinates(String[] words, int from){
		return new double[]{Double.parseDouble(words[from]), Double.parseDouble(words[from + 1]), Double.parseDouble(words[from + 2])};
	}

	private Block blockAt(String[] words, int from){
		return location(coordinates(words, from)).getBlock();
	}

	private Location location(double[] position){
		return new Location(this, position[0], position[1], position[2]);
	}

	/**
	 * Hands the event to each handler whose parameter takes it; a handler that throws is reported, as a server does.
	 */
	private <T> T call(T event){
		for(Map.Entry<Method, Listener> handler : handlers.entrySet()){
			if(handler.getKey().getParameterTypes()[0].isInstance(event)){
				try{
					handler.getKey().invoke(handler.getValue(), event);
				} catch(ReflectiveOperationException e){
					e.printStackTrace();
				}
			}
		}
		return event;
	}

	private void runTick(){
		tick++;
		for(Runnable task : new ArrayList<Runnable>(tasks.keySet())){
			if(tasks.get(task) <= tick){
				tasks.remove(task);
				task.run();
			}
		}
	}

	public PluginManager getPluginManager(){
		return this;
	}

	public BukkitScheduler getScheduler(){
		return this;
	}

	/**
	 * The plugin argument is ignored here, whereas Bukkit ties the handlers to it.
	 */
	public void registerEvents(Listener listener, Plugin plugin){
		for(Method method : listener.getClass().getMethods()){
			if(method.isAnnotationPresent(EventHandler.class) && method.getParameterCount() == 1){
				handlers.put(method, listener);
			}
		}
	}

	/**
	 * Adding a name twice keeps it once here; Bukkit throws when a permission is already defined.
	 */
	public void addPermission(Permission perm){
		permissions.add(perm.getName());
	}

	/**
	 * Scheduling the same Runnable again moves its single run to the new tick here, since tasks is
	 * keyed by it; Bukkit runs it once per call.
	 */
	public int scheduleSyncDelayedTask(Plugin plugin, Runnable task, long delay){
		tasks.put(task, tick + delay);
		return ++taskCount;
	}

	public Block getBlockAt(int x, int y, int z){
		return new HostBlock(Arrays.asList(x, y, z));
	}

	/** An egg that shooter threw, where it hits, flying along direction. */
	private Projectile egg(Player shooter, double[] position, double[] direction){
		return new Projectile(){
			public World getWorld(){
				return ConsoleHost.this;
			}

			public Location getLocation(){
				return location(position);
			}

			public Vector getVelocity(){
				return new Vector(direction[0], direction[1], direction[2]);
			}

			public EntityType getType(){
				return EntityType.EGG;
			}

			public ProjectileSource getShooter(){
				return shooter;
			}
		};
	}

	/** A block of the flat world: bedrock at y 0, stone from y 1 to 63, air above, unless set. */
	private class HostBlock implements Block {
		private final List<Integer> at;

		HostBlock(List<Integer> at){
			this.at = at;
		}

		private int[] state(){
			int y = at.get(1);
			return blocks.getOrDefault(at, new int[]{y == 0 ? 7 : y > 0 && y < 64 ? 1 : 0, 0});
		}

		public int getTypeId(){
			return state()[0];
		}

		public byte getData(){
			return (byte) state()[1];
		}

		/**
		 * applyPhysics is ignored here; Bukkit applies block physics when it is true.
		 */
		public boolean setTypeIdAndData(int type, byte data, boolean applyPhysics){
			blocks.put(at, new int[]{type, data});
			return true;
		}

		public Location getLocation(){
			return location(new double[]{at.get(0), at.get(1), at.get(2)});
		}

		@Override
		public boolean equals(Object other){
			return other instanceof HostBlock && at.equals(((HostBlock) other).at);
		}

		@Override
		public int hashCode(){
			return at.hashCode();
		}
	}

	/** A player, who has the plug-in's permissions when an operator; messages to them are printed. */
	private class HostPlayer implements Player {
		private final String name;
		private double[] position = {0, 64, 0};

		HostPlayer(String name){
			this.name = name;
		}

		public String getName(){
			return name;
		}

		public Location getLocation(){
			return location(position);
		}

		/**
		 * Only operators get permissions, and only the ones the plug-in added; Bukkit also grants
		 * operators unregistered permissions and grants non-operators those whose default is true.
		 */
		public boolean hasPermission(String permission){
			return operators.contains(name) && permissions.contains(permission);
		}

		public void sendMessage(String message){
			System.out.println("[" + name + "] " + message);
		}
	}
}
