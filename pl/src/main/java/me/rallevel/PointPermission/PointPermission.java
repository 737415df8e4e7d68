/*
 * Runs a point shop whose state is the plugin's single FileConfiguration. Balances live under
 * "Gracze.<name>", services under "uslugi.<code>" (nazwa, komenda, koszt, informacje), and the
 * codes that /kup accepts are in the string list "listauslug". onCommand reads and changes
 * balances and writes each change to disk with saveConfig. The event handlers add points for kills
 * and set starting balances when a player joins. Right-clicks on signs are turned into chat
 * commands, so they pass back through onCommand with the clicking player's permissions.
 */
package me.rallevel.PointPermission;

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
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.plugin.java.JavaPlugin;

public class PointPermission extends JavaPlugin implements Listener {

	/**
	 * Put before most success and info messages; error messages are sent in red without it.
	 */
	private String prefix = ChatColor.DARK_GRAY + "[" + ChatColor.YELLOW + ChatColor.BOLD + "Sklep" + ChatColor.DARK_GRAY + "] "; 
	
	/**
	 * saveDefaultConfig runs before the checks, so only keys that are missing from both the saved
	 * file and the defaults get filled in; all of these additions are written to disk once, at the
	 * end.
	 */
	public void onEnable() {
		System.out.println("[" + getName() + "] Plugin by CraftyFox & NightOwl, Enjoy!");
		getServer().getPluginManager().registerEvents(this, this);
		saveDefaultConfig();
		// Each set that follows a createSection replaces the new empty section with a plain value.
		if (!getConfig().contains("Znaki")) {
			getConfig().createSection("Znaki");
			getConfig().set("Znaki", true);
		}
		// The sample service ab12 (cost 1) is not added to "listauslug", so /kup rejects it until
		// that list names it.
		if (!getConfig().contains("uslugi")) {
			getConfig().createSection("uslugi");
			getConfig().createSection("uslugi.ab12");
			getConfig().createSection("uslugi.ab12.nazwa");
			getConfig().set("uslugi.ab12.nazwa", "test");
			getConfig().createSection("uslugi.ab12.komenda");
			getConfig().set("uslugi.ab12.komenda", "give PLAYER 1 1");
			getConfig().createSection("uslugi.ab12.koszt");
			getConfig().set("uslugi.ab12.koszt", 1);
			getConfig().createSection("uslugi.ab12.informacje");
			getConfig().set("uslugi.ab12.informacje", "Testowa wiadomosc");
		}
		if (!getConfig().contains("PktZGraczy")) {
			getConfig().createSection("PktZGraczy");
			getConfig().set("PktZGraczy", true);
		}
		if (!getConfig().contains("IloscPktZGraczy")) {
			getConfig().createSection("IloscPktZGraczy");
			getConfig().set("IloscPktZGraczy", 3);
		}
		if (!getConfig().contains("PunktyStartowe")) {
			getConfig().createSection("PunktyStartowe");
			getConfig().set("PunktyStartowe", 5);
		}
		saveConfig();
	}
	
	private boolean punktyZaItem = false;
	
	/**
	 * Does nothing unless the punktyZaItem field is true; the item to match is read from the
	 * inventory slot whose index is the config value PunktyZaItem.Item.
	 */
	public void punktyZaItem(PlayerInventory e) {
		 if(punktyZaItem == true) {
			 ItemStack item = e.getItem(getConfig().getInt("PunktyZaItem.Item"));
			 int punkty = getConfig().getInt("PunktyZaItem.Punkty");
			 int ilosc = getConfig().getInt("PunktyZaItem.IloscItemow");
			 int iloscItemow = e.getItemInHand().getAmount();
			 if(e.contains(item, ilosc)) {
				 e.getItem(ilosc);
				 if(iloscItemow > ilosc) {
					 e.setItem(iloscItemow-ilosc, item);
					 getConfig().set("Gracze." + e.getName(), getConfig().getInt("Gracze." + e.getName()) + punkty);
					 saveConfig();
				 }
			 }
		 }
	}
	
	/**
	 * Dispatches on the command name without regard to case; returning true stops Bukkit from
	 * sending the usage text from plugin.yml, and returning false makes it send that text.
	 */
	public boolean onCommand(CommandSender s, Command cmd, String label, String[] args) {
		if(cmd.getName().equalsIgnoreCase("punkty")) {
			if(s.hasPermission("pp.punkty")) {
				if(args.length < 1) 
				{
					if(s instanceof Player) 
					{ 
						Player p = (Player) s;
						// getInt gives 0 for a missing path, so pkt is read before the existence
						// check and is only used when the entry exists.
						int pkt = getConfig().getInt("Gracze."+p.getName());
						
						if(getConfig().contains("Gracze." + p.getName())) { 
							p.sendMessage(prefix + "" + ChatColor.YELLOW + "Masz " + ChatColor.GREEN + pkt + ChatColor.YELLOW + " pkt.");
						}
						else {
							// A player with no entry yet is given PunktyStartowe (5 by default),
							// which is saved and shown, so the first /punkty also creates the
							// balance.
							int PunktyStartowe = getConfig().getInt("PunktyStartowe");
							getConfig().set("Gracze." + p.getName(), PunktyStartowe);
							saveConfig();
							p.sendMessage(prefix + "" + ChatColor.YELLOW + "Masz " + ChatColor.GREEN + PunktyStartowe + ChatColor.YELLOW + " pkt.");
						}

					}
					else {
						s.sendMessage(ChatColor.RED + "Ta komenda nie dziala z konsoli");
					}
				}
				else {
					// A sender who has pp.punkty but lacks pp.punkty.other gets no reply when
					// passing a nick.
					if(s.hasPermission("pp.punkty.other")){
						if(args.length < 2) {
							if(args[0].equalsIgnoreCase(args[0])) {
								// The nick must match the stored key exactly, because config paths
								// are case-sensitive: "steve" does not find "Gracze.Steve".
								if(getConfig().contains("Gracze." + args[0])) {
									int pkt = getConfig().getInt("Gracze."+args[0]);
									s.sendMessage(prefix + "" + ChatColor.YELLOW + "Gracz " + ChatColor.GREEN + ChatColor.BOLD + args[0] + ChatColor.YELLOW + " ma " + ChatColor.GREEN + ChatColor.BOLD + pkt + ChatColor.YELLOW + " pkt.");
								}
								else {
									s.sendMessage(ChatColor.RED + "Gracz " + ChatColor.YELLOW + args[0] + ChatColor.RED + " nie istnieje!");
								}
							}
						}
						else {
							s.sendMessage(ChatColor.RED + "Prawidlowe uzycie: /punkty <nick>");
						}
					}
				}
			}
		}
		else if(cmd.getName().equalsIgnoreCase("dodajpkt")) {
			if(s.hasPermission("pp.dodajpkt")) {
				if(args.length == 2) {
					// parseInt also accepts negative numbers, so "/dodajpkt Steve -3" lowers the
					// balance by 3.
					int toAdd = 0;
					try {
						toAdd = Integer.parseInt(args[1]);
						} 
						catch(NumberFormatException er) {
							  s.sendMessage(ChatColor.RED + "Niestety: " + ChatColor.YELLOW + args[1] + ChatColor.RED + " nie jest liczba!");
							  return true;
						}
					String nick = args[0];
					// An unknown nick reads as 0, so this creates the entry; "/dodajpkt Alex 10"
					// for a new Alex stores 10.
					getConfig().set("Gracze." + nick, getConfig().getInt("Gracze." + nick) + toAdd);
					s.sendMessage(ChatColor.YELLOW + "Dodales " + ChatColor.GREEN + ChatColor.BOLD + toAdd + ChatColor.YELLOW + " pkt graczowi " + ChatColor.GREEN + ChatColor.BOLD + args[0]);
					saveConfig();
				}
				else {
					s.sendMessage(ChatColor.RED + "Prawidlowe uzycie: /dodajpkt <nick> <pkt>");
				}
			}
			else {
				s.sendMessage(ChatColor.RED + "Brak Permissions!");
			}
		}
		else if(cmd.getName().equalsIgnoreCase("usunpkt")) { 
			if(s.hasPermission("pp.usunpkt")) {
				if(args.length == 2) {
					int toRemove = 0;
					try {
						toRemove = Integer.parseInt(args[1]);
						} 
						catch(NumberFormatException er) {
							  s.sendMessage(ChatColor.RED + "Niestety: " + ChatColor.YELLOW + args[1] + ChatColor.RED + " nie jest liczba!");
							  return true;
						}
					String nick = args[0];
					// There is no lower bound: a balance of 2 minus 5 is stored as -3.
					getConfig().set("Gracze." + nick, getConfig().getInt("Gracze." + nick) - toRemove); 
					s.sendMessage(ChatColor.YELLOW + "Odjales " + ChatColor.GREEN + ChatColor.BOLD + toRemove + ChatColor.YELLOW + " pkt graczowi " + ChatColor.GREEN + ChatColor.BOLD + args[0]);
					saveConfig();
				}
				else {
					s.sendMessage(ChatColor.RED + "Prawidlowe uzycie: /usunpkt <nick> <pkt>");
				}
			}
			else {
				s.sendMessage(ChatColor.RED + "Brak Permissions!");
			}
		}
		else if(cmd.getName().equalsIgnoreCase("kup")) {
			// The argument count is checked before the permission, so a wrong count gets the usage
			// message even without pp.kup.
			if(args.length == 1) {
				if(s.hasPermission("pp.kup")) {
					FileConfiguration config = this.getConfig();
					// Only codes named in "listauslug" can be bought, even when "uslugi.<code>"
					// exists.
					List<String> uslugi = config.getStringList("listauslug");
					if(uslugi.contains(args[0])) {
						String usluga = "uslugi." + args[0] + ".";
						int koszt = config.getInt(usluga + "koszt");
						int pkt = getConfig().getInt("Gracze." + s.getName());
						
						// With koszt 10 and pkt 4, brakuje is 6 and nothing is charged; with pkt
						// equal to koszt the purchase goes ahead and leaves 0.
						if(koszt > pkt) {
							int brakuje = koszt - pkt;
							String nazwaUslugi = getConfig().getString("uslugi." + args[0] + "." + "nazwa");
							s.sendMessage(ChatColor.RED + "Aby kupic usluge " + ChatColor.YELLOW + ChatColor.BOLD + args[0] + ChatColor.RED + " (" + ChatColor.YELLOW + ChatColor.BOLD + nazwaUslugi + ChatColor.RED + ") potrzebujesz jeszcze " + ChatColor.YELLOW + ChatColor.BOLD + brakuje + ChatColor.RED + " pkt.");
						}
						else {
							// the service command runs from the console with PLAYER replaced by the buyer's name
							String komenda = config.getString(usluga + "komenda");
							komenda = komenda.replaceAll("PLAYER", s.getName());
							// The command is sent before the points are taken, and the deduction
							// does not depend on whether the command succeeded.
							getServer().dispatchCommand(getServer().getConsoleSender(), komenda);
							
							getConfig().set("Gracze." + s.getName(), getConfig().getInt("Gracze." + s.getName()) - koszt);
							
							String nazwaUslugi = getConfig().getString("uslugi." + args[0] + "." + "nazwa");
							s.sendMessage(prefix + "" + ChatColor.YELLOW + "Kupiles usluge: " + ChatColor.GREEN + nazwaUslugi);
							// pktTeraz is read back from the in-memory config, which already holds
							// the new balance.
							saveConfig();
							int pktTeraz = getConfig().getInt("Gracze." + s.getName());
							s.sendMessage(prefix + "" + ChatColor.YELLOW + "Masz teraz " + ChatColor.GREEN + pktTeraz + ChatColor.YELLOW + " pkt.");
						}
					}
					else {
						s.sendMessage(ChatColor.RED + "Nie ma takiej uslugi!");
					}
				}
				else {
					s.sendMessage(ChatColor.RED + "Brak Permissions!");
				}
			}
			else {
				s.sendMessage(ChatColor.RED + "Prawidlowe uzycie: /kup <kod uslugi>");
			}
		}
		else if(cmd.getName().equalsIgnoreCase("uslugi")) {
			if(args.length < 1) {
				if(s.hasPermission("pp.uslugi")) {
					// Services are listed in "listauslug" order, numbered from 1; name and cost
					// come from each code's "uslugi" section.
					List<String> uslugi = getConfig().getStringList("listauslug");
						s.sendMessage(prefix + "" + ChatColor.YELLOW + "Lista uslug:");
				                for(int i = 0; i < uslugi.size(); i++) {
				                        String usluga = uslugi.get(i);
									s.sendMessage(prefix + "" + ChatColor.YELLOW + (i + 1) + "." + ChatColor.GREEN + " " + usluga + ChatColor.YELLOW + " - " + ChatColor.GREEN + getConfig().getString("uslugi." + usluga + ".nazwa") + ChatColor.YELLOW + " - Koszt: " + ChatColor.GREEN + getConfig().getInt("uslugi." + usluga + ".koszt") + ChatColor.YELLOW + " pkt.");
				                }
				    // A sender without pp.uslugi gets no message at all.
				    return true;
				}
			}
			else {
				s.sendMessage(ChatColor.RED + "Za duzo argumentow!");
			}	
		}
		else if(cmd.getName().equalsIgnoreCase("usluga")) {
			if(s.hasPermission("pp.usluga.info")) {
				if(args.length == 2) {
					if(args[0].equalsIgnoreCase("info") && args[1].equalsIgnoreCase(args[1])) {
						// Existence is checked under "uslugi", not "listauslug", so info can show
						// a service that /kup rejects.
						if(getConfig().contains("uslugi." + args[1])) {
							String usluga = "uslugi." + args[1] + ".";
							String informacje = getConfig().getString(usluga + "informacje");
							String nazwaUslugi = getConfig().getString("uslugi." + args[1] + "." + "nazwa");
							s.sendMessage(prefix + "" + ChatColor.DARK_GRAY + "----- " + ChatColor.GREEN + ChatColor.BOLD + args[1] + ChatColor.DARK_GRAY + " -----");
							s.sendMessage(prefix + "" + ChatColor.YELLOW + "Nazwa: " + ChatColor.GREEN + nazwaUslugi);
							s.sendMessage(prefix + "" + ChatColor.YELLOW + "Koszt: " + ChatColor.GREEN + getConfig().getInt("uslugi." + args[1] + ".koszt"));
							s.sendMessage(prefix + "" + ChatColor.YELLOW + "Informacje: " + ChatColor.GREEN + informacje);
						}
						else {
							s.sendMessage(ChatColor.RED + "Nie ma uslugi " + ChatColor.YELLOW + args[1] + ChatColor.RED + ".");
						}
					}
				}
				else {
					s.sendMessage(ChatColor.RED + "Prawidlowe uzycie: /usluga info <usluga>");
				}
			}
		}
		else if(cmd.getName().equalsIgnoreCase("pp")) {
			if(args.length == 0) {
				if(s.hasPermission("pp.info")) {
					s.sendMessage(ChatColor.GRAY + "===== " + ChatColor.YELLOW + ChatColor.BOLD + " PointPermission" + ChatColor.GRAY + " =====");
					s.sendMessage(ChatColor.GRAY + "Plugin stworzony przez: " + ChatColor.GREEN + "CraftyFox " + ChatColor.GRAY + "&" + ChatColor.GREEN + " NightOwl");
					// Returning false makes Bukkit also send this command's usage text after the
					// two info lines.
					return false;
				}
			}
			else if(args.length == 1 && s.hasPermission("pp.reload")) {
				if(args[0].equalsIgnoreCase("reload")) {
					// Saving first writes the in-memory state to disk, so edits made to the file
					// while the server runs are overwritten before reloadConfig reads it back.
					saveConfig();
					reloadConfig();
					s.sendMessage(ChatColor.GREEN + "Przeladowano konfiguracje!");
					return false;
				}
			}
		}
		return true;
	}

	@EventHandler
	public void onkill(PlayerDeathEvent event) {
		// getKiller is null unless a player caused the death, so only player kills earn points.
		Player p = event.getEntity().getKiller();
		if(p != null && getConfig().getBoolean("PktZGraczy") == true) {
			String nick = p.getName();
			// The amount is read as a double, so the stored sum becomes a double, e.g. 5 + 3.0 =
			// 8.0; later getInt calls read it back as an int.
			double toAdd = getConfig().getDouble("IloscPktZGraczy");
			getConfig().set("Gracze." + nick, getConfig().getInt("Gracze." + nick) + toAdd);
			saveConfig();
		}
	}
	
	@EventHandler
	public void onJoin(PlayerJoinEvent event) {
		String nick = event.getPlayer().getName();
		
		// Players who already have an entry keep their balance; only first-time names are set to
		// PunktyStartowe.
		if(getConfig().contains("Gracze." + nick)) {
			return;
		}
		else {
			int PunktyStartowe = getConfig().getInt("PunktyStartowe");
			getConfig().set("Gracze." + nick, PunktyStartowe);
			saveConfig();
			// After the save, the config is read again from the file just written.
			reloadConfig();
		}
	}
	
	@EventHandler
	public void onInteract(PlayerInteractEvent e) {
		// Znaki is read on every interact, so a /pp reload that changes it takes effect at once.
		boolean znaki = getConfig().getBoolean("Znaki");
		if(znaki) {
			if(e.hasBlock()) {
				if((e.getClickedBlock().getType() == Material.WALL_SIGN ||e.getClickedBlock().getType() == Material.SIGN || e.getClickedBlock().getType() == Material.SIGN_POST) && (e.getAction() == Action.RIGHT_CLICK_AIR ||e.getAction() == Action.RIGHT_CLICK_BLOCK)) {
						// shop signs run the matching command as the clicking player
						Sign s = (Sign)e.getClickedBlock().getState();
						Player player = e.getPlayer();
						if(s.getLine(0).equalsIgnoreCase("[" + ChatColor.YELLOW + "Sklep" + ChatColor.BLACK + "]") && s.getLine(1).equalsIgnoreCase("Punkty")) {
							// chat with a leading slash runs the command as the player, so a sign
							// click needs the same permissions as typing the command.
							player.chat("/punkty");
						}
						if(s.getLine(0).equalsIgnoreCase("[" + ChatColor.YELLOW + "Uslugi" + ChatColor.BLACK + "]")) {
							player.chat("/uslugi");
						}
						if(s.getLine(0).equalsIgnoreCase("[" + ChatColor.YELLOW + "Kup" + ChatColor.BLACK + "]")) {
							// The Kup sign only checks that the service section exists; /kup then
							// also requires the code to be in "listauslug".
							if(getConfig().contains("uslugi." + s.getLine(1))) {
								if(s.getLine(1).equalsIgnoreCase(s.getLine(1))) {
									player.chat("/kup " + s.getLine(1));
								}
							}
							else {
								player.sendMessage(ChatColor.RED + "Taka usluga nie istnieje!");
							}
						}
						if(s.getLine(0).equalsIgnoreCase("[" + ChatColor.YELLOW + "Usluga" + ChatColor.BLACK + "]")) {
							if(s.getLine(1).equalsIgnoreCase("Info")) {
								if(getConfig().contains("uslugi." + s.getLine(2))) {
									if(s.getLine(2).equalsIgnoreCase(s.getLine(2))) {
										player.chat("/usluga info " + s.getLine(2));
									}
								}
								else {
									player.sendMessage(ChatColor.RED + "Taka usluga nie istnieje!");
								}
							}
						}
				}
			}
		}		
		else if(e.hasBlock() && e.getClickedBlock().getState() instanceof Sign)
		{
			// With "Znaki" off, clicks on signs are cancelled.
			e.setCancelled(true);
		}
	}

}
