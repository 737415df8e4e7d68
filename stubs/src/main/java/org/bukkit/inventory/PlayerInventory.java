// Stand-in for the Bukkit API: only what the plug-ins call, written from their calls.
package org.bukkit.inventory;

public interface PlayerInventory {
	ItemStack getItem(int index);

	ItemStack getItemInHand();

	boolean contains(ItemStack item, int amount);

	void setItem(int index, ItemStack item);

	String getName();
}
