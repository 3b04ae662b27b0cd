/*
 * A plain stand-in for the Bukkit server API, made for this project.
 */
package org.bukkit.entity;

import org.bukkit.Location;
import org.bukkit.inventory.meta.FireworkMeta;
import org.bukkit.util.Vector;

import standin.Server;

/**
 * A firework that bursts where it is as soon as its effects are set.
 */
public class Firework {

	private final Location location;
	private FireworkMeta meta = new FireworkMeta();

	public Firework(Location location) {
		this.location = location;
	}

	public FireworkMeta getFireworkMeta() {
		return meta;
	}

	public void setFireworkMeta(FireworkMeta meta) {
		this.meta = meta;
		Server.print("firework at " + location + ": " + meta);
	}

	// The stand-in firework does not fly
	public void setVelocity(Vector velocity) {
	}
}
