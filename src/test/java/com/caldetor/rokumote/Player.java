/*
 * Starts RokuPlayer.java in a separate JVM with the given model, serial and channels. A daemon
 * thread copies its merged output into a queue line by line. The constructor blocks until the
 * first line arrives, which must announce listening within 30 seconds. received drains the lines
 * printed since, and close ends the process.
 */
package com.caldetor.rokumote;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** The player stand-in of stubs/player, run for a test, and the requests it prints. */
class Player implements AutoCloseable {
	private final Process process;
	private final BlockingQueue<String> lines = new LinkedBlockingQueue<>();

	Player(String... args) throws IOException, InterruptedException {
		List<String> command = new ArrayList<>(Arrays.asList(
				Paths.get(System.getProperty("java.home"), "bin", "java").toString(), "stubs/player/RokuPlayer.java"));
		command.addAll(Arrays.asList(args));
		process = new ProcessBuilder(command).redirectErrorStream(true).start();
		Thread reader = new Thread(() -> {
			try (BufferedReader out = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
				for (String line; (line = out.readLine()) != null;) {
					lines.add(line);
				}
			} catch (IOException e) {
				// the player has stopped
			}
		});
		reader.setDaemon(true);
		reader.start();
		// Any other first line, such as an exception because the port is taken, becomes the text
		// of the IOException.
		String first = lines.poll(30, TimeUnit.SECONDS);
		if (first == null || !first.contains("listening")) {
			throw new IOException("The player stand-in didn't start: " + first);
		}
	}

	/** All the player has printed so far, waiting a little for what is on its way. */
	List<String> received() throws InterruptedException {
		List<String> received = new ArrayList<>();
		// Stops after 300 ms with no new line. Lines that arrive later wait for the next call.
		for (String line; (line = lines.poll(300, TimeUnit.MILLISECONDS)) != null;) {
			received.add(line);
		}
		return received;
	}

	@Override
	public void close() throws InterruptedException {
		process.destroy();
		process.waitFor();
	}
}
