// Stand-in for the Bukkit API: only what the plug-ins call, written from their calls.
package org.bukkit.entity;

import org.bukkit.command.CommandSender;

public interface Player extends CommandSender {
	/** Text starting with / runs that command as this player; other text is chat. */
	void chat(String text);

	Player getKiller();
}
