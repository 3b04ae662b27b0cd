/*
 * A plain stand-in for the Bukkit server API, made for this project.
 */
package org.bukkit.command;

import org.bukkit.plugin.java.JavaPlugin;

/**
 * A command from a plug-in's plugin.yml.
 */
public class Command {

	public final String name;
	public final String usage;
	// The plug-in whose onCommand runs it
	public final JavaPlugin plugin;

	public Command(String name, String usage, JavaPlugin plugin) {
		this.name = name;
		this.usage = usage;
		this.plugin = plugin;
	}
}
