package com.syvito.common;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * In-app notifications ("posts"). post(intent, "Name") calls public onPostName(Intent) on every
 * registered activity that has one, on the main thread. Activities register in onCreate and
 * unregister in onDestroy.
 */
public class PostHelper {

	private static final List<Activity> activities = new ArrayList<Activity>();

	public static void onCreate(Activity _activity) {
		synchronized (activities) {
			activities.add(_activity);
		}
	}

	public static void onDestroy(Activity _activity) {
		synchronized (activities) {
			activities.remove(_activity);
		}
	}

	public static void postDatabaseUpdated(Intent _intent) {
		post(_intent, "DatabaseUpdated");
	}

	/**
	 * May be called from any thread; _intent (may be null) is handed to the handlers.
	 */
	public static void post(final Intent _intent, final String _name) {
		Runnable delivery = new Runnable() {
			public void run() {
				deliver(_intent, _name);
			}
		};
		if (Looper.myLooper() == Looper.getMainLooper()) {
			delivery.run();
		} else {
			new Handler(Looper.getMainLooper()).post(delivery);
		}
	}

	/**
	 * Calls the handler of each activity registered at the time of delivery.
	 */
	private static void deliver(Intent _intent, String _name) {
		List<Activity> targets;
		synchronized (activities) {
			targets = new ArrayList<Activity>(activities);
		}
		for (Activity activity : targets) {
			Method handler;
			try {
				handler = activity.getClass().getMethod("onPost" + _name, Intent.class);
			} catch (NoSuchMethodException x) {
				continue;
			}
			try {
				handler.invoke(activity, _intent);
			} catch (IllegalAccessException x) {
				throw new IllegalStateException(x);
			} catch (InvocationTargetException x) {
				Throwable cause = x.getCause();
				if (cause instanceof RuntimeException) {
					throw (RuntimeException) cause;
				}
				if (cause instanceof Error) {
					throw (Error) cause;
				}
				throw new IllegalStateException(cause);
			}
		}
	}
}
