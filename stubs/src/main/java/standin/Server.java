/*
 * A plain stand-in for a Minecraft server, made for this project: it loads one plug-in jar, reads
 * one action a line from its console and prints what the players and the server see.
 */
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.Reader;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Item;
import org.bukkit.entity.Player;
import org.bukkit.event.entity.ItemMergeEvent;
import org.bukkit.event.player.PlayerDropItemEvent;
import org.bukkit.event.player.PlayerPickupItemEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitRunnable;

import com.sk89q.worldedit.bukkit.WorldEditPlugin;

public class Server {

	// The state of the running server
	public static long tick;
	public static List<BukkitRunnable> tasks;
	public static Map<String, World> worlds;
	public static List<Player> online;
	public static Map<String, Command> commands;
	public static PluginManager plugins;
	public static CommandSender console;
	private static File folder;
	private static PrintStream out;
	// The name of every player who ever joined, by UUID
	private static YamlConfiguration players;
	private static WorldEditPlugin worldEdit;

	// java -jar standin.jar <plug-in jar>, run in the server's folder
	public static void main(String[] args) throws Exception {
		run(new File("."), new File(args[0]), new InputStreamReader(System.in, StandardCharsets.UTF_8), System.out);
	}

	/**
	 * Starts a server in the folder with the plug-in, runs the console's lines until stop or the
	 * end of input, then stops it.
	 */
	public static void run(File folder, File plugin, Reader input, PrintStream out) throws Exception {

		// A new server: one world, no task, nobody online
		Server.folder = folder;
		Server.out = out;
		tick = 0;
		tasks = new ArrayList<BukkitRunnable>();
		worlds = Map.of("world", new World("world"));
		online = new ArrayList<Player>();
		commands = new HashMap<String, Command>();
		plugins = new PluginManager();
		console = new CommandSender("CONSOLE", true);
		players = YamlConfiguration.loadConfiguration(new File(folder, "players.yml"));

		// WorldEdit is enabled first, then the plug-in
		worldEdit = new WorldEditPlugin();
		enable(worldEdit, "WorldEdit");
		load(plugin);

		// One action a line; a failing one is shown and the server goes on
		BufferedReader reader = new BufferedReader(input);
		for (String line = reader.readLine(); line != null && !line.trim().equals("stop"); line = reader.readLine()) {
			try {
				if (!line.isBlank())
					handle(line.trim().split(" +"));
			} catch (Exception e) {
				print("error: " + e);
			}
		}

		// Stopping disables the plug-ins, the last enabled first
		List<Plugin> enabled = new ArrayList<Plugin>(plugins.plugins.values());
		Collections.reverse(enabled);
		for (Plugin each : enabled)
			((JavaPlugin) each).setEnabled(false);
	}

	public static void print(String line) {
		out.println(line);
	}

	/**
	 * Creates the main class that plugin.yml names, registers its commands and enables it.
	 */
	private static void load(File jar) throws Exception {

		// The plug-in's own classes and resources come from its jar first, so each start gets
		// them anew
		URLClassLoader loader = new URLClassLoader(new URL[] { jar.toURI().toURL() }, Server.class.getClassLoader()) {
			@Override
			protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
				synchronized (getClassLoadingLock(name)) {
					Class<?> loaded = findLoadedClass(name);
					if (loaded != null)
						return loaded;
					try {
						return findClass(name);
					} catch (ClassNotFoundException e) {
						return super.loadClass(name, resolve);
					}
				}
			}

			@Override
			public URL getResource(String name) {
				URL url = findResource(name);
				return url != null ? url : super.getResource(name);
			}
		};
		YamlConfiguration description;
		try (Reader reader = new InputStreamReader(loader.getResource("plugin.yml").openStream(), StandardCharsets.UTF_8)) {
			description = YamlConfiguration.loadConfiguration(reader);
		}
		JavaPlugin plugin = (JavaPlugin) loader.loadClass(description.getString("main")).getDeclaredConstructor().newInstance();

		// Each command with its usage
		FileConfiguration section = description.getConfigurationSection("commands");
		for (String name : section.getKeys(false))
			commands.put(name, new Command(name, section.getString(name + ".usage", "/" + name), plugin));
		enable(plugin, description.getString("name"));
	}

	private static void enable(JavaPlugin plugin, String name) {
		plugin.init(new File(folder, "plugins/" + name));
		plugins.plugins.put(name, plugin);
		plugin.setEnabled(true);
	}

	/**
	 * join <name> [op] | wait <seconds> | console <command> | <player> move <x> <y> <z> |
	 * <player> drop | <player> pickup | <player> pos1 | <player> pos2 | <player> /<command>
	 */
	private static void handle(String[] words) throws IOException {
		String rest = String.join(" ", Arrays.copyOfRange(words, 1, words.length));
		if (words[0].equals("join"))
			join(words[1], words.length > 2 && words[2].equals("op"));
		else if (words[0].equals("wait"))
			for (int i = Integer.parseInt(words[1]) * 20; i > 0; i--)
				tick();
		else if (words[0].equals("console"))
			Bukkit.dispatchCommand(console, rest);
		else {
			Player player = online(words[0]);
			if (player == null)
				throw new IllegalArgumentException(words[0] + " is not online");
			if (words[1].equals("move"))
				player.teleport(new Location(worlds.get("world"), Double.parseDouble(words[2]), Double.parseDouble(words[3]), Double.parseDouble(words[4])));
			else if (words[1].equals("drop"))
				drop(player);
			else if (words[1].equals("pickup"))
				pickup(player);
			else if (words[1].equals("pos1") || words[1].equals("pos2"))
				worldEdit.select(player, words[1].equals("pos1") ? 0 : 1);
			else if (words[1].startsWith("/"))
				Bukkit.dispatchCommand(player, rest.substring(1));
			else
				throw new IllegalArgumentException("unknown action " + words[1]);
		}
	}

	/**
	 * A player joins at the world's spawn; offline-mode UUIDs come from the name. One who joins
	 * again keeps their inventory, with the op given now.
	 */
	private static void join(String name, boolean op) throws IOException {
		print(name + " joined" + (op ? " as an op" : ""));
		if (online(name) != null) {
			online(name).setOp(op);
			return;
		}
		UUID uuid = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
		players.set(uuid.toString(), name);
		players.save(new File(folder, "players.yml"));
		online.add(new Player(uuid, name, op, new Location(worlds.get("world"), 0, 64, 0)));
	}

	// The online player of that name, or null
	private static Player online(String name) {
		for (Player player : online)
			if (player.getName().equals(name))
				return player;
		return null;
	}

	// An online player, or one named from the record (no name for an unknown UUID)
	public static Player getOfflinePlayer(UUID uuid) {
		for (Player player : online)
			if (player.getUniqueId().equals(uuid))
				return player;
		return new Player(uuid, players.getString(uuid.toString()), false, null);
	}

	/**
	 * One item of the stack in hand drops at the player's position; it merges with a similar
	 * item lying at the same block.
	 */
	private static void drop(Player player) {
		ItemStack hand = player.getInventory().getItemInMainHand();
		if (hand.getType() == Material.AIR)
			return;
		ItemStack one = hand.clone();
		one.setAmount(1);
		hand.setAmount(hand.getAmount() - 1);
		player.getInventory().setItemInMainHand(hand);
		Location location = player.getLocation();
		Item item = location.getWorld().dropItemNaturally(location, one);
		PlayerDropItemEvent event = new PlayerDropItemEvent(player, item);
		plugins.callEvent(event);

		// A cancelled drop goes back into the inventory
		if (event.isCancelled()) {
			item.remove();
			player.getInventory().addItem(one);
			return;
		}
		for (Item target : new ArrayList<Item>(location.getWorld().items)) {
			if (target != item && sameBlock(target.getLocation(), location) && target.getItemStack().isSimilar(one)) {
				ItemMergeEvent merge = new ItemMergeEvent(item, target);
				plugins.callEvent(merge);
				if (!merge.isCancelled()) {
					target.getItemStack().setAmount(target.getItemStack().getAmount() + 1);
					item.remove();
					print("merged into " + target);
					return;
				}
			}
		}
	}

	// The player tries to pick up each item lying at their block
	private static void pickup(Player player) {
		Location location = player.getLocation();
		for (Item item : new ArrayList<Item>(location.getWorld().items)) {
			if (!location.getWorld().items.contains(item) || !sameBlock(item.getLocation(), location))
				continue;
			PlayerPickupItemEvent event = new PlayerPickupItemEvent(player, item);
			plugins.callEvent(event);
			if (!event.isCancelled()) {
				player.getInventory().addItem(item.getItemStack());
				item.remove();
			}
		}
	}

	private static boolean sameBlock(Location a, Location b) {
		return a.getWorld() == b.getWorld() && a.getBlockX() == b.getBlockX() && a.getBlockY() == b.getBlockY() && a.getBlockZ() == b.getBlockZ();
	}

	// One tick: the due tasks run and the items on the ground age
	private static void tick() {
		tick++;
		for (BukkitRunnable task : new ArrayList<BukkitRunnable>(tasks))
			task.runIfDue(tick);
		for (World world : worlds.values())
			for (Item item : new ArrayList<Item>(world.items))
				item.tick();
	}
}
