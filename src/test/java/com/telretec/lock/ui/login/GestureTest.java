/*
 * Walks the gesture-password journeys on the real screens: set at registration, asked for after
 * time in the background, replaced after the login password, and changed from the settings.
 * Patterns are drawn as cell numbers with AppRunner.drawPattern, on either the editor view or the
 * unlock view. assertSaved checks both places a saved pattern lives: the raw cell digits in the
 * ACache, and their MD5 in the account's user row. The AppRunner is fresh per test and closed
 * after it.
 */
package com.telretec.lock.ui.login;

import com.telretec.lock.AppRunner;
import com.telretec.lock.MyApplication;
import com.telretec.lock.R;
import com.telretec.lock.db.UserDao;
import com.telretec.lock.ui.activity.MainActivity;
import com.telretec.lock.ui.activity.login.LoginGestureLockEditActivity;
import com.telretec.lock.ui.activity.login.LoginGestureLockLoginActivity;
import com.telretec.lock.ui.activity.usercenter.UserCenterSettingActivity;
import com.telretec.lock.ui.activity.usercenter.UserCenterVerifyPasswordActivity;
import com.telretec.lock.utils.MD5Util;
import com.telretec.lock.widget.gesturelock.ACache;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** J9-J12: the gesture password, set, used, forgotten and changed, through the real screens. */
@RunWith(RobolectricTestRunner.class)
public class GestureTest {

	private static final String PASSWORD = "abc123";
	private static final String EDITOR = "gesture_lock_edit_lockpatternview";
	private static final String UNLOCK = "gesture_lock_login_lockpatternview";

	private final AppRunner app = new AppRunner(null);

	@After
	public void closeApp() {
		app.close();
	}

	/** J9: too short and a differing second drawing start over; two equal ones are saved. */
	@Test
	public void theGestureIsDrawnTwiceAndKeptWhereTheAppChecksIt() {
		// register, unlike signUp, stops at the gesture editor so the drawing can be tested.
		app.toLogin();
		app.register("18800050901", PASSWORD, "acc-j9");
		assertTrue(app.current() instanceof LoginGestureLockEditActivity);
		// Three cells are too few and the editor starts over; four cells (0,1,2,5) are then
		// accepted as the first drawing.
		app.drawPattern(EDITOR, 0, 1, 2);
		assertTrue(app.shows(text(R.string.create_gesture_less_error)));
		app.drawPattern(EDITOR, 0, 1, 2, 5);
		assertTrue(app.shows(text(R.string.create_gesture_correct)));
		// A second drawing that differs from the first is refused, and the next two drawings start
		// again from the first step.
		app.drawPattern(EDITOR, 0, 1, 2, 4);
		assertTrue(app.shows(text(R.string.create_gesture_confirm_error)));
		app.drawPattern(EDITOR, 3, 4, 5, 8);
		app.drawPattern(EDITOR, 3, 4, 5, 8);
		app.awaitServer();
		assertTrue(app.current() instanceof MainActivity);
		assertSaved("18800050901", "3458");
	}

	/** J10: 5 s away locks the app, less does not; a wrong pattern is refused and back does nothing. */
	@Test
	public void afterFiveSecondsAwayTheGestureUnlocksTheApp() {
		app.toLogin();
		app.signUp("18800051001", PASSWORD, "acc-j10");
		// One second in the background keeps the home screen; five seconds brings up the unlock
		// screen.
		app.toBackground(1000);
		assertTrue(app.current() instanceof MainActivity);
		app.toBackground(5000);
		assertTrue(app.current() instanceof LoginGestureLockLoginActivity);
		// Back on the unlock screen leaves it in place, so it cannot be skipped.
		app.back();
		assertTrue(app.current() instanceof LoginGestureLockLoginActivity);
		app.drawPattern(UNLOCK, 0, 1, 2, 4);
		assertTrue(app.shows(text(R.string.gesture_error)));
		app.drawPattern(UNLOCK, AppRunner.GESTURE);
		assertEquals(text(R.string.str_Java_gesture_success), app.lastToast());
		assertTrue(app.current() instanceof MainActivity);
	}

	/** J11: the login password opens the editor from the unlock screen; the new gesture replaces the old. */
	@Test
	public void aForgottenGestureIsReplacedAfterTheLoginPassword() {
		app.toLogin();
		app.signUp("18800051101", PASSWORD, "acc-j11");
		app.toBackground(5000);
		app.tap("Forgot gesture?");
		assertTrue(app.current() instanceof UserCenterVerifyPasswordActivity);
		// Tapping the button with the password field empty is refused before any request is sent.
		app.tapId("erifyv_password_bt");
		assertEquals(text(R.string.str_Java_pw_cannot_null), app.lastToast());
		app.type("erifyv_passworde_et", PASSWORD);
		app.tapId("erifyv_password_bt");
		app.awaitServer();
		app.drawPattern(EDITOR, 6, 7, 8, 5);
		app.drawPattern(EDITOR, 6, 7, 8, 5);
		app.awaitServer();
		assertTrue(app.current() instanceof MainActivity);
		assertSaved("18800051101", "6785");
	}

	/** J12: settings, a wrong then the right login password, and the new gesture. */
	@Test
	public void theGestureIsChangedFromTheSettings() {
		app.toLogin();
		app.signUp("18800051201", PASSWORD, "acc-j12");
		app.tapId("main_user_center_iv");
		app.awaitServer();
		app.tapId("user_center_setting");
		app.tapId("setting_reset_gesture_pwd");
		// A wrong login password is refused by the server with the old-password message, and the
		// editor does not open.
		app.type("erifyv_passworde_et", "abc124");
		app.tapId("erifyv_password_bt");
		app.awaitServer();
		assertEquals(text(R.string.str_OLD_PASSWORD_NOT_CORRECT), app.lastToast());
		app.type("erifyv_passworde_et", PASSWORD);
		app.tapId("erifyv_password_bt");
		app.awaitServer();
		app.drawPattern(EDITOR, 3, 4, 5, 8);
		app.drawPattern(EDITOR, 3, 4, 5, 8);
		app.awaitServer();
		assertEquals(text(R.string.str_Java_gesture_modify_success), app.lastToast());
		// When reached from the settings, saving returns to the settings screen, not to the home
		// screen.
		assertTrue(app.current() instanceof UserCenterSettingActivity);
		assertSaved("18800051201", "3458");
	}

	/** The pattern is in the cache, and its MD5 in the user's row the unlock screen reads. */
	private void assertSaved(String phone, String cells) {
		// The cache keeps the cells as bytes under "GesturePassword": cells 3,4,5,8 read back as
		// "3458".
		assertEquals(cells, new String(ACache.get(app.current()).getAsBinary("GesturePassword")));
		assertEquals(MD5Util.MD5(cells), MyApplication.getInstance().getDaoSession().getUserDao().queryBuilder()
				.where(UserDao.Properties.Account.eq(phone)).unique().getSSPwd());
	}

	/**
	 * Needs an open screen for its resources.
	 */
	private String text(int id) {
		return app.current().getString(id);
	}
}
