/*
 * Drives the app under Robolectric the way a user would. The constructor routes AsyncTask work
 * onto a real thread pool and counts it, opens the activity and reports Wi-Fi connected. step maps
 * a step name to a restart, a Wi-Fi change, the search key, typing, a dialog button or list pick,
 * or a view or menu item found by its R.id field name. After every action, settle waits until both
 * the pool and the main looper are idle. screen reports only what changed since its last call,
 * using logShown, logVisible and dialogShown as its marks.
 */
package com.caldetor.rokumote;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.FallbackEventHandler;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

/**
 * The host's part, for the start and the tests: the phone on a Wi-Fi network,
 * RemoteInterfaceActivity through its lifecycle, and the user's steps.
 */
class Phone {
	ActivityController<RemoteInterfaceActivity> controller;
	RemoteInterfaceActivity activity;
	/**
	 * Counts tasks handed over but not yet finished. It is raised before the pool gets the task,
	 * so settle never sees zero while a task waits to start.
	 */
	private final AtomicInteger running = new AtomicInteger();
	/**
	 * A cached pool runs tasks on their own threads, so blocking network calls don't run on the
	 * test thread.
	 */
	private final ExecutorService pool = Executors.newCachedThreadPool();
	/**
	 * Length of the status log already reported. screen prints only the text past it, and start
	 * resets it because the new activity has its own log view.
	 */
	private int logShown;
	/**
	 * The last dialog reported, compared by identity so a dialog still on screen isn't printed
	 * twice.
	 */
	private Dialog dialogShown;
	private boolean logVisible;

	/** A new app process: Wi-Fi state unknown until the phone's first broadcast. */
	Phone() {
		// wifi is a static field of the activity, so without this reset it would keep its value
		// from an earlier Phone.
		RemoteInterfaceActivity.wifi = RemoteInterfaceActivity.WIFI_UNKNOWN;
		// Each task is counted before it reaches the pool and uncounted in finally, so a task that
		// throws still lets settle finish.
		ShadowPausedAsyncTask.overrideExecutor(task -> {
			running.incrementAndGet();
			pool.execute(() -> {
				try {
					task.run();
				} finally {
					running.decrementAndGet();
				}
			});
		});
		((WifiManager) context().getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(true);
		start();
		wifi(true);
	}

	private static Context context() {
		return RuntimeEnvironment.getApplication();
	}

	/** Opens the remote screen, as the launcher does. */
	void start() {
		// setup takes the activity through create, start and resume, so its menu, views and
		// receivers are in place.
		controller = Robolectric.buildActivity(RemoteInterfaceActivity.class).setup();
		activity = controller.get();
		logShown = 0;
		// The status log starts out visible, so screen reports only a later change.
		logVisible = true;
		settle();
	}

	/** The phone joins or leaves the Wi-Fi network; Wi-Fi stays enabled. */
	void wifi(boolean connected) {
		// The arguments are detailed state, network type, subtype 0, available true, and the
		// coarse state.
		NetworkInfo info = ShadowNetworkInfo.newInstance(
				connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true,
				connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
		ConnectivityManager connectivity =
				(ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, info);
		// The active network is null when disconnected, as on a phone with no connection.
		shadowOf(connectivity).setActiveNetworkInfo(connected ? info : null);
		// The broadcast carries the NetworkInfo extra. The activity's receiver gets it through the
		// main looper, which settle runs.
		context().sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION)
				.putExtra(WifiManager.EXTRA_NETWORK_INFO, info));
		settle();
	}

	/** Carries out one of the user's steps (see README) and returns what the screen newly shows. */
	String step(String step) {
		if (step.equals("restart")) {
			// The old activity goes through its full teardown before a new one starts. Static
			// fields and saved preferences survive, as they would in the same process.
			controller.pause().stop().destroy();
			start();
		} else if (step.startsWith("wifi:")) {
			((WifiManager) context().getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(!step.equals("wifi:disable"));
			wifi(step.equals("wifi:on"));
		} else if (step.equals("key:SEARCH")) {
			key(KeyEvent.KEYCODE_SEARCH);
		} else if (step.startsWith("type:")) {
			// Needs a dialog on screen, and fills the first EditText found in its view tree.
			views(dialog().getWindow().getDecorView(), EditText.class).get(0).setText(step.substring("type:".length()));
		} else if (!dialogStep(step)) {
			int id;
			try {
				// Reflection on the generated R.id class turns a name such as "Home" into its
				// resource ID. An unknown name becomes an IllegalArgumentException.
				id = R.id.class.getField(step).getInt(null);
			} catch (ReflectiveOperationException e) {
				throw new IllegalArgumentException("Unknown step: " + step);
			}
			// A view in the layout takes precedence over a menu item with the same ID.
			View view = activity.findViewById(id);
			if (view != null) {
				tap(view);
			} else if (menu().findItem(id) != null) {
				shadowOf(activity).clickMenuItem(id);
			} else {
				throw new IllegalArgumentException("No view or menu item: " + step);
			}
		}
		settle();
		return screen();
	}

	/** Clicks a button of the dialog on screen, or picks the list entry that starts with the step. */
	private boolean dialogStep(String step) {
		AlertDialog dialog = dialog();
		if (dialog == null) {
			return false;
		}
		// Buttons match by exact text first. List entries then match by prefix, and the first
		// match wins, e.g. "Prime" picks "Prime Video".
		for (TextView button : buttons(dialog)) {
			if (button.getText().toString().equals(step)) {
				button.performClick();
				return true;
			}
		}
		List<String> entries = entries(dialog);
		for (int i = 0; i < entries.size(); i++) {
			if (entries.get(i).startsWith(step)) {
				ListView list = dialog.getListView();
				// A row view is built from the adapter for the click, and position and ID are both
				// i.
				list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
				return true;
			}
		}
		return false;
	}

	/** The new status-log lines, then the dialog on screen when it is new. */
	String screen() {
		StringBuilder out = new StringBuilder();
		String log = activity.dump.getText().toString();
		// The limit -1 keeps trailing empty strings, and the isEmpty check drops them, so e.g. new
		// text "a\nb\n" prints two lines.
		for (String line : log.substring(logShown).split("\n", -1)) {
			if (!line.isEmpty()) {
				out.append("  log: ").append(line).append('\n');
			}
		}
		logShown = log.length();
		// Only a change in visibility is reported. isShown is also false when an ancestor is
		// hidden.
		if (activity.dumpBox.isShown() != logVisible) {
			logVisible = !logVisible;
			out.append(logVisible ? "  (status log shown)\n" : "  (status log hidden)\n");
		}
		AlertDialog dialog = dialog();
		// A dialog that was already showing at the last call is not printed again.
		if (dialog != null && dialog != dialogShown) {
			dialogShown = dialog;
			out.append("  dialog: ").append(shadowOf(dialog).getTitle()).append('\n');
			CharSequence message = shadowOf(dialog).getMessage();
			if (message != null && message.length() > 0) {
				out.append("    ").append(message).append('\n');
			}
			for (String entry : entries(dialog)) {
				out.append("    - ").append(entry).append('\n');
			}
			for (TextView button : buttons(dialog)) {
				out.append("    [").append(button.getText()).append("]\n");
			}
		}
		return out.toString();
	}

	/** The options menu, as the activity makes it. */
	Menu menu() {
		// A fresh RoboMenu is filled by onCreateOptionsMenu on each call, so it shows the
		// activity's current menu.
		Menu menu = new RoboMenu(activity);
		activity.onCreateOptionsMenu(menu);
		return menu;
	}

	/** The dialog on screen, or null. */
	AlertDialog dialog() {
		// Only the latest dialog counts. A dialog that isn't an AlertDialog, or one already
		// dismissed, gives null.
		Dialog latest = ShadowDialog.getLatestDialog();
		return latest instanceof AlertDialog && latest.isShowing() ? (AlertDialog) latest : null;
	}

	/** The buttons a dialog shows. */
	private static List<TextView> buttons(AlertDialog dialog) {
		List<TextView> buttons = new ArrayList<>();
		for (int which : new int[] {DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEUTRAL,
				DialogInterface.BUTTON_NEGATIVE}) {
			// Buttons are listed positive, neutral, negative. Absent or hidden ones, such as an
			// unused neutral button, are left out.
			if (dialog.getButton(which) != null && dialog.getButton(which).isShown()) {
				buttons.add(dialog.getButton(which));
			}
		}
		return buttons;
	}

	/** The list entries of a dialog, each its rows' texts joined by " / ". */
	static List<String> entries(AlertDialog dialog) {
		List<String> entries = new ArrayList<>();
		ListView list = dialog.getListView();
		ListAdapter adapter = list == null ? null : list.getAdapter();
		// A dialog with no list, such as a plain message dialog, gives an empty list.
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			List<String> texts = new ArrayList<>();
			for (TextView text : views(adapter.getView(i, null, list), TextView.class)) {
				texts.add(text.getText().toString());
			}
			entries.add(String.join(" / ", texts));
		}
		return entries;
	}

	/** The views of a type in a view tree, in layout order. */
	private static <T extends View> List<T> views(View view, Class<T> type) {
		List<T> views = new ArrayList<>();
		// A matching view isn't searched further, so e.g. an EditText, itself a TextView, is
		// returned alone.
		if (type.isInstance(view)) {
			views.add(type.cast(view));
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				views.addAll(views(((ViewGroup) view).getChildAt(i), type));
			}
		}
		return views;
	}

	/** A finger's tap in the middle of a view. */
	private void tap(View view) {
		// Down and up share one timestamp, so the pair reads as a tap rather than a long press.
		long now = SystemClock.uptimeMillis();
		float x = view.getWidth() / 2f;
		float y = view.getHeight() / 2f;
		for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
			MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
			view.dispatchTouchEvent(event);
			event.recycle();
		}
	}

	/** A press of one of the phone's keys: the window first, then the system's fallback handler, as the view root does. */
	private void key(int keyCode) {
		View decor = activity.getWindow().getDecorView();
		// The fallback handler is a private field of the view root, so it is read by reflection
		// and given the decor view to act on.
		FallbackEventHandler fallback = ReflectionHelpers.getField(decor.getViewRootImpl(), "mFallbackEventHandler");
		fallback.setView(decor);
		for (int action : new int[] {KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP}) {
			KeyEvent event = new KeyEvent(action, keyCode);
			// Only events the window leaves unhandled reach the fallback.
			if (!decor.dispatchKeyEvent(event)) {
				fallback.dispatchKeyEvent(event);
			}
		}
	}

	/** Waits for the background work and the main looper to finish what the last step started. */
	void settle() {
		ShadowLooper main = shadowOf(Looper.getMainLooper());
		while (true) {
			// A finished task may post its result to the looper, and a looper message may start
			// new background work. The loop therefore ends only when neither side has anything
			// left.
			main.idle();
			if (running.get() == 0 && main.isIdle()) {
				return;
			}
			try {
				// Polls every 20 ms with no time limit, so it waits as long as any task runs.
				Thread.sleep(20);
			} catch (InterruptedException e) {
				// Restores the interrupt flag and stops waiting.
				Thread.currentThread().interrupt();
				return;
			}
		}
	}
}
