/*
 * Starts the player, opens the scan from the menu and checks that the dialog lists the player
 * once, followed by the Other... entry. It then picks the player by its model prefix and checks
 * that the IP is saved in prefs.
 */
package com.caldetor.rokumote;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The scan over SSDP, inside stubs/lan; with no player it reports none (PlayerJobsTest). */
@RunWith(RobolectricTestRunner.class)
public class ScanTest {
	@Test
	public void scanListsThePlayerOnceAndPickingItConnects() throws Exception {
		try (Player player = new Player("Roku Ultra", "YH0012345")) {
			Phone phone = new Phone();
			phone.step("menu_scan");
			assertEquals(asList("Roku Ultra / 10.77.0.2 - YH0012345",
					"Other... / Select a Roku player manually by entering its IP address."),
					Phone.entries(phone.dialog()));
			assertEquals("  log: Connected to 10.77.0.2\n", phone.step("Roku Ultra"));
			assertEquals("10.77.0.2", phone.activity.prefs.getString("ip", null));
		}
	}
}
