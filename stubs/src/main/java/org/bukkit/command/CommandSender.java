/*
 * A plain stand-in for the Bukkit server API, made for this project.
 */
package org.bukkit.command;

import standin.Server;

/**
 * The console or a player.
 */
public class CommandSender {

	private final String name;
	private boolean op;

	public CommandSender(String name, boolean op) {
		this.name = name;
		this.op = op;
	}

	public String getName() {
		return name;
	}

	// An op has every permission, anyone else none
	public boolean hasPermission(String permission) {
		return op;
	}

	public void setOp(boolean op) {
		this.op = op;
	}

	// Shown behind the receiver's name, without colour codes
	public void sendMessage(String message) {
		Server.print("[" + name + "] " + message.replaceAll("\u00A7.", ""));
	}
}
