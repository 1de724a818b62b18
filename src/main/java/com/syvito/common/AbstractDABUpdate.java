/*
 * Runs update passes one at a time, with a minimum interval between them. Only the caller that
 * sets the class-locked running flag goes on; the others return at once. A pass is skipped when
 * updates are disabled, when the singleton says to ignore or not check updates, or when the last
 * completed pass ended under the interval ago. Otherwise it calls the subclass's _run and forces a
 * database-updated post if the day changed with no reset in this pass, then records the completion
 * time and date. recheckForUpdates applies the same interval test before starting runUpdater on a
 * new thread.
 */
package com.syvito.common;

import com.syvito.helper.LogHelper;
import com.syvito.helper.StringHelper;

public abstract class AbstractDABUpdate {

	/**
	 * Zero means no pass has completed yet; both interval checks treat this case specially.
	 */
	public static long lastCompletedUpdateTMS = 0;
	public static long MIN_UPDATE_INTERVAL_TMS = 2 * 60 * 1000l; // 2 minutes
	public static String lastDateChecked = null;
	boolean ENABLED = true;
	static boolean running = false;
	private boolean has_reset = false;	
	
	public void run() {
		// The flag is tested and set under the class lock, so two threads can never both pass;
		// finally clears it on every exit path, including the early returns.
		synchronized (AbstractDABUpdate.class) {
			if (!running) {
				running = true;
			} else {
				return;
			}
		}
		try {
			if (!ENABLED) {
				LogHelper.error(true, this, "run", "updates are NOT enabled -- skipping");
				return;
			}

			if (AbstractDAB.instance.isIgnoreUpdates()) {
				LogHelper.debug(true, this, "run", "not running becase AbstractDAB.ignoreUpdates");
				return;
			}

			if (!AbstractDAB.instance.isCheckForUpdates()) {
				LogHelper.debug(true, this, "run", "not running becase !AbstractDAB.checkForUpdates");
				return;
			}
			
			long delta = System.currentTimeMillis() - lastCompletedUpdateTMS;
			// Example: a pass that completed 90,000 ms ago gives 90,000 < 120,000, so this one is
			// skipped; at 120,000 ms it proceeds.
			if (lastCompletedUpdateTMS != 0 && delta < MIN_UPDATE_INTERVAL_TMS) {
				LogHelper.debug(true, this, "run", "not running because last check was recent", "delta=", delta);
				return;
			}
			// Cleared before _run so that a databaseHasBeenUpdated call during _run is noticed; on
			// the first pass lastDateChecked is null, so no day-change post happens.
			has_reset = false;
			
			_run();
			
			// force a data update if the day has changed and no update happened during this run
			if (!has_reset && lastDateChecked != null && !StringHelper.isSame(lastDateChecked, AbstractDAB.nowAsDate())) {
				LogHelper.debug(true, AbstractDABUpdate.class, "resetApplicationForDayChange", "FORCE UPDATE - day has changed");
				databaseHasBeenUpdated();
			}
			
			lastCompletedUpdateTMS = System.currentTimeMillis();
			lastDateChecked = AbstractDAB.nowAsDate();
		} finally {
			running = false;
			AbstractDAB.instance.clearUpdateStatus();
		}
	}
	
	public abstract void _run();

	public void databaseHasBeenUpdated() {
		LogHelper.debug(true, this, "calling PostHelper.postDatabaseUpdated");
		PostHelper.postDatabaseUpdated(null);
		has_reset = true;
	}
	
	/**
	 * Calls <AbstractDAB.instance.runUpdater> on a new thread once an update
	 * has completed and at least MIN_UPDATE_INTERVAL_TMS has passed since.
	 */
	public static void recheckForUpdates() {
		if (lastCompletedUpdateTMS == 0) {
			LogHelper.debug(true, AbstractDABUpdate.class, "recheckForUpdates", "NO - because never run yet");
		} else {
			long delta = System.currentTimeMillis() - lastCompletedUpdateTMS;
			LogHelper.debug(true, AbstractDABUpdate.class, "recheckForUpdates", "lastCompletedUpdateTMS=", lastCompletedUpdateTMS, "delta-from-last-cleanup=", delta, "MIN_UPDATE_INTERVAL_TMS=", MIN_UPDATE_INTERVAL_TMS);
			// Example: with a delta of 150,000 ms against 120,000, a thread is started.
			if (delta >= MIN_UPDATE_INTERVAL_TMS) {
				new Thread() {
					@Override
					public void run() {
						AbstractDAB.instance.runUpdater();
					}
				}.start();
			}
		}
	}

}
