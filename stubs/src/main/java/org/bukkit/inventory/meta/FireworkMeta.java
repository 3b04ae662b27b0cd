/*
 * A plain stand-in for the Bukkit server API, made for this project.
 */
package org.bukkit.inventory.meta;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.FireworkEffect;

public class FireworkMeta extends ItemMeta {

	private int power = 1;
	private final List<FireworkEffect> effects = new ArrayList<FireworkEffect>();

	public FireworkMeta() {
		super(null);
	}

	/**
	 * Keeps any power; Bukkit throws outside 0 to 127.
	 */
	public void setPower(int power) {
		this.power = power;
	}

	public void addEffect(FireworkEffect effect) {
		effects.add(effect);
	}

	@Override
	public String toString() {
		return effects.size() + " x " + (effects.isEmpty() ? "nothing" : effects.get(0)) + ", power " + power;
	}
}
