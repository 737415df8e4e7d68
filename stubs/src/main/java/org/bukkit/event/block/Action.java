// Stand-in for the Bukkit API: only what the plug-ins call, written from their calls.
package org.bukkit.event.block;

public enum Action {
	RIGHT_CLICK_AIR, RIGHT_CLICK_BLOCK
}
