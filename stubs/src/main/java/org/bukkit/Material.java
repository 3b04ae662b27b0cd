/*
 * A plain stand-in for the Bukkit server API, made for this project.
 */
package org.bukkit;

public enum Material {
	AIR, MONSTER_EGG
}
