// Stand-in for the server's API: the scheduler. A task handed to the server thread waits in a
// queue until the host runs it on its own thread.
package org.bukkit.scheduler;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import org.bukkit.plugin.java.JavaPlugin;

public class BukkitScheduler {
	private final BlockingQueue<Runnable> queue = new LinkedBlockingQueue<>();

	public void runTask(JavaPlugin plugin, Runnable task) { queue.add(task); }

	/** Host side: runs the waiting tasks, then those that come within the given time, on the calling thread. */
	public void runFor(long millis) throws InterruptedException {
		long end = System.currentTimeMillis() + millis;
		for (;;) {
			Runnable task = queue.poll(Math.max(0, end - System.currentTimeMillis()), TimeUnit.MILLISECONDS);
			if (task == null && System.currentTimeMillis() >= end) return;
			if (task != null) task.run();
		}
	}
}
