/*
 * A plain stand-in for the Bukkit server API, made for this project.
 */
package org.bukkit.inventory.meta;

public class ItemMeta {

	private String displayName;

	public ItemMeta(String displayName) {
		this.displayName = displayName;
	}

	// Null when the item has no name of its own
	public String getDisplayName() {
		return displayName;
	}

	public boolean hasDisplayName() {
		return displayName != null;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}
}
