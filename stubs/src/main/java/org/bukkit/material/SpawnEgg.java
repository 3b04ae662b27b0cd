/*
 * A plain stand-in for the Bukkit server API, made for this project.
 */
package org.bukkit.material;

import org.bukkit.Material;
import org.bukkit.entity.EntityType;
import org.bukkit.inventory.ItemStack;

// A spawn egg showing the given entity type
public class SpawnEgg {

	private final EntityType type;

	public SpawnEgg(EntityType type) {
		this.type = type;
	}

	public ItemStack toItemStack() {
		return toItemStack(1);
	}

	public ItemStack toItemStack(int amount) {
		return new ItemStack(Material.MONSTER_EGG, amount, type);
	}
}
