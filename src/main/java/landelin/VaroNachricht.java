/*
 * Turns player-caused deaths into Varo life losses. When a death has a killer, the handler
 * rewrites the death message. It then moves the victim from two lives to one or, on the last life,
 * bans them through the console and announces it. Life state sits in the plugin's zweiLeben and
 * einLeben maps, reached through the static VaroPlugin.plugin, and each change is written back to
 * the config with inConfigSpeichern.
 */
package landelin;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.PlayerDeathEvent;

public class VaroNachricht implements Listener {
	
	/**
	 * Registration happens in the constructor, so creating the object is all onEnable needs to do;
	 * the handler reads VaroPlugin.plugin only when an event fires, after onEnable has set it.
	 */
	public VaroNachricht (VaroPlugin varoPlugin) {
		// Event registrieren
		varoPlugin.getServer().getPluginManager().registerEvents(this, varoPlugin);
	}
	
	@EventHandler
	public void onPlayerTot (PlayerDeathEvent ev) {
		final Player killed = ev.getEntity();
		final Player killer = ev.getEntity().getKiller();
		final String killername = killer != null ? killer.getName() : null;
		// Deaths without a player killer return here without touching the message or any lives.
		if (killer != null) {
			// Todesnachricht Standard abändern
			VaroPlugin.plugin.reloadConfig();
			// The key is the victim's display name; a missing key reads as false and selects the
			// second block, whose life steps match the first.
			boolean isSet = VaroPlugin.plugin.getConfig().getBoolean(killed.getDisplayName());
			if (isSet == true) {
			ev.setDeathMessage(ChatColor.AQUA+"["+ChatColor.GREEN+"Varo"+ChatColor.AQUA+"] "+ChatColor.RED + ev.getEntity().getDisplayName() + " " + "wurde von" + " " + killername + " " + "getötet!");
			// Both maps are keyed by account name, as register writes them; a player who is in
			// neither reads as false and keeps no lives to lose.
			if (VaroPlugin.plugin.zweiLeben.getOrDefault(killed.getName(), false)==true) {
				VaroPlugin.plugin.getServer().broadcastMessage(ChatColor.AQUA+"["+ChatColor.GREEN+"Varo"+ChatColor.AQUA+"] "+ev.getEntity().getDisplayName()+ " " + "hat ein Leben weniger!");
				// Reloading drops unsaved in-memory config edits before inConfigSpeichern writes
				// both maps and saves. Trace: after register zweiLeben is true and einLeben false;
				// the first kill leaves false and true, so the next kill takes the branch below.
				VaroPlugin.plugin.reloadConfig();
				VaroPlugin.plugin.zweiLeben.put(killed.getName(), false);
				VaroPlugin.plugin.einLeben.put(killed.getName(), true);
				VaroPlugin.plugin.inConfigSpeichern();
			} else {
				if (VaroPlugin.plugin.einLeben.getOrDefault(killed.getName(), false)==true) {
					VaroPlugin.plugin.reloadConfig();
					// Last life: einLeben becomes false, so the player now reads as out in both
					// maps and in /varo stats; the ban runs from the console, so the victim's
					// permissions play no part.
					VaroPlugin.plugin.einLeben.put(killed.getName(), false);
					VaroPlugin.plugin.saveConfig();
					VaroPlugin.plugin.inConfigSpeichern();
					VaroPlugin.plugin.getServer().dispatchCommand(VaroPlugin.plugin.getServer().getConsoleSender(), "ban " + killed.getName() + " Du bist raus!");
					Bukkit.broadcastMessage(ChatColor.AQUA+"["+ChatColor.GREEN+"Varo"+ChatColor.AQUA+"] "+ChatColor.GOLD+"Der Spieler "+ killed.getDisplayName() + " ist raus!");
				}
			}
			}
			if (isSet == false) {
				ev.setDeathMessage(ChatColor.AQUA+"["+ChatColor.GREEN+"Varo"+ChatColor.AQUA+"] "+ChatColor.RED + ev.getEntity().getDisplayName() + " " + "wurde von" + " " + killername + " " + "getötet!");
				if (VaroPlugin.plugin.zweiLeben.getOrDefault(killed.getName(), false)==true) {
					VaroPlugin.plugin.getServer().broadcastMessage(ChatColor.AQUA+"["+ChatColor.GREEN+"Varo"+ChatColor.AQUA+"] "+ev.getEntity().getDisplayName()+ " " + "hat ein Leben weniger!");
					VaroPlugin.plugin.reloadConfig();
					VaroPlugin.plugin.zweiLeben.put(killed.getName(), false);
					VaroPlugin.plugin.einLeben.put(killed.getName(), true);
					VaroPlugin.plugin.inConfigSpeichern();
				} else {
					if (VaroPlugin.plugin.einLeben.getOrDefault(killed.getName(), false)==true) {
						VaroPlugin.plugin.reloadConfig();
						VaroPlugin.plugin.einLeben.put(killed.getName(), false);
						VaroPlugin.plugin.saveConfig();
						VaroPlugin.plugin.inConfigSpeichern();
						VaroPlugin.plugin.getServer().dispatchCommand(VaroPlugin.plugin.getServer().getConsoleSender(), "ban " + killed.getName() + " Du bist raus!");
						Bukkit.broadcastMessage(ChatColor.AQUA+"["+ChatColor.GREEN+"Varo"+ChatColor.AQUA+"] "+ChatColor.GOLD+"Der Spieler "+ killed.getDisplayName() + " ist raus!");
					}
				}
			}
		}
	}
	
}
