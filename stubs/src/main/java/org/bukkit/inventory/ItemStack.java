// Stand-in for the Bukkit API: only what the plug-ins call, written from their calls.
package org.bukkit.inventory;

public interface ItemStack {
	int getAmount();
}
