// Stand-in for the youmi SDK's BackgroundExecutor (net.youmi.android.core.runtime): runs a task on
// a thread of its own.
package net.youmi.android.core.runtime;

public class BackgroundExecutor {

	public static void execute(Runnable task) {
		new Thread(task, "youmi-background").start();
	}
}
