/*
 * A plain stand-in for the Bukkit server API, made for this project.
 */
package org.bukkit.plugin;

import java.io.File;

import org.bukkit.configuration.file.FileConfiguration;

public interface Plugin {

	FileConfiguration getConfig();

	File getDataFolder();

	boolean isEnabled();
}
