/*
 * Drives the app in Robolectric as one phone, while other accounts act directly on the server
 * through AppRunner.post as if from their own phones. Each test therefore mixes screen taps with
 * server calls. Accounts come from registerElsewhere, invitations from inviteElsewhere, and
 * answers from acceptElsewhere; the app picks these up through its own requests, and awaitServer
 * lets those finish before the next assertion. The local database from db() shows what the app
 * stored, and each DoorLock records the commands, users and opens it saw. Every screen step
 * assumes the screen it starts from, so the order of calls within a test matters.
 */
package com.telretec.lock.ui.share;

import android.os.Build;
import android.util.TypedValue;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.telretec.lock.AppRunner;
import com.telretec.lock.MyApplication;
import com.telretec.lock.R;
import com.telretec.lock.bluetooth.BluetoothUtils;
import com.telretec.lock.db.DaoSession;
import com.telretec.lock.db.Lock;
import com.telretec.lock.db.LockDao;
import com.telretec.lock.db.UserLockRelation;
import com.telretec.lock.db.UserLockRelationDao;
import com.telretec.lock.ui.activity.MainActivity;
import com.telretec.lock.ui.activity.lockdetail.LockDetailUserDetailActivity;
import com.telretec.lock.ui.activity.lockdetail.LockDetailUserManageAddUserActivity;
import com.telretec.lock.ui.activity.lockdetail.LockDetailUserManagerActivity;
import com.telretec.lock.ui.activity.usercenter.LockDetailSelectMember;
import com.telretec.lock.ui.activity.usercenter.UserCenterLockDetailActivity;
import com.telretec.lock.utils.MD5Util;
import com.telretec.lock.utils.SPUtils;

import device.DoorLock;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Sharing a lock, with two (or three) accounts on one phone, the server stand-in and stand-in
 * locks: J23 invite, J35 accept or refuse, J15 the invitee's first open, J24 members and removing
 * one, J25 hand the lock over, J16 the new manager takes over.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareTest {

	/**
	 * Every account uses this password, typed on screens and sent hashed with MD5Util.MD5 by the
	 * server helpers, so any account made here can also log in on the phone.
	 */
	private static final String PASSWORD = "abc123";
	/**
	 * Sent twice at registration, as the value and as its confirmation, so accounts made without
	 * the screens still have a gesture set.
	 */
	private static final String GESTURE_MD5 = MD5Util.MD5("01258");

	/**
	 * JUnit makes a new instance for each test, so each test gets its own runner, and close()
	 * releases it afterwards.
	 */
	private final AppRunner app = new AppRunner(null);

	@After
	public void close() {
		app.close();
	}

	/**
	 * J23: the form's checks in order (lock, account, nickname), the custom time dialog's (no time,
	 * start after end), a cancelled custom time that leaves "Any time", then one invitation to two
	 * locks for weekdays 08:00-18:30, as the invitee's server side gets them.
	 */
	@Test
	public void invitingAUserSendsTheChosenLocksWithTheirDaysAndHours() {
		// The invitee exists only on the server; the phone signs up the manager and adds both
		// locks before it invites.
		registerElsewhere("16600072301", "sh23bea");
		app.toLogin();
		app.signUp("16600072302", PASSWORD, "sh23ann");
		app.addLock(new DoorLock("BLE-72301"), "12345678", "Front door");
		app.addLock(new DoorLock("BLE-72302"), "12345678", "Back door");

		app.tapId("mian_add_user_tv");
		assertTrue(app.current() instanceof LockDetailUserManageAddUserActivity);
		assertTrue(app.shows("Front door"));
		// Picking in the lock list and leaving with back instead of the confirm button leaves no
		// lock chosen, so the first send is refused for the lock.
		app.tapId("select_lock");
		app.tap("Front door");
		app.back();
		sendRefused(R.string.str_Java_Choose_lock);
		app.tapId("select_lock");
		app.tap("Front door");
		app.tapId("comfirm_btn");
		sendRefused(R.string.str_Java_input_invite_number);
		app.type("add_user_tel_et", "16600072301");
		sendRefused(R.string.str_Java_input_nickname);
		app.type("add_user_name_et", "Bea");

		app.tapId("add_user_set_start");
		app.tap(text(R.string.str_Java_User_Define));
		app.tapId("custom_time_save_tv");
		// This message is compared as literal English rather than read through text().
		assertEquals("choose start time！", app.lastToast());
		app.tapId("choose_start_time_rl");
		// The second invitation turns the wheels the same way and shows 08:00-18:30, so these
		// turns make 18:00 to 08:00, a start after the end.
		wheel("start_hour_wv", 18);
		app.tapId("choose_end_time_rl");
		wheel("end_hour_wv", 8);
		app.tapId("custom_time_save_tv");
		assertEquals("start time should be earlier than end time", app.lastToast());
		// After the cancel, the first invitation goes out as type 0; the anyTime check at the end
		// confirms this.
		app.tapId("custom_time_cancel_tv");
		assertNull(app.dialog());
		assertTrue(app.shows(text(R.string.str_Java_Any_Time)));
		app.tapId("add_user_send_invte");
		app.awaitServer();
		assertEquals(text(R.string.str_OPERATION_SUCCESSFUL), app.lastToast());
		assertTrue(app.current() instanceof MainActivity);

		app.tapId("mian_add_user_tv");
		app.tapId("select_lock");
		app.tap("Back door");
		app.tapId("comfirm_btn");
		// Front door is already chosen on entry, as the first visit showed, so adding Back door
		// sends both locks, shown joined.
		assertTrue(app.shows("Front door、Back door"));
		app.type("add_user_tel_et", "16600072301");
		app.type("add_user_name_et", "Bee");
		app.tapId("add_user_set_start");
		app.tap(text(R.string.str_Java_User_Define));
		app.tapId("choose_start_time_rl");
		wheel("start_hour_wv", 8);
		app.tapId("choose_end_time_rl");
		wheel("end_hour_wv", 18);
		wheel("end_min_wv", 30);
		// Repeat-every-week, then unticking Saturday and Sunday, leaves Monday to Friday, which
		// the screen shows cut short.
		app.tapId("custom_time_repeat_evertweek");
		app.tapId("saturday_btn");
		app.tapId("sunday_btn");
		app.tapId("custom_time_save_tv");
		assertTrue(app.shows("MonTueWe... 08:00-18:30"));
		app.tapId("add_user_send_invte");
		app.awaitServer();
		assertTrue(app.current() instanceof MainActivity);

		// The invitee's side: three invitations, newest first; what each carries once accepted.
		JsonObject bea = session("16600072301");
		JsonArray messages = messages(bea);
		// Two sends made three messages, because the two-lock invitation arrives as one message
		// per lock; index 0 is the newest.
		assertEquals(3, messages.size());
		assertTrue(content(messages, 0).contains("\"Back door\" as Bee"));
		assertTrue(content(messages, 1).contains("\"Front door\" as Bee"));
		assertTrue(content(messages, 2).contains("\"Front door\" as Bea"));
		// Type 1 accepts, as acceptElsewhere also sends; the answer carries the validity stored
		// with that invitation.
		JsonObject weekdays = AppRunner.ok(AppRunner.post("Invite/HandleInvite", "handleinvite", "mid", mid(bea), "token", token(bea),
				"msgid", msgid(messages, 0), "type", 1));
		assertEquals("1", weekdays.get("validtimetype").getAsString());
		assertEquals("08:00", weekdays.get("starttime").getAsString());
		assertEquals("18:30", weekdays.get("endtime").getAsString());
		// The eight characters end in five ones for Monday to Friday, which fits bit 0 being
		// Monday read from the right.
		assertEquals("00011111", weekdays.get("validweek").getAsString());
		// The screen's invitation carries the same last day that inviteElsewhere sends.
		assertEquals("2099-12-31", weekdays.get("jzvalidtime").getAsString());
		JsonObject anyTime = AppRunner.ok(AppRunner.post("Invite/HandleInvite", "handleinvite", "mid", mid(bea), "token", token(bea),
				"msgid", msgid(messages, 2), "type", 1));
		assertEquals("0", anyTime.get("validtimetype").getAsString());
		assertEquals("", anyTime.get("starttime").getAsString());
	}

	/**
	 * J35: the invitee refuses one invitation (nothing stored, no buttons left) and accepts the
	 * other, which stores the lock as a member's and opens the home on it.
	 */
	@Test
	public void theInviteeRefusesOneInvitationAndAcceptsTheOther() {
		registerElsewhere("16600073501", "sh35bob");
		app.toLogin();
		app.signUp("16600073502", PASSWORD, "sh35ann");
		app.addLock(new DoorLock("BLE-73501"), "12345678", "Front door");
		// Two invitations to the same lock under different nicknames, so the message list holds
		// two the test can tell apart.
		inviteElsewhere("Front door", "16600073501", "Bob", 0, "", "", "");
		inviteElsewhere("Front door", "16600073501", "Bobby", 0, "", "", "");
		logOut();
		app.logIn("16600073501", PASSWORD);
		app.tapId("main_user_center_iv");
		app.awaitServer();
		app.tapId("user_center_message");
		app.awaitServer();

		// The trailing period keeps this text apart from the Bobby invitation's.
		app.tap("as Bob.");
		app.awaitServer();
		app.tapId("manage_details_refused_bt");
		app.awaitServer();
		assertFalse(app.shows(text(R.string.layout_accept)));
		// The phone's stored user id, or 0 if none is stored.
		int mid = (int) SPUtils.get(MyApplication.mContext, "user_id", 0);
		// Refusing stores no relation at all for this user.
		assertEquals(0, db().getUserLockRelationDao().queryBuilder().where(UserLockRelationDao.Properties.U_id.eq(mid)).count());
		app.back();
		app.tap("as Bobby.");
		app.awaitServer();
		app.tapId("manage_details_accept_bt");
		app.awaitServer();
		assertTrue(app.shows("Front door"));
		// Accepting stores a member relation with invitesuccess 1; the first open at the lock
		// later raises it to 2.
		UserLockRelation relation = relation(mid, "BLE-73501");
		assertFalse(relation.getIsManager());
		assertEquals(1, relation.getInvitesuccess());
		app.tap("去体验");
		app.awaitServer();
		assertTrue(app.current() instanceof MainActivity);
		assertTrue(app.shows("Front door"));
		// A member's home has no add-user entry.
		assertFalse(app.shows(text(R.string.layout_add_user)));

		// The manager's own list shows the outcome, newest first: 1 is accepted, 2 is refused.
		JsonArray messages = messages(session("16600073502"));
		assertEquals(1, messages.get(0).getAsJsonObject().get("invitestatus").getAsInt()); // Bobby: accepted
		assertEquals(2, messages.get(1).getAsJsonObject().get("invitestatus").getAsInt()); // Bob: refused
	}

	/**
	 * J15: the invitee's first open registers it at the lock (0x01, 0x04), tells the server, then
	 * verifies and opens (0x01, 0x05, 0x1A); when the lock does not answer the first 0x01 the
	 * progress closes and the next tap works. On a lock shared for other days the
	 * first open registers too but then the dialog names the days and hours and nothing opens.
	 * With the server out of reach the first open registers at the lock, and once the notice has
	 * failed four times the progress closes and the reset dialog shows.
	 */
	@Test
	public void theInviteesFirstOpenJoinsTheLockAndOpensOnlyWithinItsDays() {
		registerElsewhere("16600071501", "sh15bob");
		registerElsewhere("16600071503", "sh15cat");
		app.toLogin();
		app.signUp("16600071502", PASSWORD, "sh15ann");
		DoorLock front = new DoorLock("BLE-71501");
		DoorLock back = new DoorLock("BLE-71502");
		app.addLock(front, "12345678", "Front door");
		app.addLock(back, "12345678", "Back door");
		inviteElsewhere("Front door", "16600071501", "Bob", 1, "00:00", "23:59", "01111111");
		// Every day but today and tomorrow (should the test run past midnight).
		Calendar now = Calendar.getInstance();
		int today = (now.get(Calendar.DAY_OF_WEEK) + 5) % 7; // bit 0 Monday .. bit 6 Sunday
		// Clears today's and tomorrow's bits from all seven. On Wednesday, today is 2 and tomorrow
		// 3: 0x7F & ~0x04 & ~0x08 = 0x73. On Sunday, today is 6 and tomorrow wraps to (6+1)%7 = 0,
		// Monday, giving 0x3E.
		byte otherDays = (byte) (0x7F & ~(1 << today) & ~(1 << (today + 1) % 7));
		inviteElsewhere("Back door", "16600071501", "Bob", 1, "00:00", "23:59", BluetoothUtils.byteToBit(otherDays));
		// Bob has two invitations, so both are accepted; the returned session gives his id.
		int bob = mid(acceptElsewhere("16600071501", 2));
		inviteElsewhere("Front door", "16600071503", "Cat", 0, "", "", "");
		// Cat, who may open any time, is used for the case with the server out of reach.
		int cat = mid(acceptElsewhere("16600071503", 1));
		logOut();
		app.logIn("16600071501", PASSWORD);

		// With the first try failed, the lock must not know Bob and no dialog may stay open.
		front.failNext(0x01, 0x02);
		app.openDoor("Front door");
		assertNull(app.dialog());
		assertFalse(front.users().contains(bob));
		// The count is taken after the failed try, so only the second tap's commands are compared.
		int commands = front.commands().size();
		app.openDoor("Front door");
		assertEquals(Arrays.asList(0x01, 0x04, 0x01, 0x05, 0x1A), front.commands().subList(commands, commands + 5));
		assertTrue(front.users().contains(bob));
		assertEquals(1, front.opens().size());
		assertEquals(bob, front.opens().get(0).user);
		assertEquals(2, relation(bob, "BLE-71501").getInvitesuccess());

		app.waitFor(5000);
		app.openDoor("Back door");
		assertTrue(back.users().contains(bob));
		// Bob is registered at Back door, but no open is recorded; the dialog text is built with
		// the same handleWeekBitmap formatting.
		assertEquals(0, back.opens().size());
		assertTrue(app.shows(text(R.string.str_Java_validate_time) + ": "
				+ BluetoothUtils.handleWeekBitmap(otherDays) + " 00:00-23:59"));
		app.tap(text(R.string.str_Java_got_it));
		assertNull(app.dialog());
		// The server knows both are done at the locks: the next login does not register them again.
		logOut();
		app.logIn("16600071501", PASSWORD);
		assertEquals(2, relation(bob, "BLE-71501").getInvitesuccess());
		assertEquals(2, relation(bob, "BLE-71502").getInvitesuccess());

		logOut();
		app.logIn("16600071503", PASSWORD);
		// backend() is static, so stopping it affects later tests too; the finally block restarts
		// it even when an assertion fails.
		AppRunner.backend().stop();
		try {
			app.openDoor("Front door");
			// The lock learns Cat even though the notice to the server cannot get through.
			assertTrue(front.users().contains(cat));
			assertTrue(app.shows(text(R.string.change_manage_fail)));
			app.tap("知道了");
			assertNull(app.dialog());
		} finally {
			AppRunner.backend().restart();
		}
	}

	/**
	 * J24: the manager sees the members with their days and hours, one member's details, and
	 * removes it (after a confirmation it can cancel); the manager's next open after logging in
	 * removes it from the lock and the server forgets it, so it no longer gets the lock. Deleting
	 * after the lock was handed to another member (on another phone) shows the permission error.
	 */
	@Test
	public void theManagerSeesTheMembersAndRemovesOne() {
		registerElsewhere("16600072401", "sh24bob");
		registerElsewhere("16600072403", "sh24cat");
		app.toLogin();
		app.signUp("16600072402", PASSWORD, "sh24ann");
		DoorLock lock = new DoorLock("BLE-72401");
		app.addLock(lock, "12345678", "Front door");
		// Bob gets weekdays 08:00-18:30 and Cat any time, so the member list shows both formats.
		inviteElsewhere("Front door", "16600072401", "Bob", 1, "08:00", "18:30", "00011111");
		inviteElsewhere("Front door", "16600072403", "Cat", 0, "", "", "");
		int bob = mid(acceptElsewhere("16600072401", 1));
		int cat = mid(acceptElsewhere("16600072403", 1));
		logOut();
		app.logIn("16600072403", PASSWORD);
		// Cat opens once so the lock holds Cat, which the removal later has to undo at the lock.
		app.openDoor("Front door");
		assertTrue(lock.users().contains(cat));
		logOut();
		app.logIn("16600072402", PASSWORD);

		Locale.setDefault(Locale.FRANCE); // a phone in another language gets the English validity
		toMembers("Front door");
		assertTrue(app.shows("Bob"));
		assertTrue(app.shows("MonTueWedThuFri 08:00-18:30"));
		assertTrue(app.shows("Cat"));
		assertTrue(app.shows("anytime"));
		// Restored before the details screen, whose texts are compared through text().
		Locale.setDefault(Locale.US);
		app.tap("Cat");
		assertTrue(app.current() instanceof LockDetailUserDetailActivity);
		assertTrue(app.shows(String.valueOf(cat)));
		assertTrue(app.shows(text(R.string.str_Java_Any_Time)));
		// Cancelling the confirmation leaves the details screen and Cat in place.
		app.tapId("ui_user_detail_delete_btn");
		app.tap(text(R.string.str_Java_Cancel));
		assertTrue(app.current() instanceof LockDetailUserDetailActivity);
		app.tapId("ui_user_detail_delete_btn");
		app.tap(text(R.string.str_Java_OK));
		app.awaitServer();
		assertEquals(text(R.string.str_OPERATION_SUCCESSFUL), app.lastToast());
		assertTrue(app.current() instanceof LockDetailUserManagerActivity);
		assertTrue(app.shows("Bob"));
		assertFalse(app.shows("Cat"));

		home();
		logOut();
		app.logIn("16600072402", PASSWORD);
		// After deletion the removal waits in the local delete-user table until the next open;
		// get(0) expects Cat's entry first.
		assertEquals(cat, db().getDelUserOfLockDao().loadAll().get(0).getMid());
		app.openDoor("Front door");
		assertTrue(lock.commands().contains(0x1E));
		assertFalse(lock.users().contains(cat));
		JsonObject ann = onThisPhone();
		// Asked as the phone's account; the whole answer is the assertion message, so a failure
		// prints the members.
		String members = AppRunner.post("Sync/GetLockMember", "getlockmember", "mid", mid(ann), "token", token(ann),
				"sn", lock.sn()).toString();
		assertTrue(members, members.contains("\"mid\":" + bob) && !members.contains("\"mid\":" + cat));

		// Meanwhile on other phones the manager hands the lock to Bob, who accepts.
		toMembers("Front door");
		// Bob's details open before the hand-over, so the delete button is still on screen when
		// the server no longer counts this account as manager.
		app.tap("Bob");
		AppRunner.ok(AppRunner.post("Invite/SendManageInvite", "sendmanageinvite", "mid", mid(ann), "token", token(ann),
				"lockid", lockId("BLE-72401"), "byqmid", bob));
		acceptElsewhere("16600072401", 1);
		app.tapId("ui_user_detail_delete_btn");
		app.tap(text(R.string.str_Java_OK));
		app.awaitServer();
		assertEquals(text(R.string.str_PERMISSION_ISSUE_FOR_DEL_USER), app.lastToast());
		// The refused delete stays on the details screen.
		assertTrue(app.current() instanceof LockDetailUserDetailActivity);

		home();
		logOut();
		app.logIn("16600072403", PASSWORD);
		assertTrue(app.current() instanceof MainActivity);
		// Cat's next login no longer lists the lock on the home.
		assertFalse(app.shows("Front door"));
	}

	/**
	 * J25: from the lock's page in the user centre the manager picks a member (none picked, and a
	 * wrong login password, show their messages) and sends the hand-over, which the member gets.
	 */
	@Test
	public void theManagerHandsTheLockToAMember() {
		registerElsewhere("16600072501", "sh25bob");
		app.toLogin();
		app.signUp("16600072502", PASSWORD, "sh25ann");
		app.addLock(new DoorLock("BLE-72501"), "12345678", "Front door");
		inviteElsewhere("Front door", "16600072501", "Bob", 0, "", "", "");
		acceptElsewhere("16600072501", 1);
		logOut();
		app.tap(text(R.string.layout_remember_password));
		app.logIn("16600072502", PASSWORD);

		app.tapId("main_user_center_iv");
		app.awaitServer();
		app.tap("Front door");
		app.tapId("change_admin_permission");
		app.awaitServer();
		// The lock's page in the user centre leads to the member picker, which loads from the
		// server first.
		assertTrue(app.current() instanceof LockDetailSelectMember);
		// With no member picked, only a toast shows and no password dialog opens.
		app.tapId("comfirm_btn");
		assertEquals(text(R.string.str_Java_choose_promote_user), app.lastToast());
		assertNull(app.dialog());
		app.tap("Bob");
		app.tapId("comfirm_btn");
		app.tapId("dialog_input_admin_pwd_rightbtn");
		assertEquals(text(R.string.str_Java_input_user_pw), app.lastToast());
		assertNull(app.dialog()); // the empty password closes the dialog
		// Confirming again reopens the password dialog.
		app.tapId("comfirm_btn");
		assertTrue(app.shows(text(R.string.str_Java_input_user_pw)));
		app.type("dialog_input_admin_pwd_edit", "abc124");
		app.tapId("dialog_input_admin_pwd_rightbtn");
		assertEquals(text(R.string.str_Java_user_pw_error), app.lastToast());
		// A wrong login password shows its toast but keeps the dialog, so its OK button is still
		// shown.
		assertTrue(app.shows(text(R.string.str_Java_OK)));
		app.type("dialog_input_admin_pwd_edit", PASSWORD);
		app.tapId("dialog_input_admin_pwd_rightbtn");
		app.awaitServer();
		assertEquals(text(R.string.str_OPERATION_SUCCESSFUL), app.lastToast());
		assertTrue(app.current() instanceof UserCenterLockDetailActivity);

		JsonArray messages = messages(session("16600072501"));
		// Bob's newest message is the hand-over, still unanswered (status 0).
		assertEquals(1, messages.get(0).getAsJsonObject().get("invitetype").getAsInt());
		assertEquals(0, messages.get(0).getAsJsonObject().get("invitestatus").getAsInt());
	}

	/**
	 * J16: the member accepts the hand-over; its next open connects (0x01), asks for the lock's
	 * admin password (a short or wrong one shows its message and the dialog again), proves it
	 * (0x02), registers as administrator (0x06), tells the server, verifies and opens.
	 */
	@Test
	public void theNewManagerTakesOverWithTheAdminPassword() {
		registerElsewhere("16600071601", "sh16bob");
		app.toLogin();
		app.signUp("16600071602", PASSWORD, "sh16ann");
		// The lock's admin password matches the one given when it was added, and it is the
		// password the dialog must accept.
		DoorLock lock = new DoorLock("BLE-71601").adminPassword("24681357");
		app.addLock(lock, "24681357", "Front door");
		inviteElsewhere("Front door", "16600071601", "Bob", 0, "", "", "");
		int bob = mid(acceptElsewhere("16600071601", 1));
		// The hand-over goes straight to the server while the manager is still logged in here,
		// since onThisPhone reads that session.
		JsonObject ann = onThisPhone();
		AppRunner.ok(AppRunner.post("Invite/SendManageInvite", "sendmanageinvite", "mid", mid(ann), "token", token(ann),
				"lockid", lockId("BLE-71601"), "byqmid", bob));
		logOut();
		app.logIn("16600071601", PASSWORD);
		app.tapId("main_user_center_iv");
		app.awaitServer();
		app.tapId("user_center_message");
		app.awaitServer();
		app.tap("administrator");
		app.awaitServer();
		app.tapId("manage_details_accept_bt");
		app.awaitServer();
		// Accepting marks Bob as manager locally before any open at the lock.
		assertTrue(relation(bob, "BLE-71601").getIsManager());
		app.tap("去体验");
		app.awaitServer();

		int commands = lock.commands().size();
		app.openDoor("Front door");
		// Only 0x01 is sent: the open stops at the admin password dialog.
		assertEquals(Arrays.asList(0x01), lock.commands().subList(commands, lock.commands().size()));
		assertTrue(app.shows(text(R.string.str_Java_input_lock_manager_password)));
		// Seven digits are refused on the phone with the eight-digit message, and nothing is sent
		// to the lock.
		app.type("dialog_input_admin_pwd_edit", "2468135");
		app.tapId("dialog_input_admin_pwd_rightbtn");
		assertEquals(text(R.string.str_Java_input_8_manager_password), app.lastToast());
		// Eight digits but the wrong ones: the lock is asked, refuses, and the dialog shows again.
		app.type("dialog_input_admin_pwd_edit", "12345678");
		app.tapId("dialog_input_admin_pwd_rightbtn");
		app.awaitLock();
		assertEquals(text(R.string.str_Java_again_for_password), app.lastToast());
		assertTrue(app.shows(text(R.string.str_Java_input_lock_manager_password)));
		app.type("dialog_input_admin_pwd_edit", "24681357");
		app.tapId("dialog_input_admin_pwd_rightbtn");
		app.awaitLock();
		assertNull(app.dialog());
		// 0x01 from the first tap, 0x02 for 12345678, 0x02 for 24681357, then 0x06 and the usual
		// open; the seven-digit try added nothing.
		assertEquals(Arrays.asList(0x01, 0x02, 0x02, 0x06, 0x01, 0x05, 0x1A),
				lock.commands().subList(commands, commands + 7));
		assertEquals(bob, lock.adminId());
		assertEquals(bob, lock.opens().get(lock.opens().size() - 1).user);
		assertEquals(2, relation(bob, "BLE-71601").getInvitesuccess());

		home();
		logOut();
		app.logIn("16600071602", PASSWORD);
		app.openDoor("Front door");
		assertEquals(mid(ann), lock.opens().get(lock.opens().size() - 1).user); // the former manager still opens
	}

	// ---- steps and look-ups ----

	/** From MainActivity: the user centre's exit button; ends on LoginActivity. */
	private void logOut() {
		// awaitServer after each tap lets the user centre's requests finish before the next button
		// is looked up.
		app.tapId("main_user_center_iv");
		app.awaitServer();
		app.tapId("user_center_exit_logn_btn");
		app.awaitServer();
	}

	/** Goes back (each screen's requests answered) to MainActivity. */
	private void home() {
		// Each back may leave a screen that sends requests, so those are answered before checking
		// again.
		while (!(app.current() instanceof MainActivity)) {
			app.back();
			app.awaitServer();
		}
	}

	/** From MainActivity: the user centre, the managed lock lockName, its members. */
	private void toMembers(String lockName) {
		// The user_manager entry is used, so lockName must be a lock the logged-in account
		// manages.
		app.tapId("main_user_center_iv");
		app.awaitServer();
		app.tap(lockName);
		app.tapId("user_manager");
		app.awaitServer();
	}

	private static DaoSession db() {
		// The app's own database session, so reads see exactly what the app stored on this phone.
		return MyApplication.getInstance().getDaoSession();
	}

	/** The stored (and server's) id of the lock with Bluetooth name bname. */
	private static int lockId(String bname) {
		// get(0) throws when no lock has that Bluetooth name; the stored Long id is narrowed to
		// int for requests and queries.
		return db().getLockDao().queryBuilder().where(LockDao.Properties.Name.eq(bname)).list().get(0).getId().intValue();
	}

	private static UserLockRelation relation(int mid, String bname) {
		// Both conditions must hold, and get(0) expects the relation to have been stored already.
		return db().getUserLockRelationDao().queryBuilder().where(UserLockRelationDao.Properties.U_id.eq(mid),
				UserLockRelationDao.Properties.L_id.eq(lockId(bname))).list().get(0);
	}

	/**
	 * The manager logged in on this phone invites phone to its lock lockName from another client,
	 * as the add-user screen sends it (type 0 any time; 1 from start to end on the week's days).
	 */
	private static void inviteElsewhere(String lockName, String phone, String nickname, int type, String start,
			String end, String week) {
		// The lock is found by its nickname, not its Bluetooth name, and only its id is sent, so
		// this invites to one lock; the phone must be logged in as that lock's manager.
		Lock lock = db().getLockDao().queryBuilder().where(LockDao.Properties.LockNickName.eq(lockName)).list().get(0);
		JsonObject manager = onThisPhone();
		AppRunner.ok(AppRunner.post("Invite/SendJoinInvite", "sendjoininvite", "mid", mid(manager), "token", token(manager),
				"byqaccount", phone, "nickname", nickname,
				"lockids", String.valueOf(lock.getId()), "validtimetype", type, "starttime", start, "endtime", end,
				"validweek", week, "jzvalidtime", "2099-12-31"));
	}

	/** On its other phone the account accepts its last count invitations, oldest first; its session. */
	private static JsonObject acceptElsewhere(String phone, int count) {
		JsonObject session = session(phone);
		JsonArray messages = messages(session);
		// Messages are newest first, so for count 2 this accepts index 1 and then index 0.
		for (int i = count - 1; i >= 0; i--) {
			AppRunner.ok(AppRunner.post("Invite/HandleInvite", "handleinvite", "mid", mid(session), "token", token(session),
					"msgid", msgid(messages, i), "type", 1));
		}
		return session;
	}

	/** On the add-user screen: sends, and the form refuses with the message id, sending nothing. */
	private void sendRefused(int message) {
		// A refusal shows its toast and stays on the add-user screen.
		app.tapId("add_user_send_invte");
		app.awaitServer();
		assertEquals(text(message), app.lastToast());
		assertTrue(app.current() instanceof LockDetailUserManageAddUserActivity);
	}

	/** Turns the wheel idName (of the custom time dialog) on by items places, as a finger drags it up. */
	private void wheel(String idName, int items) {
		// The wheel's rows are twice its 20 sp text high.
		float row = 2 * TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 20, app.current().getResources().getDisplayMetrics());
		// The negative distance drags upward, one row per place; 18 places drags 36 text heights.
		app.drag(idName, -items * row);
	}

	private String text(int id) {
		// Needs a current activity and reads the string through that activity's resources.
		return app.current().getString(id);
	}

	/** Registers an account (with the gesture set) as the app on this phone model would, without the screens. */
	private static void registerElsewhere(String phone, String nickname) {
		// The code must be sent first, because registration reads back the last code the backend
		// issued for this account.
		AppRunner.ok(AppRunner.post("Member/SendValidCode", "sendvalidcode", "account", phone, "type", 0));
		// The device id is this phone's Build.SERIAL, so the account registers as if from this
		// phone model.
		AppRunner.ok(AppRunner.post("Member/Register", "register", "account", phone, "yzm", AppRunner.backend().lastCode(phone),
				"pwd", MD5Util.MD5(PASSWORD), "nickname", nickname, "deviceid", Build.SERIAL));
		AppRunner.ok(AppRunner.post("Member/SaveSSPwd", "savesspwd", "account", phone, "sspwd", GESTURE_MD5, "qrsspwd", GESTURE_MD5));
	}

	/** The session of the account logged in on this phone. */
	private static JsonObject onThisPhone() {
		JsonObject session = new JsonObject();
		// Falls back to 0 and an empty token when nothing is stored, for example when no one is
		// logged in.
		session.addProperty("mid", (int) SPUtils.get(MyApplication.mContext, "user_id", 0));
		session.addProperty("token", (String) SPUtils.get(MyApplication.mContext, "app_token", ""));
		return session;
	}

	/** Logs the account in on the server as its other phone would (a new token); the login answer. */
	private static JsonObject session(String phone) {
		// The password is hashed as at registration; the answer holds the mid and token the other
		// helpers read.
		return AppRunner.ok(AppRunner.post("Member/Login", "login", "account", phone, "pwd", MD5Util.MD5(PASSWORD),
				"deviceid", Build.SERIAL));
	}

	private static int mid(JsonObject session) {
		return session.get("mid").getAsInt();
	}

	private static String token(JsonObject session) {
		return session.get("token").getAsString();
	}

	/** The session's messages, newest first. */
	private static JsonArray messages(JsonObject session) {
		// Reads only the first page of 20, which is enough for the few messages each test makes.
		return AppRunner.ok(AppRunner.post("Message/GetMessageList", "getmessagelist", "mid", mid(session), "token", token(session),
				"pagesize", 20, "pageindex", 1)).getAsJsonArray("msglist");
	}

	private static String content(JsonArray messages, int i) {
		return messages.get(i).getAsJsonObject().get("content").getAsString();
	}

	private static int msgid(JsonArray messages, int i) {
		return messages.get(i).getAsJsonObject().get("msgid").getAsInt();
	}
}
