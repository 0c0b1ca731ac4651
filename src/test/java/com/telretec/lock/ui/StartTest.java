package com.telretec.lock.ui;

import android.content.Context;
import android.webkit.WebView;

import com.telretec.lock.AppRunner;
import com.telretec.lock.R;
import com.telretec.lock.http.API;
import com.telretec.lock.ui.activity.SplashActivity;
import com.telretec.lock.ui.activity.login.LoginActivity;
import com.telretec.lock.ui.activity.usercenter.WebViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.security.Permission;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** J1: the start, from the launcher through the agreement, the grants and on to the login. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	private final AppRunner app = new AppRunner(null);

	@Test
	public void agreeingAndGrantingReachesTheLoginAndTheLinksOpenTheirPages() {
		app.launch();
		assertTrue(app.current() instanceof SplashActivity);
		assertTrue(app.shows("User Agreement and Privacy Policy"));

		app.tap("《Privacy Policy》");
		assertTrue(app.current() instanceof WebViewActivity);
		assertEquals(API.USER_PRIVACY, shadowOf((WebView) app.current().findViewById(R.id.ui_web_view)).getLastLoadedUrl());
		app.toBackground(5000); // no one has logged in, so there is no gesture to unlock the app with
		assertTrue(app.current() instanceof WebViewActivity);
		app.back();

		app.tap("Agree");
		app.grant(true); // write-settings access
		app.grant(true); // runtime permissions
		assertTrue(app.current() instanceof SplashActivity);
		app.waitFor(1500);
		assertTrue(app.current() instanceof LoginActivity);
		assertTrue(app.current().getSharedPreferences("sharePref", Context.MODE_PRIVATE).getBoolean("agreement", false));
	}

	@Test
	public void disagreeingClosesTheAppWithoutSavingTheAgreement() {
		app.launch();
		SecurityManager before = System.getSecurityManager();
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}

			@Override
			public void checkPermission(Permission perm) {
			}
		});
		try {
			app.tap("Disagree");
			fail("the app did not close");
		} catch (SecurityException e) {
			assertEquals("exit 0", e.getMessage());
		} finally {
			System.setSecurityManager(before);
		}
		assertFalse(app.current().getSharedPreferences("sharePref", Context.MODE_PRIVATE).getBoolean("agreement", false));
	}

	@Test
	public void refusingThePermissionsKeepsTheSplash() {
		app.launch();
		app.tap("Agree");
		app.grant(true);
		app.grant(false);
		app.waitFor(1500);
		assertTrue(app.current() instanceof SplashActivity);
		assertEquals(app.current().getString(R.string.str_splash_permission_not_allowed), app.lastToast());
	}
}
