// Stand-in for the Bukkit server: loads the plugin jars in ./plugins, ticks 20 times a second and takes
// console lines from standard input. Not a game server: there is no world, and other plugins' commands
// are only printed.
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.yaml.snakeyaml.Yaml;

/**
 * Unlike this class, Bukkit's Server is an interface that plugins never construct.
 */
public class Server {
	private record Declared(JavaPlugin plugin, Command command, String usage) {
	}

	private final File folder;
	private final PrintStream out;
	private final PluginManager pluginManager = new PluginManager();
	private final BukkitScheduler scheduler = new BukkitScheduler();
	private final CommandSender console = new CommandSender(this, true);
	private final Map<String, Player> players = new HashMap<>();
	private final Map<String, Declared> commands = new HashMap<>();
	private final List<JavaPlugin> plugins = new ArrayList<>();
	private boolean running = true;

	public Server(File folder, PrintStream out) {
		this.folder = folder;
		this.out = out;
		Bukkit.server = this;
	}

	/** Loads the plugin whose plugin.yml the class loader holds, as for each jar in plugins/. */
	@SuppressWarnings("unchecked")
	public JavaPlugin load(ClassLoader loader) throws Exception {
		Map<String, Object> description;
		try (InputStream in = loader.getResource("plugin.yml").openStream()) {
			description = new Yaml().load(in);
		}
		JavaPlugin plugin = (JavaPlugin) loader.loadClass((String) description.get("main")).getDeclaredConstructor().newInstance();
		plugin.init(this, new File(folder, "plugins/" + description.get("name")));
		Map<String, Map<String, Object>> declared = (Map<String, Map<String, Object>>) description.getOrDefault("commands", Map.of());
		declared.forEach((name, command) -> commands.put(name.toLowerCase(),
				new Declared(plugin, new Command(name), command == null ? null : (String) command.get("usage"))));
		plugins.add(plugin);
		plugin.onEnable();
		print("Enabled " + description.get("name"));
		return plugin;
	}

	public void loadPlugins() throws Exception {
		File[] jars = new File(folder, "plugins").listFiles((dir, name) -> name.endsWith(".jar"));
		for (File jar : jars == null ? new File[0] : jars) {
			load(new URLClassLoader(new URL[] { jar.toURI().toURL() }, getClass().getClassLoader()));
		}
	}

	/** Handles one console line: op, as, nick, kill, stop, or a command from the console. */
	public void handle(String line) {
		String[] words = line.trim().split(" +", 3);
		try {
			switch (words[0]) {
			case "" -> {
			}
			case "op" -> {
				player(words[1]).setOp(true);
				print("Made " + words[1] + " a server operator");
			}
			case "as" -> dispatchCommand(player(words[1]), words[2]);
			case "nick" -> player(words[1]).setDisplayName(words[2]);
			case "kill" -> {
				Player victim = player(words[1]);
				victim.setKiller(words.length > 2 ? player(words[2]) : null);
				PlayerDeathEvent event = new PlayerDeathEvent(victim, victim.getName() + " died");
				pluginManager.callEvent(event);
				if (event.getDeathMessage() != null) {
					broadcastMessage(event.getDeathMessage());
				}
			}
			case "stop" -> {
				running = false;
				plugins.forEach(JavaPlugin::onDisable);
			}
			default -> dispatchCommand(console, line.trim());
			}
		} catch (Exception e) {
			e.printStackTrace(out);
		}
	}

	/** Advances one tick: runs the scheduled tasks that are due. */
	public void tick() {
		for (Runnable task : scheduler.nextTick()) {
			try {
				task.run();
			} catch (Exception e) {
				e.printStackTrace(out);
			}
		}
	}

	private Player player(String name) {
		return players.computeIfAbsent(name, joining -> new Player(this, joining));
	}

	/** A plugin's command goes to its onCommand; any other command line is printed, not carried out. */
	public boolean dispatchCommand(CommandSender sender, String commandLine) {
		String[] words = commandLine.split(" ");
		Declared declared = commands.get(words[0].toLowerCase());
		// A command that no plugin declares, such as ban, is only printed and gives false here.
		// Bukkit would run the server's own commands such as ban.
		if (declared == null) {
			print(commandLine);
			return false;
		}
		if (!declared.plugin().onCommand(sender, declared.command(), words[0], Arrays.copyOfRange(words, 1, words.length))
				&& declared.usage() != null) {
			sender.sendMessage(declared.usage().replace("<command>", words[0]));
		}
		return true;
	}

	/**
	 * Bukkit's broadcastMessage returns the number of recipients. This one returns nothing and
	 * prints with a [Broadcast] prefix.
	 */
	public void broadcastMessage(String message) {
		print("[Broadcast] " + message);
	}

	/** Prints a line to the server's output, without colour codes. */
	public void print(String message) {
		out.println(message.replaceAll("\u00a7.", ""));
	}

	public PluginManager getPluginManager() {
		return pluginManager;
	}

	public BukkitScheduler getScheduler() {
		return scheduler;
	}

	public CommandSender getConsoleSender() {
		return console;
	}

	public static void main(String[] args) throws Exception {
		Server server = new Server(new File("."), new PrintStream(new FileOutputStream(FileDescriptor.out), true, StandardCharsets.UTF_8));
		server.loadPlugins();
		BlockingQueue<String> lines = new LinkedBlockingQueue<>();
		Thread reader = new Thread(() -> {
			try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in))) {
				for (String line; (line = in.readLine()) != null;) {
					lines.add(line);
				}
			} catch (Exception e) {
				e.printStackTrace(server.out);
			}
			lines.add("stop");
		});
		reader.setDaemon(true);
		reader.start();
		while (server.running) {
			for (String line; server.running && (line = lines.poll()) != null;) {
				server.handle(line);
			}
			server.tick();
			Thread.sleep(50);
		}
	}
}
