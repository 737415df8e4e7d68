// Plain stand-in for a Minecraft server: it loads plug-in jars and drives them from console lines.
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.block.Block;
import org.bukkit.block.Sign;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.block.Action;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerJoinEvent;

public class StandInServer extends Server {
	private final Sender console = new Sender("CONSOLE");
	private final Map<String, OnlinePlayer> players = new HashMap<String, OnlinePlayer>();

	public StandInServer(File folder) {
		super(folder);
		console.op = true;
	}

	/** Usage: java -jar stubs.jar plugin.jar... then console lines on standard input, until stop. */
	public static void main(String[] args) throws Exception {
		StandInServer server = new StandInServer(new File("."));
		for (String jar : args) {
			server.load(new File(jar));
		}
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		String line;
		while ((line = in.readLine()) != null && !line.trim().equals("stop")) {
			try {
				server.run(line.trim());
			} catch (RuntimeException e) {
				e.printStackTrace();
			}
		}
	}

	public CommandSender getConsoleSender() {
		return console;
	}

	/** The messages that the player or CONSOLE got, without colour codes. */
	public List<String> messages(String name) {
		return name.equals(console.getName()) ? console.messages : player(name).messages;
	}

	private OnlinePlayer player(String name) {
		if (!players.containsKey(name)) {
			players.put(name, new OnlinePlayer(name));
		}
		return players.get(name);
	}

	/** Runs one console line: join, op, kill, sign, open, "nick: text" or a console command. */
	public void run(String line) {
		String[] words = line.split(" ", 3);
		if (line.isEmpty()) {
			return;
		} else if (words[0].equals("join")) {
			getPluginManager().callEvent(new PlayerJoinEvent(player(words[1])));
		} else if (words[0].equals("op")) {
			player(words[1]).op = true;
		} else if (words[0].equals("kill")) {
			OnlinePlayer victim = player(words[1]);
			victim.killer = words.length > 2 ? player(words[2]) : null;
			getPluginManager().callEvent(new PlayerDeathEvent(victim));
		} else if (words[0].equals("sign") || words[0].equals("open")) {
			// The chest's state is null here, while Bukkit's Block.getState always returns a state
			// object.
			Block block = new Block(Material.CHEST, null);
			if (words[0].equals("sign")) {
				String[] lines = { "", "", "", "" };
				String[] given = words[2].replaceAll("&([0-9a-fk-or])", "\u00A7$1").split("\\|");
				System.arraycopy(given, 0, lines, 0, Math.min(given.length, lines.length));
				Sign sign = index -> lines[index];
				block = new Block(Material.WALL_SIGN, sign);
			}
			PlayerInteractEvent event = new PlayerInteractEvent(player(words[1]), Action.RIGHT_CLICK_BLOCK, block);
			getPluginManager().callEvent(event);
			if (event.isCancelled()) {
				console.sendMessage("The click of " + words[1] + " was cancelled");
			}
		} else if (words[0].endsWith(":")) {
			player(words[0].substring(0, words[0].length() - 1)).chat(line.substring(words[0].length()).trim());
		} else {
			dispatchCommand(console, line);
		}
	}

	private class Sender implements CommandSender {
		private final String name;
		final List<String> messages = new ArrayList<String>();
		boolean op;

		Sender(String name) {
			this.name = name;
		}

		public String getName() {
			return name;
		}

		public void sendMessage(String message) {
			message = message.replaceAll("\u00A7.", "");
			messages.add(message);
			System.out.println("[" + name + "] " + message);
		}

		public boolean hasPermission(String node) {
			// An op passes every node here; on a Bukkit server, a node declared with default false
			// is withheld from ops as well.
			return op || isDefaultPermission(node);
		}
	}

	private class OnlinePlayer extends Sender implements Player {
		Player killer;

		OnlinePlayer(String name) {
			super(name);
		}

		public void chat(String text) {
			if (text.startsWith("/")) {
				dispatchCommand(this, text.substring(1));
			} else {
				System.out.println("<" + getName() + "> " + text);
			}
		}

		public Player getKiller() {
			return killer;
		}
	}
}
