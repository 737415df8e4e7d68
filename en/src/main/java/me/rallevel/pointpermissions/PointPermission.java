/*
 * A Bukkit plugin that keeps a point balance per player under "players.<name>" in the plugin
 * config and lets players spend points on configured services, each of which runs a console
 * command. Commands show, add, remove and spend points, and list or describe services. Kills add
 * points to the killer, and joins give new players a starting balance. Right-clicking specially
 * titled signs makes the player issue the matching command. All state lives in the shared
 * FileConfiguration, and most changes are followed by saveConfig so the file on disk matches
 * memory.
 */
package me.rallevel.pointpermissions;

import java.util.List;

import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.block.Sign;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.plugin.java.JavaPlugin;

public class PointPermission extends JavaPlugin implements Listener {

	/**
	 * Put in front of most success replies.
	 */
	private String prefix = ChatColor.DARK_GRAY + "[" + ChatColor.YELLOW + ChatColor.BOLD
			+ "Shop" + ChatColor.DARK_GRAY + "] ";
	/**
	 * Registers this class as its own listener and copies the bundled config if no file exists. It
	 * then adds any missing top-level setting with a default: Signs true, PointsForPlayer true,
	 * NumberPointsForPlayery 3, StartPoints 5. The final save writes those defaults to disk.
	 */
	public void onEnable() {
		System.out
				.println("[" + this.getName() + "] Plugin by AuthorOne & AuthorTwo, Enjoy!");
		this.getServer().getPluginManager().registerEvents(this, this);

		this.saveDefaultConfig();
		if (!getConfig().contains("Signs"))
		{
			// The set that follows replaces the new empty section, so the key ends up holding the
			// plain value.
			getConfig().createSection("Signs");
			getConfig().set("Signs", true);
		}
		if (!getConfig().contains("PointsForPlayer"))
		{
			getConfig().createSection("PointsForPlayer");
			getConfig().set("PointsForPlayer", true);
		}
		if (!getConfig().contains("NumberPointsForPlayery"))
		{
			getConfig().createSection("NumberPointsForPlayery");
			getConfig().set("NumberPointsForPlayery", 3);
		}
		if (!getConfig().contains("StartPoints"))
		{
			getConfig().createSection("StartPoints");
			getConfig().set("StartPoints", 5);
		}
		this.saveConfig();
	}

	/**
	 * Picks a branch by command name and returns true on most paths. The two returns of false
	 * under "pp" make Bukkit also send that command's usage text.
	 */
	public boolean onCommand(CommandSender s, Command cmd, String label,
			String[] args) {
		if (cmd.getName().equalsIgnoreCase("points")) {
			// A sender without pp.points gets no reply at all.
			if (s.hasPermission("pp.points")) {
				if (args.length < 1) {
					if (s instanceof Player) {
						Player p = (Player) s;
						// getInt gives 0 for a missing path, but that 0 is only shown when the
						// contains check below finds the key.
						int pkt = getConfig().getInt("players." + p.getName());
						if (this.getConfig().contains("players." + p.getName())) {
							p.sendMessage(prefix + ChatColor.YELLOW
									+ "You have " + ChatColor.GREEN + pkt
									+ ChatColor.YELLOW + " points");
						} else {
							// A player's first query stores StartPoints and saves, which gives the
							// same result as onJoin.
							int PunktyStartowe = getConfig().getInt(
									"StartPoints");
							getConfig().set("players." + p.getName(),
									PunktyStartowe);
								saveConfig();
							p.sendMessage(prefix + ChatColor.YELLOW
									+ "You have " + ChatColor.GREEN + PunktyStartowe
									+ ChatColor.YELLOW + " points");

						}
					} else {
						s.sendMessage(ChatColor.RED
								+ "This command is not allowed for use from console");
					}
				} else {
					if (s.hasPermission("pp.points.other")) {
						if (args.length < 2) {
							if (args[0].equalsIgnoreCase(args[0])) {
								// The lookup goes by stored key, not by who is online. A player
								// who has left but has a key still shows a balance, and a name
								// with no key gets the "offline" reply.
								if (getConfig().contains("players." + args[0])) {
									int pkt = getConfig().getInt(
											"players." + args[0]);
									s.sendMessage(prefix + ChatColor.YELLOW
											+ "Player " + ChatColor.GREEN
											+ ChatColor.BOLD + args[0]
											+ ChatColor.YELLOW + " have "
											+ ChatColor.GREEN + ChatColor.BOLD
											+ pkt + ChatColor.YELLOW
											+ " points");

								} else {
									s.sendMessage(ChatColor.RED + "Player "
											+ ChatColor.YELLOW + args[0]
											+ ChatColor.RED + " is offline!");
								}

							}
						} else {
							// Reached when two or more arguments are given.
							s.sendMessage(ChatColor.RED
									+ "Correct usage: /points <nick>");
						}
					}
				}
			}
		} else if (cmd.getName().equalsIgnoreCase("addpoints")) {
			if (s.hasPermission("pp.addpoints")) {
				if (args.length == 2) {
					int toAdd = 0;
					try {
						// parseInt accepts negative values, so "/addpoints Steve -2" lowers the
						// balance by 2.
						toAdd = Integer.parseInt(args[1]);
					} catch (NumberFormatException er) {
						s.sendMessage(ChatColor.RED + "Sorry: "
								+ ChatColor.YELLOW + args[1] + ChatColor.RED
								+ " is not a (valid) number!");
						return true;
					}

					String nick = args[0];
					// A nick with no key reads as 0, so adding 4 to an unknown name creates the
					// key with a value of 4. The name is not checked against known players.
					getConfig().set("players." + nick,
							getConfig().getInt("players." + nick) + toAdd);
					s.sendMessage(ChatColor.YELLOW + "You add " + ChatColor.GREEN
			    			+ ChatColor.BOLD + toAdd + ChatColor.YELLOW
			    			+ " points player to player " + ChatColor.GREEN
			    			+ ChatColor.BOLD + args[0]);
					this.saveConfig();
				} else {
					s.sendMessage(ChatColor.RED
							+ "Correct usage: /addpoints <player> <numberofpoints>");
				}
			} else {
				s.sendMessage(ChatColor.RED + "You don'thave permissions!");
			}
		} else if (cmd.getName().equalsIgnoreCase("removepoints")) {
			if (s.hasPermission("pp.removepoints")) {
				if (args.length == 2) {
					int toRemove = 0;
					try {
						toRemove = Integer.parseInt(args[1]);
					} catch (NumberFormatException er) {
						s.sendMessage(ChatColor.RED + "Sorry: "
								+ ChatColor.YELLOW + args[1] + ChatColor.RED
								+ " is not a (valid) number!");
						return true;
					}

					String nick = args[0];
					// Nothing stops the result going below zero: a balance of 3 minus 5 is stored
					// as -2.
					getConfig().set("players." + nick,
							getConfig().getInt("players." + nick) - toRemove);
					s.sendMessage(ChatColor.YELLOW + "You remove "
							+ ChatColor.GREEN + ChatColor.BOLD + toRemove
							+ ChatColor.YELLOW + " points for player "
							+ ChatColor.GREEN + ChatColor.BOLD + args[0]);
					this.saveConfig();
				} else {
					s.sendMessage(ChatColor.RED
							+ "Correct usage: /removepoints <player> <numberofpoints>");
				}
			} else {
				s.sendMessage(ChatColor.RED + "You don't have permissions!");
			}
		} else if (cmd.getName().equalsIgnoreCase("buy")) {
			// The argument count is checked before the permission, so a sender without pp.buy who
			// gives the wrong count still sees the usage line.
			if (args.length == 1) {
				if (s.hasPermission("pp.buy")) {
					FileConfiguration config = getConfig();
					List<String> uslugi = config.getStringList("servicelist");
					// The code must appear in the servicelist; having a services.<code> section
					// alone is not enough to buy it.
					if (uslugi.contains(args[0])) {
						String usluga = "services." + args[0] + ".";
						int koszt = config.getInt(usluga + "cost");
						int pkt = getConfig().getInt("players." + s.getName());
						// A cost equal to the balance is allowed: a cost of 5 with 5 points buys
						// the service and leaves 0.
						if (koszt > pkt) {
							// For example, a cost of 10 with 4 points reports 6 missing.
							int brakuje = koszt - pkt;
							String nazwaUslugi = getConfig().getString(
									"services." + args[0] + "." + "name");
							s.sendMessage(ChatColor.RED
									+ "You don't have points for buy "
									+ ChatColor.YELLOW + ChatColor.BOLD
									+ args[0] + ChatColor.RED + " ("
									+ ChatColor.YELLOW + ChatColor.BOLD
									+ nazwaUslugi + ChatColor.RED
									+ ") Missing you: " + ChatColor.YELLOW
									+ ChatColor.BOLD + brakuje + ChatColor.RED
									+ " points");

						} else {
							// The configured command uses PLAYER as a placeholder for the buyer's name
							String komenda = config.getString(usluga + "command");
							// Every occurrence is replaced, so "give PLAYER diamond 1" bought by
							// Steve becomes "give Steve diamond 1".
							komenda = komenda.replaceAll("PLAYER", s.getName());
							// The command runs as the console, so it has the console's rights and
							// not the buyer's. It is sent before the points are taken off.
							getServer().dispatchCommand(getServer().getConsoleSender(), komenda);
							// The balance is read again here, which gives the same value as pkt
							// within this call.
							getConfig().set("players." + s.getName(), getConfig().getInt("players." + s.getName()) - koszt);
							String nazwaUslugi = getConfig().getString(
									"services." + args[0] + "." + "name");
							s.sendMessage(prefix + ChatColor.YELLOW + "You bought: " + ChatColor.GREEN
									+ nazwaUslugi);
							saveConfig();
							// Read after the deduction, so the player sees the new balance.
							int pointsNow = getConfig().getInt(
									"players." + s.getName());
							s.sendMessage(prefix + ChatColor.YELLOW + "You have "
									+ ChatColor.GREEN + pointsNow + ChatColor.YELLOW + " points.");

						}
					} else {
						s.sendMessage(ChatColor.RED + "there is no such service!");
					}

				}
			} else {
				s.sendMessage(ChatColor.RED
						+ "Correct usage: /buy <servicecode>");
			}
		} else if (cmd.getName().equalsIgnoreCase("services")) {
			if (args.length < 1) {
				if (s.hasPermission("pp.services")) {
					List<String> uslugi = getConfig().getStringList(
							"servicelist");
					s.sendMessage(prefix + ChatColor.YELLOW + "Services:");
					// Numbering starts at 1 for display only; the service code is what /buy
					// expects.
					for (int i = 0; i < uslugi.size(); i++) {
						String usluga = uslugi.get(i);
						s.sendMessage(prefix + ChatColor.YELLOW
								+ (i + 1) + "." + ChatColor.GREEN
								+ " " + usluga + ChatColor.YELLOW + " - "
								+ ChatColor.GREEN
								+ getConfig().getString(
										"services." + usluga + ".name")
								+ ChatColor.YELLOW + " - Cost: "
								+ ChatColor.GREEN
								+ getConfig().getInt(
										"services." + usluga + ".cost")
								+ ChatColor.YELLOW + " points");

					}
					return true;
				}
			} else {
				s.sendMessage(ChatColor.RED + "Too many arguments");
			}

		} else if (cmd.getName().equalsIgnoreCase("service")) {
			// Unlike /buy, this checks for a services.<code> section rather than the servicelist,
			// so services that are not listed can still be described.
			if (s.hasPermission("pp.service.info")) {
				if (args.length == 2) {
					if (args[0].equalsIgnoreCase("info")) {
						if (args[1].equalsIgnoreCase(args[1])) {
							if (getConfig().contains(
									"services." + args[1])) {
								String usluga = "services." + args[1] + ".";
								String informacje = getConfig().getString(usluga + "info");
								String nazwaUslugi = getConfig().getString(
										"services." + args[1] + "." + "name");
								s.sendMessage(prefix + ChatColor.DARK_GRAY
										+ "----- " + ChatColor.GREEN
										+ ChatColor.BOLD + args[1]
										+ ChatColor.DARK_GRAY + " -----");
								s.sendMessage(prefix + ChatColor.YELLOW
										+ "Name: " + ChatColor.GREEN
										+ nazwaUslugi);
								s.sendMessage(prefix + ChatColor.YELLOW
										+ "Cost: "
										+ ChatColor.GREEN
										+ getConfig().getInt(
												"services." + args[1] + ".cost"));
								s.sendMessage(prefix + ChatColor.YELLOW
										+ "Info: " + ChatColor.GREEN
										+ informacje);

							} else {
								s.sendMessage(ChatColor.RED
										+ "No such service.");
							}

						}

					}
				} else {
					s.sendMessage(ChatColor.RED
							+ "Correct usage: /service info <service>");
				}
			}
		} else if (cmd.getName().equalsIgnoreCase("pp")) {
			// With no arguments and no pp.info permission, this falls through to the final return
			// true without any reply.
			if (args.length == 0) {
				if (s.hasPermission("pp.info")) {
					s.sendMessage(ChatColor.GRAY + "===== "
							+ ChatColor.YELLOW + ChatColor.BOLD
							+ " PointPermission" + ChatColor.GRAY + " =====");
					s.sendMessage(ChatColor.GRAY + "Plugin created by: "
							+ ChatColor.GREEN + "AuthorOne "
							+ ChatColor.GRAY + "&" + ChatColor.GREEN
							+ " AuthorTwo");
					return false;
				}
			}
			// Other single arguments, or a sender without pp.reload, end silently.
			if (args.length == 1) {
				if (s.hasPermission("pp.reload")) {
					if (args[0].equalsIgnoreCase("reload")) {
						// Saving before reloading writes in-memory balances to disk so the reload
						// does not drop them.
						this.saveConfig();
						this.reloadConfig();
						s.sendMessage(ChatColor.GREEN
								+ "Configuration reloaded!!");
						return false;

					}
				}
			}
		}
		return true;
	}
	/**
	 * Gives the killer points when a player dies. getKiller is null for deaths not caused by a
	 * player.
	 */
	@EventHandler
	public void onkill(PlayerDeathEvent event)
	{
		Player p = event.getEntity().getKiller();
		// Deaths without a killing player award nothing
		if (p != null && getConfig().getBoolean("PointsForPlayer"))
		{
			String nick = p.getName();
			// Read as a double, so the sum stored below is a double too. A setting of 2.5 on a
			// balance of 5 stores 7.5, which later getInt calls read as 7.
			double toAdd = getConfig().getDouble("NumberPointsForPlayery");
			getConfig().set("players." + nick,
			getConfig().getInt("players." + nick) + toAdd);
			saveConfig();
		}
	}
	@EventHandler
	public void onJoin(PlayerJoinEvent event)
	{
		String nick = event.getPlayer().getName();
		// Only players with no key get the starting balance, so it is granted once per name. The
		// reload then reads back the file that was just saved.
		if (!this.getConfig().contains("players." + nick)) {
			int PunktyStartowe = this.getConfig().getInt("StartPoints");
			this.getConfig().set("players." + nick, PunktyStartowe);
			this.saveConfig();
			this.reloadConfig();
		}
		
	}
	@EventHandler
	public void onInteract(PlayerInteractEvent e) {
		// When Signs is true, clicks on titled signs become commands; when it is false, every
		// right or left click on a sign block is cancelled instead.
		boolean znaki = getConfig().getBoolean("Signs");
		if (znaki) {
			// Accepts the three sign materials named here. Only right-click actions go on to read
			// the sign text.
			if (e.hasBlock()
					&& (e.getClickedBlock().getType() == Material.WALL_SIGN
							|| e.getClickedBlock().getType() == Material.SIGN || e
							.getClickedBlock().getType() == Material.SIGN_POST)) {
				if (e.getAction() == Action.RIGHT_CLICK_AIR
						|| e.getAction() == Action.RIGHT_CLICK_BLOCK) {
					// The cast is safe here only because the block type was just checked to be one
					// of the sign materials.
					Sign s = (Sign) e.getClickedBlock().getState();
					Player player = e.getPlayer();
					// The first line must contain the colour codes, yellow inside and black before
					// the closing bracket. Plain typed text "[Shop]" does not match, although
					// letter case is ignored.
					if (s.getLine(0).equalsIgnoreCase(
							"[" + ChatColor.YELLOW + "Shop" + ChatColor.BLACK
									+ "]")) {
						if (s.getLine(1).equalsIgnoreCase("Points")) {
							// Chatting a slash-prefixed line runs the command as the player, so
							// the player's own permissions apply.
							player.chat("/points");
						}
					}
					if (s.getLine(0).equalsIgnoreCase(
							"[" + ChatColor.YELLOW + "Services"
									+ ChatColor.BLACK + "]")) {
						player.chat("/services");
					}
					if (s.getLine(0).equalsIgnoreCase(
							"[" + ChatColor.YELLOW + "Buy" + ChatColor.BLACK
									+ "]")) {
						// Only the services.<code> section is checked here; /buy then still
						// requires the code to be in the servicelist.
						if (getConfig().contains(
								"services." + s.getLine(1))) {

							if (s.getLine(1).equalsIgnoreCase(s.getLine(1))) {

								player.chat("/buy " + s.getLine(1));
							}

						} else {
							player.sendMessage(ChatColor.RED
									+ "No such service!");
						}
					}
					if (s.getLine(0).equalsIgnoreCase(
							"[" + ChatColor.YELLOW + "Service"
									+ ChatColor.BLACK + "]")) {
						if (s.getLine(1).equalsIgnoreCase("Info")) {
							if (getConfig().contains(
									"services." + s.getLine(2))) {

								if (s.getLine(2).equalsIgnoreCase(s.getLine(2))) {

									player.chat("/service info " + s.getLine(2));
								}

							} else {
								player.sendMessage(ChatColor.RED
										+ "No such service!");
							}
						}
					}
				}
			}
		} else if (e.hasBlock() && e.getClickedBlock().getState() instanceof Sign) {
			// When the Signs flag is off, clicks on signs are cancelled.
			e.setCancelled(true);
		}

	}
}
