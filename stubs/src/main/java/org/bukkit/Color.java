/*
 * A plain stand-in for the Bukkit server API, made for this project.
 */
package org.bukkit;

public enum Color {
	AQUA, WHITE, TEAL, RED, BLACK
}
