/*
 * Runs the app as an interactive session driven from standard input. main starts a BackendServer
 * on a free loopback port when lock.server is unset, points lock.server at it, and then runs this
 * class's single test through JUnit so that Robolectric hosts the app. run() gives the phone a
 * serial and launches the app through an AppRunner. It then reads one step per line and sends each
 * step either to that runner or to the DoorLock objects kept in locks. After every step it calls
 * endStep, and before that it waits for the server's answers when the step did not fail. A failing
 * step prints its AssertionError message and the loop goes on; quit or the end of input ends the
 * test.
 */
package com.telretec.lock;

import android.os.Build;

import backend.BackendServer;
import cn.jpush.android.api.JPushInterface;
import device.DoorLock;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Random;

/**
 * The start command's host (see README): starts the backend stand-in on loopback (unless
 * lock.server already names a server) with the data folder backend.data, opens the app under
 * Robolectric from its launcher, as a phone of its own (Build.SERIAL from phone.serial, else made
 * at random), and prints each screen it reaches, then takes a user's steps from standard input,
 * one a line: tap TEXT, tapid ID [TEXT] (the view ID beside TEXT, e.g. a row's checkbox),
 * tapin ID TEXT (TEXT inside ID, e.g. a keypad's key), type ID TEXT, swipe ID left|right (a pager
 * one page), drag ID DY, back, wait MS, grant, deny, draw ID CELLS (a pattern on a
 * LockPatternView), away MS (the app in the background), bluetooth on|off (the phone's
 * Bluetooth), push received|opened ALERT [EXTRA-JSON], show, lock NAME [...] (LOCK_STEPS), quit;
 * each step waits for the server's answers to the requests it makes, then prints its toasts and
 * the screen if it changed (AppRunner.endStep).
 */
@RunWith(RobolectricTestRunner.class)
public class AppHost {

	/**
	 * Usage text for lock steps. It is printed whenever a lock step cannot be parsed, and it is
	 * also appended to the general help line.
	 */
	private static final String LOCK_STEPS = "lock NAME [away | state | battery=N version=X.Y.Z password=P"
			+ " | enrol password|fingerprint|card | open password|fingerprint|card SLOT | alarm TYPE | fault TYPE]";
	/** The kinds of keypad user, as DoorLock numbers them from 1. */
	private static final List<String> KINDS = Arrays.asList("password", "fingerprint", "card");

	/**
	 * Locks by the NAME given in "lock NAME …", kept for the whole session so later steps act on
	 * the same lock state. Only lock() adds to this map.
	 */
	private final Map<String, DoorLock> locks = new HashMap<>();

	/**
	 * The lock.server property has to be set before runClasses, so that the test run in the same
	 * JVM reads this server's address. Port 0 asks for any free port, and port() reads back the
	 * one that was chosen.
	 */
	public static void main(String[] args) {
		if (System.getProperty("lock.server") == null) {
			BackendServer server = BackendServer.start(0, new File(System.getProperty("backend.data", "stubs/server/data")));
			System.setProperty("lock.server", "http://127.0.0.1:" + server.port() + "/");
			System.out.println("backend stand-in on " + System.getProperty("lock.server"));
		}
		// The exit status is 0 only when the test passed; each failure's stack trace is printed
		// first.
		Result result = JUnitCore.runClasses(AppHost.class);
		result.getFailures().forEach(failure -> System.out.println(failure.getTrace()));
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	/**
	 * The one test, which JUnitCore runs from main or a test runner runs directly; it ends on quit
	 * or when standard input closes.
	 */
	@Test
	public void run() throws Exception {
		// Each run is a phone of its own: the device id the app sends is Build.SERIAL.
		ReflectionHelpers.setStaticField(Build.class, "SERIAL",
				System.getProperty("phone.serial", String.format("%08x", new Random().nextInt())));
		// Printing the serial lets a later session act as the same phone by passing it as
		// -Dphone.serial. The random value is always eight hex digits; for example, nextInt()
		// returning -1 gives "ffffffff".
		System.out.println("phone serial " + Build.SERIAL);
		AppRunner runner = new AppRunner(System.out);
		runner.launch();
		// The first screen is printed only after the requests the launch made have been answered.
		runner.awaitServer();
		runner.endStep();
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		for (String line; (line = in.readLine()) != null; ) {
			// The line is split into at most three parts, so the third part keeps the rest of the
			// line with its spaces. For example, "type register_nic_et Ann Lee" gives ["type",
			// "register_nic_et", "Ann Lee"].
			String[] words = line.trim().split(" ", 3);
			// needed is the least number of words the step takes. A shorter step is switched on
			// "?", which falls to the help text; for example, a bare "wait" has 1 word where 2 are
			// needed. matches() has to match the whole word, so "tapin" is not counted as "tap".
			int needed = words[0].matches("draw|swipe|drag|tapin") ? 3 : words[0].matches("tap|tapid|type|wait|away|bluetooth|push") ? 2 : 1;
			try {
				switch (words.length < needed ? "?" : words[0]) {
					// The text is everything after "tap " in the trimmed line, so text with spaces
					// needs no quoting.
					case "tap": runner.tap(line.trim().substring(4)); break;
					case "tapid": if (words.length > 2) runner.tapId(words[1], words[2]); else runner.tapId(words[1]); break;
					case "type": runner.type(words[1], words.length > 2 ? words[2] : ""); break;
					case "back": runner.back(); break;
					case "wait": runner.waitFor(Long.parseLong(words[1])); break;
					case "grant": runner.grant(true); break;
					case "deny": runner.grant(false); break;
					case "draw": runner.drawPattern(words[1], cells(words[2])); break;
					case "away": runner.toBackground(Long.parseLong(words[1])); break;
					case "bluetooth": if (words[1].equals("on")) runner.bluetoothOn(); else runner.bluetoothOff(); break;
					case "show": runner.printScreen(); break;
					// settle lets the app's main thread react to the lock's change before the step
					// ends.
					case "lock": lock(words); runner.settle(); break;
					case "quit": return;
					case "": break;
					// The screen is printed here even when the activity and dialog stay the same.
					// Because printScreen also records what it printed, endStep does not print the
					// same screen a second time.
					case "swipe": runner.swipe(words[1], words[2].equals("left")); runner.printScreen(); break;
					case "drag": runner.drag(words[1], Float.parseFloat(words[2])); break;
					case "tapin": runner.tapIn(words[1], words[2]); break;
					// Everything after "push " is handed to push(), which does its own parsing.
					case "push": push(runner, line.trim().substring(5)); break;
					default: System.out.println("steps: tap TEXT | tapid ID [TEXT] | tapin ID TEXT | type ID TEXT | swipe ID left|right | drag ID DY"
							+ " | back | wait MS | grant | deny | draw ID CELLS | away MS | bluetooth on|off | push received|opened ALERT [EXTRA-JSON]"
							+ " | show | " + LOCK_STEPS + " | quit");
				}
				// Only a step that did not throw waits for the server; endStep below runs for
				// failed steps as well.
				runner.awaitServer();
			} catch (AssertionError e) {
				// AppRunner reports a failed step as an AssertionError whose message describes the
				// screen. Only that error is caught here; any other exception ends run().
				System.out.println("  " + e.getMessage());
			}
			runner.endStep();
		}
	}

	/** received|opened ALERT [EXTRA-JSON]: a notification as the push client delivers it (the extra starts at the first "{"). */
	private static void push(AppRunner runner, String rest) {
		// Example: "opened Door open {\"id\":3}" splits into the kind "opened" and the text "Door
		// open {\"id\":3}". The text then gives the alert "Door open" and the extra "{\"id\":3}".
		// Without a "{" the extra is null, and without any text the alert is "".
		String[] kind = rest.split(" ", 2);
		String text = kind.length > 1 ? kind[1] : "";
		int json = text.indexOf('{');
		String alert = (json < 0 ? text : text.substring(0, json)).trim();
		String extra = json < 0 ? null : text.substring(json);
		switch (kind[0]) {
			case "received": runner.push(JPushInterface.ACTION_NOTIFICATION_RECEIVED, alert, extra); break;
			case "opened": runner.push(JPushInterface.ACTION_NOTIFICATION_OPENED, alert, extra); break;
			default: System.out.println("  push received|opened ALERT [EXTRA-JSON]");
		}
	}

	/** "0 1 2 5 8" or "01258": the cells of a pattern, 0-8 row by row. */
	private static int[] cells(String text) {
		// Each character that is not a space counts as one cell, with the value of its offset from
		// '0'. So "0 1 2 5 8" and "01258" both give [0, 1, 2, 5, 8].
		return text.replace(" ", "").chars().map(c -> c - '0').toArray();
	}

	/**
	 * lock NAME [battery=N version=X.Y.Z password=P]: the stand-in lock of that name (made on first
	 * use, its key derived from the backend data's lockSecret, or -Dlock.secret) comes in range of
	 * the phone. lock NAME away: it goes out of range. lock NAME
	 * state: what it holds.
	 */
	private void lock(String[] words) throws IOException {
		// "lock" with no name gets past the word-count check in run(), because that check needs
		// only 1 word for this step.
		if (words.length < 2) {
			System.out.println("  " + LOCK_STEPS);
			return;
		}
		DoorLock lock = locks.get(words[1]);
		if (lock == null) {
			// The lock is created the first time its name is used, whatever the step is, so "lock
			// A away" or "lock A state" also makes lock A.
			lock = new DoorLock(words[1]).secret(lockSecret());
			locks.put(words[1], lock);
		}
		// words[2] is the rest of the line after NAME, because of the split in run().
		String rest = words.length > 2 ? words[2].trim() : "";
		if (rest.equals("away")) {
			lock.outOfRange();
			return;
		}
		// Splitting on runs of spaces tolerates doubled spaces between words.
		String[] act = rest.split(" +");
		// These four actions need a second word. For example, a bare "lock A enrol" falls through
		// to the settings loop, where "enrol" has no "=" and the help text is printed.
		if (act.length >= 2 && act[0].matches("enrol|open|alarm|fault")) {
			atTheLock(lock, act);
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
		// Settings are applied from left to right. An unknown or malformed setting prints help and
		// returns before inRange(), but the settings before it stay applied. For example,
		// "battery=80 foo" sets the battery to 80 and does not bring the lock into range. With no
		// settings, the lock is just brought into range.
		for (String setting : rest.isEmpty() ? new String[0] : rest.split(" +")) {
			String[] pair = setting.split("=", 2);
			switch (pair.length == 2 ? pair[0] : "") {
				case "battery": lock.battery(Integer.parseInt(pair[1])); break;
				case "version": lock.version(pair[1]); break;
				case "password": lock.adminPassword(pair[1]); break;
				default: System.out.println("  " + LOCK_STEPS); return;
			}
		}
		lock.inRange();
		System.out.println("  lock " + lock.name() + " in range");
	}

	/**
	 * What a person does at the lock itself: enrol password|fingerprint|card (into the first free
	 * slot, logged as a config event), open password|fingerprint|card SLOT, alarm TYPE, fault TYPE
	 * (logged now, status 1); the app collects them at its next connection.
	 */
	private static void atTheLock(DoorLock lock, String[] act) {
		// password, fingerprint and card map to 1, 2 and 3; an unknown kind gives indexOf -1 and
		// so type 0.
		int type = KINDS.indexOf(act[1]) + 1;
		// enrol and open are refused for an unknown kind (type 0), while alarm and fault are
		// refused unless their second word is all digits. For example, "alarm 3" passes and "alarm
		// x" prints help.
		if (act[0].matches("enrol|open") ? type == 0 : !act[1].matches("[0-9]+")) {
			System.out.println("  " + LOCK_STEPS);
			return;
		}
		switch (act[0]) {
			case "enrol":
				int slot = lock.enrol(type);
				// enrol returns 0 when every slot is taken; any other value is the slot that was
				// filled.
				System.out.println("  lock " + lock.name() + (slot == 0 ? ": no free slot" : ": " + act[1] + " " + slot + " enrolled"));
				break;
			case "open":
				// The && short-circuits, so openWith is called only when a numeric SLOT follows.
				// "open card" with no slot therefore reports "stays locked" without reaching the
				// lock.
				boolean opened = act.length > 2 && act[2].matches("[0-9]+") && lock.openWith(type, Integer.parseInt(act[2]));
				System.out.println("  lock " + lock.name() + (opened ? ": opened" : ": no such " + act[1] + ", stays locked"));
				break;
			case "alarm":
				// Alarms and faults are stamped with DoorLock.now() and status 1 at the moment the
				// step runs.
				lock.addAlarm(DoorLock.now(), Integer.parseInt(act[1]), 1);
				System.out.println("  lock " + lock.name() + ": alarm " + act[1]);
				break;
			// Only fault reaches this branch, because the check in lock() lets just four actions
			// through and the other three have their own cases.
			default:
				lock.addFault(DoorLock.now(), Integer.parseInt(act[1]), 1);
				System.out.println("  lock " + lock.name() + ": fault " + act[1]);
		}
	}

	/** The secret the backend derives each lock's key from: -Dlock.secret, else its data's lockSecret. */
	private static String lockSecret() throws IOException {
		// A -Dlock.secret value wins, and the data file is read only when that property is absent.
		String secret = System.getProperty("lock.secret");
		// This uses the same backend.data default as main, so the key matches the one the server
		// started by main derives.
		File data = new File(System.getProperty("backend.data", "stubs/server/data"), "backend.properties");
		if (secret == null && data.isFile()) {
			Properties properties = new Properties();
			try (Reader reader = new FileReader(data)) {
				properties.load(reader);
			}
			secret = properties.getProperty("lockSecret");
		}
		// When neither the property nor a lockSecret entry in the file is present,
		// DoorLock.DEFAULT_SECRET is used.
		return secret != null ? secret : DoorLock.DEFAULT_SECRET;
	}
}
