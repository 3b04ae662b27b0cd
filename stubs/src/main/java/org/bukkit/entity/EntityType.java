/*
 * A plain stand-in for the Bukkit server API, made for this project.
 */
package org.bukkit.entity;

public enum EntityType {
	CREEPER, MUSHROOM_COW, SLIME, BLAZE, DROPPED_ITEM
}
