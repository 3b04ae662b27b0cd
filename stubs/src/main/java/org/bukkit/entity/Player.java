/*
 * A plain stand-in for the Bukkit server API, made for this project.
 */
package org.bukkit.entity;

import java.util.UUID;

import org.bukkit.Instrument;
import org.bukkit.Location;
import org.bukkit.Note;
import org.bukkit.command.CommandSender;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

import standin.Server;

/**
 * In Bukkit, Player is an interface; this stub is a class built on CommandSender.
 */
public class Player extends CommandSender {

	private final UUID uuid;
	private final PlayerInventory inventory = new PlayerInventory();
	private Location location;

	public Player(UUID uuid, String name, boolean op, Location location) {
		super(name, op);
		this.uuid = uuid;
		this.location = location;
	}

	public UUID getUniqueId() {
		return uuid;
	}

	public PlayerInventory getInventory() {
		return inventory;
	}

	public ItemStack getItemInHand() {
		return inventory.getItemInMainHand();
	}

	public void setItemInHand(ItemStack item) {
		inventory.setItemInMainHand(item);
	}

	public void playNote(Location location, Instrument instrument, Note note) {
		Server.print(getName() + " hears " + instrument + " " + note);
	}

	public Location getLocation() {
		return location.clone();
	}

	/**
	 * Always 1.62 above the feet here, whereas Bukkit's eye height changes with pose such as
	 * sneaking.
	 */
	public Location getEyeLocation() {
		return getLocation().add(0, 1.62, 0);
	}

	public void teleport(Location location) {
		this.location = location;
	}
}
