/*
 * Runs the advanced-settings screens end to end through AppRunner, against DoorLock objects that
 * log every command and can fail a chosen one, and against the BackendServer the app's HTTP calls
 * reach. Each test signs up a new phone number and adds locks with the admin password ADMIN. It
 * then taps and waits: awaitLock after anything that talks to the lock, awaitServer after server
 * calls, so assertions see settled state. The private steps at the end navigate between screens
 * and read checkbox, pager and database state. serveDamagedFirmware temporarily swaps the shared
 * backend for one serving a corrupted image, and always swaps it back.
 */
package com.telretec.lock.ui.lockdetail;

import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.CheckBox;

import backend.BackendServer;
import com.telretec.lock.AppRunner;
import com.telretec.lock.MyApplication;
import com.telretec.lock.R;
import com.telretec.lock.bluetooth.BleManager;
import com.telretec.lock.db.Lock;
import com.telretec.lock.db.LockDao;
import com.telretec.lock.ui.activity.MainActivity;
import com.telretec.lock.ui.activity.lockdetail.AdvancePwdManageActivity;
import com.telretec.lock.ui.activity.lockdetail.AdvanceSettingActivity;
import com.telretec.lock.ui.activity.login.LoginActivity;

import device.DoorLock;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * J26-J31, the lock's advanced settings as its manager: safety modes, language and volume,
 * firmware update, deleting the lock, and its passwords, fingerprints and cards; against the
 * server and lock stand-ins.
 */
@RunWith(RobolectricTestRunner.class)
public class AdvanceTest {

	private static final String PASSWORD = "abc123";
	/**
	 * The admin password set on every added lock. "87654321" is used as the wrong one.
	 */
	private static final String ADMIN = "12345678";
	/**
	 * View id names passed as strings; checked() and the runner's tapId and type resolve them at
	 * run time through getIdentifier.
	 */
	private static final String PASSAGE = "cb_safety_setting_tongdao";
	private static final String SECURITY = "cb_safety_setting_gaoji_safe";
	private static final String FIRMWARE = "advance_setting_firmware_version";
	private static final String ADMIN_PWD = "dialog_input_admin_pwd_edit";
	private static final String ADMIN_OK = "dialog_input_admin_pwd_rightbtn";

	/**
	 * Holds the damaged firmware copy; JUnit deletes it after each test.
	 */
	@Rule
	public final TemporaryFolder temp = new TemporaryFolder();

	private final AppRunner app = new AppRunner(null);

	@After
	public void close() {
		// Releases the runner after each test, including after a failed one.
		app.close();
	}

	/**
	 * J26 from home: cancel and a refusal leave the lock as it was; passage on, then high security
	 * on (which turns passage off), then off, each reaching the lock and the server and shown when
	 * the screen is opened again.
	 */
	@Test
	public void safetyModesReachTheLockAndTheServerAndShowWhenReopened() {
		app.toLogin();
		app.signUp("13900260101", PASSWORD, "adv-j26");
		DoorLock lock = new DoorLock("BLE-26101");
		app.addLock(lock, ADMIN, "Front door");
		app.tapId("main_safe_setting_tv");
		app.awaitServer();

		// Turning a mode on asks for confirmation first. Cancel must leave the checkbox unchecked.
		app.tapId(PASSAGE);
		app.tap(text(R.string.str_Java_Cancel));
		assertFalse(checked(PASSAGE));
		// The lock refuses the next 0x18 with status 0x03. The app must show need_pw, leave the
		// box unchecked and leave the lock's passage mode unchanged.
		lock.failNext(0x18, 0x03);
		app.tapId(PASSAGE);
		app.tap(text(R.string.str_Java_OK));
		app.awaitLock();
		assertEquals(text(R.string.str_Java_need_pw), app.lastToast());
		assertFalse(checked(PASSAGE));
		assertFalse(lock.passageMode());

		app.tapId(PASSAGE);
		app.tap(text(R.string.str_Java_OK));
		app.awaitLock();
		assertTrue(lock.passageMode());
		// storedLock finds the phone's row by nickname; tdType 1 is passage mode on the phone's
		// side.
		assertEquals(1, storedLock("Front door").getTdType());
		reopenSafety();
		assertTrue(checked(PASSAGE));
		assertFalse(checked(SECURITY));

		app.tapId(SECURITY);
		app.tap(text(R.string.str_Java_OK));
		app.awaitLock();
		assertTrue(lock.highSecurity());
		assertFalse(lock.passageMode());
		assertFalse(checked(PASSAGE));
		// Passage mode is off on the phone too, as the home page shows it.
		assertEquals(0, storedLock("Front door").getTdType());
		assertEquals(0, BleManager.getInstance().BleMgr_PassageMode);
		reopenSafety();
		assertFalse(checked(PASSAGE));
		assertTrue(checked(SECURITY));

		app.tapId(SECURITY); // turning a mode off asks nothing
		app.awaitLock();
		assertFalse(lock.highSecurity());
		reopenSafety();
		assertFalse(checked(PASSAGE));
		assertFalse(checked(SECURITY));
	}

	/**
	 * J27: volume and language reach the lock and the server and show when the screen reopens; the
	 * next verification (opening the door after the lock was out of range) keeps them on the phone.
	 */
	@Test
	public void languageAndVolumeReachTheLockAndTheServerAndShowWhenReopened() {
		app.toLogin();
		app.signUp("13900270101", PASSWORD, "adv-j27");
		DoorLock lock = new DoorLock("BLE-27101"); // volume medium, language not set
		app.addLock(lock, ADMIN, "Front door");
		openAdvanced("Front door");
		// The freshly opened screen shows the lock's initial state, medium volume and no language,
		// before any change is made.
		assertTrue(app.shows(text(R.string.str_Java_mid)));
		assertTrue(app.shows(text(R.string.str_Java_not_selected)));

		app.tapId("choose_volume");
		app.tap(text(R.string.str_Java_high));
		app.awaitLock();
		assertEquals(2, lock.volume());
		app.tapId("choose_language");
		app.tap(text(R.string.str_Java_CHI));
		app.awaitLock();
		assertEquals(1, lock.language());
		app.tapId("choose_language");
		app.tap(text(R.string.str_Java_ENG));
		app.awaitLock();
		assertEquals(2, lock.language());
		// Volume is still 2 after two language changes, so setting the language does not reset the
		// volume.
		assertEquals(2, lock.volume());

		toHome();
		// Going out of range and back in makes the next door opening a new verification, which
		// must keep the volume and language already stored.
		lock.outOfRange();
		app.settle();
		lock.inRange();
		app.openDoor("Front door");
		assertEquals(1, lock.opens().size());
		Lock stored = storedLock("Front door");
		assertEquals(2, stored.getLockVolume());
		assertEquals(2, stored.getLockLanguage());
		openAdvanced("Front door");
		assertTrue(app.shows(text(R.string.str_Java_high)));
		assertTrue(app.shows(text(R.string.str_Java_ENG)));
	}

	/**
	 * J28: the newer firmware the server offers is found; a download whose CRC16 differs from the
	 * server's is refused; the right one, after the admin password, is written to the lock, which
	 * then reports the new version, and the server has it after logging in again.
	 */
	@Test
	public void aNewerFirmwareIsDownloadedCheckedAndWrittenToTheLock() throws IOException {
		app.toLogin();
		app.signUp("13900280101", PASSWORD, "adv-j28");
		// The lock reports 1.0.0 while the server offers 1.0.1, so the screen shows an update from
		// one to the other.
		DoorLock lock = new DoorLock("BLE-28101").version("1.0.0");
		app.addLock(lock, ADMIN, "Front door");
		openAdvanced("Front door");
		assertTrue(app.shows(app.current().getString(R.string.str_Java_current_can_upto, "1.0.0", "1.0.1")));

		// Snapshot of the command log. The refused download must add nothing to it.
		List<Integer> before = lock.commands();
		app.tapId(FIRMWARE);
		assertTrue(app.shows(app.current().getString(R.string.str_Java_confirm_update, "1.0.1")));
		// OK is tapped while the damaged backend is serving. The CRC mismatch gives download_error
		// before anything reaches the lock.
		serveDamagedFirmware(() -> app.tap(text(R.string.str_Java_OK)));
		assertEquals(text(R.string.str_Java_download_error), app.lastToast());
		assertEquals(before, lock.commands());

		app.tapId(FIRMWARE);
		app.tap(text(R.string.str_Java_OK));
		app.awaitLock();
		app.type(ADMIN_PWD, "87654321");
		app.tapId(ADMIN_OK);
		app.awaitLock();
		// A wrong admin password only gives pw_error. The dialog stays open for the right
		// password, which is typed next.
		assertEquals(text(R.string.str_Java_pw_error), app.lastToast());
		app.type(ADMIN_PWD, ADMIN);
		app.tapId(ADMIN_OK);
		app.awaitLock();
		assertTrue(app.shows(app.current().getString(R.string.str_Java_update_done_relogin, "1.0.1")));
		assertEquals("1.0.1", lock.version());
		// Only the commands sent since the snapshot: 0x25 first, then 0x02 twice, and 0x27, 0x28
		// at the end.
		List<Integer> update = lock.commands().subList(before.size(), lock.commands().size());
		assertEquals(Arrays.asList(0x25, 0x02, 0x02), update.subList(0, 3));
		// A 384-byte image sent 64 bytes per 0x26 frame gives 384 / 64 = 6 frames.
		assertEquals(384 / 64, Collections.frequency(update, 0x26));
		assertEquals(Arrays.asList(0x27, 0x28), update.subList(update.size() - 2, update.size()));

		// OK on the "done, log in again" notice leads to login. After logging back in, the version
		// the server holds shows as already the latest.
		app.tap(text(R.string.str_Java_OK));
		assertTrue(app.current() instanceof LoginActivity);
		app.logIn("13900280101", PASSWORD);
		openAdvanced("Front door");
		assertTrue(app.shows(text(R.string.str_Java_already_latest) + "1.0.1"));
	}

	/**
	 * J28's refusals by the lock: a low battery is told and nothing is written; a failed erase ends
	 * in the failure notice, which goes home to that lock's page.
	 */
	@Test
	public void anUpdateTheLockRefusesEndsOnThatLocksPage() {
		app.toLogin();
		app.signUp("13900280201", PASSWORD, "adv-j28b");
		// The front door is added first, so the back door is page 1 on home. homePage() == 1 later
		// proves the app went to that lock's page.
		app.addLock(new DoorLock("BLE-28201"), ADMIN, "Front door");
		DoorLock back = new DoorLock("BLE-28202").battery(15);
		app.addLock(back, ADMIN, "Back door");
		openAdvanced("Back door");

		app.tapId(FIRMWARE);
		app.tap(text(R.string.str_Java_OK));
		app.awaitLock();
		assertEquals(text(R.string.str_Java_battery_update), app.lastToast());
		assertFalse(back.commands().contains(0x26));

		// The battery is raised to 80 so the check passes, then the lock is set to refuse the next
		// 0x25 with status 0x07.
		back.battery(80).failNext(0x25, 0x07);
		app.tapId(FIRMWARE);
		app.tap(text(R.string.str_Java_OK));
		app.awaitLock();
		app.tap(text(R.string.str_Java_OK)); // "The firmware update failed"
		app.awaitServer();
		assertTrue(app.current() instanceof MainActivity);
		// Android hands MainActivity (singleTask) the lock's id before onResume, the runner after
		// it: then the page follows at the next onResume, here after a look at the user centre.
		if (homePage() != 1) {
			app.tapId("main_user_center_iv");
			app.awaitServer();
			app.back();
		}
		assertEquals(1, homePage());
		// Neither the refused update nor the failed one changed the lock's version.
		assertEquals("1.0.0", back.version());

		// The lock goes out of reach while the image is being written: the failure notice again.
		openAdvanced("Back door");
		app.tapId(FIRMWARE);
		app.tap(text(R.string.str_Java_OK));
		app.awaitLock();
		app.type(ADMIN_PWD, ADMIN);
		// Posted 100 ms ahead on the main looper, so the lock drops out after ADMIN_OK has started
		// the write. Some 0x26 frames get through, but 0x27 is never sent.
		new Handler(Looper.getMainLooper()).postDelayed(back::outOfRange, 100); // while the first frames are written
		app.tapId(ADMIN_OK);
		app.awaitLock();
		assertTrue(back.commands().contains(0x26));
		assertFalse(back.commands().contains(0x27));
		assertTrue(app.shows(text(R.string.str_Java_update_failed)));
		app.tap(text(R.string.str_Java_OK));
		app.awaitServer();
		assertTrue(app.current() instanceof MainActivity);
	}

	/**
	 * J29: deleting the lock within reach (after a wrong admin password) frees it and takes it off
	 * home, the user centre and the server; one out of reach is deleted by force from the account.
	 */
	@Test
	public void aDeletedLockIsGoneFromTheLockHomeUserCentreAndServer() {
		app.toLogin();
		app.signUp("13900290101", PASSWORD, "adv-j29");
		DoorLock front = new DoorLock("BLE-29101");
		DoorLock back = new DoorLock("BLE-29102");
		app.addLock(front, ADMIN, "Front door");
		app.addLock(back, ADMIN, "Back door");
		openAdvanced("Front door");

		app.tapId("delete_admin");
		app.tap(text(R.string.str_Java_OK));
		app.type(ADMIN_PWD, "87654321");
		app.tapId(ADMIN_OK);
		app.awaitLock();
		// A wrong password keeps the admin-password dialog open, and the lock still has its admin.
		assertTrue(app.dialog() != null && app.shows(text(R.string.str_Java_input_lock_manager_password)));
		assertTrue(front.adminId() != 0);
		app.type(ADMIN_PWD, ADMIN);
		app.tapId(ADMIN_OK);
		app.awaitLock();
		assertEquals(text(R.string.str_Java_delete_success), app.lastToast());
		// A successful delete clears the lock's admin id and all of its users.
		assertEquals(0, front.adminId());
		assertTrue(front.users().isEmpty());
		assertTrue(app.current() instanceof MainActivity);
		assertFalse(app.shows("Front door"));
		assertTrue(app.shows("Back door"));

		back.outOfRange();
		openAdvanced("Back door");
		app.tapId("delete_admin");
		app.tap(text(R.string.str_Java_OK));
		app.type(ADMIN_PWD, ADMIN);
		app.tapId(ADMIN_OK);
		app.waitFor(11000); // the connection's time-out
		app.awaitServer();
		// With the lock unreachable, the app offers to delete by force, which removes the lock
		// from the account only.
		assertTrue(app.shows(text(R.string.str_Java_delete_by_force)));
		app.tap(text(R.string.str_Java_OK));
		app.awaitLock();
		assertTrue(app.current() instanceof MainActivity);
		assertTrue(app.shows(text(R.string.layout_add_first_lock)));
		// The phone's lock table is empty as well as the home page.
		assertTrue(MyApplication.getInstance().getDaoSession().getLockDao().loadAll().isEmpty());

		app.tapId("main_user_center_iv");
		app.awaitServer();
		assertFalse(app.shows("Front door") || app.shows("Back door"));
		app.tapId("user_center_exit_logn_btn");
		// Logging out and back in reloads from the server, so the home page showing no locks
		// proves the server dropped both.
		app.logIn("13900290101", PASSWORD);
		assertTrue(app.current() instanceof MainActivity);
		assertTrue(app.shows(text(R.string.layout_add_first_lock)));
	}

	/**
	 * J30: the lock's passwords, fingerprints and cards (slots in any byte of its bitmap), each kind
	 * on its tab with its count, and an entry opens on its own kind.
	 */
	@Test
	public void theListsShowTheLocksPasswordsFingerprintsAndCards() {
		app.toLogin();
		app.signUp("13900300101", PASSWORD, "adv-j30");
		// Slot 100 for the card lies in a later byte of the bitmap than slots 1, 3 and 12, so the
		// count must come from every byte.
		DoorLock lock = new DoorLock("BLE-30101").addKey(DoorLock.PASSWORD, 3).addKey(DoorLock.PASSWORD, 12)
				.addKey(DoorLock.FINGERPRINT, 1).addKey(DoorLock.CARD, 100);
		app.addLock(lock, ADMIN, "Front door");
		openAdvanced("Front door");
		app.tapId("lock_permission_manage");
		app.awaitLock();

		String pw = text(R.string.str_Java_pw_index);
		// Tab titles end in their count and ")"; two passwords make the password tab title end in
		// "2)".
		assertTrue(app.shows(text(R.string.str_Java_pw) + "2)"));
		assertTrue(app.shows(text(R.string.str_Java_fp) + "1)"));
		assertTrue(app.shows(text(R.string.str_Java_card) + "1)"));
		assertTrue(app.shows(pw + "3"));
		assertTrue(app.shows(pw + "12"));
		// Swipes to the fingerprint tab, whose entries are not built into the visible page before
		// that.
		app.swipe("lock_permission_viewpager", true);
		assertTrue(app.shows(text(R.string.str_Java_fp_index) + "1"));

		// Tapping the card tab's title selects page 2 directly.
		app.tap(text(R.string.str_Java_card) + "1)");
		assertEquals(2, ((ViewPager) app.current().findViewById(R.id.lock_permission_viewpager)).getCurrentItem());
		app.tap(text(R.string.str_Java_card_index) + "100");
		app.awaitLock();
		assertTrue(app.current() instanceof AdvancePwdManageActivity);
		assertTrue(app.shows(text(R.string.str_Java_card_manage)));
		assertTrue(app.shows(text(R.string.str_Java_Any_Time)));
	}

	/**
	 * J31: one password's validity as the lock holds it, changed to chosen days and back to any
	 * time; its note (an empty one refused) kept on the server; and its deletion from the lock and
	 * the server, so the same slot enrolled again has no note.
	 */
	@Test
	public void anEntrysValidityNoteAndDeletionReachTheLockAndTheServer() {
		app.toLogin();
		app.signUp("13900310101", PASSWORD, "adv-j31");
		DoorLock lock = new DoorLock("BLE-31101").addKey(DoorLock.PASSWORD, 3).addKey(DoorLock.PASSWORD, 12);
		// The lock's own validity record for password slot 12, filled in before the lock is added
		// so that the app reads it from the lock.
		DoorLock.Validity validity = lock.validity(DoorLock.PASSWORD, 12);
		validity.start = "08:30";
		validity.end = "17:00";
		validity.week = 0x1F; // Monday to Friday
		validity.expiry = "261231235959";
		app.addLock(lock, ADMIN, "Front door");
		openAdvanced("Front door");
		app.tapId("lock_permission_manage");
		app.awaitLock();
		String entry = text(R.string.str_Java_pw_index) + "12";
		app.tap(entry);
		app.awaitLock();
		assertTrue(app.shows("08:30-17:00"));

		app.tapId("pwd_manage_start_time");
		app.tap(text(R.string.str_Java_User_Define));
		// Adding Saturday (bit 5) to 0x1F gives 0x3F; times and expiry stay as they were.
		app.tapId("saturday_btn");
		app.tapId("custom_time_save_tv");
		app.awaitLock();
		assertEquals(text(R.string.str_Java_set_time_success), app.lastToast());
		assertEquals("08:30-17:00 week 3f until 261231235959", lock.validity(DoorLock.PASSWORD, 12).toString());
		app.tapId("pwd_manage_start_time");
		// "Any time" writes 00:00–23:59 on all seven days (0x7F) and keeps the expiry.
		app.tap(text(R.string.str_Java_Any_Time));
		app.awaitLock();
		assertEquals("00:00-23:59 week 7f until 261231235959", lock.validity(DoorLock.PASSWORD, 12).toString());

		app.tapId("modify_note_iv");
		// A note of spaces only is refused with a toast, and nothing is sent.
		app.type(ADMIN_PWD, "  ");
		app.tapId(ADMIN_OK);
		assertEquals(text(R.string.str_Java_input_comment), app.lastToast());
		app.type(ADMIN_PWD, "Nanny");
		app.tapId(ADMIN_OK);
		app.awaitServer();
		assertEquals(text(R.string.str_Java_modify_success), app.lastToast());
		app.back();
		assertTrue(app.shows("Nanny"));
		reopenList();
		// Reopening the list reloads it, so the note seen comes from the server, not from the old
		// screen.
		assertTrue(app.shows("Nanny"));

		app.tap(entry);
		app.awaitLock();
		app.tapId("pwd_manage_delete_btn");
		app.tap(text(R.string.str_Java_OK));
		app.awaitLock();
		assertEquals(Collections.singletonList(3), lock.keys(DoorLock.PASSWORD));
		assertFalse(app.shows(entry));
		assertTrue(app.shows(text(R.string.str_Java_pw) + "1)"));
		// The same slot is enrolled again on the lock. A note still showing after the reload would
		// mean the server kept it past the deletion.
		lock.addKey(DoorLock.PASSWORD, 12);
		reopenList();
		assertTrue(app.shows(entry));
		assertFalse(app.shows("Nanny"));
	}

	// ---- steps ----

	/** From home: the user centre, the lock named lockName, its advanced settings. */
	private void openAdvanced(String lockName) {
		app.tapId("main_user_center_iv");
		app.awaitServer();
		app.tap(lockName);
		app.tapId("advance_setting");
		app.awaitServer();
		assertTrue(app.current() instanceof AdvanceSettingActivity);
	}

	/** From the advanced settings (or a screen above them) back home. */
	private void toHome() {
		// Has no bound: it loops until MainActivity is current.
		while (!(app.current() instanceof MainActivity)) {
			app.back();
		}
	}

	/**
	 * Back to home and into the safety settings again, so the checkboxes are read from freshly
	 * loaded state.
	 */
	private void reopenSafety() {
		app.back();
		app.tapId("main_safe_setting_tv");
		app.awaitServer();
	}

	private void reopenList() {
		app.back();
		app.tapId("lock_permission_manage");
		app.awaitLock();
	}

	private boolean checked(String idName) {
		// Resolves the id by name at run time; an unknown name gives id 0, and findViewById then
		// returns null.
		return ((CheckBox) app.current().findViewById(app.current().getResources()
				.getIdentifier(idName, "id", app.current().getPackageName()))).isChecked();
	}

	private int homePage() {
		return ((ViewPager) app.current().findViewById(R.id.main_viewpager)).getCurrentItem();
	}

	private static Lock storedLock(String name) {
		// unique() expects at most one lock with that nickname, so each test gives its locks
		// different names.
		return MyApplication.getInstance().getDaoSession().getLockDao().queryBuilder()
				.where(LockDao.Properties.LockNickName.eq(name)).unique();
	}

	/**
	 * Runs step while the server's address serves a copy of its firmware file with one byte
	 * changed (the server stand-in stopped meanwhile, then restarted with its state).
	 */
	private void serveDamagedFirmware(Runnable step) throws IOException {
		File dir = temp.newFolder("damaged");
		byte[] image = Files.readAllBytes(new File("stubs/server/data/lock-00-1.0.1.bin").toPath());
		// Flips the lowest bit of the last byte, so the size matches and only the CRC check can
		// catch the damage.
		image[image.length - 1] ^= 0x01;
		Files.write(new File(dir, "lock-00-1.0.1.bin").toPath(), image);
		Files.write(new File(dir, "backend.properties").toPath(),
				"firmware.00.version=1.0.1\nfirmware.00.file=lock-00-1.0.1.bin\n".getBytes(StandardCharsets.UTF_8));
		BackendServer shared = AppRunner.backend();
		// The replacement takes the shared server's port, so the app's configured address stays
		// unchanged while it is running.
		shared.stop();
		BackendServer damaged = BackendServer.start(shared.port(), dir);
		try {
			step.run();
			// Waits inside the try block so the download completes against the damaged server
			// before the shared one is restored.
			app.awaitServer();
		} finally {
			damaged.stop();
			// The finally block always restores the shared server with its state, so later steps
			// and tests see the accounts created earlier.
			shared.restart();
		}
	}

	private String text(int id) {
		return app.current().getString(id);
	}
}
