// Stand-in for the Bukkit API: who sends a command, the console or a player.
package org.bukkit.command;

import org.bukkit.Server;

public class CommandSender {
	protected final Server server;
	private boolean op;

	public CommandSender(Server server, boolean op) {
		this.server = server;
		this.op = op;
	}

	public String getName() {
		return "CONSOLE";
	}

	public void sendMessage(String message) {
		server.print(message);
	}

	/** No permission is declared, so only an op holds one. */
	public boolean hasPermission(String permission) {
		return op;
	}

	public void setOp(boolean op) {
		this.op = op;
	}
}
