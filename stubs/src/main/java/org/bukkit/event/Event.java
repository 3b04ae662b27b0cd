/*
 * A plain stand-in for the Bukkit server API, made for this project.
 */
package org.bukkit.event;

/**
 * An event the server hands to the listeners; a cancelled one does not happen.
 */
public class Event {

	private boolean cancelled = false;

	public boolean isCancelled() {
		return cancelled;
	}

	public void setCancelled(boolean cancelled) {
		this.cancelled = cancelled;
	}
}
