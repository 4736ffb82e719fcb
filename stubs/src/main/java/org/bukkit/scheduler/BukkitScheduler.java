// Stand-in for the Bukkit API: tasks that run on the server's thread after a number of ticks.
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.plugin.java.JavaPlugin;

public class BukkitScheduler {
	private record Task(Runnable runnable, long due) {
	}

	private final List<Task> tasks = new ArrayList<>();
	private long currentTick;
	private int lastId;

	public int scheduleSyncDelayedTask(JavaPlugin plugin, Runnable task, long delay) {
		tasks.add(new Task(task, currentTick + delay));
		return ++lastId;
	}

	/** Advances one tick and hands out, in the order they were scheduled, the tasks now due. */
	public List<Runnable> nextTick() {
		currentTick++;
		List<Runnable> due = new ArrayList<>();
		tasks.removeIf(task -> task.due() <= currentTick && due.add(task.runnable()));
		return due;
	}
}
