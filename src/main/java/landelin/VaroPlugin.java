/*
 * Runs a Varo event on a Bukkit server. Players are registered with two lives, /varo create locks
 * a world with region flags, /varo start counts down and unlocks it, and /varo stats reports
 * remaining lives. Lives are kept in two name-keyed maps that mirror the config sections 2Leben
 * and 1Leben. The maps are loaded at enable, changed by register and by the death listener, and
 * written back through inConfigSpeichern and on disable. Messages and the world name come from
 * VaroConfig keys whose English defaults are added at enable.
 */
package landelin;

import java.util.HashMap;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.plugin.java.JavaPlugin;

public class VaroPlugin extends JavaPlugin {
	// HashMapS für spielerdaten / für schnellen zugriff
	HashMap<String, Boolean> zweiLeben = new HashMap<String, Boolean>();
	/**
	 * Together with zweiLeben this encodes lives per account name: true and false means two, false
	 * and true one, false and false out; a name in neither map also counts as out.
	 */
	HashMap<String, Boolean> einLeben = new HashMap<String, Boolean>();
	
	/**
	 * Null until the end of onEnable; the death listener reaches the maps through it.
	 */
	public static VaroPlugin plugin; // Plugin public
	
	@Override
	public void onEnable() {
		// Klasse/Listener registrieren
		new VaroNachricht(this);
		// Standardwerte setzen wenn nicht vorhanden
		englischeStandardwerte();
		// config initialisieren
		configLaden();
		plugin = this;
	}
	
	@Override
	public void onDisable() {
		// HashMap in config schreiben
		for (Map.Entry<String, Boolean> zweiLeben : this.zweiLeben.entrySet()) {
			getConfig().set("2Leben." + zweiLeben.getKey(), zweiLeben.getValue());
		}
		
		for (Map.Entry<String, Boolean> einLeben : this.einLeben.entrySet()) {
			getConfig().set("1Leben." + einLeben.getKey(), einLeben.getValue());
		}
		
		// Config speichern
		saveConfig();
	}
	
	/**
	 * Re-reads the file, fills both maps from 2Leben and 1Leben, sets the header and saves it.
	 * copyDefaults is switched on only after that save, so defaults added later reach the file on
	 * the next save.
	 */
	@SuppressWarnings("deprecation")
	private void configLaden() {
		// Config neu Laden
		reloadConfig();
		// Gespeicherte Leben in die HashMaps laden
		if (getConfig().isConfigurationSection("2Leben")) {
			for (String name : getConfig().getConfigurationSection("2Leben").getKeys(false)) {
				zweiLeben.put(name, getConfig().getBoolean("2Leben." + name));
			}
		}
		if (getConfig().isConfigurationSection("1Leben")) {
			for (String name : getConfig().getConfigurationSection("1Leben").getKeys(false)) {
				einLeben.put(name, getConfig().getBoolean("1Leben." + name));
			}
		}
		//Bemerkungen
		getConfig().options().header("VaroPlugin - Config.yml > Be careful when changing things!");
		//Config Speichern
		saveConfig();
		// Fehlende Standardwerte automatisch übernehmen
		getConfig().options().copyDefaults(true);
	}
	
	/**
	 * Returns false when no subcommand matches, permission is lacking or the argument count does
	 * not fit, which Bukkit treats as wrong usage.
	 */
	public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
		// Absender ermitteln: Spieler oder Konsole
		CommandSender p = sender;
		if (command.getName().equalsIgnoreCase("varo")) {
			if (args.length == 0) {
		        p.sendMessage(ChatColor.AQUA+"["+ChatColor.GREEN+"Varo"+ChatColor.AQUA+"] "+ChatColor.RED + "Type " + ChatColor.AQUA +"/varo help" + ChatColor.RED + "!");
		        return true;
			}
			 // Without varo.help this falls through to the later checks and ends in return false.
			 if (args[0].equalsIgnoreCase("help") && p.hasPermission("varo.help")) {
				 p.sendMessage(ChatColor.AQUA+"["+ChatColor.GREEN+"Varo"+ChatColor.AQUA+"] "+ChatColor.BLUE + "Varo Help");
				 p.sendMessage(ChatColor.GOLD + "   Commands:");
				 p.sendMessage(ChatColor.AQUA + "      /varo register <player>");
				 p.sendMessage(ChatColor.AQUA + "      /varo stats [player]");
				 p.sendMessage(ChatColor.AQUA + "      /varo start");
				 p.sendMessage(ChatColor.AQUA+"["+ChatColor.GREEN+"Varo"+ChatColor.AQUA+"]");
				 return true;
			 }
			 if (args[0].equalsIgnoreCase("create") && p.hasPermission("varo.create") && args.length == 2) {
				 String worldname = args[1];
				 // Runs as console so the sender's own permissions do not matter; in the given
				 // world's global region build and pvp are denied and invincible allowed, until
				 // start flips all three.
				 getServer().dispatchCommand(getServer().getConsoleSender(), "rg flag __global__ build -w " + worldname + " deny");
				 getServer().dispatchCommand(getServer().getConsoleSender(), "rg flag __global__ pvp -w " + worldname + " deny");
				 getServer().dispatchCommand(getServer().getConsoleSender(), "region flag __global__ invincible -w " + worldname + " allow");
				 // Saved at once so /varo start opens this world, also after a restart.
				 getConfig().set("VaroConfig.world", worldname);
				 saveConfig();
				 p.sendMessage(ChatColor.AQUA+"["+ChatColor.GREEN+"Varo"+ChatColor.AQUA+"] "+ChatColor.GOLD + getConfig().getString("VaroConfig.messages.create"));
				 return true;
			 }
			 // Exactly two arguments look up the named player; any other count shows the sender's
			 // own stats.
			 if (args[0].equalsIgnoreCase("stats") && p.hasPermission("varo.stats")) {
				 if (args.length == 2) {
					 // Reloaded so the lookup sees what the listener last saved; 2Leben is checked
					 // first, so true there shows 2 whatever 1Leben holds. Trace: after one death
					 // 2Leben is false and 1Leben true, giving 1; after the second both are false,
					 // giving the out message, as a name never registered does.
					 reloadConfig();
					 String targetplayer = args[1];
					 p.sendMessage(ChatColor.AQUA+"["+ChatColor.GREEN+"Varo"+ChatColor.AQUA+"] "+ChatColor.GREEN + "Zeige Statistiken von " + ChatColor.GOLD + targetplayer + ":");
					 if (getConfig().getBoolean("2Leben." + targetplayer)) {
						 p.sendMessage(ChatColor.AQUA+"["+ChatColor.GREEN+"Varo"+ChatColor.AQUA+"] "+ChatColor.GREEN + "Leben von " + ChatColor.GOLD + targetplayer + ChatColor.GREEN + ": " + ChatColor.RED + ChatColor.BOLD + "2.");
					 } else {
						 if (getConfig().getBoolean("1Leben." + targetplayer)) {
							 p.sendMessage(ChatColor.AQUA+"["+ChatColor.GREEN+"Varo"+ChatColor.AQUA+"] "+ChatColor.GREEN + "Leben von " + ChatColor.GOLD + targetplayer + ChatColor.GREEN + ": " + ChatColor.RED + ChatColor.BOLD + "1.");
						 } else {
							 p.sendMessage(ChatColor.AQUA+"["+ChatColor.GREEN+"Varo"+ChatColor.AQUA+"] "+ChatColor.GREEN + "Der Spieler " + ChatColor.GOLD + targetplayer + ChatColor.GREEN + " ist entweder raus oder hat nicht am Varo Event teilgenommen!");
						 }
					 }
					 return true;
				 } else {
					 // The own lookup uses the sender's account name, the key that register writes.
					 String targetplayer = p.getName();
					 p.sendMessage(ChatColor.AQUA+"["+ChatColor.GREEN+"Varo"+ChatColor.AQUA+"] "+ChatColor.GREEN + "Zeige Statistiken von " + ChatColor.GOLD + targetplayer + ":");
					 // No reload here; the in-memory config is the one inConfigSpeichern last
					 // saved and reloaded.
					 if (getConfig().getBoolean("2Leben." + targetplayer)) {
						 p.sendMessage(ChatColor.AQUA+"["+ChatColor.GREEN+"Varo"+ChatColor.AQUA+"] "+ChatColor.GREEN + "Leben von " + ChatColor.GOLD + targetplayer + ChatColor.GREEN + ": " + ChatColor.RED + ChatColor.BOLD + "2.");
					 } else {
						 if (getConfig().getBoolean("1Leben." + targetplayer)) {
							 p.sendMessage(ChatColor.AQUA+"["+ChatColor.GREEN+"Varo"+ChatColor.AQUA+"] "+ChatColor.GREEN + "Leben von " + ChatColor.GOLD + targetplayer + ChatColor.GREEN + ": " + ChatColor.RED + ChatColor.BOLD + "1.");				 
						 } else {
							 p.sendMessage(ChatColor.AQUA+"["+ChatColor.GREEN+"Varo"+ChatColor.AQUA+"] "+ChatColor.GREEN + "Der Spieler " + ChatColor.GOLD + targetplayer + ChatColor.GREEN + " ist entweder raus oder hat nicht am Varo Event teilgenommen!");
						 }
					 }
					 return true;
				 }
			 }
			 if (args[0].equalsIgnoreCase("register") && p.hasPermission("varo.register")) {
				 if (args.length == 2) {
					 String playername = args[1];
					 // Registering again resets the player to two lives, even after being out; the
					 // ban issued on the last death is not lifted here.
					 zweiLeben.put(playername, true);
					 einLeben.put(playername, false);
					 // The English default comes from englischeStandardwerte; every %player% is
					 // replaced by the typed name.
					 String registerMessage = getConfig().getString("VaroConfig.messages.register");
					 registerMessage = registerMessage.replace("%player%", playername);
					 p.sendMessage(ChatColor.AQUA+"["+ChatColor.GREEN+"Varo"+ChatColor.AQUA+"] "+ChatColor.GOLD + registerMessage);
					 // Saved at once so the new entry survives a restart and shows in /varo stats.
					 inConfigSpeichern();
					 return true;
				 }
			 }
			 if (args[0].equalsIgnoreCase("start") && p.hasPermission("varo.start")) {
				 // Eleven one-shot tasks on the main thread at 20 ticks per second: delay 0 shows
				 // 10s, delay 1*20 shows 9s, down to 9*20 showing 1s, and 10*20, ten seconds in,
				 // starts the game. Each task reads its message when it runs, not when scheduled.
				 Bukkit.getScheduler().scheduleSyncDelayedTask(this, new Runnable() {
					 public void run() {
						 Bukkit.broadcastMessage(ChatColor.AQUA+"["+ChatColor.GREEN+"Varo"+ChatColor.AQUA+"] "+ChatColor.RED + getConfig().getString("VaroConfig.messages.start.countdown") + " 10s!");
					 }
				 }, 0L);
				 Bukkit.getScheduler().scheduleSyncDelayedTask(this, new Runnable() {
					 public void run() {
						 Bukkit.broadcastMessage(ChatColor.AQUA+"["+ChatColor.GREEN+"Varo"+ChatColor.AQUA+"] "+ChatColor.RED + getConfig().getString("VaroConfig.messages.start.countdown") + " 9s!");
					 }
				 }, 1L*20L);
				 Bukkit.getScheduler().scheduleSyncDelayedTask(this, new Runnable() {
					 public void run() {
						 Bukkit.broadcastMessage(ChatColor.AQUA+"["+ChatColor.GREEN+"Varo"+ChatColor.AQUA+"] "+ChatColor.RED + getConfig().getString("VaroConfig.messages.start.countdown") + " 8s!");
					 }
				 }, 2L*20L);
				 Bukkit.getScheduler().scheduleSyncDelayedTask(this, new Runnable() {
					 public void run() {
						 Bukkit.broadcastMessage(ChatColor.AQUA+"["+ChatColor.GREEN+"Varo"+ChatColor.AQUA+"] "+ChatColor.RED + getConfig().getString("VaroConfig.messages.start.countdown") + " 7s!");
					 }
				 }, 3L*20L);
				 Bukkit.getScheduler().scheduleSyncDelayedTask(this, new Runnable() {
					 public void run() {
						 Bukkit.broadcastMessage(ChatColor.AQUA+"["+ChatColor.GREEN+"Varo"+ChatColor.AQUA+"] "+ChatColor.RED + getConfig().getString("VaroConfig.messages.start.countdown") + " 6s!");
					 }
				 }, 4L*20L);
				 Bukkit.getScheduler().scheduleSyncDelayedTask(this, new Runnable() {
					 public void run() {
						 Bukkit.broadcastMessage(ChatColor.AQUA+"["+ChatColor.GREEN+"Varo"+ChatColor.AQUA+"] "+ChatColor.RED + getConfig().getString("VaroConfig.messages.start.countdown") + " 5s!");
					 }
				 }, 5L*20L);
				 Bukkit.getScheduler().scheduleSyncDelayedTask(this, new Runnable() {
					 public void run() {
						 Bukkit.broadcastMessage(ChatColor.AQUA+"["+ChatColor.GREEN+"Varo"+ChatColor.AQUA+"] "+ChatColor.RED + getConfig().getString("VaroConfig.messages.start.countdown") + " 4s!");
					 }
				 }, 6L*20L);
				 Bukkit.getScheduler().scheduleSyncDelayedTask(this, new Runnable() {
					 public void run() {
						 Bukkit.broadcastMessage(ChatColor.AQUA+"["+ChatColor.GREEN+"Varo"+ChatColor.AQUA+"] "+ChatColor.RED + getConfig().getString("VaroConfig.messages.start.countdown") + " 3s!");
					 }
				 }, 7L*20L);
				 Bukkit.getScheduler().scheduleSyncDelayedTask(this, new Runnable() {
					 public void run() {
						 Bukkit.broadcastMessage(ChatColor.AQUA+"["+ChatColor.GREEN+"Varo"+ChatColor.AQUA+"] "+ChatColor.RED + getConfig().getString("VaroConfig.messages.start.countdown") + " 2s!");
					 }
				 }, 8L*20L);
				 Bukkit.getScheduler().scheduleSyncDelayedTask(this, new Runnable() {
					 public void run() {
						 Bukkit.broadcastMessage(ChatColor.AQUA+"["+ChatColor.GREEN+"Varo"+ChatColor.AQUA+"] "+ChatColor.RED + getConfig().getString("VaroConfig.messages.start.countdown") + " 1s!");
					 }
				 }, 9L*20L);
				 Bukkit.getScheduler().scheduleSyncDelayedTask(this, new Runnable() {
					 public void run() {
						 Bukkit.broadcastMessage(ChatColor.AQUA+"["+ChatColor.GREEN+"Varo"+ChatColor.AQUA+"] "+ChatColor.RED + getConfig().getString("VaroConfig.messages.start.start"));
						 // Regionen configurieren für Varo Event
						 String worldname = getConfig().getString("VaroConfig.world");
						 getServer().dispatchCommand(getServer().getConsoleSender(), "rg flag __global__ build -w " + worldname + " allow");
						 getServer().dispatchCommand(getServer().getConsoleSender(), "rg flag __global__ pvp -w " + worldname + " allow");
						 getServer().dispatchCommand(getServer().getConsoleSender(), "region flag __global__ invincible -w " + worldname + " deny");
					 }
				 }, 10L*20L);
				 return true;
			 }
		}
		return false;
	}
	
	//Schreibt den Inhalt der HashMaps in die Config
	public void inConfigSpeichern() {
		// Called by register and by the death listener after each life change; the final reload
		// makes the in-memory config match the saved file.
		for (Map.Entry<String, Boolean> zweiLeben : this.zweiLeben.entrySet()) {
			getConfig().set("2Leben." + zweiLeben.getKey(), zweiLeben.getValue());
		}
		for (Map.Entry<String, Boolean> einLeben : this.einLeben.entrySet()) {
			getConfig().set("1Leben." + einLeben.getKey(), einLeben.getValue());
		}
		saveConfig();
		reloadConfig();
	}
	
	//Englische Standardwerte einsetzen, wenn nicht vorhanden
    public void englischeStandardwerte() {
    	reloadConfig();
		// addDefault fills only keys the file lacks, so values edited by hand are kept;
		// copyDefaults then makes saveConfig write the missing ones out.
		getConfig().addDefault("VaroConfig.messages.start.countdown", "The game starts in");
		getConfig().addDefault("VaroConfig.messages.start.start", "The game starts!");
		getConfig().addDefault("VaroConfig.messages.register", "You have registered %player% successfully!");
		getConfig().addDefault("VaroConfig.messages.create", "The world has been configured for the Varo Event! Building and PVP is denied and Invincibility is allowed until the game starts with /varo start!");
		// Used by /varo start when /varo create has never set a world.
		getConfig().addDefault("VaroConfig.world", "world");
		// Fehlende Standardwerte automatisch übernehmen
		getConfig().options().copyDefaults(true);
		saveConfig();
    }
	
}
