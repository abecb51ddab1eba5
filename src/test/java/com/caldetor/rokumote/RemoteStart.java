package com.caldetor.rokumote;

import java.io.FileNotFoundException;
import java.io.PrintStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start (see README): opens the remote screen on the phone, then carries
 * out the steps of the property "steps", separated by ";", printing what the
 * screen newly shows after each. What the app and its libraries print goes to
 * target/logcat.txt, as on a phone it goes to the log. Left out of the plain test run.
 */
@RunWith(RobolectricTestRunner.class)
public class RemoteStart {
	@Test
	public void start() throws FileNotFoundException {
		PrintStream screen = System.out;
		PrintStream logcat = new PrintStream("target/logcat.txt");
		System.setOut(logcat);
		System.setErr(logcat);
		Phone phone = new Phone();
		screen.print("Remote screen open.\n" + phone.screen());
		for (String step : System.getProperty("steps", "").split(";")) {
			if (!step.isEmpty()) {
				screen.println("> " + step);
				screen.print(phone.step(step));
			}
		}
		screen.flush();
	}
}
