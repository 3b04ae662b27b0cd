/*
 * A plain stand-in for WorldEdit, made for this project.
 */
package com.sk89q.worldedit.bukkit;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

import com.sk89q.worldedit.bukkit.selections.Selection;

/**
 * Keeps each player's two selection corners.
 */
public class WorldEditPlugin extends JavaPlugin {

	private final Map<UUID, Location[]> corners = new HashMap<UUID, Location[]>();

	// Sets the first (0) or second (1) corner at the player's position
	public void select(Player player, int corner) {
		Location location = player.getLocation();
		corners.computeIfAbsent(player.getUniqueId(), uuid -> new Location[2])[corner] = location;
		player.sendMessage("Corner " + (corner + 1) + " set to " + location + ".");
	}

	// Null until both corners are set
	public Selection getSelection(Player player) {
		Location[] selected = corners.get(player.getUniqueId());
		if (selected == null || selected[0] == null || selected[1] == null)
			return null;
		return new Selection(selected[0], selected[1]);
	}
}
