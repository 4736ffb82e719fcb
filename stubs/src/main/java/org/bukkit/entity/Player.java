// Stand-in for the Bukkit API: an online player, who sends commands and can be killed.
package org.bukkit.entity;

import org.bukkit.Server;
import org.bukkit.command.CommandSender;

public class Player extends CommandSender {
	private final String name;
	private String displayName;
	private Player killer;

	public Player(Server server, String name) {
		super(server, false);
		this.name = name;
		this.displayName = name;
	}

	@Override
	public String getName() {
		return name;
	}

	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public Player getKiller() {
		return killer;
	}

	public void setKiller(Player killer) {
		this.killer = killer;
	}

	@Override
	public void sendMessage(String message) {
		// Bukkit sends this to the player's chat; this stub prints it, name-prefixed.
		server.print("[" + name + "] " + message);
	}
}
