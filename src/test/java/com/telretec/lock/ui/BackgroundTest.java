/*
 * Drives the running app through AppRunner for push messages, background record sync, the update
 * notice and Bluetooth being switched off, then checks screens, the app's database and what the
 * server returns. The database is read through MyApplication's DaoSession and the server is
 * reached through the static AppRunner.backend(), which every test shares, so a test that stops it
 * or changes a setting restores it in a finally block. Pushes enter as JPush broadcast actions
 * carrying the server's extra JSON, and awaitServer follows each step that talks to the server so
 * the next assertion sees its result.
 */
package com.telretec.lock.ui;

import com.google.gson.JsonObject;
import com.telretec.lock.AppRunner;
import com.telretec.lock.MyApplication;
import com.telretec.lock.R;
import com.telretec.lock.db.DaoSession;
import com.telretec.lock.db.User;
import com.telretec.lock.db.UserLockRelation;
import com.telretec.lock.ui.activity.MainActivity;
import com.telretec.lock.ui.activity.login.LoginActivity;
import com.telretec.lock.ui.activity.usercenter.UserCenterActivity;
import com.telretec.lock.ui.activity.usercenter.UserCenterMessageActivity;
import com.telretec.lock.utils.SPUtils;

import cn.jpush.android.api.JPushInterface;
import device.DoorLock;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** J38 push messages, J39 background sync, J40 update notice, J41 Bluetooth switched off. */
@RunWith(RobolectricTestRunner.class)
public class BackgroundTest {

	/**
	 * Collects what AppRunner prints, so the update test can find the outside-app intent it logs.
	 */
	private final ByteArrayOutputStream seen = new ByteArrayOutputStream();
	private final AppRunner app = new AppRunner(new PrintStream(seen, true));

	@After
	public void close() {
		// Runs after every test, failed or not, so the next one starts without this app.
		app.close();
	}

	/**
	 * J38: each kind of push the server sends reaches the running app through the JPush client's
	 * broadcast: admin lost (1), validity changed (4), removed (2), a plain message (no t, the
	 * dialog offering the messages), 6 (which turns that dialog to the user centre) and a forced
	 * logout (7).
	 */
	@Test
	public void eachPushKindTakesItsEffectOnTheRunningApp() {
		app.toLogin();
		app.signUp("13900380101", "abc123", "pia");
		DoorLock lock = new DoorLock("BLE-38101");
		app.addLock(lock, "12345678", "Front door");
		// mid and lockid in the pushes come from the stored relation so the app matches them to
		// this user and lock.
		UserLockRelation relation = relation();
		int mid = relation.getU_id();
		int lockid = relation.getL_id();
		// The add-user button shows only while the user administers the lock, so its absence below
		// proves the push took effect.
		assertTrue(app.shows(text(R.string.layout_add_user)));

		// 1: another member took the administrator's place; the home drops the admin buttons.
		User before = storedUser();
		// Read from the stored row before the push, so the change is measured against what the
		// database held.
		int managed = before.getManagerLockNum(), joined = before.getJoinLockNum();
		received("1", info(mid, lockid, lock));
		relation = relation();
		assertFalse(relation.getIsManager());
		assertEquals(2, relation.getInvitesuccess());
		User after = storedUser(); // the lock moves from the user's managed count to the joined one
		assertEquals(managed - 1, after.getManagerLockNum());
		assertEquals(joined + 1, after.getJoinLockNum());
		// Both admin-only buttons go while the lock itself stays on the home.
		assertFalse(app.shows(text(R.string.layout_add_user)));
		assertFalse(app.shows(text(R.string.layout_safety_settings)));
		assertTrue(app.shows("Front door"));

		// 4: the new administrator limits when this member may open.
		JsonObject validity = info(mid, lockid, lock);
		validity.addProperty("validtimetype", 2);
		validity.addProperty("validweek", "0111110");
		validity.addProperty("starttime", "08:00");
		validity.addProperty("endtime", "18:00");
		validity.addProperty("jzvalidtime", "2030-01-01");
		received("4", validity);
		relation = relation();
		assertEquals(2, relation.getValidtimetype());
		assertEquals("0111110", relation.getValidweek());
		assertEquals("08:00", relation.getStarttime());
		assertEquals("18:00", relation.getEndtime());
		assertEquals("2030-01-01", relation.getJzvalidtime());
		// A validity change does not give back the administrator rights lost above.
		assertFalse(relation.getIsManager());

		// 2: removed from the lock; the home rebuilds without it.
		received("2", info(mid, lockid, lock));
		// Removal deletes the relation row, leaving the home in its empty state.
		assertTrue(db().getUserLockRelationDao().loadAll().isEmpty());
		assertTrue(app.current() instanceof MainActivity);
		assertTrue(app.shows(text(R.string.layout_add_first_lock)));
		assertFalse(app.shows("Front door"));

		// No type: the alert is offered in a dialog that leads to the messages.
		app.push(JPushInterface.ACTION_NOTIFICATION_RECEIVED, "You have a new invitation", "{\"msgid\":1}");
		assertTrue(app.shows("You have a new invitation"));
		app.tap("查看详情");
		assertTrue(app.current() instanceof UserCenterMessageActivity);
		app.awaitServer();
		app.back();
		assertTrue(app.current() instanceof MainActivity);
		// Leaving the messages leaves no dialog behind.
		assertNull(app.dialog());
		// 6 (an invitation answered) only marks the next message's dialog to lead to the user centre.
		received("6", new JsonObject());
		assertNull(app.dialog());
		app.push(JPushInterface.ACTION_NOTIFICATION_RECEIVED, "Your invitation was accepted", "{\"msgid\":2}");
		app.tap("查看详情");
		assertTrue(app.current() instanceof UserCenterActivity);
		app.awaitServer();
		app.back();

		// 7: the account logged in elsewhere; back to the login screen.
		app.push(JPushInterface.ACTION_NOTIFICATION_RECEIVED, "Logged in on another phone", "{\"t\":\"7\"}");
		assertTrue(app.current() instanceof LoginActivity);
		assertFalse(MyApplication.getInstance().isLogin);
	}

	/**
	 * J38 opened notifications: on the home, t=6 opens the user centre and others the messages;
	 * with the app gone, the tap starts it from its launcher, and once logged in the messages show.
	 */
	@Test
	public void anOpenedNotificationLeadsToTheScreenItNames() {
		app.toLogin();
		app.signUp("13900380201", "abc123", "oli");
		// An opened push acts on the tap itself, with no dialog in between.
		app.push(JPushInterface.ACTION_NOTIFICATION_OPENED, "Invitation accepted", "{\"t\":\"6\"}");
		assertTrue(app.current() instanceof UserCenterActivity);
		app.awaitServer();
		app.back();
		// Any other t, here 3, leads to the messages.
		app.push(JPushInterface.ACTION_NOTIFICATION_OPENED, "New message", "{\"t\":\"3\"}");
		assertTrue(app.current() instanceof UserCenterMessageActivity);
		app.awaitServer();

		// Closing the app first makes the next tap start it from scratch.
		app.close();
		app.push(JPushInterface.ACTION_NOTIFICATION_OPENED, "New message", "{\"t\":\"3\"}");
		app.waitFor(1600);
		assertTrue(app.current() instanceof LoginActivity);
		app.logIn("13900380201", "abc123");
		// The messages come after logging in, so the opened notification is kept across the login;
		// describe() explains a failure.
		assertTrue(app.describe(), app.current() instanceof UserCenterMessageActivity);
	}

	/**
	 * J39: records the locks handed over while the server was down stay on the phone and go up,
	 * each to its own lock, once the server is back; then none are left to sync.
	 */
	@Test
	public void recordsMadeWhileTheServerIsDownReachItOnceItIsBack() {
		app.toLogin();
		app.signUp("13900390101", "abc123", "syd");
		// Front holds one event of each kind, back has no config event, which the counts below
		// rely on.
		DoorLock front = new DoorLock("BLE-39101").addOpen("2024-06-01 08:00:00", 1, 3)
				.addConfig("2024-06-01 08:01:00", 1, 4).addAlarm("2024-06-01 08:02:00", 1, 1)
				.addFault("2024-06-01 08:03:00", 2, 1);
		DoorLock back = new DoorLock("BLE-39102").addOpen("2024-06-02 09:00:00", 2, 5)
				.addAlarm("2024-06-02 09:02:00", 1, 1).addFault("2024-06-02 09:03:00", 3, 1);
		app.addLock(front, "12345678", "Front door");
		app.addLock(back, "12345678", "Back door");

		// With the backend stopped every upload fails and the records must stay on the phone;
		// finally restarts it so later tests have a server.
		AppRunner.backend().stop();
		try {
			app.openDoor("Front door");
			app.openDoor("Back door");
			// A real sleep, since the sync runs on the service's own timer and not on app time.
			sleep(5500); // a sync while the server is down
			app.awaitServer();
			// One stored open per lock plus one phone open per lock gives 4.
			assertEquals(4, db().getLockOpenRecordDao().loadAll().size()); // each lock's own and the phone's opens
			assertEquals(1, db().getLockSettingDao().loadAll().size());
			// One alarm from each lock; likewise one fault each below.
			assertEquals(2, db().getLockAlarmRecordDao().loadAll().size());
			assertEquals(2, db().getLockFaultRecordDao().loadAll().size());
		} finally {
			AppRunner.backend().restart();
		}
		// The tables count as empty only once every record has gone up; until() polls for up to 15
		// s.
		until(() -> db().getLockOpenRecordDao().loadAll().isEmpty() && db().getLockSettingDao().loadAll().isEmpty()
				&& db().getLockAlarmRecordDao().loadAll().isEmpty() && db().getLockFaultRecordDao().loadAll().isEmpty());

		// Each lock's opens must hold its own timestamp and nothing from the other lock's day,
		// showing each record went up under its own sn.
		String frontOpens = records("Sync/GetLockOpenRecord", "getlockopenrecord", front);
		assertTrue(frontOpens, frontOpens.contains("2024-06-01 08:00:00") && !frontOpens.contains("2024-06-02"));
		String backOpens = records("Sync/GetLockOpenRecord", "getlockopenrecord", back);
		assertTrue(backOpens, backOpens.contains("2024-06-02 09:00:00") && !backOpens.contains("2024-06-01"));
		// The config event comes back from the server as a password log.
		assertTrue(records("Sync/GetLockPasswordLog", "getlockpasswordlog", front).contains("2024-06-01 08:01:00"));
		assertTrue(records("Sync/GetLockWarnRecord", "getlockwarnrecord", front).contains("2024-06-01 08:02:00"));
		String backAlarms = records("Sync/GetLockWarnRecord", "getlockwarnrecord", back);
		assertTrue(backAlarms, backAlarms.contains("2024-06-02 09:02:00") && !backAlarms.contains("2024-06-01"));
	}

	/** J40: the server names a newer version; the login screen offers its page. */
	@Test
	public void aNewerVersionIsOfferedAtLogin() {
		// set returns the previous value, which finally puts back.
		String was = AppRunner.backend().set("app.versionCode", "2");
		try {
			app.launch();
			app.awaitServer(); // the user reads the agreement while the service asks for the version
			app.tap("Agree");
			// Two permission requests follow the agreement and both are granted.
			app.grant(true);
			app.grant(true);
			app.waitFor(1600);
		} finally {
			AppRunner.backend().set("app.versionCode", was);
		}
		assertTrue(app.current() instanceof LoginActivity);
		assertTrue(app.shows(text(R.string.str_Java_app_have_new_version)));
		app.tap(text(R.string.str_Java_go_update));
		// The update tap sends a VIEW intent outside the app, which AppRunner prints into seen.
		assertTrue(seen.toString().contains("opens outside the app: android.intent.action.VIEW https://apps.example/lock-app.apk"));
		assertNull(app.dialog());
	}

	/** J41: Bluetooth switched off while the phone looks for the lock: a toast, and the connecting dialog closes. */
	@Test
	public void switchingBluetoothOffMidOpenClosesTheDialog() {
		app.toLogin();
		app.signUp("13900410101", "abc123", "bly");
		DoorLock lock = new DoorLock("BLE-41101");
		app.addLock(lock, "12345678", "Front door");
		lock.outOfRange(); // the link drops; a tap now has the phone search for the lock
		app.waitFor(100);
		// With the link down, this tap starts the search and opens the connecting dialog.
		app.tapId("click_lock_delegate");
		assertNotNull(app.dialog());
		assertTrue(app.shows(text(R.string.str_Java_ConLock)));

		// Switching off mid-search must toast and close the dialog; describe() shows the screen if
		// it stays open.
		app.bluetoothOff();
		assertEquals(text(R.string.close_app_bletooth), app.lastToast());
		assertNull(app.describe(), app.dialog());
	}

	/** Delivers a received notification of type t with j, as the server's event carries them. */
	private void received(String t, JsonObject j) {
		// j goes in as a JSON string rather than a nested object.
		JsonObject extra = new JsonObject();
		extra.addProperty("t", t);
		extra.addProperty("j", j.toString());
		app.push(JPushInterface.ACTION_NOTIFICATION_RECEIVED, "Lock " + t, extra.toString());
		// Lets the server calls the app makes in reaction to the push finish before any check.
		app.awaitServer();
	}

	private static JsonObject info(int mid, int lockid, DoorLock lock) {
		JsonObject j = new JsonObject();
		j.addProperty("mid", mid);
		j.addProperty("lockid", lockid);
		j.addProperty("sn", lock.sn());
		return j;
	}

	private static UserLockRelation relation() {
		// Fails unless exactly one relation is stored, as these tests pair a single lock.
		List<UserLockRelation> relations = db().getUserLockRelationDao().loadAll();
		assertEquals(1, relations.size());
		return relations.get(0);
	}

	/** The user's row as the database holds it, not the session's copy in memory. */
	private static User storedUser() {
		// detachAll empties the DAO's identity cache, so loadAll builds fresh objects from the
		// rows instead of handing back cached ones.
		db().getUserDao().detachAll();
		List<User> users = db().getUserDao().loadAll();
		assertEquals(1, users.size());
		return users.get(0);
	}

	private static DaoSession db() {
		return MyApplication.getInstance().getDaoSession();
	}

	/** Lets the service's timer run (real time) until done holds, up to 15 s. */
	private void until(BooleanSupplier done) {
		// 150 rounds, each an awaitServer then a 100 ms sleep, give the 15 s; done is checked
		// after every awaitServer.
		for (int i = 0; i < 150; i++) {
			app.awaitServer();
			if (done.getAsBoolean()) {
				return;
			}
			sleep(100);
		}
		// Reached only if done never held; describe() names the screen the app was on.
		throw new AssertionError("not done on " + app.describe());
	}

	private static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			// An interrupt becomes a test failure instead of being dropped.
			throw new AssertionError(e);
		}
	}

	/** The first page of a lock's records of one kind as the server answers the user for them. */
	private static String records(String path, String name, DoorLock lock) {
		// Asks as the logged-in user, with the id and token the app saved, for the first 20
		// records of the lock's sn; the reply comes back as text for contains checks.
		return AppRunner.post(path, name, "mid", SPUtils.get(MyApplication.mContext, "user_id", 0),
				"token", SPUtils.get(MyApplication.mContext, "app_token", ""), "sn", lock.sn(),
				"pagesize", 20, "pageindex", 1).toString();
	}

	private String text(int id) {
		// Taken from the current screen's resources, so the test compares against the same strings
		// the app shows.
		return app.current().getString(id);
	}
}
