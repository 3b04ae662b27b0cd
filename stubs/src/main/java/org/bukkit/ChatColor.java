/*
 * A plain stand-in for the Bukkit server API, made for this project.
 */
package org.bukkit;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public enum ChatColor {
	BLUE('9'), GOLD('6'), AQUA('b'), RED('c');

	// The section sign that starts a colour code in a message
	public static final char COLOR_CHAR = '\u00A7';

	private final char code;

	ChatColor(char code) {
		this.code = code;
	}

	@Override
	public String toString() {
		return "" + COLOR_CHAR + code;
	}

	/**
	 * Turns each altColorChar followed by a colour or format code into a real colour code.
	 */
	public static String translateAlternateColorCodes(char altColorChar, String text) {
		Matcher matcher = Pattern.compile(Pattern.quote("" + altColorChar) + "([0-9a-fk-orA-FK-OR])").matcher(text);
		return matcher.replaceAll(COLOR_CHAR + "$1");
	}
}
