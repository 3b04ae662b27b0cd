/*
 * A plain stand-in for the Bukkit server API, made for this project.
 */
package org.bukkit.event;

public interface Listener {
}
