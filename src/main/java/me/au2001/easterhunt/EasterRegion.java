package me.au2001.easterhunt;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Random;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.material.SpawnEgg;
import org.bukkit.scheduler.BukkitRunnable;

@SuppressWarnings("deprecation")
public class EasterRegion {
	
	//////////////////////////////////////////////////////
	// Region class, to store data about a zone where   //
	// eggs can spawn from time to time.                //
	//////////////////////////////////////////////////////
	
	// Regions file configuration and shared random
	public static YamlConfiguration config;
	/**
	 * Used for the coordinates; inside spawn a local int named rnd shadows it once the coordinates
	 * are drawn.
	 */
	public static Random rnd = new Random();

	// Make sure to keep trace of all regions in a map
	public static HashMap<Integer, EasterRegion> regions = new HashMap<Integer, EasterRegion>();
	
	/**
	 * -1 means the constructor picks the lowest free id.
	 */
	int id = -1;
	// Store creator UUID
	UUID creator = null;
	String crname = null; // Remember the player's name for eggs
	// Store the zone location and size
	World world = null;
	Block min = null;
	Block max = null;

	// The delay in ticks between each egg spawn (-1 = removed)
	int delay = 0;
	
	public EasterRegion(int id, UUID creator, String crname, World world, Block corner1, Block corner2, int delay) {
		
		this.id = id;
		this.creator = creator;
		this.crname = crname;
		
		this.world = world;
		// Make sure that min = minimum values and that max = maximum values, in case the corners are reversed
		this.min = world.getBlockAt(Math.min(corner1.getX(), corner2.getX()), Math.min(corner1.getY(), corner2.getY()), Math.min(corner1.getZ(), corner2.getZ()));
		this.max = world.getBlockAt(Math.max(corner1.getX(), corner2.getX()), Math.max(corner1.getY(), corner2.getY()), Math.max(corner1.getZ(), corner2.getZ()));
		
		// Save the delay multiplied by 20 to convert seconds to ticks
		this.delay = delay*20;
		
		// Find an empty id for the new region
		if (id < 0) {
			// Takes the lowest unused id: with 0, 1 and 3 taken, the region gets 2, so ids of
			// removed regions are reused.
			id = 0;
			while (regions.containsKey(id)) id++;
			this.id = id;
		}
		
		// Start a loop to try to spawn the egg every X delay if it is not 0 or BELOW
		if (delay > 0) {
			// The loop is a BukkitRunnable
			new BukkitRunnable() {
				@Override
				public void run() {
					// Rechecked every run so remove(), which sets delay to -1, cancels the task at
					// its next run; the first spawn comes one full delay after creation.
					if (EasterRegion.this.delay > 0) {
						spawn ();
					}
					else cancel();
				}
			}.runTaskTimer(EasterHunt.plugin, this.delay, this.delay); // delay
			
			// Save the new region in the config file (and save it)
			// Only regions with a positive delay are written; others live in the map only and are
			// gone after a restart.
			config.set(id+".world", world.getName());
			config.set(id+".min", min.getX()+" "+min.getY()+" "+min.getZ());
			config.set(id+".max", max.getX()+" "+max.getY()+" "+max.getZ());
			config.set(id+".player", creator.toString());
			// Saves the delay in seconds, not ticks, matching what onEnable reads back.
			config.set(id+".delay", delay);
			saveConfig ();
		}
		// Add the new region to the reference map for external managing
		regions.put(id, this);
	}
	
	// Spawning an egg inside the defined zone
	public void spawn() {
		
		// Find a random coordinate
		// Bounds are inclusive: min x 1 and max x 5 give 1 + nextInt(5), so 1 to 5.
		int x = Math.min(max.getX(), min.getX()) + rnd.nextInt(Math.abs(max.getX()-min.getX()) + 1);
		int y = Math.min(max.getY(), min.getY()) + rnd.nextInt(Math.abs(max.getY()-min.getY()) + 1);
		int z = Math.min(max.getZ(), min.getZ()) + rnd.nextInt(Math.abs(max.getZ()-min.getZ()) + 1);
		
		// Egg render
		SpawnEgg egg;
		// Random egg rendered
		int rnd = new Random().nextInt(4)+1;
		if (rnd == 1) egg = new SpawnEgg (EntityType.CREEPER);
		else if (rnd == 2) egg = new SpawnEgg (EntityType.MUSHROOM_COW);
		else if (rnd == 3) egg = new SpawnEgg (EntityType.SLIME);
		else egg = new SpawnEgg (EntityType.BLAZE);
		ItemStack item = egg.toItemStack();
		ItemMeta meta = item.getItemMeta();
		// This name must match the one EasterHunt.onItemMerge checks.
		meta.setDisplayName(ChatColor.BLUE+"Automatic Easter Egg");
		item.setItemMeta(meta);
		
		// Create the spawn at the target location
		new EasterEgg (-1, creator, crname, new Location(world, x, y, z), item, -1).respawn();
		
		// Read the broadcast message from the config
		// config.yml must define "regioncreated", as its value is used without a null check;
		// placeholders are matched case-sensitively.
		String broadcast = EasterHunt.plugin.getConfig().getString("regioncreated");
		// Replace pseudo-placeholders in the message
		broadcast = broadcast.replace("{X}", x+"");
		broadcast = broadcast.replace("{Y}", y+"");
		broadcast = broadcast.replace("{Z}", z+"");
		broadcast = broadcast.replace("{WORLD}", world.getName());
		// Parse message color codes
		broadcast = ChatColor.translateAlternateColorCodes('&', broadcast);

		// Broadcast the spawning message to all online players
		for (Player p : Bukkit.getOnlinePlayers()) {
			p.sendMessage(broadcast);
		}

	}
	
	// To properly remove the region Java-side, it also remove the zone from the plugin config file
	public void remove() {
		
		// Remove from list
		regions.remove(id);
		// Stop the spawning loop
		delay = -1;
		// Remove from config
		// Setting the key to null deletes the whole section for this id before saving.
		config.set(id + "", null);
		saveConfig();
	}

	////////////////////////////
	//      FILE SAVING       //
	////////////////////////////
	
	// Save the regions yaml configuration
	private static void saveConfig () {
		try {
			// Same file name onEnable loads regions from.
			config.save(new File(EasterHunt.plugin.getDataFolder(), "regions.yml"));
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
}
