// Stand-in for the Bukkit API: only what the plug-ins call, written from their calls.
package org.bukkit;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

/** Loads plug-ins from their plugin.yml and routes commands to them. */
public abstract class Server {
	private final File folder;
	private final PluginManager pluginManager = new PluginManager();
	private final Map<String, Command> commands = new HashMap<String, Command>();
	private final Map<String, JavaPlugin> executors = new HashMap<String, JavaPlugin>();
	private final Set<String> defaultPermissions = new HashSet<String>();

	protected Server(File folder) {
		this.folder = folder;
	}

	public abstract CommandSender getConsoleSender();

	public PluginManager getPluginManager() {
		return pluginManager;
	}

	/** Loads the plug-in in a jar or classes folder, with its data folder under plugins/, and enables it. */
	@SuppressWarnings("unchecked")
	public JavaPlugin load(File file) throws Exception {
		URLClassLoader loader = new URLClassLoader(new URL[] { file.toURI().toURL() }, getClass().getClassLoader());
		Map<String, Object> description;
		try (InputStream in = loader.findResource("plugin.yml").openStream()) {
			description = new Yaml().load(in);
		}
		String name = (String) description.get("name");
		JavaPlugin plugin = (JavaPlugin) loader.loadClass((String) description.get("main")).getDeclaredConstructor().newInstance();
		Map<String, Map<String, Object>> declared = (Map<String, Map<String, Object>>) description.get("commands");
		for (Map.Entry<String, Map<String, Object>> entry : declared.entrySet()) {
			commands.put(entry.getKey(), new Command(entry.getKey(), (String) entry.getValue().get("usage")));
			executors.put(entry.getKey(), plugin);
		}
		Map<String, Map<String, Object>> permissions = (Map<String, Map<String, Object>>) description.get("permissions");
		for (Map.Entry<String, Map<String, Object>> entry : permissions.entrySet()) {
			if (Boolean.TRUE.equals(entry.getValue().get("default"))) {
				defaultPermissions.add(entry.getKey());
			}
		}
		plugin.init(name, new File(folder, "plugins/" + name), this);
		plugin.onEnable();
		return plugin;
	}

	/** Whether plugin.yml gives this node to every player. */
	public boolean isDefaultPermission(String node) {
		return defaultPermissions.contains(node);
	}

	/** Runs a command line without its slash; one that no plug-in declares is only printed. */
	public boolean dispatchCommand(CommandSender sender, String line) {
		String[] words = line.trim().split(" +");
		String label = words[0].toLowerCase();
		Command command = commands.get(label);
		if (command == null) {
			getConsoleSender().sendMessage("Server ran: " + line);
			return false;
		}
		String[] args = Arrays.copyOfRange(words, 1, words.length);
		if (!executors.get(label).onCommand(sender, command, words[0], args) && command.getUsage() != null) {
			sender.sendMessage(command.getUsage());
		}
		return true;
	}
}
