/*
 * A plain stand-in for the Bukkit server API, made for this project.
 */
package org.bukkit;

import java.util.Arrays;
import java.util.Collection;
import java.util.UUID;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;

import standin.Server;

/**
 * Static access to the running stand-in server.
 */
public final class Bukkit {

	// Online or not, a player the server has seen, named from its record
	public static Player getOfflinePlayer(UUID uuid) {
		return Server.getOfflinePlayer(uuid);
	}

	public static Collection<Player> getOnlinePlayers() {
		return Server.online;
	}

	/**
	 * Runs a plug-in command as the sender; any other command is only shown as run.
	 */
	public static boolean dispatchCommand(CommandSender sender, String line) {
		String[] words = line.split(" ");
		Command command = Server.commands.get(words[0].toLowerCase());
		if (command == null) {
			Server.print(sender.getName() + " ran: " + line);
			return false;
		}
		// A command that returns false gets its usage from plugin.yml
		if (!command.plugin.onCommand(sender, command, words[0], Arrays.copyOfRange(words, 1, words.length)))
			sender.sendMessage(command.usage.replace("<command>", words[0]));
		return true;
	}

	public static CommandSender getConsoleSender() {
		return Server.console;
	}

	public static PluginManager getPluginManager() {
		return Server.plugins;
	}

	public static World getWorld(String name) {
		return Server.worlds.get(name);
	}
}
