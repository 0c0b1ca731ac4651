/*
 * Drives the app under Robolectric through one AppRunner per test, tapping and typing on its
 * screens and calling awaitServer after each step that talks to the server, then checks screens,
 * toasts and what AppRunner printed into seen. Each test first builds its accounts, locks and
 * invitations through the helpers below: logOut and invite start and end on MainActivity, and
 * inviterWithMessages chains them so the inviter ends on the user centre with one unread message
 * per invitation. The list helpers read views of the current screen, so they only work while the
 * message screen is in front. Each test uses its own phone numbers and lock names.
 */
package com.telretec.lock.ui.usercenter;

import android.bluetooth.BluetoothAdapter;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.telretec.lock.AppRunner;
import com.telretec.lock.R;
import com.telretec.lock.http.API;
import com.telretec.lock.ui.activity.MainActivity;
import com.telretec.lock.ui.activity.lockdetail.AdvanceSettingActivity;
import com.telretec.lock.ui.activity.lockdetail.LockDetailAlarmRecordActivity;
import com.telretec.lock.ui.activity.lockdetail.LockDetailConfigRecordActivity;
import com.telretec.lock.ui.activity.lockdetail.LockDetailModifyLockNickNameActivity;
import com.telretec.lock.ui.activity.lockdetail.LockDetailOpenDoorRecordActivity;
import com.telretec.lock.ui.activity.lockdetail.LockDetailUserManagerActivity;
import com.telretec.lock.ui.activity.usercenter.LockDetailSelectMember;
import com.telretec.lock.ui.activity.usercenter.UserCenterAboutActivity;
import com.telretec.lock.ui.activity.usercenter.UserCenterActivity;
import com.telretec.lock.ui.activity.usercenter.UserCenterFeedBackActivity;
import com.telretec.lock.ui.activity.usercenter.UserCenterLockDetailActivity;
import com.telretec.lock.ui.activity.usercenter.UserCenterMessageActivity;
import com.telretec.lock.ui.activity.usercenter.UserCenterMessageDetailsActivity;
import com.telretec.lock.ui.activity.usercenter.WebViewActivity;

import device.DoorLock;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * J32 user centre, J33 read messages, J34 delete messages, J36 feedback, J37 about: against the
 * server and lock stand-ins. The messages are the ones invitations make. A phone of 360 x 760 dp,
 * so the user centre's lock lists have room for their rows.
 */
@RunWith(RobolectricTestRunner.class)
public class UserCenterTest {

	/** What the user saw, as AppRunner prints it (screens, toasts, what opens outside the app). */
	private final ByteArrayOutputStream seen = new ByteArrayOutputStream();
	/**
	 * Autoflush makes each println reach seen at once, so a later seen.toString() already holds
	 * everything printed so far.
	 */
	private final AppRunner app = new AppRunner(new PrintStream(seen, true));

	@After
	public void close() {
		// JUnit runs this after every test, failed ones included, so each AppRunner is closed
		// before the next test builds its own.
		app.close();
	}

	/**
	 * J32: the managed locks with a badge on the one whose firmware is older than the server's, the
	 * unread count, a managed lock's entries; then the invited account's joined lock.
	 */
	@Test
	public void userCentreShowsTheLocksTheUnreadCountAndTheFirmwareBadge() {
		// The invitee must exist before the inviter can invite it, so bob32 signs up first and
		// logs out again.
		app.toLogin();
		app.signUp("13900320101", "abc123", "bob32");
		logOut();
		app.signUp("13900320102", "abc123", "ada32");
		// Front door's 1.0.0 is the version expected to be older than the server's firmware; Back
		// door's 1.0.1 is expected to count as current.
		app.addLock(new DoorLock("BLE-32101").version("1.0.0"), "12345678", "Front door");
		app.addLock(new DoorLock("BLE-32102").version("1.0.1"), "12345678", "Back door");
		// The invitation also leaves one message with the inviter, which is the unread count of 1
		// checked below.
		invite("13900320101", "Bob");

		app.tapId("main_user_center_iv");
		app.awaitServer();
		assertTrue(app.current() instanceof UserCenterActivity);
		assertTrue(app.shows("ada32"));
		assertEquals("2", text(R.id.user_center_manage_lock_num));
		assertEquals("0", text(R.id.user_center_permission_lock_num));
		// The unread count is shown as the number followed by the str_Java_piece text.
		assertTrue(app.shows("1" + app.current().getString(R.string.str_Java_piece)));
		assertEquals(View.VISIBLE, badge(R.id.user_center_manage_lock, "Front door"));
		assertEquals(View.GONE, badge(R.id.user_center_manage_lock, "Back door"));

		app.tap("Front door");
		assertTrue(app.current() instanceof UserCenterLockDetailActivity);
		assertTrue(app.shows("Front door"));
		assertEquals(View.VISIBLE, app.current().findViewById(R.id.advance_setting)
				.findViewById(R.id.widget_setting_item_red_dot).getVisibility());
		// Each pair is the id name of an entry on the lock detail page and the activity that
		// tapping it must open.
		Object[][] entries = {
				{"modify_lock_name", LockDetailModifyLockNickNameActivity.class},
				{"change_admin_permission", LockDetailSelectMember.class},
				{"user_manager", LockDetailUserManagerActivity.class},
				{"open_record", LockDetailOpenDoorRecordActivity.class},
				{"config_record", LockDetailConfigRecordActivity.class},
				{"alarm_record", LockDetailAlarmRecordActivity.class},
				{"advance_setting", AdvanceSettingActivity.class}};
		for (Object[] entry : entries) {
			app.tapId((String) entry[0]);
			app.awaitServer();
			assertEquals(entry[1], app.current().getClass());
			app.back();
			// Waiting after back lets whatever the return triggers finish before the next entry is
			// tapped.
			app.awaitServer();
			assertTrue(app.current() instanceof UserCenterLockDetailActivity);
		}
		// With Bluetooth off, the entries that talk to the lock say so and switch it on instead.
		BluetoothAdapter bluetooth = BluetoothAdapter.getDefaultAdapter();
		for (String entry : new String[]{"open_record", "config_record", "advance_setting"}) {
			// Bluetooth is switched off again on every round because the previous tap switched it
			// back on.
			app.bluetoothOff();
			app.tapId(entry);
			assertTrue(app.current() instanceof UserCenterLockDetailActivity);
			assertEquals(app.current().getString(R.string.bletooth_no_open), app.lastToast());
			// The tap itself turned the adapter on while the page stayed put, so the toast is the
			// only hint the user gets.
			assertTrue(bluetooth.isEnabled());
		}
		app.back();
		app.awaitServer();
		// Logs ada32 out from the user centre, so the next login starts on the login screen.
		app.tapId("user_center_exit_logn_btn");

		// The invited account accepts from its message and then has the lock as a joined one.
		app.logIn("13900320101", "abc123");
		app.tapId("main_user_center_iv");
		app.awaitServer();
		assertTrue(app.shows("1" + app.current().getString(R.string.str_Java_piece)));
		app.tapId("user_center_message");
		app.awaitServer();
		// Opens the message whose text holds "Invitation", the one ada32's invite sent to Bob.
		app.tap("Invitation");
		app.awaitServer();
		app.tapId("manage_details_accept_bt");
		app.awaitServer();
		// The button labelled 去体验 after accepting leads back to MainActivity, which the next
		// assert requires.
		app.tap("去体验");
		app.awaitServer();
		assertTrue(app.current() instanceof MainActivity);
		app.tapId("main_user_center_iv");
		app.awaitServer();
		assertEquals("0", text(R.id.user_center_manage_lock_num));
		assertEquals("1", text(R.id.user_center_permission_lock_num));
		assertEquals(View.GONE, badge(R.id.user_center_permission_lock, "Front door"));
		// The unit text is compared trimmed, so no unread count of any size may be on screen once
		// the invitation was read.
		assertFalse(app.shows(app.current().getString(R.string.str_Java_piece).trim()));
	}

	/**
	 * J33: a page of 20, more on pulling up until all are loaded, a message opened is read on the
	 * server; after a load more, edit mode and select all take in every loaded page.
	 */
	@Test
	public void messagesPageOpenAsReadAndSelectAllTakesEveryLoadedPage() {
		// Twenty-one invitations, one more than a page of 20, so a second page exists to pull in.
		inviterWithMessages("13900330101", "13900330102", "BLE-33101", 21);
		app.tapId("user_center_message");
		app.awaitServer();
		assertTrue(app.current() instanceof UserCenterMessageActivity);
		assertEquals(20, rows());
		assertEquals("21", text(R.id.unread_num));

		// The newest, opened, is marked read on the server: the user centre then counts 20 unread.
		app.tap("as Bob20.");
		app.awaitServer();
		assertTrue(app.current() instanceof UserCenterMessageDetailsActivity);
		assertTrue(app.shows("You invited 13900330101 to use the lock \"Front door\" as Bob20."));
		app.back();
		// Checked without awaitServer, so the message screen must lower its own count as soon as
		// it comes back to the front.
		assertEquals("20", text(R.id.unread_num));
		app.back();
		app.awaitServer();
		assertTrue(app.shows("20" + app.current().getString(R.string.str_Java_piece)));
		app.tapId("user_center_message");
		app.awaitServer();

		pullForMore();
		assertEquals(21, rows());
		// The toast says everything is loaded because the second page held the last message.
		assertEquals(app.current().getString(R.string.str_Java_load_all), app.lastToast());
		// A refresh starts again at page 1, and pulling up then loads the rest again.
		pullToRefresh();
		assertEquals(20, rows());
		pullForMore();
		assertEquals(21, rows());

		app.tapId("user_message_editor_iv");
		// Entering edit mode must keep both loaded pages in the list, not reload page 1.
		assertEquals(21, rows());
		app.tap(app.current().getString(R.string.str_Java_select_all));
		// After select all, the same control offers to deselect, shown by the str_Java_not_select
		// text.
		assertTrue(app.shows(app.current().getString(R.string.str_Java_not_select)));
		app.tapId("user_center_message_confirm_bt");
		app.awaitServer();
		assertEquals(0, rows());
		app.back();
		app.awaitServer();
		// With every message deleted, the user centre shows no unread count at all.
		assertFalse(app.shows(app.current().getString(R.string.str_Java_piece).trim()));
	}

	/** J34: nothing selected asks for a choice; one selected goes; then select all empties the list. */
	@Test
	public void deletingMessagesRemovesTheSelectedOnesOnTheServer() {
		inviterWithMessages("13900340101", "13900340102", "BLE-34101", 3);
		app.tapId("user_center_message");
		app.awaitServer();
		assertEquals(3, rows());

		app.tapId("user_message_editor_iv");
		// Counting toasts before and after proves exactly one toast was shown, not just that the
		// last one matches.
		int toasts = ShadowToast.shownToastCount();
		app.tapId("user_center_message_confirm_bt");
		app.awaitServer();
		assertEquals(toasts + 1, ShadowToast.shownToastCount());
		assertEquals(app.current().getString(R.string.str_Java_choose_del_msg), app.lastToast());
		assertEquals(3, rows());

		// Bob1 is the middle of the three messages, so the check below shows the neighbours on
		// both sides survive.
		row("as Bob1.").findViewById(R.id.user_message_item_checkbox).performClick();
		app.tapId("user_center_message_confirm_bt");
		app.awaitServer();
		assertEquals(app.current().getString(R.string.str_Java_del_msg_success), app.lastToast());
		assertEquals(2, rows());
		assertTrue(app.shows("as Bob2."));
		assertFalse(app.shows("as Bob1."));
		assertTrue(app.shows("as Bob0."));
		pullToRefresh();
		assertEquals(2, rows()); // gone on the server too

		// Edit mode is still on after the delete and the refresh, so select all is reachable
		// without tapping the editor icon again.
		app.tap(app.current().getString(R.string.str_Java_select_all));
		app.tapId("user_center_message_confirm_bt");
		app.awaitServer();
		assertEquals(0, rows());
		pullToRefresh();
		assertEquals(0, rows());
	}

	/** J36: empty content, then empty contact, are refused; both filled reach the server. */
	@Test
	public void feedbackNeedsContentAndContactAndReachesTheServer() {
		app.toLogin();
		// The feedback page is reached from the user centre through settings and then the about
		// page.
		app.signUp("13900360101", "abc123", "eve36");
		app.tapId("main_user_center_iv");
		app.awaitServer();
		app.tapId("user_center_setting");
		app.tapId("setting_about_us");
		app.awaitServer();
		app.tapId("setting_feed");
		assertTrue(app.current() instanceof UserCenterFeedBackActivity);

		// With both fields empty the content is checked first; the contact is only asked for once
		// content is filled in.
		app.tapId("user_center_feedback_submit_bt");
		assertEquals(app.current().getString(R.string.str_Java_input_feedback_content), app.lastToast());
		app.type("user_center_feedback_problem_et", "The handle rattles");
		app.tapId("user_center_feedback_submit_bt");
		assertEquals(app.current().getString(R.string.str_Java_input_contact), app.lastToast());
		app.type("user_center_feedback_contact_et", "eve@example.org");
		// The submitted feedback is expected on System.out as "Feedback from <phone>: <content>",
		// so stdout goes to a buffer for the submit and is restored in finally even if the tap
		// throws.
		ByteArrayOutputStream console = new ByteArrayOutputStream();
		PrintStream out = System.out;
		System.setOut(new PrintStream(console, true));
		try {
			app.tapId("user_center_feedback_submit_bt");
			app.awaitServer();
		} finally {
			System.setOut(out);
		}
		// The captured output is the failure message, so a mismatch shows what was printed
		// instead.
		assertTrue(console.toString(), console.toString().contains("Feedback from 13900360101: The handle rattles"));
		// A successful submit closes the feedback page and returns to the about page.
		assertTrue(app.current() instanceof UserCenterAboutActivity);
		assertEquals(app.current().getString(R.string.str_Java_feedback_success), app.lastToast());
	}

	/** J37: the version name, the server's service phone offered for dialling, the three pages. */
	@Test
	public void aboutShowsTheVersionAndServicePhoneAndOpensThePages() {
		app.toLogin();
		app.signUp("13900370101", "abc123", "fay37");
		app.tapId("main_user_center_iv");
		app.awaitServer();
		app.tapId("user_center_setting");
		app.tapId("setting_about_us");
		app.awaitServer();
		assertTrue(app.current() instanceof UserCenterAboutActivity);
		// Reads the right-hand text inside the compound setting row, not the row's title.
		assertEquals("1.0", text(R.id.setting_soft_version, R.id.widget_setting_item_right));
		assertEquals("400-800-1234", text(R.id.setting_phone_400, R.id.widget_setting_item_right));

		app.tapId("setting_phone_400");
		assertTrue(app.dialog() != null);
		// Tapping the dialog's title text must not dial; only the number itself starts a DIAL
		// intent.
		app.tap(app.current().getString(R.string.str_Java_if_call));
		assertFalse(seen.toString().contains("DIAL"));
		app.tap("400-800-1234");
		// AppRunner reports intents that leave the app into seen, which is how the DIAL with its
		// tel: address is observed.
		assertTrue(seen.toString().contains("opens outside the app: android.intent.action.DIAL tel:400-800-1234"));
		assertTrue(app.dialog() == null);

		page("setting_question", R.string.question, "https://www.lock-vendor.example/");
		page("setting_agreement", R.string.user_protocol, API.USER_PROTOCOL);
		page("setting_privacy", R.string.user_privacy, API.USER_PRIVACY);
	}

	/** From UserCenterAbout: opens the page of the entry idName, checks its title and address, goes back. */
	private void page(String idName, int title, String url) {
		// Must be called from UserCenterAboutActivity, and it leaves the test there again, so the
		// calls can follow each other.
		app.tapId(idName);
		assertTrue(app.current() instanceof WebViewActivity);
		assertTrue(app.shows(app.current().getString(title)));
		// Robolectric's WebView shadow records the last URL given to loadUrl, which stands for the
		// page's address.
		assertEquals(url, shadowOf((WebView) app.current().findViewById(R.id.ui_web_view)).getLastLoadedUrl());
		app.back();
		assertTrue(app.current() instanceof UserCenterAboutActivity);
	}

	/**
	 * The invitee signs up and logs out; the inviter signs up, adds a lock "Front door" and invites
	 * the invitee to it count times (as Bob0, Bob1, ...), each a message to the inviter; ends on the
	 * inviter's user centre.
	 */
	private void inviterWithMessages(String invitee, String inviter, String lockName, int count) {
		app.toLogin();
		// The nickname comes from the phone number after its sixth digit:
		// "13900330101".substring(6) is "30101", giving "bob30101".
		app.signUp(invitee, "abc123", "bob" + invitee.substring(6));
		logOut();
		app.signUp(inviter, "abc123", "ada" + inviter.substring(6));
		// No version is set on this lock; only the messages matter here.
		app.addLock(new DoorLock(lockName), "12345678", "Front door");
		for (int i = 0; i < count; i++) {
			invite(invitee, "Bob" + i);
		}
		app.tapId("main_user_center_iv");
		app.awaitServer();
		// One unread message per invitation, so the count must equal count.
		assertTrue(app.shows(count + app.current().getString(R.string.str_Java_piece)));
	}

	/** From MainActivity: invites the account phone to the first lock under nickname. */
	private void invite(String phone, String nickname) {
		// Each invitation goes to the first lock, the one added last as "Front door", through the
		// add user page.
		app.tapId("mian_add_user_tv");
		app.type("add_user_tel_et", phone);
		app.type("add_user_name_et", nickname);
		app.tapId("add_user_send_invte");
		app.awaitServer();
		// app.describe() is the failure message, so a wrong screen after sending shows where the
		// app stopped.
		assertTrue(app.describe(), app.current() instanceof MainActivity);
	}

	/** From MainActivity, through the user centre. */
	private void logOut() {
		app.tapId("main_user_center_iv");
		app.awaitServer();
		app.tapId("user_center_exit_logn_btn");
	}

	/** The visibility of the red dot on the row showing lockName in the list idName. */
	private int badge(int listId, String lockName) {
		// getChildAt covers only rows laid out on screen, which is why the screen size in the
		// class comment matters; a row off screen ends in the AssertionError below.
		ListView list = app.current().findViewById(listId);
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			if (lockName.equals(((TextView) row.findViewById(R.id.ui_lock_name_tv)).getText().toString())) {
				return row.findViewById(R.id.ui_lock_red_dot).getVisibility();
			}
		}
		// A missing row fails the test with a description of the screen rather than returning a
		// value.
		throw new AssertionError("no row " + lockName + " on " + app.describe());
	}

	/** The message list's row whose content holds text. */
	private View row(String text) {
		// Like badge, only rows laid out on screen are searched, matched on a part of the content
		// text.
		ListView list = list();
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			if (((TextView) row.findViewById(R.id.user_message_item_tv_content)).getText().toString().contains(text)) {
				return row;
			}
		}
		throw new AssertionError("no message " + text + " on " + app.describe());
	}

	private ListView list() {
		return app.current().findViewById(R.id.user_message_lv);
	}

	/** The messages the list holds. */
	private int rows() {
		// getCount counts the adapter's items, so it sees all loaded messages even when not all
		// rows fit on screen.
		return list().getCount();
	}

	/** Pulls the message list down from its top and lets go. */
	private void pullToRefresh() {
		// The first drag brings the list to its top; the drag on refresh_layout then pulls it down
		// to start the refresh.
		app.drag("user_message_lv", 3000);
		app.drag("refresh_layout", 400);
		app.awaitServer();
		// The extra wait after the server answers lets the list settle before rows() is read.
		app.waitFor(1000);
	}

	/** Scrolls the message list to its end and pulls on. */
	private void pullForMore() {
		// A negative distance drags upward, scrolling to the list's end and pulling on to ask for
		// the next page.
		app.drag("user_message_lv", -3000);
		app.awaitServer();
		app.waitFor(1000);
	}

	private String text(int id) {
		return ((TextView) app.current().findViewById(id)).getText().toString();
	}

	private String text(int id, int inner) {
		// The outer view is a compound setting row and inner the text view inside it.
		return ((TextView) app.current().findViewById(id).findViewById(inner)).getText().toString();
	}
}
