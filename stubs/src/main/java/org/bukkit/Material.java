// Stand-in for the Bukkit API: only what the plug-ins call, written from their calls.
package org.bukkit;

public enum Material {
	CHEST, SIGN, SIGN_POST, WALL_SIGN
}
