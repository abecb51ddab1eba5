package com.caldetor.rokumote;

import static java.util.Arrays.asList;
import static java.util.Collections.emptyList;
import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Connecting, restoring, buttons, channels, text and search against the player stand-in, and the mistakes their code checks for. */
@RunWith(RobolectricTestRunner.class)
public class PlayerJobsTest {
	static final String IP = "10.77.0.2";
	Player player;
	Phone phone;

	@Before
	public void setUp() throws Exception {
		// Channel arguments are ID=name. "A&E" checks that the ampersand survives the player's XML
		// escaping and the app's parsing.
		player = new Player("Roku Ultra", "YH0012345", "12=Netflix", "2285=Prime Video", "3423=A&E");
		phone = new Phone();
	}

	@After
	public void tearDown() throws Exception {
		// Always closed, even after a failure, since the player holds port 8060. Closing twice, as
		// the last test does, is harmless: destroying an ended process and waiting for it return
		// at once.
		player.close();
	}

	private String connect() {
		phone.step("menu_manual");
		phone.step("type:" + IP);
		// Returns what the screen newly shows after Connect.
		return phone.step("Connect");
	}

	@Test
	public void manualConnectReadsThePlayerAndSavesItsIp() {
		connect();
		assertEquals(asList(IP, "Roku Ultra", "YH0012345", IP), asList(phone.activity.ActiveRoku.getIp(),
				phone.activity.ActiveRoku.getModel(), phone.activity.ActiveRoku.getSerial(),
				phone.activity.prefs.getString("ip", null)));
	}

	@Test
	public void restartRestoresTheSavedPlayer() {
		connect();
		assertEquals("  log: Your most recent connection has been restored.\n  log: Model: Roku Ultra\n"
				+ "  log: IP: " + IP + "\n  log: Serial: YH0012345\n", phone.step("restart"));
	}

	@Test
	public void eachRemoteButtonSendsItsKeypress() throws Exception {
		connect();
		List<String> sent = new ArrayList<>();
		for (String button : asList("Back", "Up", "Home", "Left", "Select", "Right", "InstantReplay", "Down",
				"Info", "Rew", "Play", "Fwd")) {
			// The Rew button sends the ECP key Rev, so its label and its key differ.
			String key = button.equals("Rew") ? "Rev" : button;
			assertEquals("  log: Executed command " + key + " on " + IP + ".\n", phone.step(button));
			sent.add("POST /keypress/" + key);
		}
		// received keeps arrival order, so this also checks one POST per button and nothing else.
		assertEquals(sent, player.received());
	}

	@Test
	public void channelsListsThePlayersChannelsAndLaunchesThePickedOne() throws Exception {
		connect();
		phone.step("menu_channels");
		// Entries follow the order of the player's /query/apps list.
		assertEquals(asList("Netflix", "Prime Video", "A&E"), Phone.entries(phone.dialog()));
		assertEquals("  log: Launching channel: Prime Video\n", phone.step("Prime"));
		// The picked name is mapped back to its ID, 2285.
		assertEquals(asList("POST /launch/2285"), player.received());
	}

	@Test
	public void textIsTypedLetterByLetterAndSubmitPressesEnter() throws Exception {
		connect();
		phone.step("menu_text");
		phone.step("type:Hi");
		assertEquals("  log: Text sent successfully to player " + IP + ".\n", phone.step("Send Text"));
		// Each letter goes out as Lit_ plus the character. Send Text adds nothing after the
		// letters, while Submit adds Enter.
		assertEquals(asList("POST /keypress/Lit_H", "POST /keypress/Lit_i"), player.received());
		phone.step("menu_text");
		phone.step("type:ok");
		phone.step("Submit");
		assertEquals(asList("POST /keypress/Lit_o", "POST /keypress/Lit_k", "POST /keypress/Enter"),
				player.received());
	}

	@Test
	public void searchMenuAndSearchKeySendSearch() throws Exception {
		connect();
		phone.step("menu_search");
		phone.step("key:SEARCH");
		assertEquals(asList("POST /keypress/Search", "POST /keypress/Search"), player.received());
	}

	@Test
	public void mistakesAreReportedAndNothingIsSent() throws Exception {
		// Called first so the start-up log lines are marked as shown, and the next step's output
		// holds only the error.
		phone.screen();
		assertEquals("  log: Can't send command - not connected to a Roku player.\n", phone.step("Home"));
		phone.step("menu_channels");
		assertEquals("Something bad happened while processing the channel list.", ShadowToast.getTextOfLatestToast());
		phone.step("menu_text");
		phone.step("type:a");
		assertEquals("  log: Can't access your Roku player. Make sure you're connected and try again.\n",
				phone.step("Send Text"));
		phone.step("menu_manual");
		assertEquals("  log: You didn't enter an IP address. Please try again.\n", phone.step("Connect"));
		phone.step("menu_manual");
		phone.step("type:10.77.0");
		assertEquals("  log: 10.77.0 isn't a valid IP address. Please try again.\n", phone.step("Connect"));
		// No request reached the player, so every refusal came before any network call.
		assertEquals(emptyList(), player.received());
	}

	@Test
	public void aPlayerThatStopsAnsweringIsReported() throws Exception {
		connect();
		player.close();
		// Once the player is gone, the keypress gets no answer. On restart, restoring the saved IP
		// fails and the scan that follows finds nothing.
		assertEquals("  log: Your Roku player didn't respond to your most recent command.\n", phone.step("Home"));
		assertEquals("  log: Can't restore connection. Your Roku's IP address has probably changed.\n"
				+ "  log: Couldn't find any Roku players. Try connecting manually from the main menu.\n",
				phone.step("restart"));
	}
}
