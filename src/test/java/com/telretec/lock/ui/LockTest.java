/*
 * Walks through adding a lock, seeing the locks on the home and opening doors, driving the app
 * through AppRunner and DoorLock objects that answer the app's Bluetooth commands and log them.
 * Each test checks the screens, the commands each DoorLock received and the app's database through
 * MyApplication's DaoSession, and the last one also checks what the server returns. awaitLock and
 * awaitServer follow every step that talks to a lock or the server, so the next assertion sees the
 * finished exchange.
 */
package com.telretec.lock.ui;

import com.telretec.lock.AppRunner;
import com.telretec.lock.MyApplication;
import com.telretec.lock.R;
import com.telretec.lock.db.DaoSession;
import com.telretec.lock.db.Lock;
import com.telretec.lock.db.LockAlarmRecord;
import com.telretec.lock.db.LockFaultRecord;
import com.telretec.lock.db.LockOpenRecord;
import com.telretec.lock.db.LockSetting;
import com.telretec.lock.db.UserLockRelation;
import com.telretec.lock.ui.activity.MainActivity;
import com.telretec.lock.ui.activity.addlock.AddLockActivity;
import com.telretec.lock.ui.activity.addlock.AddNearbyLockActivity;
import com.telretec.lock.ui.activity.addlock.AddScanLockActivity;
import com.telretec.lock.ui.activity.addlock.AddSetAdminPwdActivity;
import com.telretec.lock.utils.SPUtils;

import device.DoorLock;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** J17 add a lock, J13 see my locks, J14 open the door: against the server and lock stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class LockTest {

	/**
	 * No output stream is given, since these tests read nothing AppRunner prints.
	 */
	private final AppRunner app = new AppRunner(null);

	@After
	public void close() {
		app.close();
	}

	/** J17 from the empty home: the add page, a scan that finds nothing, a second scan, match, password and name. */
	@Test
	public void addingTheFirstLockPairsItAsAdministratorAndShowsItAtHome() {
		app.toLogin();
		app.signUp("13900170101", "abc123", "ada");
		DoorLock lock = new DoorLock("BLE-17101").adminPassword("24681357");

		app.bluetoothOn();
		// On the empty home this opens the add page; the same id there starts the scan.
		app.tapId("add_lock_iv");
		assertTrue(app.current() instanceof AddLockActivity);
		app.tapId("add_lock_iv");
		assertTrue(app.current() instanceof AddScanLockActivity);
		// Eight seconds of app time with the lock out of range lets the scan end with no find.
		app.waitFor(8000);
		assertTrue(app.shows(text(R.string.str_Java_Scan_Failed)));
		lock.inRange();
		Locale.setDefault(Locale.FRANCE); // a phone in another language gets the English pairing state
		app.tap(text(R.string.str_Java_scan_again));
		app.waitFor(8000);
		app.awaitServer();
		assertTrue(app.current() instanceof AddNearbyLockActivity);
		assertTrue(app.shows("Can be matched"));
		// Reset before the lock is tapped so the rest of the test runs in English.
		Locale.setDefault(Locale.US);
		app.tap(lock.name());
		app.tapId("match_btn");
		app.awaitLock();
		assertTrue(app.current() instanceof AddSetAdminPwdActivity);
		// Matching alone sends one command; the saves below are judged against this log.
		assertEquals(Arrays.asList(0x01), lock.commands());

		// An empty password or name is refused before anything is sent.
		save("", "Garage");
		save("24681357", "");
		// The log is unchanged, so empty input was refused inside the app.
		assertEquals(Arrays.asList(0x01), lock.commands());
		// A wrong admin password is refused by the lock; the right one then pairs it.
		save("11112222", "Garage");
		assertEquals(text(R.string.str_Java_pw_error), app.lastToast());
		// A refused password leaves the lock without an administrator.
		assertEquals(0, lock.adminId());
		save("24681357", "Garage");
		assertTrue(app.shows(text(R.string.add_lock_succ)));
		int mid = (int) SPUtils.get(MyApplication.mContext, "user_id", 0);
		assertEquals(mid, lock.adminId());
		// The whole log is compared, so any added, missing or reordered command fails it.
		assertEquals(Arrays.asList(0x01, 0x02, 0x02, 0x03, 0x01, 0x05), lock.commands());

		app.tap(text(R.string.str_Java_go_try));
		app.awaitLock();
		assertTrue(app.current() instanceof MainActivity);
		assertTrue(app.shows("Garage"));
		DaoSession db = MyApplication.getInstance().getDaoSession();
		Lock stored = db.getLockDao().loadAll().get(0);
		// The Lock row takes its serial and name from the device, while "Garage" is what the home
		// shows.
		assertEquals(lock.sn(), stored.getSerialNumber());
		assertEquals(lock.name(), stored.getName());
		UserLockRelation relation = db.getUserLockRelationDao().loadAll().get(0);
		// The relation ties the user to the stored lock's id and marks them administrator.
		assertEquals(stored.getId().intValue(), relation.getL_id());
		assertTrue(relation.getIsManager());
	}

	/** J13: after logging in again, a page per lock, each with the battery the server keeps for it. */
	@Test
	public void homeShowsAPagePerLockWithItsBatteryFromTheServer() {
		app.toLogin();
		app.signUp("13900170201", "abc123", "bea");
		app.addLock(new DoorLock("BLE-17201").battery(80), "12345678", "Front door");
		app.addLock(new DoorLock("BLE-17202").battery(35), "12345678", "Back door");
		assertTrue(app.shows("Back door")); // J17: "Try it" shows the page of the lock just added
		// Logging out and back in makes the home build from what the server returns, not from what
		// the add flow left.
		app.tapId("main_user_center_iv");
		app.awaitServer();
		app.tapId("user_center_exit_logn_btn");
		app.logIn("13900170201", "abc123");

		assertTrue(app.current() instanceof MainActivity);
		assertTrue(app.shows("Front door"));
		assertTrue(app.shows("80%"));
		// Swiping the pager moves to the second lock's page.
		app.swipe("main_viewpager", true);
		assertTrue(app.shows("Back door"));
		assertTrue(app.shows("35%"));
		assertNull(app.dialog()); // no low-battery warning once the server's battery is known
		List<Lock> locks = MyApplication.getInstance().getDaoSession().getLockDao().loadAll();
		assertEquals(2, locks.size());
		for (Lock lock : locks) {
			// Lock rows carry the device's name, so the name tells which battery each row should
			// hold.
			assertEquals(lock.getName().equals("BLE-17201") ? 80 : 35, lock.getRemainPower());
		}
	}

	/**
	 * J14 with two locks: each opens for its own page, logs the phone's open, and hands the app the
	 * events it held (operation, config, alarm and fault) for the record tables.
	 */
	@Test
	public void openingEachDoorOpensItsLockAndPullsItsEventsIntoTheRecords() {
		app.toLogin();
		app.signUp("13900170301", "abc123", "cid");
		DoorLock front = new DoorLock("BLE-17301").addOpen("2024-05-01 08:00:00", 1, 3)
				.addConfig("2024-05-01 08:01:00", 1, 4).addAlarm("2024-05-01 08:02:00", 1, 1)
				.addFault("2024-05-01 08:03:00", 2, 1);
		DoorLock back = new DoorLock("BLE-17302").addFault("2024-05-02 09:00:00", 3, 1);
		app.addLock(front, "12345678", "Front door");
		app.addLock(back, "12345678", "Back door");
		int mid = (int) SPUtils.get(MyApplication.mContext, "user_id", 0);

		// Front already held one open, so the phone's open is its second.
		app.openDoor("Front door");
		assertEquals(2, front.opens().size());
		assertEquals(DoorLock.BY_PHONE, front.opens().get(1).type);
		assertEquals(mid, front.opens().get(1).user);
		// Opening front leaves back untouched.
		assertEquals(0, back.opens().size());
		app.openDoor("Back door");
		assertEquals(1, back.opens().size());
		assertEquals(mid, back.opens().get(0).user);
		for (DoorLock lock : Arrays.asList(front, back)) {
			// Every event kind from OPERATION to FAULT must be drained from both locks.
			for (int kind = DoorLock.OPERATION; kind <= DoorLock.FAULT; kind++) {
				assertEquals(lock.name() + " kind " + kind, 0, lock.pendingEvents(kind));
			}
		}

		DaoSession db = MyApplication.getInstance().getDaoSession();
		List<LockOpenRecord> opens = db.getLockOpenRecordDao().loadAll();
		assertEquals(3, opens.size()); // the front's earlier open, then each phone open
		assertEquals("2024-05-01 08:00:00", opens.get(0).getOpentime());
		// Type and time come through as the lock gave them.
		assertEquals(1, opens.get(0).getOpentype());
		assertEquals(front.sn(), opens.get(0).getSerialNumber());
		List<LockSetting> configs = db.getLockSettingDao().loadAll();
		assertEquals(1, configs.size());
		assertEquals("2024-05-01 08:01:00", configs.get(0).getLogtime());
		List<LockAlarmRecord> alarms = db.getLockAlarmRecordDao().loadAll();
		assertEquals(1, alarms.size());
		assertEquals("2024-05-01 08:02:00", alarms.get(0).getWarntime());
		List<LockFaultRecord> faults = db.getLockFaultRecordDao().loadAll();
		// Front's fault comes first, then back's, in the order the doors were opened.
		assertEquals(2, faults.size());
		assertEquals(front.sn(), faults.get(0).getSerialNumber());
		assertEquals(2, faults.get(0).getFaulttype());
		assertEquals(back.sn(), faults.get(1).getSerialNumber());
		assertEquals("2024-05-02 09:00:00", faults.get(1).getFaulttime());
		// The phone's own open went to the server under the user's nickname.
		String uploaded = AppRunner.post("Sync/GetLockOpenRecord", "getlockopenrecord", "mid", mid,
				"token", SPUtils.get(MyApplication.mContext, "app_token", ""), "sn", back.sn(),
				"pagesize", 20, "pageindex", 1).toString();
		// Read back from the server for back's sn, opentype 4 with the sign-up nickname marks the
		// phone's own open.
		assertTrue(uploaded, uploaded.contains("\"opentype\":4") && uploaded.contains("\"membernickname\":\"cid\""));
	}

	/** On AddSetAdminPwdActivity: types the admin password and the lock's name and saves. */
	private void save(String password, String name) {
		// Taken first so exactly one new toast can be required for refused input.
		int toasts = ShadowToast.shownToastCount();
		app.type("set_admin_pwd_et", password);
		app.type("set_admin_lock_name_et", name);
		app.tapId("set_admin_pwd_btn");
		// Waits out any lock exchange the tap started, so a wrong password's toast is already
		// shown when the caller checks it.
		app.awaitLock();
		// Only refused input is checked here; callers check what a sent password led to.
		if (password.isEmpty() || name.isEmpty()) {
			assertEquals(toasts + 1, ShadowToast.shownToastCount());
			assertEquals(text(R.string.str_Java_input_error), app.lastToast());
		}
	}

	private String text(int id) {
		// Taken from the current screen's resources, so the test compares against what the app
		// shows.
		return app.current().getString(id);
	}
}
