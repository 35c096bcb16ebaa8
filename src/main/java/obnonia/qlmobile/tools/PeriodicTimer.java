/*
 * Calls the listener's onTick on a java.util.Timer thread after inittime, then every period
 * milliseconds, until stop; start replaces any running schedule.
 */
package obnonia.qlmobile.tools;

import java.util.Timer;
import java.util.TimerTask;

public class PeriodicTimer {
	private Timer timer;
	private TickListener listener;

	public PeriodicTimer() {
	}

	public void start(long inittime, long period) {
		stop();
		// A cancelled Timer cannot schedule again, so each start builds a new one.
		timer = new Timer();
		timer.schedule(new TickTask(), inittime, period);
	}

	public void stop() {
		if (null != timer) {
			timer.cancel();
		}
		timer = null;
	}

	public void setListener(TickListener taskListener) {
		this.listener = taskListener;
	}

	public static interface TickListener {
		public void onTick();
	}

	class TickTask extends TimerTask {
		@Override
		public void run() {
			if (null != listener) {
				listener.onTick();
			}
		}
	}
}
