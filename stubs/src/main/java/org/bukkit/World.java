/*
 * A plain stand-in for the Bukkit server API, made for this project.
 */
package org.bukkit;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.block.Block;
import org.bukkit.entity.Firework;
import org.bukkit.entity.Item;
import org.bukkit.inventory.ItemStack;

import standin.Server;

public class World {

	private final String name;
	// The item entities lying in this world
	public final List<Item> items = new ArrayList<Item>();

	public World(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public Block getBlockAt(int x, int y, int z) {
		return new Block(x, y, z);
	}

	/**
	 * Puts a copy of the stack on the ground as a new item entity.
	 */
	public Item dropItemNaturally(Location location, ItemStack item) {
		Item entity = new Item(location, item.clone());
		items.add(entity);
		Server.print("+ item " + entity);
		return entity;
	}

	// Fireworks are the only entities spawned this way
	public <T> T spawn(Location location, Class<T> type) {
		return type.cast(new Firework(location));
	}
}
