package me.au2001.easterhunt;

import com.sk89q.worldedit.bukkit.WorldEditPlugin;
import com.sk89q.worldedit.bukkit.selections.Selection;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Random;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Item;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.ItemDespawnEvent;
import org.bukkit.event.entity.ItemMergeEvent;
import org.bukkit.event.player.PlayerDropItemEvent;
import org.bukkit.event.player.PlayerPickupItemEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.material.SpawnEgg;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * An addon to add a fun easter hunt to any server, with anti-exploit and multi-world support.
 */
public class EasterHunt extends JavaPlugin implements Listener {

	// Cooldown system
	private static HashMap<UUID, Long> cooldown = new HashMap<UUID, Long>();
	
	// PUBLIC plugin variable
	public static Plugin plugin;
	// WorldEdit plugin
	public static Plugin WE;
	
	@Override
	public void onEnable() {
		
		// Runs first so config.yml and the data folder exist before eggs.yml and regions.yml are
		// created in that folder.
		saveDefaultConfig ();
		// Must be set before the load loops below, because EasterRegion schedules its timer and
		// saves through EasterHunt.plugin.
		plugin = this;
		WE = Bukkit.getPluginManager().getPlugin("WorldEdit");
		
		File file = new File(getDataFolder(), "eggs.yml");
		try {
			// Creates an empty file only if none exists; an existing file is left as is and loaded
			// below.
			file.createNewFile();
		} catch (IOException e) {
			e.printStackTrace();
		}
		EasterEgg.config = YamlConfiguration.loadConfiguration(file);
		
		file = new File(getDataFolder(), "regions.yml");
		try {
			file.createNewFile();
		} catch (IOException e) {
			e.printStackTrace();
		}

		// Set before the region loop, because each EasterRegion with a positive delay writes
		// itself back into this config.
		EasterRegion.config = YamlConfiguration.loadConfiguration(file);
		
		// Every top-level key must be a whole-number id, and "location" must read "world x y z"
		// with single spaces, e.g. "world 10 64 -3"; a malformed entry throws here and stops the
		// rest of onEnable.
		for (String key : EasterEgg.config.getKeys(false)) {
			int id = Integer.parseInt(key);
			int delay = EasterEgg.config.getInt(key+".delay");
			ItemStack item = EasterEgg.config.getItemStack(key+".item", new ItemStack(Material.AIR));
			UUID player = UUID.fromString(EasterEgg.config.getString(key+".player"));
			String[] s = EasterEgg.config.getString(key+".location").split(" ");
			World w = Bukkit.getWorld(s[0]);
			int x = Integer.parseInt(s[1]), y = Integer.parseInt(s[2]), z = Integer.parseInt(s[3]);
			new EasterEgg (id, player, null, new Location(w, x, y, z), item, delay);
		}
		
		for (String key : EasterRegion.config.getKeys(false)) {
			int id = Integer.parseInt(key);
			// Stored in seconds; the constructor multiplies it by 20, so a saved 180 becomes
			// 3600 ticks.
			int delay = EasterRegion.config.getInt(key+".delay");
			UUID player = UUID.fromString(EasterRegion.config.getString(key+".player"));
			String[] s = EasterRegion.config.getString(key+".min").split(" ");
			String[] d = EasterRegion.config.getString(key+".max").split(" ");
			// The named world must be loaded at this point, since getBlockAt is called on it
			// directly.
			World world = Bukkit.getWorld(EasterRegion.config.getString(key+".world"));
			int x = Integer.parseInt(s[0]), y = Integer.parseInt(s[1]), z = Integer.parseInt(s[2]);
			int dx = Integer.parseInt(d[0]), dy = Integer.parseInt(d[1]), dz = Integer.parseInt(d[2]);
			// Passing the stored id keeps it; only a negative id makes the constructor pick a free
			// one.
			new EasterRegion (id, player, null, world, world.getBlockAt(x, y, z), world.getBlockAt(dx, dy, dz), delay);
		}
		
		// Listeners are registered last, after all stored eggs and regions are rebuilt.
		Bukkit.getPluginManager().registerEvents(this, plugin);
	}
	
	@Override
	public void onDisable() {
		// Remove the spawned egg entities (eggs waiting for a respawn have none)
		for (EasterEgg egg : EasterEgg.eggs.values().toArray(new EasterEgg[EasterEgg.eggs.size()])) if (egg.egg != null) egg.egg.remove();
		
	}
	
	@SuppressWarnings("deprecation")
	@Override
    public boolean onCommand(CommandSender sender, Command cmd, String commandLabel, String[] args) {
		
		// To give an egg to a player
		if (args.length>=1 && args[0].equalsIgnoreCase("give")) {
			// Check permission
			if (sender instanceof Player) {
				if (sender.hasPermission("easterhunt.giveegg")) {
					// Egg render
					SpawnEgg egg;
					// Random egg rendered
					int rnd = new Random().nextInt(4)+1;
					if (rnd == 1) egg = new SpawnEgg (EntityType.CREEPER);
					else if (rnd == 2) egg = new SpawnEgg (EntityType.MUSHROOM_COW);
					else if (rnd == 3) egg = new SpawnEgg (EntityType.SLIME);
					else egg = new SpawnEgg (EntityType.BLAZE);
					ItemStack item = egg.toItemStack(64);
					ItemMeta meta = item.getItemMeta();
					// This exact display name is what the drop, merge and despawn handlers match
					// to recognise an egg, so changing it leaves eggs already handed out
					// unrecognised.
					meta.setDisplayName(defname);
					item.setItemMeta(meta);
					((Player) sender).getInventory().addItem(item);
					sender.sendMessage(ChatColor.AQUA+"You received an easter egg, throw it to spawn it.");
				}
				else sender.sendMessage(ChatColor.RED+"You don't have permission to execute this command.");
			}
			else sender.sendMessage("You must be a player to use this command.");
			
		// To add an easter egg spawn region using WorldEdit
		} else if (args.length>=1 && args[0].equalsIgnoreCase("region")) {
			
			// Check permission
			if (sender instanceof Player) {
				if (args.length>=2 && args[1].equalsIgnoreCase("add")) {
					if (sender.hasPermission("easterhunt.region.add")) {
						// WorldEdit may be absent or disabled; the instanceof check guards the
						// cast below.
						if (WE != null && WE.isEnabled() && WE instanceof WorldEditPlugin) {
							
							Selection sel = ((WorldEditPlugin) WE).getSelection ((Player)sender);
							// Check if the player has selected a region
							if (sel != null && sel.getMinimumPoint() != null && sel.getMaximumPoint() != null) {
								
								// Compute the amount of time between eggs (default is 3 min)
								int delay = 180;
								if (args.length >= 3) {
									try {
										// A non-numeric delay sends this message and creates no
										// region. A delay of 0 or less gives a region with no spawn
										// timer that is not written to regions.yml.
										delay = Integer.parseInt(args[2]);
									} catch (NumberFormatException e) {
										sender.sendMessage(ChatColor.RED + "The delay is invalid, please use a valid number of seconds.");
										return true;
									}
								}
								// Create the new region and add it to the config
								new EasterRegion (-1, ((Player)sender).getUniqueId(), sender.getName(), sel.getWorld(), sel.getMinimumPoint().getBlock(), sel.getMaximumPoint().getBlock(), delay);
								sender.sendMessage(ChatColor.AQUA+"Easter eggs will now spawn in your WorldEdit region.");
							}
							else sender.sendMessage(ChatColor.RED + "Please use WorldEdit to select a region first.");
						}
						else sender.sendMessage(ChatColor.RED + "WorldEdit is not installed, regions commands are disabled.");
					}
					else sender.sendMessage(ChatColor.RED + "You don't have permission to execute this command.");
					
				// To remove a created region
				} else if (args.length>=2 && args[1].equalsIgnoreCase("remove")) {
					if (sender.hasPermission("easterhunt.region.remove")) {
						if (args.length>=3) {
							try {
								// A non-numeric id throws here and is caught below before anything
								// is removed.
								if (EasterRegion.regions.containsKey(Integer.parseInt(args[2]))) {
									// The map removal returns the region, whose own remove() stops
									// its timer and deletes it from regions.yml.
									EasterRegion.regions.remove(Integer.parseInt(args[2])).remove();
									sender.sendMessage(ChatColor.AQUA+"Easter eggs will no longer spawn in this region.");
								}
								else sender.sendMessage(ChatColor.RED + "Please provide an existing region id, from /easteregg region list.");
							} catch (NumberFormatException e) {
								sender.sendMessage(ChatColor.RED + "The region id is invalid, please use a valid number.");
							}
						}
						else sender.sendMessage(ChatColor.RED + "Please provide a valid region id, from /easteregg region list.");
					}
					else sender.sendMessage(ChatColor.RED + "You don't have permission to execute this command.");
					
				// To list all the stored regions
				} else if (args.length >=2 && args[1].equalsIgnoreCase("list")) {
					if (sender.hasPermission("easterhunt.region.list")) {
						if (!EasterRegion.regions.isEmpty()) {
							// Display a list of regions
							int n = EasterRegion.regions.size();
							// For n == 1 this reads "There is 1 region".
							sender.sendMessage(ChatColor.AQUA+"There "+(n>1?"are":"is")+" "+n+" region"+(n>1?"s":"")+" where eggs spawn :");

							for (int id : EasterRegion.regions.keySet()) {
								EasterRegion region = EasterRegion.regions.get(id);
								String min = region.min.getX()+" "+region.min.getY()+" "+region.min.getZ();
								String max = region.max.getX()+" "+region.max.getY()+" "+region.max.getZ();
								sender.sendMessage(ChatColor.AQUA+"#"+id+": From "+min+" to "+max+" in "+region.world.getName());
							}
						}
						else sender.sendMessage(ChatColor.RED + "No region has been created, use /easteregg region add [delay] first.");
					}
					else sender.sendMessage(ChatColor.RED + "You don't have permission to execute this command.");
				}
				else sender.sendMessage(ChatColor.RED + "Usage: /easteregg region <add/remove/list> [delay/id]");
			}
			else sender.sendMessage("You must be a player to use this command.");
			
		// Convert a normal egg to a respawning egg of vice-versa
		} else if (args.length>=1 && args[0].equalsIgnoreCase("respawning")) {
			
			if (!(sender instanceof Player)) sender.sendMessage("You must be a player to use this command.");
			else if (sender.hasPermission("easterhunt.togglerespawning")) {
				// Get the item in main hand (for 1.8 compatibility)
				ItemStack item = null;
				try {
					// On servers without getItemInMainHand, getMethod throws and the catch falls
					// back to getItemInHand.
					if (PlayerInventory.class.getMethod("getItemInMainHand") != null) item = ((Player) sender).getInventory().getItemInMainHand();
					else item = ((Player) sender).getItemInHand();
				} catch (Exception e) {
					item = ((Player) sender).getItemInHand();
				}
				if (item != null) {
					if (item.hasItemMeta () && item.getItemMeta().hasDisplayName()) {
						ItemMeta meta = item.getItemMeta();
						// Swaps between the two egg names; any other name is left unchanged and no
						// message is sent.
						if (meta.getDisplayName().equals(defname)) meta.setDisplayName(rspname);
						else if (meta.getDisplayName().equals(rspname)) meta.setDisplayName(defname);
						item.setItemMeta(meta);
						// Put the updated egg back in hand (again, with 1.8 compatibility)
						try {
							if (PlayerInventory.class.getMethod("setItemInMainHand", ItemStack.class) != null) ((Player) sender).getInventory().setItemInMainHand(item);
							else ((Player) sender).setItemInHand(item);
						} catch (Exception e) {
							((Player) sender).setItemInHand(item);
						}
						// Notify user
						if (meta.getDisplayName().equals(defname))
							sender.sendMessage(ChatColor.AQUA+"This egg is now a normal (non-respawning) easter egg.");
						else if (meta.getDisplayName().equals(rspname))
							sender.sendMessage(ChatColor.AQUA+"This egg is now an automatically respawning easter egg.");
					}
				}
			}
			else sender.sendMessage(ChatColor.RED+"You don't have permission to execute this command.");
			
		// Respawns eggs that are still pending for the respawn
		} else if (args.length>=1 && args[0].equalsIgnoreCase("forcerespawn")) {
			
			if (sender.hasPermission("easterhunt.forcerespawn")) {
				// The amount of eggs respawned
				int i = 0;
				// Only eggs for which respawn() is called are counted in i.
				for (EasterEgg egg : EasterEgg.eggs.values()) {
					// Check if there's no egg at that place yet
					if (egg.egg == null) {
						if (egg.respawning) {
							egg.respawn(); // Respawn
							i++;
						}
					}
				}
				if (i > 0) {
					sender.sendMessage(ChatColor.AQUA+""+i+" pending egg" + (i>1?"s where":" was") + " successfully respawned.");
				}
				else sender.sendMessage(ChatColor.RED+"There isn't any easter egg waiting for a respawn.");
			}
			else sender.sendMessage(ChatColor.RED+"You don't have permission to execute this command.");
			
		// To clear the whole easter hunt
		} else if (args.length>=1 && args[0].equalsIgnoreCase("clear")) {
			
			if (sender.hasPermission("easterhunt.clear")) {
				if (!EasterEgg.eggs.isEmpty()) {
					// Clear the easter hunt
					for (EasterEgg egg : EasterEgg.eggs.values().toArray(new EasterEgg[EasterEgg.eggs.size()])) egg.remove();
					sender.sendMessage(ChatColor.AQUA+"All the easter eggs were successfully cleared.");
				}
				else sender.sendMessage(ChatColor.RED+"There isn't any easter egg created for now.");
			}
			else sender.sendMessage(ChatColor.RED+"You don't have permission to execute this command.");
			
		// To reload the config
		} else if (args.length>=1 && args[0].equalsIgnoreCase("reload")){
			
			if (sender.hasPermission("easterhunt.reload")) {
				// Rereads config.yml only; eggs.yml and regions.yml stay as loaded in onEnable.
				reloadConfig(); // Reloads config
				sender.sendMessage(ChatColor.AQUA+"The config has successfully been reloaded.");
			}
			else sender.sendMessage(ChatColor.RED+"You don't have permission to execute this command.");
			
		} else sender.sendMessage(ChatColor.RED+"Usage: /easteregg <give/region/respawning/forcerespawn/reload>");
		return true;
	}
	
	// Default egg display name
	private static String defname = ChatColor.BLUE+"Easter Egg";
	// Respawning egg display name
	private static String rspname = ChatColor.GOLD+"Respawning Easter Egg";
	
	/**
	 * Only items named exactly defname or rspname are treated as eggs; the permission checked is
	 * easterhunt.createegg or easterhunt.createautoegg.
	 */
	@EventHandler
	public void onPlayerDropItem (PlayerDropItemEvent event) {
		
		Item item = event.getItemDrop();
		ItemStack is = item.getItemStack();
		// Check if the item is an egg using name
		if(is.getItemMeta().getDisplayName() != null) {
			// Check if the item is a respawning egg
			boolean respawning = is.getItemMeta().getDisplayName().equals(rspname);
			if(respawning || is.getItemMeta().getDisplayName().equals(defname)) {
				// Check permission
				if(event.getPlayer().hasPermission("easterhunt.create"+(respawning?"auto":"")+"egg")) {
					// Create egg
					new EasterEgg (event.getPlayer(), item, respawning ? 180 : 0);
				}
				else {
					event.getPlayer().sendMessage(ChatColor.RED+"You don't have permission to create an easter egg.");
					// Cancelling keeps the item in the player's inventory instead of dropping it.
					event.setCancelled(true);
				}
			}
		}
	}
	
	/**
	 * Cancels when either the merging item or its target carries an egg name, so each egg stays a
	 * separate item entity. The "Automatic Easter Egg" name must match the one set in
	 * EasterRegion.spawn.
	 */
	@EventHandler
	public void onItemMerge (ItemMergeEvent event) {
		
		Item item = event.getEntity();
		ItemStack is = item.getItemStack();
		// Check if the item is an easter egg using name
		if (is.getItemMeta().getDisplayName() != null) {
			
			// Check if the item is a possible duplication exploit :   2 normal egg    or 1 normal + respawning egg
			if (is.getItemMeta().getDisplayName().equals(defname) || is.getItemMeta().getDisplayName().equals(rspname)) {
				// Cancel event to prevent the exploit
				event.setCancelled (true);
				return;
			}
			// Check for automatic egg duplication exploit
			if (is.getItemMeta().getDisplayName().equals(ChatColor.BLUE+"Automatic Easter Egg")) {
				event.setCancelled (true);
				return;
			}
		}
		
		item = event.getTarget();
		is = item.getItemStack();
		// Check if the item is an easter egg using name
		if (is.getItemMeta().getDisplayName() != null) {
			
			// Check if the item is a possible duplication exploit :   2 normal egg    or 1 normal + respawning egg
			if (is.getItemMeta().getDisplayName().equals(defname) || is.getItemMeta().getDisplayName().equals(rspname)) {
				// Cancel event to prevent the exploit
				event.setCancelled (true);
				return;
			}
			// Check for automatic egg duplication exploit
			if (is.getItemMeta().getDisplayName().equals(ChatColor.BLUE+"Automatic Easter Egg")) {
				event.setCancelled (true);
				return;
			}
		}
	}
	
	@EventHandler
	public void onItemDespawn (ItemDespawnEvent event) {

		// Stop despawning for egg (prevents duplication exploit)
		ItemStack item = event.getEntity().getItemStack();
		// Egg items are never despawned by the server, so they stay until picked up or removed.
		if (event.getEntityType().equals(EntityType.DROPPED_ITEM) && item.getItemMeta().getDisplayName() != null) {
			if (item.getItemMeta().getDisplayName().equals(defname) || item.getItemMeta().getDisplayName().equals(rspname)) {
				event.setCancelled (true);
			}
		}
	}
	
	/**
	 * Cooldown values are whole seconds: a message at second 1000 stores 1003, and the entry is
	 * dropped on the first pickup attempt at or after 1003, so the refusal message repeats at most
	 * about every 3 seconds per player.
	 */
	@EventHandler
	public void onPlayerPickupItem (PlayerPickupItemEvent event) {
		
		// Find the actual timestamp
		long unix = System.currentTimeMillis() / 1000L;
		
		UUID uuid = event.getPlayer().getUniqueId();
		// Check if player have just passed a cooldown, if so, remove earlier cooldown
		if (cooldown.containsKey(uuid) && cooldown.get(uuid) <= unix) cooldown.remove(uuid);
		
		// Any item known to EasterEgg is always cancelled here; whether the player gets it is left
		// to EasterEgg.pickup.
		if (EasterEgg.get(event.getItem()) != null) {
			// Cancel real pickup
			event.setCancelled (true);
			// Validate pickup with custom system
			if (!EasterEgg.get(event.getItem()).pickup(event.getPlayer())) {
				// Check if player already received the message recently
				if (!cooldown.containsKey(event.getPlayer().getUniqueId())) {
					// Send message
					event.getPlayer().sendMessage(ChatColor.RED+"You cannot pickup an egg your created yourself.");
					// Add cooldown
					cooldown.put(event.getPlayer().getUniqueId(), unix + 3);
				}
			}
		}
	}

}
