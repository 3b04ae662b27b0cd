/*
 * A plain stand-in for the Bukkit server API, made for this project.
 */
package org.bukkit.inventory;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

import org.bukkit.Material;
import org.bukkit.entity.EntityType;
import org.bukkit.inventory.meta.ItemMeta;

/**
 * A stack of items; a spawn egg's look is the entity type it shows.
 */
public class ItemStack implements Cloneable {

	private final Material type;
	private final EntityType look;
	private int amount;
	private String displayName = null;

	public ItemStack(Material type) {
		this(type, 1, null);
	}

	public ItemStack(Material type, int amount, EntityType look) {
		this.type = type;
		this.amount = amount;
		this.look = look;
	}

	public Material getType() {
		return type;
	}

	public int getAmount() {
		return amount;
	}

	public void setAmount(int amount) {
		this.amount = amount;
	}

	// A copy: changing it changes the stack only through setItemMeta
	public ItemMeta getItemMeta() {
		return new ItemMeta(displayName);
	}

	public void setItemMeta(ItemMeta meta) {
		displayName = meta.getDisplayName();
	}

	public boolean hasItemMeta() {
		return displayName != null;
	}

	// The same item but for the amount
	public boolean isSimilar(ItemStack other) {
		return type == other.type && look == other.look && Objects.equals(displayName, other.displayName);
	}

	@Override
	public ItemStack clone() {
		ItemStack copy = new ItemStack(type, amount, look);
		copy.displayName = displayName;
		return copy;
	}

	/**
	 * The map a configuration file holds for this stack.
	 */
	public Map<String, Object> serialize() {
		Map<String, Object> map = new LinkedHashMap<String, Object>();
		map.put("type", type.name());
		map.put("amount", amount);
		if (look != null)
			map.put("look", look.name());
		if (displayName != null)
			map.put("name", displayName);
		return map;
	}

	public static ItemStack deserialize(Map<String, Object> map) {
		Object look = map.get("look");
		ItemStack item = new ItemStack(Material.valueOf((String) map.get("type")), (Integer) map.get("amount"), look == null ? null : EntityType.valueOf((String) look));
		item.displayName = (String) map.get("name");
		return item;
	}

	// The name without colour codes, or the type, then the look and the amount
	@Override
	public String toString() {
		String name = displayName == null ? type.name() : displayName.replaceAll("\u00A7.", "");
		return "\"" + name + "\"" + (look == null ? "" : " (" + look + ")") + (amount == 1 ? "" : " x" + amount);
	}
}
