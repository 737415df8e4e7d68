// Stand-in for the Bukkit API: only what the plug-ins call, written from their calls.
package org.bukkit;

public enum ChatColor {
	BLACK('0'), DARK_GRAY('8'), GRAY('7'), GREEN('a'), RED('c'), YELLOW('e'), BOLD('l');

	private final char code;

	ChatColor(char code) {
		this.code = code;
	}

	public String toString() {
		return "\u00A7" + code;
	}
}
