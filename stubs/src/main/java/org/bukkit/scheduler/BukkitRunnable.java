/*
 * A plain stand-in for the Bukkit server API, made for this project.
 */
package org.bukkit.scheduler;

import org.bukkit.plugin.Plugin;

import standin.Server;

/**
 * A task that the server runs at its tick; ticks are twentieths of a second.
 */
public abstract class BukkitRunnable implements Runnable {

	// The tick it runs at next
	private long next;
	// Ticks between runs, 0 for a task that runs once
	private long period;

	// Runs once, delay ticks from now (at the next tick at the soonest)
	public void runTaskLater(Plugin plugin, long delay) {
		schedule(delay, 0);
	}

	// A period under 1 runs every tick
	public void runTaskTimer(Plugin plugin, long delay, long period) {
		schedule(delay, Math.max(1, period));
	}

	private void schedule(long delay, long period) {
		this.next = Server.tick + Math.max(1, delay);
		this.period = period;
		Server.tasks.add(this);
	}

	public void cancel() {
		Server.tasks.remove(this);
	}

	/**
	 * Runs the task when it is due at this tick; a task that runs once leaves the scheduler.
	 */
	public void runIfDue(long tick) {
		if (tick < next)
			return;
		next = tick + period;
		if (period == 0)
			cancel();
		run();
	}
}
