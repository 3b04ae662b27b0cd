/*
 * Tracks Easter egg item entities in the world. Each egg gets an integer id in a shared static
 * map, and repeating eggs (delay above zero) are also stored in a shared configuration keyed by
 * that id. An egg either comes from a player's drop through the second constructor, which
 * registers it, announces it and stores it, or is reloaded from storage through the first, which
 * drops it now or schedules the drop from the saved pickup time. pickup chooses a weighted random
 * reward, plays effects, removes the entity and, for repeating eggs, saves the time and schedules
 * a respawn. The static config must be assigned before any repeating egg is created or loaded.
 */
package me.au2001.easterhunt;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Color;
import org.bukkit.FireworkEffect;
import org.bukkit.Instrument;
import org.bukkit.Location;
import org.bukkit.Note;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Firework;
import org.bukkit.entity.Item;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.FireworkMeta;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.util.Vector;

public class EasterEgg {

    /**
     * Persisted egg data, written to eggs.yml in the plugin data folder, with keys of the form
     * "<id>.location", ".player", ".pickup", ".item" and ".delay".
     */
    static FileConfiguration config = null;
    /**
     * Every registered egg by id; new eggs take the lowest id not present, so ids freed by remove
     * are reused.
     */
    static HashMap<Integer, EasterEgg> eggs = new HashMap<Integer, EasterEgg>();

    int id = -1;
    /**
     * Respawn delay in seconds; it is multiplied by 20 to give server ticks.
     */
    int delay = 0;
    /**
     * The live dropped item entity, or null after pickup until respawn drops a new one.
     */
    Item egg = null;
    UUID spawner = null;
    String spname = null;
    ItemStack item = null;
    Location location = null;
    /**
     * Checked again inside each scheduled respawn task, so clearing it in remove turns pending
     * respawns into no-ops.
     */
    boolean respawning = false;

    /**
     * Constructor for re-spawning from persistent storage
     * 
     * @param id The id of the Egg
     * @param spawner The UUID of the egg spawner
     * @param spname The offline player name of the spawner (if available)
     * @param location Location of the egg spawn
     * @param item The item representing the egg
     * @param delay The delay between each re-spawn of the egg
     */
    public EasterEgg(int id, UUID spawner, String spname, Location location, ItemStack item, int delay) {

        this.id = id;
        this.egg = null;
        this.item = item;
        this.spname = spname;
        this.delay = delay;
        this.respawning = (delay > 0);
        this.location = location;
        this.spawner = spawner;

        // A missing stored name falls back to the spawner's offline player name.
        if (spname == null || spname.isEmpty())
            this.spname = Bukkit.getOfflinePlayer(spawner).getName();

        if (id < 0) {
            // Picks the lowest free id, for example 2 when ids 0, 1 and 3 are taken.
            for (id = 0; eggs.containsKey(id); id++);
            this.id = id;
        }

        if (respawning) {

            long now = System.currentTimeMillis() / 1000;
            // pickup is stored in whole seconds since the epoch. For example, with pickup 1000,
            // now 1030 and delay 60, only 30 seconds have passed, so the else branch schedules a
            // task after (60 - 30) * 20 = 600 ticks.
            if (now - config.getLong(this.id+".pickup") >= delay) {

                respawn();
                String broadcast = EasterHunt.plugin.getConfig().getString("eggrespawn");
                broadcast = broadcast.replace("{PLAYER}", this.spname);
                broadcast = broadcast.replace("{X}", location.getBlockX()+"");
                broadcast = broadcast.replace("{Y}", location.getBlockY()+"");
                broadcast = broadcast.replace("{Z}", location.getBlockZ()+"");
                broadcast = broadcast.replace("{WORLD}", location.getWorld().getName());
                broadcast = ChatColor.translateAlternateColorCodes('&', broadcast);
                for (Player p : Bukkit.getOnlinePlayers())
                    p.sendMessage(broadcast);

            } else {
                // The task reads respawning when it runs, not when it is scheduled, so an egg
                // removed during the wait is not dropped.
                new BukkitRunnable() {

                    public void run() {

                        if (respawning) {
                            respawn();
                            String broadcast = EasterHunt.plugin.getConfig().getString("eggrespawn");
                            broadcast = broadcast.replace("{PLAYER}", EasterEgg.this.spname);
                            broadcast = broadcast.replace("{X}", location.getBlockX()+"");
                            broadcast = broadcast.replace("{Y}", location.getBlockY()+"");
                            broadcast = broadcast.replace("{Z}", location.getBlockZ()+"");
                            broadcast = broadcast.replace("{WORLD}", location.getWorld().getName());
                            broadcast = ChatColor.translateAlternateColorCodes('&', broadcast);
                            for (Player p : Bukkit.getOnlinePlayers())
                                p.sendMessage(broadcast);
                        }
                    }
                }.runTaskLater(EasterHunt.plugin, (delay - (now - config.getLong(this.id+".pickup"))) * 20);
            }
        }

        // Both the local id and this.id hold the final id here; an existing entry with the same id
        // is replaced.
        eggs.put(id, this);
    }

    /**
     * Constructor for transient, recently-spawned Easter Egg
     * 
     * @param player The player who spawned it
     * @param item The Item Entity representing it
     * @param delay The delay between each re-spawn (if any), 0 for one-time egg.
     */
    public EasterEgg(Player player, Item item, int delay) {

        egg = item;
        this.delay = delay;
        respawning = (delay > 0);
        this.spname = player.getName();
        this.item = item.getItemStack();
        location = egg.getLocation();
        spawner = player.getUniqueId();
        // Same lowest-free-id search as the storage constructor.
        id = 0;
        while (eggs.containsKey(id))
            id++;
        eggs.put(id, this);

        // Spawning after registration means the id used for the stored keys is already final.
        spawn();
    }

    /**
     * Linear scan comparing entities; returns null for items that are not eggs and for eggs
     * waiting to respawn, since their egg is null.
     */
    public static EasterEgg get(Item item) {

        for (int id : eggs.keySet())
            if (eggs.get(id).egg != null && eggs.get(id).egg.equals(item))
                return eggs.get(id);
        return null;
    }

    public void spawn() {

        // A different announcement key is used for repeating and one-time eggs.
        String broadcast = EasterHunt.plugin.getConfig().getString(respawning?"autocreated":"defaultcreated");
        broadcast = broadcast.replace("{PLAYER}", spname);
        broadcast = broadcast.replace("{X}", location.getBlockX()+"");
        broadcast = broadcast.replace("{Y}", location.getBlockY()+"");
        broadcast = broadcast.replace("{Z}", location.getBlockZ()+"");
        broadcast = broadcast.replace("{WORLD}", location.getWorld().getName());
        broadcast = ChatColor.translateAlternateColorCodes('&', broadcast);
        for (Player p : Bukkit.getOnlinePlayers())
            p.sendMessage(broadcast);

        // Only repeating eggs are stored. The creation time is saved as the first pickup time, so
        // a reload before any pickup waits out the delay from creation.
        if (respawning) {
            config.set(id+".location", location.getWorld().getName()+" "+location.getBlockX()+" "+location.getBlockY()+" "+location.getBlockZ());
            config.set(id+".player", spawner.toString());
            config.set(id+".pickup", System.currentTimeMillis() / 1000);
            config.set(id+".item", item);
            config.set(id+".delay", delay);
            saveConfig();
        }
    }

    /**
     * Handle player pick-up interaction
     * 
     * @param player The player who is picking up the egg
     * @return True if the egg was picked up
     */
    public boolean pickup(Player player) {

        // A null player skips rewards, messages and sounds, but the fireworks, removal and respawn
        // steps below still run.
        if (null != player) {
            // The spawner cannot collect their own egg; false leaves the entity in place.
            if (player.getUniqueId().equals(spawner))
                return false;

            List<String> rewards = new ArrayList<String>();
            rewards.addAll(EasterHunt.plugin.getConfig().getConfigurationSection("rewards").getKeys(false));

            // Weighted draw: each reward adds its chance (default 1) copies of its index to calc.
            // With chances a=2 and b=1, calc is [0, 0, 1], so a is chosen with probability 2/3. An
            // empty rewards section gives an empty calc, and nextInt(0) then throws.
            String[] names = new String[rewards.size()];
            Integer[] chances = new Integer[rewards.size()];
            int i = -1, counter = 0;
            for (String reward : rewards) {
                i++;
                names[i] = "rewards."+reward;
                chances[i] = EasterHunt.plugin.getConfig().getInt("rewards."+reward+".chance", 1);
                counter += chances[i];
            }

            Integer[] calc = new Integer[counter];
            counter = 0;
            for (int key = 0; key < chances.length; key++)
                for (i = 0; i < chances[key]; i++)
                    calc[counter++] = key;
            String reward = names[calc[new Random().nextInt(calc.length)]];

            // Each command runs as the console, with {PLAYER} replaced by the collector's name.
            for (String command : EasterHunt.plugin.getConfig().getStringList(reward+".commands"))
                Bukkit.dispatchCommand(Bukkit.getConsoleSender(), command.replace("{PLAYER}", player.getName()));

            // The empty default means rewards without a broadcast entry send nothing.
            String broadcast = EasterHunt.plugin.getConfig().getString(reward+".broadcast", "");
            if (!broadcast.isEmpty()) {
                broadcast = broadcast.replace("{PLAYER}", player.getName());
                broadcast = broadcast.replace("{X}", location.getBlockX()+"");
                broadcast = broadcast.replace("{Y}", location.getBlockY()+"");
                broadcast = broadcast.replace("{Z}", location.getBlockZ()+"");
                broadcast = broadcast.replace("{WORLD}", location.getWorld().getName());
                broadcast = ChatColor.translateAlternateColorCodes('&', broadcast);
                for (Player p : Bukkit.getOnlinePlayers())
                    p.sendMessage(broadcast);
            }

            String message = EasterHunt.plugin.getConfig().getString(reward+".message", "");
            if (!message.isEmpty()) {
                message = message.replace("{PLAYER}", player.getName());
                message = ChatColor.translateAlternateColorCodes('&', message);
                player.sendMessage(message);
            }

            // Plays a note each time it runs. i counts down from 10 and cancels after the run
            // where it was 0, so 11 notes are played.
            new BukkitRunnable() {

                int i = 10;
                public void run() {
                    player.playNote(player.getEyeLocation(), Instrument.PIANO, Note.sharp(1, Note.Tone.G));
                    if (i-- <= 0) this.cancel();
                }
            }.runTaskTimer(EasterHunt.plugin, 0, 0);
        }

        // Uses egg, so the entity must still be present. Both fireworks spawn one block below it
        // with power 0 and zero velocity.
        Firework fw1 = egg.getWorld().spawn(egg.getLocation().add(0, -1, 0), Firework.class);
        FireworkMeta fmeta = fw1.getFireworkMeta();
        fmeta.setPower(0);
        FireworkEffect.Builder builder = FireworkEffect.builder().with(FireworkEffect.Type.BALL);
        builder.withColor(Color.AQUA, Color.WHITE).withFade(Color.TEAL, Color.WHITE);
        fmeta.addEffect(builder.build());
        fw1.setFireworkMeta(fmeta);
        fw1.setVelocity(new Vector(0, 0, 0));

        Firework fw2 = egg.getWorld().spawn(egg.getLocation().add(0, -1, 0), Firework.class);
        FireworkMeta meta = fw2.getFireworkMeta();
        meta.setPower(0);
        builder = FireworkEffect.builder().with(FireworkEffect.Type.BURST);
        builder.withColor(Color.AQUA, Color.WHITE).withFade(Color.RED, Color.BLACK);
        // The same burst effect is added ten times to one firework.
        for (int i = 0; i < 10; i++)
            meta.addEffect(builder.build());
        fw2.setFireworkMeta(meta);
        fw2.setVelocity(new Vector(0, 0, 0));

        // Clearing egg makes get stop matching it and lets respawn drop a new entity.
        egg.remove();
        egg = null;

        if (respawning) {
            // Saving the pickup time lets a reload work out the remaining wait.
            config.set(id+".pickup", System.currentTimeMillis() / 1000);
            saveConfig();

            // Runs after delay * 20 ticks, that is delay seconds, as long as the egg is still
            // repeating then.
            new BukkitRunnable() {

                public void run() {

                    if (respawning) {
                        respawn();
                        String broadcast = EasterHunt.plugin.getConfig().getString("eggrespawn");
                        broadcast = broadcast.replace("{PLAYER}", spname);
                        broadcast = broadcast.replace("{X}", location.getBlockX()+"");
                        broadcast = broadcast.replace("{Y}", location.getBlockY()+"");
                        broadcast = broadcast.replace("{Z}", location.getBlockZ()+"");
                        broadcast = broadcast.replace("{WORLD}", location.getWorld().getName());
                        broadcast = ChatColor.translateAlternateColorCodes('&', broadcast);
                        for (Player p : Bukkit.getOnlinePlayers())
                            p.sendMessage(broadcast);
                    }
                }
            }.runTaskLater(EasterHunt.plugin, delay * 20);
        }

        return true;
    }

    /**
     * Delete the egg from persistent storage and in-RAM representation.
     */
    public void remove() {

        // Removal from the map happens whether or not the egg is stored.
        eggs.remove(id);
        if (null != egg)
            egg.remove();
        egg = null;

        if (respawning) {
            // Setting the id section to null drops all of its keys from storage. Clearing
            // respawning then stops any pending respawn task.
            config.set(id+"", null);
            saveConfig();
            respawning = false;
        }
    }

    /**
     * Respawn the egg item entity
     */
    public void respawn() {

        // The guard stops a second entity from being dropped while one exists.
        if (egg != null)
            return;
        // Drops a fresh entity from the stored item stack at the saved location.
        egg = location.getWorld().dropItemNaturally(location, item);
    }

    /**
     * Save the config holding the data in persistant storage to file
     */
    private static void saveConfig() {
        try {
            // A failed write is only printed; the in-memory config keeps the changes.
            config.save(new File(EasterHunt.plugin.getDataFolder(), "eggs.yml"));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
