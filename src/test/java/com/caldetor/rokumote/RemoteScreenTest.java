/*
 * Checks the remote screen's layout and menu, and that the Wi-Fi receiver is registered only while
 * the activity is resumed. It also checks how the static wifi state and the status log follow
 * Wi-Fi steps and the status-bar menu item. No player is involved.
 */
package com.caldetor.rokumote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.wifi.WifiManager;
import android.view.Menu;
import android.view.View;
import android.widget.Button;

import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The remote screen, Wi-Fi status and the status-log toggle. */
@RunWith(RobolectricTestRunner.class)
public class RemoteScreenTest {
	/**
	 * The twelve remote buttons, the same set PlayerJobsTest presses by name.
	 */
	static final int[] BUTTONS = {R.id.Back, R.id.Up, R.id.Home, R.id.Left, R.id.Select, R.id.Right,
			R.id.InstantReplay, R.id.Down, R.id.Info, R.id.Rew, R.id.Play, R.id.Fwd};
	/**
	 * The subset of BUTTONS that must also be RokuDirectionalPadButton.
	 */
	static final int[] PAD = {R.id.Up, R.id.Down, R.id.Left, R.id.Right, R.id.Select};
	static final int[] MENU = {R.id.menu_scan, R.id.menu_manual, R.id.menu_statusbar, R.id.menu_channels,
			R.id.menu_text, R.id.menu_search};

	@Test
	public void startOpensTheRemoteScreenAndFollowsWifiWhileResumed() {
		Phone phone = new Phone();
		RemoteInterfaceActivity activity = phone.activity;
		for (int id : BUTTONS) {
			assertTrue(activity.findViewById(id) instanceof Button);
		}
		for (int id : PAD) {
			assertTrue(activity.findViewById(id) instanceof RokuDirectionalPadButton);
		}
		// The log text view sits directly inside dumpBox, the box that the status-bar item hides
		// and shows.
		assertSame(activity.dumpBox, activity.findViewById(R.id.dump).getParent());
		assertTrue(activity.findViewById(R.id.ad) instanceof AdView);
		Menu menu = phone.menu();
		// Equal sizes mean the menu holds no items beyond these six.
		assertEquals(MENU.length, menu.size());
		for (int id : MENU) {
			assertTrue(menu.findItem(id).getTitle().length() > 0);
		}
		Intent wifi = new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION);
		// The receiver is present while the activity is resumed and gone after pause.
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).hasReceiverForIntent(wifi));
		phone.controller.pause();
		assertFalse(shadowOf(RuntimeEnvironment.getApplication()).hasReceiverForIntent(wifi));
	}

	@Test
	public void scanAndManualRefuseOnceWifiIsOffOrThePhoneLeavesTheNetwork() {
		Phone phone = new Phone();
		// The constructor's wifi(true) leaves the connected message last in the log.
		assertTrue(phone.screen().endsWith("  log: You're connected to a wifi network now.\n"));
		assertEquals(RemoteInterfaceActivity.WIFI_CONNECTED, RemoteInterfaceActivity.wifi);
		// The refusal text comes from the string resource, so only the resource decides its
		// wording.
		String refused = "  log: " + phone.activity.getString(R.string.wifi_error) + "\n";
		// wifi:disable gives WIFI_OFF and wifi:off gives WIFI_ON. In both cases scan is refused,
		// and manual is refused too, with no dialog opened.
		assertEquals("  log: Your wifi is now off.\n", phone.step("wifi:disable"));
		assertEquals(RemoteInterfaceActivity.WIFI_OFF, RemoteInterfaceActivity.wifi);
		assertEquals(refused, phone.step("menu_scan"));
		assertEquals("  log: You're connected to a wifi network now.\n", phone.step("wifi:on"));
		assertEquals("  log: Your wifi is now on, but you're not connected to a network.\n", phone.step("wifi:off"));
		assertEquals(RemoteInterfaceActivity.WIFI_ON, RemoteInterfaceActivity.wifi);
		assertEquals(refused, phone.step("menu_scan"));
		assertEquals(refused, phone.step("menu_manual"));
		assertEquals(null, phone.dialog());
	}

	@Test
	public void statusLogHidesAndShows() {
		Phone phone = new Phone();
		phone.step("menu_statusbar");
		// Hidden means INVISIBLE, not GONE, so the box keeps its space.
		assertEquals(View.INVISIBLE, phone.activity.dumpBox.getVisibility());
		phone.step("menu_statusbar");
		assertEquals(View.VISIBLE, phone.activity.dumpBox.getVisibility());
	}
}
