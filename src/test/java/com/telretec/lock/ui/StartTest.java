/*
 * Drives the app through AppRunner from a cold launch: the splash's agreement dialog, its link to
 * the privacy page, agreeing and the two grant prompts, and the move on to login. The choice is
 * recorded as the "agreement" flag in the "sharePref" preferences, which the tests read back. Time
 * passes only through the runner (waitFor, toBackground), so the splash's delay is stepped, not
 * slept. One test lowers SQLite's user_version and reopens the database through DBVersionUpdate to
 * check that an upgrade keeps the rows. Another traps System.exit with a SecurityManager so that a
 * refusal closing the app can be observed.
 */
package com.telretec.lock.ui;

import android.content.Context;
import android.webkit.WebView;

import com.telretec.lock.AppRunner;
import com.telretec.lock.MyApplication;
import com.telretec.lock.R;
import com.telretec.lock.db.DBVersionUpdate;
import com.telretec.lock.db.DaoMaster;
import com.telretec.lock.db.User;
import com.telretec.lock.http.API;
import com.telretec.lock.ui.activity.SplashActivity;
import com.telretec.lock.ui.activity.login.LoginActivity;
import com.telretec.lock.ui.activity.usercenter.WebViewActivity;

import org.greenrobot.greendao.database.Database;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.security.Permission;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** J1: the start, from the launcher through the agreement, the grants and on to the login. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	/**
	 * Built once per test instance. JUnit creates a new instance for each test method, so no
	 * screen state carries from one test to the next.
	 */
	private final AppRunner app = new AppRunner(null);

	@Test
	public void agreeingAndGrantingReachesTheLoginAndTheLinksOpenTheirPages() {
		app.launch();
		assertTrue(app.current() instanceof SplashActivity);
		assertTrue(app.shows("User Agreement and Privacy Policy"));

		app.tap("《Privacy Policy》");
		assertTrue(app.current() instanceof WebViewActivity);
		// Reading the WebView's last loaded URL shows that the link picked the privacy page in
		// particular, not merely some web page.
		assertEquals(API.USER_PRIVACY, shadowOf((WebView) app.current().findViewById(R.id.ui_web_view)).getLastLoadedUrl());
		app.toBackground(5000); // no one has logged in, so there is no gesture to unlock the app with
		assertTrue(app.current() instanceof WebViewActivity);
		app.back();

		app.tap("Agree");
		app.grant(true); // write-settings access
		app.grant(true); // runtime permissions
		assertTrue(app.current() instanceof SplashActivity);
		// Right after the grants the splash is still current. Only once the runner's clock has
		// moved on by 1500 ms is the login screen showing.
		app.waitFor(1500);
		assertTrue(app.current() instanceof LoginActivity);
		// The default passed is false, so a missing key fails this check just as a stored false
		// would.
		assertTrue(app.current().getSharedPreferences("sharePref", Context.MODE_PRIVATE).getBoolean("agreement", false));
	}

	/** J1 after an update that raises the database's version: what the phone stored stays. */
	@Test
	public void anUpdatedAppKeepsTheAccountItStored() {
		app.toLogin();
		app.signUp("13900010101", "abc123", "uma");
		// Setting user_version to 1 makes the stored file look older than the app's schema, so
		// opening it below goes through the upgrade path with the new account's row already
		// inside.
		MyApplication.getInstance().getDaoSession().getDatabase().execSQL("PRAGMA user_version = 1");

		// The database opened as MyApplication opens it, now at the newer schema version.
		Context context = MyApplication.getInstance();
		// The database is opened the way MyApplication opens it: named "notes-db", with the
		// app_name string as the key for the encrypted database.
		Database upgraded = new DBVersionUpdate(context, "notes-db").getEncryptedWritableDb(context.getString(R.string.app_name));
		List<User> users = new DaoMaster(upgraded).newSession().getUserDao().loadAll();
		assertEquals(1, users.size());
		assertEquals("uma", users.get(0).getNickName());
	}

	@Test
	public void disagreeingClosesTheAppWithoutSavingTheAgreement() {
		app.launch();
		// The current manager is kept so that the finally block can put it back. Otherwise every
		// later System.exit in this JVM would throw.
		SecurityManager before = System.getSecurityManager();
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkExit(int status) {
				// Turns System.exit into an exception that carries the status. The test survives
				// the call and can check that exit code 0 was requested.
				throw new SecurityException("exit " + status);
			}

			// Left empty so every other permission check passes, including the setSecurityManager
			// call in the finally block that restores the previous manager.
			@Override
			public void checkPermission(Permission perm) {
			}
		});
		try {
			app.tap("Disagree");
			// Reached only if tapping Disagree returned without trying to exit.
			fail("the app did not close");
		} catch (SecurityException e) {
			assertEquals("exit 0", e.getMessage());
		} finally {
			System.setSecurityManager(before);
		}
		// Read after the exit attempt, so a flag written just before exiting would still be caught
		// here.
		assertFalse(app.current().getSharedPreferences("sharePref", Context.MODE_PRIVATE).getBoolean("agreement", false));
	}

	@Test
	public void refusingThePermissionsKeepsTheSplash() {
		app.launch();
		app.tap("Agree");
		app.grant(true);
		// The write-settings prompt is granted and the runtime-permission prompt is refused; the
		// splash must stay put even after its usual delay.
		app.grant(false);
		app.waitFor(1500);
		assertTrue(app.current() instanceof SplashActivity);
		assertEquals(app.current().getString(R.string.str_splash_permission_not_allowed), app.lastToast());
	}
}
