/*
 * A plain stand-in for the Bukkit server API, made for this project.
 */
package org.bukkit.entity;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.event.entity.ItemDespawnEvent;
import org.bukkit.inventory.ItemStack;

import standin.Server;

/**
 * An item entity lying on the ground.
 */
public class Item {

	// The server's clean-up takes items after five minutes
	private static final int DESPAWN_TICKS = 6000;

	private final Location location;
	private final ItemStack stack;
	private int age = 0;

	public Item(Location location, ItemStack stack) {
		this.location = location.clone();
		this.stack = stack;
	}

	public ItemStack getItemStack() {
		return stack;
	}

	public Location getLocation() {
		return location.clone();
	}

	public World getWorld() {
		return location.getWorld();
	}

	public void remove() {
		if (getWorld().items.remove(this))
			Server.print("- item " + this);
	}

	/**
	 * Ages one tick; at five minutes the item despawns unless the event is cancelled, which starts its age again.
	 */
	public void tick() {
		if (++age < DESPAWN_TICKS)
			return;
		age = 0;
		ItemDespawnEvent event = new ItemDespawnEvent(this);
		Bukkit.getPluginManager().callEvent(event);
		if (!event.isCancelled())
			remove();
	}

	@Override
	public String toString() {
		return stack + " at " + location;
	}
}
