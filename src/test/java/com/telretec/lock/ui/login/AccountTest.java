/*
 * Drives the app's account screens end to end against the backend that AppRunner provides, one
 * JUnit test per journey: register, log in, move the account to this phone, reset and change the
 * password, rename, and log out. Most tests first set up server-side state with AppRunner.post and
 * AppRunner.ok, then tap and type on the real screens, then check the toast, the current activity,
 * the shared preferences and the rows in the app's DAO session. Texted verification codes are read
 * back with AppRunner.backend().lastCode. The AppRunner field is created anew for each test and
 * closed after it.
 */
package com.telretec.lock.ui.login;

import android.app.Activity;
import android.content.Context;
import android.location.LocationManager;
import android.os.Build;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.telretec.lock.AppRunner;
import com.telretec.lock.MyApplication;
import com.telretec.lock.R;
import com.telretec.lock.db.DaoSession;
import com.telretec.lock.db.Lock;
import com.telretec.lock.db.LockDao;
import com.telretec.lock.db.User;
import com.telretec.lock.db.UserDao;
import com.telretec.lock.db.UserLockRelation;
import com.telretec.lock.db.UserLockRelationDao;
import com.telretec.lock.ui.activity.MainActivity;
import com.telretec.lock.ui.activity.login.LoginActivity;
import com.telretec.lock.ui.activity.login.LoginGestureLockEditActivity;
import com.telretec.lock.ui.activity.login.LoginResetPwdActivity;
import com.telretec.lock.ui.activity.usercenter.UserCenterActivity;
import com.telretec.lock.ui.activity.usercenter.UserCenterInputVerifyCodeActivity;
import com.telretec.lock.utils.MD5Util;
import com.telretec.lock.utils.SPUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J2-J8: the account against the server stand-in, from the launcher through the real screens. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

	/**
	 * Used for every account these tests create; "abcdef" (letters only) is what the screens
	 * refuse with check_pwd.
	 */
	private static final String PASSWORD = "abc123";
	/** MD5 of AppRunner.GESTURE as the editor sends and stores it. */
	private static final String GESTURE_MD5 = MD5Util.MD5("01258");

	private final AppRunner app = new AppRunner(null);

	@After
	public void closeApp() {
		// Runs after every test so that screens and state opened by one test do not carry over
		// into the next.
		app.close();
	}

	/** J2 */
	@Test
	public void registeringWithTheTextedCodeSetsTheGestureAndOpensTheHome() {
		app.toLogin();
		app.signUp("18800050201", PASSWORD, "acc-j2");
		assertTrue(app.current() instanceof MainActivity);
		User user = user("18800050201");
		assertEquals("acc-j2", user.getNickName());
		assertEquals(GESTURE_MD5, user.getSSPwd());
		// The defaults 0 and "" fix the type that SPUtils reads, and a missing key fails the
		// comparison instead of matching.
		assertEquals(user.getMid(), SPUtils.get(app.current(), "user_id", 0));
		assertEquals(user.getToken(), SPUtils.get(app.current(), "app_token", ""));
	}

	/** J2: each field's check, in the order the screen makes them, then the server's refusals. */
	@Test
	public void registerNamesEachMissingOrWrongFieldAndTheServersRefusal() {
		// Registers this number with this phone's Build.SERIAL first, so that asking for a code
		// for it below gets the already-registered refusal.
		registerElsewhere("18800050202", "acc-j2b", Build.SERIAL, true);
		app.toLogin();
		app.tapId("login_register_btn");
		app.tapId("register_code_tv");
		assertEquals(text(R.string.str_Java_input_register_phone_number), app.lastToast());
		app.type("register_tel_et", "28800050203");
		app.tapId("register_code_tv");
		assertEquals(text(R.string.str_Java_input_correct_phone_number), app.lastToast());
		app.type("register_tel_et", "18800050202");
		app.tapId("register_code_tv");
		app.awaitServer();
		assertEquals(text(R.string.str_ACCOUNT_HAS_REGISTERED), app.lastToast());

		// Each assertRefused taps register with one more field filled in, so each toast shows the
		// next check in the screen's order: phone, code, password, nickname, then nickname length
		// and password format.
		app.type("register_tel_et", "");
		assertRefused(R.string.str_Java_input_phone_number);
		app.type("register_tel_et", "18800050203");
		assertRefused(R.string.str_Java_input_verify_code);
		// Any six digits get past the screen's own check, because no code has been sent for this
		// number yet.
		app.type("register_code_et", "123456");
		assertRefused(R.string.str_Java_input_password);
		app.type("register_pwd_et", PASSWORD);
		assertRefused(R.string.str_Java_input_nickname);
		// "acc-j2-over" has 11 characters and is refused, while "acc-j2c" has 7 and passes.
		app.type("register_nic_et", "acc-j2-over");
		assertRefused(R.string.str_Java_10_nickname);
		app.type("register_nic_et", "acc-j2c");
		app.type("register_pwd_et", "abcdef");
		assertRefused(R.string.check_pwd);

		// Only now is a code sent for this number, so the wrong code below reaches the server's
		// check and not the screen's.
		app.type("register_pwd_et", PASSWORD);
		app.tapId("register_code_tv");
		app.awaitServer();
		String code = AppRunner.backend().lastCode("18800050203");
		// Replacing the first digit always gives a different six-digit code: "123456" becomes
		// "923456", and "912345" becomes "012345".
		app.type("register_code_et", code.charAt(0) == '9' ? "0" + code.substring(1) : "9" + code.substring(1));
		assertRefused(R.string.str_VERIFICATION_CODE_NOT_CORRECT);
	}

	/** J3: a lock the account administers is stored from the login answer, which has no jlock list. */
	@Test
	public void logInRemembersThePasswordAndStoresTheLocksTheServerLists() {
		// Registered with a gesture, so the login below goes straight to the home screen, not to
		// the gesture editor.
		registerElsewhere("18800050301", "acc-j3", Build.SERIAL, true);
		JsonObject session = AppRunner.ok(AppRunner.post("Member/Login", "login", "account", "18800050301", "pwd", MD5Util.MD5(PASSWORD),
				"deviceid", Build.SERIAL));
		int mid = session.get("mid").getAsInt();
		String token = session.get("token").getAsString();
		// Through the API, this account registers lock BLE301 and names it "Front door", so the
		// app can only learn of it from the login answer.
		String sn = AppRunner.ok(AppRunner.post("Lock/GetRegisterLockToken", "getregisterlocktoken", "mid", mid, "token", token,
				"bname", "BLE301")).get("sn").getAsString();
		AppRunner.ok(AppRunner.post("Lock/SaveLockData", "savelockdata", "mid", mid, "token", token, "sn", sn,
				"locknickname", "Front door"));

		app.toLogin();
		// With "Remember me" ticked, both fields are expected filled in again after logging out
		// below.
		app.tap("Remember me");
		// The wrong password must show the server's refusal and leave the login screen open.
		app.logIn("18800050301", "abc124");
		assertEquals(text(R.string.str_LOGIN_PASSWORD_MISTAKE), app.lastToast());
		assertTrue(app.current() instanceof LoginActivity);

		app.logIn("18800050301", PASSWORD);
		assertTrue(app.current() instanceof MainActivity);
		// The login screen, closed, no longer listens for the phone's location.
		assertTrue(shadowOf((LocationManager) app.current().getSystemService(Context.LOCATION_SERVICE)).getLocationUpdateListeners().isEmpty());
		assertTrue(app.describe().contains("Front door"));
		DaoSession db = MyApplication.getInstance().getDaoSession();
		Lock lock = db.getLockDao().queryBuilder().where(LockDao.Properties.SerialNumber.eq(sn)).unique();
		assertEquals("BLE301", lock.getName());
		// unique() expects one relation row for this account, and it links that row to the stored
		// lock with the manager flag set.
		UserLockRelation relation = db.getUserLockRelationDao().queryBuilder()
				.where(UserLockRelationDao.Properties.U_id.eq(mid)).unique();
		assertEquals((long) lock.getId(), relation.getL_id());
		assertTrue(relation.getIsManager());

		app.tapId("main_user_center_iv");
		app.awaitServer();
		app.tap("Log out");
		assertTrue(app.current() instanceof LoginActivity);
		assertEquals("18800050301", field("login_tel_et"));
		assertEquals(PASSWORD, field("login_pwd_et"));
	}

	/**
	 * J3: code 124, on a phone another account used before, opens the gesture editor; the server
	 * keeps the pattern and the account is then logged in as itself, the other account's row untouched.
	 */
	@Test
	public void logInWithoutAGestureSavesOneAndLogsThatAccountIn() {
		// This account has no gesture and was registered with this phone's serial, so its login
		// gets code 124 rather than 121.
		registerElsewhere("18800050302", "acc-j3b", Build.SERIAL, false);
		app.toLogin();
		// A second account, with a gesture, logs in first, so the user table already holds another
		// row when 18800050302 logs in.
		app.signUp("18800050303", PASSWORD, "acc-j3c");
		app.tapId("main_user_center_iv");
		app.awaitServer();
		app.tap("Log out");
		app.logIn("18800050302", PASSWORD);
		assertEquals(text(R.string.str_GESTURES_PASSWORD_IS_NOT_SET), app.lastToast());
		assertTrue(app.current() instanceof LoginGestureLockEditActivity);
		app.drawPattern("gesture_lock_edit_lockpatternview", 0, 3, 6, 7, 8);
		app.drawPattern("gesture_lock_edit_lockpatternview", 0, 3, 6, 7, 8);
		app.awaitServer();
		assertTrue(app.current() instanceof MainActivity);
		// The other account's row keeps its own gesture, so the new pattern did not overwrite it.
		assertEquals(GESTURE_MD5, user("18800050303").getSSPwd());
		app.tapId("main_user_center_iv");
		app.awaitServer();
		assertTrue(app.shows("acc-j3b"));
		// The server keeps the newly drawn cells 0,3,6,7,8, hashed as MD5("03678").
		assertEquals(MD5Util.MD5("03678"), AppRunner.ok(AppRunner.post("Member/Login", "login", "account", "18800050302",
				"pwd", MD5Util.MD5(PASSWORD), "deviceid", Build.SERIAL)).get("sspwd").getAsString());
	}

	/** J4: code 121 opens the code screen; its keypad code moves the account to this phone. */
	@Test
	public void theTextedCodeMovesTheAccountFromAnotherPhone() {
		// Registered from "PHONE-A", so logging in from this phone gets code 121 and the code
		// screen.
		registerElsewhere("18800050401", "acc-j4", "PHONE-A", true);
		app.toLogin();
		app.logIn("18800050401", PASSWORD);
		assertEquals(text(R.string.str_LOG_IN_DEVICE), app.lastToast());
		assertTrue(app.current() instanceof UserCenterInputVerifyCodeActivity);

		app.tapId("change_device_next_bt");
		assertEquals(text(R.string.str_Java_empty_Code), app.lastToast());
		String code = AppRunner.backend().lastCode("18800050401");
		// Five digits, then "<<" deletes one, leaving four; tapping next gives the six-digit
		// warning. Then substring(4) adds digits 5 and 6 to complete the code.
		keypad(code.substring(0, 5));
		app.tapIn("keyboardview_pay", "<<");
		app.tapId("change_device_next_bt");
		assertEquals(text(R.string.str_Java_6_Code), app.lastToast());
		keypad(code.substring(4));
		app.tapId("change_device_next_bt");
		app.awaitServer();
		assertTrue(app.current() instanceof LoginActivity);

		app.logIn("18800050401", PASSWORD);
		assertTrue(app.current() instanceof MainActivity);
		// Called without ok(), so the refusal's Code field can be read: the old phone now gets 121
		// in its turn.
		assertEquals(121, AppRunner.post("Member/Login", "login", "account", "18800050401", "pwd", MD5Util.MD5(PASSWORD),
				"deviceid", "PHONE-A").get("Code").getAsInt());
	}

	/** J5 */
	@Test
	public void aForgottenPasswordIsResetWithTheTextedCode() {
		registerElsewhere("18800050501", "acc-j5", Build.SERIAL, true);
		app.toLogin();
		app.tap("Forgot password?");
		// Asking for a code with the account field empty gives the empty-account toast without
		// reaching the server.
		app.tapId("get_vertify_code_btn");
		assertEquals(text(R.string.str_Java_empty_account), app.lastToast());
		app.type("forget_pwd_name_et", "18800050501");
		app.tapId("get_vertify_code_btn");
		app.awaitServer();
		keypad(AppRunner.backend().lastCode("18800050501"));
		app.tapId("change_device_next_bt");
		app.awaitServer();
		assertTrue(app.current() instanceof LoginResetPwdActivity);

		// The new password goes through the same format check as at registration, before the two
		// fields are compared.
		app.type("login_restpwd_new_et", "abcdef");
		app.tapId("reset_pwd_save_btn");
		assertEquals(text(R.string.check_pwd), app.lastToast());
		app.type("login_restpwd_new_et", "new456");
		app.type("login_restpwd_confirm_et", "new457");
		app.tapId("reset_pwd_save_btn");
		assertEquals("两次密码输入不一致,请确认", app.lastToast());
		app.type("login_restpwd_confirm_et", "new456");
		app.tapId("reset_pwd_save_btn");
		app.awaitServer();
		// Closes the success dialog, which returns the app to the login screen.
		app.tap("确定");
		assertTrue(app.current() instanceof LoginActivity);

		app.logIn("18800050501", "new456");
		assertTrue(app.current() instanceof MainActivity);
	}

	/** J6 */
	@Test
	public void changingThePasswordChecksTheFieldsAndTheOldOne() {
		app.toLogin();
		app.signUp("18800050601", PASSWORD, "acc-j6");
		app.tapId("main_user_center_iv");
		app.awaitServer();
		app.tapId("user_center_setting");
		app.tapId("setting_modify_pwd");
		app.tapId("modify_pwd_save_bt");
		// The empty-field toast begins with the literal "old password", not with a string
		// resource.
		assertEquals("old password" + text(R.string.str_Java_cannot_be_empty), app.lastToast());
		app.type("modify_pwd_old_et", "abc124");
		app.type("modify_pwd_new_et", "new789");
		app.type("modify_pwd_confirm_et", "new780");
		app.tapId("modify_pwd_save_bt");
		assertEquals(text(R.string.str_Java_differ_new_confirm_pw), app.lastToast());
		app.type("modify_pwd_confirm_et", "new789");
		app.tapId("modify_pwd_save_bt");
		app.awaitServer();
		// The toast joins the server's refusal with the screen's own old-password text.
		assertEquals(text(R.string.str_OLD_PASSWORD_NOT_CORRECT) + text(R.string.str_Java_old_pw_error), app.lastToast());

		app.type("modify_pwd_old_et", PASSWORD);
		app.tapId("modify_pwd_save_bt");
		app.awaitServer();
		assertTrue(app.current() instanceof LoginActivity);
		app.logIn("18800050601", "new789");
		assertTrue(app.current() instanceof MainActivity);
	}

	/** J7 */
	@Test
	public void aNewNicknameShowsInTheUserCentre() {
		app.toLogin();
		app.signUp("18800050701", PASSWORD, "acc-j7");
		app.tapId("main_user_center_iv");
		app.awaitServer();
		app.tapId("user_center_setting");
		app.tapId("setting_modify_name");
		// "acc-j7-long" has 11 characters and hits the same 10-character limit as at registration.
		app.type("modify_lock_name_et", "acc-j7-long");
		app.tapId("sure_btn");
		assertEquals(text(R.string.str_Java_10_nickname), app.lastToast());
		app.type("modify_lock_name_et", "acc-j7-new");
		app.tapId("sure_btn");
		app.awaitServer();
		assertEquals(text(R.string.str_Java_modify_nickname_success), app.lastToast());
		// Returning to the user centre reloads it from the server before its name is checked.
		app.back();
		app.awaitServer();
		assertTrue(app.current() instanceof UserCenterActivity);
		assertTrue(app.shows("acc-j7-new"));
		assertEquals("acc-j7-new", user("18800050701").getNickName());
	}

	/** J8 */
	@Test
	public void loggingOutByHandLeavesOnlyTheLogin() {
		app.toLogin();
		app.signUp("18800050801", PASSWORD, "acc-j8");
		app.tapId("main_user_center_iv");
		app.awaitServer();
		app.tap("Log out");
		assertTrue(app.current() instanceof LoginActivity);
		app.back();
		// No activity is left after back, so logging out leaves only the login screen on the
		// stack.
		assertNull(app.current());
	}

	/** J8: after the account moved away, the next answer (1000) logs out once, with two screens open. */
	@Test
	public void aSessionEndedElsewhereLogsOutOnce() {
		app.toLogin();
		app.signUp("18800050802", PASSWORD, "acc-j8b");
		// Through the API, a type 2 code is sent and the account is moved to "PHONE-B", which ends
		// this phone's session without the app knowing.
		AppRunner.ok(AppRunner.post("Member/SendValidCode", "sendvalidcode", "account", "18800050802", "type", 2));
		AppRunner.ok(AppRunner.post("Member/ChangeDevice", "changedevice", "account", "18800050802", "deviceid", "PHONE-B",
				"yzm", AppRunner.backend().lastCode("18800050802")));
		// Opening the user centre makes a request that the server refuses, and that refusal logs
		// the app out.
		app.tapId("main_user_center_iv");
		app.awaitServer();
		assertTrue(app.current() instanceof LoginActivity);
		assertEquals("无效令牌，请重新登录", app.lastToast());
		app.back();
		// After back nothing is left, so the two open screens produced a single login screen, not
		// one per refusal.
		assertNull(app.current());
	}

	/**
	 * Taps register, waits for any server reply, and expects the given message as the last toast,
	 * whether the screen or the server raised it.
	 */
	private void assertRefused(int message) {
		app.tapId("register_register_bt");
		app.awaitServer();
		assertEquals(text(message), app.lastToast());
	}

	/**
	 * Taps each character's key on the "keyboardview_pay" keypad in order.
	 */
	private void keypad(String digits) {
		for (char digit : digits.toCharArray()) {
			app.tapIn("keyboardview_pay", String.valueOf(digit));
		}
	}

	/**
	 * Looks up the view id by its resource name in the current screen's package and reads its text
	 * as an EditText.
	 */
	private String field(String idName) {
		Activity screen = app.current();
		return ((EditText) screen.findViewById(screen.getResources().getIdentifier(idName, "id", screen.getPackageName())))
				.getText().toString();
	}

	/**
	 * Resolves the string with the current screen's resources, so a screen must be open when it is
	 * called.
	 */
	private String text(int id) {
		return app.current().getString(id);
	}

	/**
	 * Reads this account's user row from the app's local database; unique() expects at most one
	 * row per account.
	 */
	private static User user(String phone) {
		return MyApplication.getInstance().getDaoSession().getUserDao().queryBuilder()
				.where(UserDao.Properties.Account.eq(phone)).unique();
	}

	/** Registers phone as the app on the phone deviceid does, with AppRunner.GESTURE if withGesture. */
	private static void registerElsewhere(String phone, String nickname, String deviceid, boolean withGesture) {
		// Type 0 is the code kind used for registering; the texted code is read back from the
		// backend to complete the sign-up.
		AppRunner.ok(AppRunner.post("Member/SendValidCode", "sendvalidcode", "account", phone, "type", 0));
		AppRunner.ok(AppRunner.post("Member/Register", "register", "account", phone, "yzm", AppRunner.backend().lastCode(phone),
				"pwd", MD5Util.MD5(PASSWORD), "nickname", nickname, "deviceid", deviceid));
		if (withGesture) {
			// Saves the same hash as both the pattern and its confirmation.
			AppRunner.ok(AppRunner.post("Member/SaveSSPwd", "savesspwd", "account", phone, "sspwd", GESTURE_MD5, "qrsspwd", GESTURE_MD5));
		}
	}
}
