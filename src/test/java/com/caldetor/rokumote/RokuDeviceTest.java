/*
 * Plain JUnit checks of the two patterns and of control's return values. Only the last test needs
 * the player process, which try-with-resources closes.
 */
package com.caldetor.rokumote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.regex.Matcher;

import org.junit.Test;

/** The rules RokuDevice gives the jobs: what an IP is, and what a command's answer means. */
public class RokuDeviceTest {
	@Test
	public void validIpTakesDottedIpv4AddressesOnly() {
		assertTrue(RokuDevice.VALID_IP.matcher("192.168.1.254").find());
		// Three octets, an octet of 256, five octets, a trailing letter and a host name are all
		// rejected.
		for (String typed : new String[] {"10.77.0", "10.77.0.256", "10.77.0.2.1", "10.77.0.2x", "roku.local"}) {
			assertFalse(typed, RokuDevice.VALID_IP.matcher(typed).find());
		}
	}

	@Test
	public void rokuIpExtractKeepsOnlyRokuPlayersAnswers() {
		Matcher roku = RokuDevice.ROKU_IP_EXTRACT.matcher("http://10.77.0.2:8060/ uuid:roku:ecp:YH0012345");
		assertTrue(roku.find());
		assertEquals("10.77.0.2", roku.group(0));
		assertFalse(RokuDevice.ROKU_IP_EXTRACT.matcher(
				"http://10.77.0.3:49152/description.xml uuid:2f402f80-da50-11e1-9b23-00178809ea66").find());
	}

	@Test
	public void controlTellsSuccessFromAnyOtherAnswer() throws Exception {
		try (Player player = new Player("Roku Ultra", "YH0012345")) {
			RokuDevice roku = new RokuDevice();
			roku.setIp("10.77.0.2");
			assertEquals(0, roku.control("Home"));
			// With path true the command is sent as given. The player answers 404 to POST
			// /query/nothing, and control returns that status instead of 0.
			assertEquals(404, roku.control("query/nothing", true));
		}
	}
}
