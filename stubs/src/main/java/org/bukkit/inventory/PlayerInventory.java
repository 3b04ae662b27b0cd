/*
 * A plain stand-in for the Bukkit server API, made for this project.
 */
package org.bukkit.inventory;

import org.bukkit.Material;

/**
 * 36 slots; the hand holds the first.
 */
public class PlayerInventory {

	private static final int MAX_STACK = 64;

	private final ItemStack[] slots = new ItemStack[36];

	/**
	 * Each item goes onto a similar stack with room for it, else into the first empty slot.
	 */
	public void addItem(ItemStack... items) {
		for (ItemStack item : items)
			add(item);
	}

	private void add(ItemStack item) {
		for (ItemStack slot : slots) {
			if (slot != null && slot.isSimilar(item) && slot.getAmount() + item.getAmount() <= MAX_STACK) {
				slot.setAmount(slot.getAmount() + item.getAmount());
				return;
			}
		}
		for (int i = 0; i < slots.length; i++) {
			if (slots[i] == null) {
				slots[i] = item.clone();
				return;
			}
		}
	}

	// An empty hand holds air
	public ItemStack getItemInMainHand() {
		return slots[0] == null ? new ItemStack(Material.AIR) : slots[0];
	}

	public void setItemInMainHand(ItemStack item) {
		slots[0] = item == null || item.getType() == Material.AIR || item.getAmount() < 1 ? null : item;
	}
}
