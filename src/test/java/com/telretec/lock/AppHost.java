package com.telretec.lock;

import backend.BackendServer;
import device.DoorLock;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * The start command's host (see README): starts the backend stand-in on loopback (unless
 * lock.server already names a server) with the data folder backend.data, opens the app under
 * Robolectric from its launcher and prints each screen it reaches, then takes a user's steps from
 * standard input, one a line: tap TEXT, tapid ID, type ID TEXT, back, wait MS, grant, deny,
 * draw ID CELLS (a pattern on a LockPatternView), away MS (the app in the background),
 * bluetooth on|off (the phone's Bluetooth), show,
 * lock NAME [away | state | battery=N version=X.Y.Z password=P], quit; each step waits for the
 * server's answers to the requests it makes.
 */
@RunWith(RobolectricTestRunner.class)
public class AppHost {

	private final Map<String, DoorLock> locks = new HashMap<>();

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
					case "draw": runner.drawPattern(words[1], cells(words[2])); break;
					case "away": runner.toBackground(Long.parseLong(words[1])); break;
					case "bluetooth": if (words[1].equals("on")) runner.bluetoothOn(); else runner.bluetoothOff(); break;
					case "show": System.out.println("screen: " + runner.describe()); break;
					case "lock": lock(words); runner.settle(); break;
					case "quit": return;
					case "": break;
					default: System.out.println("steps: tap TEXT | tapid ID | type ID TEXT | back | wait MS | grant | deny | draw ID CELLS | away MS | bluetooth on|off | show | lock NAME [away | state | battery=N version=X.Y.Z password=P] | quit");
				}
				runner.awaitServer();
			} catch (AssertionError e) {
				System.out.println("  " + e.getMessage());
			}
		}
	}

	/** "0 1 2 5 8" or "01258": the cells of a pattern, 0-8 row by row. */
	private static int[] cells(String text) {
		return text.replace(" ", "").chars().map(c -> c - '0').toArray();
	}

	/**
	 * lock NAME [battery=N version=X.Y.Z password=P]: the stand-in lock of that name (made on first
	 * use, its key derived from the backend data's lockSecret, or -Dlock.secret) comes in range of
	 * the phone. lock NAME away: it goes out of range. lock NAME
	 * state: what it holds.
	 */
	private void lock(String[] words) throws IOException {
		if (words.length < 2) {
			System.out.println("  lock NAME [away | state | battery=N version=X.Y.Z password=P]");
			return;
		}
		DoorLock lock = locks.get(words[1]);
		if (lock == null) {
			lock = new DoorLock(words[1]).secret(lockSecret());
			locks.put(words[1], lock);
		}
		String rest = words.length > 2 ? words[2].trim() : "";
		if (rest.equals("away")) {
			lock.outOfRange();
			return;
		}
		if (rest.equals("state")) {
			System.out.println("  lock " + lock.name() + ": admin " + lock.adminId() + ", users " + lock.users()
					+ ", passwords " + lock.keys(DoorLock.PASSWORD) + ", fingerprints " + lock.keys(DoorLock.FINGERPRINT)
					+ ", cards " + lock.keys(DoorLock.CARD) + ", cfg " + Integer.toHexString(lock.cfg1()) + " "
					+ Integer.toHexString(lock.cfg2()) + ", battery " + lock.battery() + ", version " + lock.version()
					+ ", opens " + lock.opens() + (lock.connected() ? ", connected" : ""));
			return;
		}
		for (String setting : rest.isEmpty() ? new String[0] : rest.split(" +")) {
			String[] pair = setting.split("=", 2);
			switch (pair.length == 2 ? pair[0] : "") {
				case "battery": lock.battery(Integer.parseInt(pair[1])); break;
				case "version": lock.version(pair[1]); break;
				case "password": lock.adminPassword(pair[1]); break;
				default: System.out.println("  lock NAME [away | state | battery=N version=X.Y.Z password=P]"); return;
			}
		}
		lock.inRange();
		System.out.println("  lock " + lock.name() + " in range");
	}

	/** The secret the backend derives each lock's key from: -Dlock.secret, else its data's lockSecret. */
	private static String lockSecret() throws IOException {
		String secret = System.getProperty("lock.secret");
		File data = new File(System.getProperty("backend.data", "stubs/server/data"), "backend.properties");
		if (secret == null && data.isFile()) {
			Properties properties = new Properties();
			try (Reader reader = new FileReader(data)) {
				properties.load(reader);
			}
			secret = properties.getProperty("lockSecret");
		}
		return secret != null ? secret : DoorLock.DEFAULT_SECRET;
	}
}
