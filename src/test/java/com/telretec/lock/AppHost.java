package com.telretec.lock;

import backend.BackendServer;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;

/**
 * The start command's host (see README): starts the backend stand-in on loopback (unless
 * lock.server already names a server) with the data folder backend.data, opens the app under
 * Robolectric from its launcher and prints each screen it reaches, then takes a user's steps from
 * standard input, one a line: tap TEXT, tapid ID, type ID TEXT, back, wait MS, grant, deny, show,
 * quit.
 */
@RunWith(RobolectricTestRunner.class)
public class AppHost {

	public static void main(String[] args) {
		if (System.getProperty("lock.server") == null) {
			BackendServer server = BackendServer.start(0, new File(System.getProperty("backend.data", "stubs/server/data")));
			System.setProperty("lock.server", "http://127.0.0.1:" + server.port() + "/");
			System.out.println("backend stand-in on " + System.getProperty("lock.server"));
		}
		Result result = JUnitCore.runClasses(AppHost.class);
		result.getFailures().forEach(failure -> System.out.println(failure.getTrace()));
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@Test
	public void run() throws Exception {
		AppRunner runner = new AppRunner(System.out);
		runner.launch();
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		for (String line; (line = in.readLine()) != null; ) {
			String[] words = line.trim().split(" ", 3);
			try {
				switch (words[0]) {
					case "tap": runner.tap(line.trim().substring(4)); break;
					case "tapid": runner.tapId(words[1]); break;
					case "type": runner.type(words[1], words.length > 2 ? words[2] : ""); break;
					case "back": runner.back(); break;
					case "wait": runner.waitFor(Long.parseLong(words[1])); break;
					case "grant": runner.grant(true); break;
					case "deny": runner.grant(false); break;
					case "show": System.out.println("screen: " + runner.describe()); break;
					case "quit": return;
					case "": break;
					default: System.out.println("steps: tap TEXT | tapid ID | type ID TEXT | back | wait MS | grant | deny | show | quit");
				}
			} catch (AssertionError e) {
				System.out.println("  " + e.getMessage());
			}
		}
	}
}
