/*
 * Drives the lock-detail screens through AppRunner: lock state, the open-door, configuration and
 * alarm records, and renaming. It works against DoorLock objects that queue events and log
 * commands, and against the shared BackendServer. A record screen pulls the lock's pending events
 * over Bluetooth, uploads them, and lists what the server returns. The tests check that
 * pendingEvents drops to zero, that rows come newest first and belong only to the chosen lock, and
 * that the BGARefreshLayout ends IDLE. The helpers read lists through their adapters, so rows
 * scrolled out of view still count; backTo waits for requests before each back.
 */
package com.telretec.lock.ui.lockdetail;

import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.telretec.lock.AppRunner;
import com.telretec.lock.MyApplication;
import com.telretec.lock.R;
import com.telretec.lock.db.LockDao;
import com.telretec.lock.db.LockOpenRecord;
import com.telretec.lock.db.LockSetting;
import com.telretec.lock.ui.activity.MainActivity;
import com.telretec.lock.ui.activity.lockdetail.LockDetailAlarmRecordActivity;
import com.telretec.lock.ui.activity.lockdetail.LockDetailConfigRecordActivity;
import com.telretec.lock.ui.activity.lockdetail.LockDetailLockStateActivity;
import com.telretec.lock.ui.activity.lockdetail.LockDetailModifyLockNickNameActivity;
import com.telretec.lock.ui.activity.lockdetail.LockDetailOpenDoorRecordActivity;
import com.telretec.lock.ui.activity.usercenter.UserCenterActivity;
import com.telretec.lock.ui.activity.usercenter.UserCenterLockDetailActivity;
import com.telretec.lock.utils.SPUtils;
import com.telretec.lock.widget.SettingItem;

import cn.bingoogolapple.refreshlayout.BGARefreshLayout;
import device.DoorLock;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * J18 lock state, J19-J21 the open-door, configuration and alarm records, J22 renaming a lock:
 * from home or the user centre's lock page, against the server and lock stand-ins.
 */
@RunWith(RobolectricTestRunner.class)
public class RecordTest {

	private final AppRunner app = new AppRunner(null);

	@After
	public void close() {
		app.close();
	}

	/** J18: battery and the supported sensors from 0x16; Refresh asks again, also after the lock's "ask again". */
	@Test
	public void lockStateShowsBatteryAndTheSupportedSensorsAndRefreshes() {
		app.toLogin();
		app.signUp("13900180101", "abc123", "ann");
		// Sensors: square bolt (bit 0) retracted, no clutch sensor (bit 1), double lock (bit 7) off.
		DoorLock lock = new DoorLock("BLE-18101").battery(77).sensors(0x81, 0x01);
		app.addLock(lock, "12345678", "Front door");

		app.tapId("main_lock_state_tv");
		app.awaitLock();
		assertTrue(app.current() instanceof LockDetailLockStateActivity);
		// row() finds the SettingItem by its id name; getRightText is the value as it is shown.
		assertEquals("77%", row("lock_state_power").getRightText());
		assertEquals(text(R.string.str_Java_Take_back), row("lock_state_fang_she").getRightText());
		// A sensor the lock reports as unsupported has its row hidden, not shown as empty.
		assertEquals(View.GONE, row("lock_state_lihe").getVisibility());
		assertEquals(text(R.string.str_Java_Back_unlock), row("lock_state_dian_zi_fan_suo").getRightText());
		// Opening the screen sent 0x16 as the last command.
		assertEquals(0x16, (int) last(lock));

		// With Bluetooth off, Refresh only asks for it.
		int sent = lock.commands().size();
		app.bluetoothOff();
		app.tap(text(R.string.layout_refresh));
		assertEquals(text(R.string.bletooth_no_open), app.lastToast());
		assertEquals(sent, lock.commands().size());

		// The lock answers the next 0x16 with status 0xFA, and the app must ask again. The two
		// 0x16 commands counted below show that, and no dialog may be left open.
		lock.battery(64).sensors(0x81, 0x80).failNext(0x16, 0xFA);
		app.bluetoothOn();
		app.tap(text(R.string.layout_refresh));
		app.awaitLock();
		assertEquals("64%", row("lock_state_power").getRightText());
		assertEquals(text(R.string.str_Java_Reach_out), row("lock_state_fang_she").getRightText());
		assertEquals(text(R.string.str_Java_Back_lock), row("lock_state_dian_zi_fan_suo").getRightText());
		assertEquals(2, Collections.frequency(lock.commands().subList(sent, lock.commands().size()), 0x16));
		assertNull(app.dialog());
		// The refreshed battery reaches the phone's stored row as well as the screen.
		assertEquals(64, MyApplication.getInstance().getDaoSession().getLockDao().loadAll().get(0).getRemainPower());
	}

	/**
	 * J19 with two locks: each lock's open records, pulled with 0x33 and uploaded, listed by date
	 * from the server, and only that lock's; with Bluetooth off a pull says so and shows the server's.
	 */
	@Test
	public void openRecordsShowEachLocksOwnOpensByDate() {
		app.toLogin();
		app.signUp("13900180201", "abc123", "ben");
		DoorLock front = new DoorLock("BLE-18201").addOpen("2024-05-01 08:00:00", 1, 3).addOpen("2024-05-02 07:30:00", 3, 4);
		DoorLock back = new DoorLock("BLE-18202").addOpen("2024-05-03 09:00:00", 2, 5).addAlarm("2024-05-03 09:05:00", 1, 1);
		app.addLock(front, "12345678", "Front door");
		app.addLock(back, "12345678", "Back door");

		app.swipe("main_viewpager", false); // from the lock just added to the first page's
		app.tapId("mian_open_record_ll");
		app.awaitLock();
		assertTrue(app.current() instanceof LockDetailOpenDoorRecordActivity);
		assertEquals(0, front.pendingEvents(DoorLock.OPERATION));
		// Newest first; the back door's record on 2024-05-03 does not appear.
		assertEquals("2024-05-02 07:30:00 | 2024-05-01 08:00:00", records("open_record_expandablelistview"));
		assertTrue(app.shows("2024-05-02"));
		assertFalse(app.shows("2024-05-03"));
		assertEquals(BGARefreshLayout.RefreshStatus.IDLE, refresh().getCurrentRefreshStatus());
		// Returning home keeps the front door's list from carrying over into the back door's
		// screen.
		backTo(MainActivity.class);

		lockPage("Back door");
		app.tapId("open_record");
		app.awaitLock();
		assertEquals(0, back.pendingEvents(DoorLock.OPERATION));
		assertEquals(1, back.pendingEvents(DoorLock.ALARM)); // only the operations are pulled here
		assertEquals("2024-05-03 09:00:00", records("open_record_expandablelistview"));

		app.bluetoothOff();
		app.drag("refresh_layout", 300); // pull down
		app.awaitServer();
		// With Bluetooth off, the pull shows a dialog and the list still holds the single record
		// the server had.
		assertTrue(app.dialog() != null && app.shows(text(R.string.str_Java_BLE_not_open)));
		app.tap(text(R.string.str_Java_OK));
		assertEquals("2024-05-03 09:00:00", records("open_record_expandablelistview"));
		assertEquals(BGARefreshLayout.RefreshStatus.IDLE, refresh().getCurrentRefreshStatus());

		// The lock deleted from the account elsewhere: the server refuses a new open's upload, which
		// the phone keeps, and the pull ends.
		app.bluetoothOn();
		back.addOpen("2024-05-04 10:00:00", 1, 5);
		long kept = MyApplication.getInstance().getDaoSession().getLockOpenRecordDao().count();
		// Deletes the back door from the account by posting straight to the server with the stored
		// user id and token, while the app's screen still shows that lock.
		AppRunner.ok(AppRunner.post("Lock/DeleteLock", "deletelock", "mid", SPUtils.get(MyApplication.mContext, "user_id", 0),
				"token", SPUtils.get(MyApplication.mContext, "app_token", ""), "lockid", lockId("BLE-18202")));
		app.drag("refresh_layout", 300);
		app.awaitLock();
		assertEquals(0, back.pendingEvents(DoorLock.OPERATION));
		// The new open was pulled off the lock and, refused by the server, kept on the phone:
		// exactly one more stored row.
		assertEquals(kept + 1, MyApplication.getInstance().getDaoSession().getLockOpenRecordDao().count());
		assertEquals(BGARefreshLayout.RefreshStatus.IDLE, refresh().getCurrentRefreshStatus());
	}

	/**
	 * The open-record list's pages: 20 a page, load more appends the next until the server has no
	 * more ("load all"), and a pull reloads the first page in place of them.
	 */
	@Test
	public void loadingMoreAppendsThePagesAndAPullStartsAgainFromTheFirst() {
		app.toLogin();
		app.signUp("13900180301", "abc123", "cal");
		DoorLock lock = new DoorLock("BLE-18301");
		// 21 opens, one per day, one more than a page holds.
		for (int day = 1; day <= 21; day++) {
			lock.addOpen(String.format("2024-05-%02d 08:00:00", day), 1, 3);
		}
		app.addLock(lock, "12345678", "Front door");
		app.tapId("mian_open_record_ll");
		app.awaitLock();
		assertEquals(20, count("open_record_expandablelistview"));
		// The first page holds 20 rows, newest first, so it starts at the 21st and the 20th.
		assertTrue(records("open_record_expandablelistview").startsWith("2024-05-21 08:00:00 | 2024-05-20"));

		scrollToEnd();
		assertEquals(21, count("open_record_expandablelistview"));
		// The second page appends only the oldest record, 2024-05-01, after the first page's rows.
		assertTrue(records("open_record_expandablelistview").endsWith("2024-05-02 08:00:00 | 2024-05-01 08:00:00"));
		scrollToEnd();
		// A third page is empty, so the server has no more: load_all is shown and the list keeps
		// its 21 rows.
		assertEquals(text(R.string.str_Java_load_all), lastToastView());
		assertEquals(21, count("open_record_expandablelistview"));
		assertFalse(refresh().isLoadingMore());

		ExpandableListView list = (ExpandableListView) app.current().findViewById(R.id.open_record_expandablelistview);
		// Up to three upward drags until the first row is visible; the pull below must start from
		// the top.
		for (int i = 0; i < 3 && list.getFirstVisiblePosition() > 0; i++) {
			app.drag("open_record_expandablelistview", 3000); // back to the top
		}
		app.drag("refresh_layout", 300);
		app.awaitLock();
		// The first pull sent 22 (21 opens plus "all done") and the second pull sent one more,
		// answered at once by "all done": 23 in all.
		assertEquals(23, Collections.frequency(lock.commands(), 0x33)); // 21 opens and "all done", then again
		// A pull replaces the list with the first page: 21 rows become 20.
		assertEquals(20, count("open_record_expandablelistview"));
		assertEquals(BGARefreshLayout.RefreshStatus.IDLE, refresh().getCurrentRefreshStatus());
	}

	/** J20 with two locks: each lock's configuration records (0x34), uploaded and listed, only that lock's. */
	@Test
	public void configRecordsShowEachLocksOwnChanges() {
		app.toLogin();
		app.signUp("13900180401", "abc123", "dot");
		DoorLock front = new DoorLock("BLE-18401").addConfig("2024-06-01 10:00:00", 1, 4).addOpen("2024-06-01 10:05:00", 1, 4);
		DoorLock back = new DoorLock("BLE-18402").addConfig("2024-06-02 11:00:00", 4, 7).addConfig("2024-06-02 11:30:00", 1, 9);
		app.addLock(front, "12345678", "Front door");
		app.addLock(back, "12345678", "Back door");

		lockPage("Back door");
		app.tapId("config_record");
		app.awaitLock();
		assertTrue(app.current() instanceof LockDetailConfigRecordActivity);
		assertEquals(0, back.pendingEvents(DoorLock.CONFIG));
		assertEquals("2024-06-02 11:30:00 | 2024-06-02 11:00:00", records("config_record_expandablelistview"));
		assertTrue(app.shows(text(R.string.menka_add)));
		// The back door's records show the action name and the number 7 from its second entry.
		assertTrue(app.shows("7"));
		backTo(MainActivity.class);

		lockPage("Front door");
		app.tapId("config_record");
		app.awaitLock();
		assertEquals(0, front.pendingEvents(DoorLock.CONFIG));
		// The front door's open stays pending: the configuration screen pulls configuration
		// records only.
		assertEquals(1, front.pendingEvents(DoorLock.OPERATION));
		assertEquals("2024-06-01 10:00:00", records("config_record_expandablelistview"));
		assertTrue(app.shows(text(R.string.mima_add)));
		assertFalse(app.shows(text(R.string.menka_add)));
		assertEquals(BGARefreshLayout.RefreshStatus.IDLE, refresh().getCurrentRefreshStatus());
	}

	/**
	 * J21 with two locks: the front's alarm (0x35) is uploaded as an alarm record and listed; the
	 * back, with none, says there is no data and stops; with Bluetooth off the server's list shows.
	 */
	@Test
	public void alarmRecordsAreUploadedAsAlarmsAndShownForTheirLockOnly() {
		app.toLogin();
		app.signUp("13900180501", "abc123", "eli");
		DoorLock front = new DoorLock("BLE-18501").addAlarm("2024-07-01 22:10:00", 1, 1).addAlarm("2024-07-02 03:00:00", 3, 1);
		DoorLock back = new DoorLock("BLE-18502").addConfig("2024-07-01 09:00:00", 1, 2);
		app.addLock(front, "12345678", "Front door");
		app.addLock(back, "12345678", "Back door");

		lockPage("Front door");
		app.tapId("alarm_record");
		app.awaitLock();
		assertTrue(app.current() instanceof LockDetailAlarmRecordActivity);
		assertEquals(0, front.pendingEvents(DoorLock.ALARM));
		// Each row is the alarm's name and time, newest first.
		assertEquals("Coerce alarm 2024-07-02 03:00:00 | Anti-dismantle alarm 2024-07-01 22:10:00", alarms());
		assertEquals(BGARefreshLayout.RefreshStatus.IDLE, refresh().getCurrentRefreshStatus());
		// No alarm rows left on the phone means each pulled alarm was uploaded.
		assertEquals(0, MyApplication.getInstance().getDaoSession().getLockAlarmRecordDao().count()); // none left unsent
		backTo(UserCenterActivity.class);

		// Drags the managed-lock list up 80 so that the back door's row can be tapped.
		app.drag("user_center_manage_lock", -80);
		app.tap("Back door");
		app.tapId("alarm_record");
		app.awaitLock();
		assertEquals(1, back.pendingEvents(DoorLock.CONFIG));
		assertEquals("", alarms());
		// With no alarms the list stays empty, and the no-data notice comes as a custom-view
		// toast.
		assertEquals(text(R.string.str_TEMPORARILY_NO_DATA), lastToastView());
		assertEquals(BGARefreshLayout.RefreshStatus.IDLE, refresh().getCurrentRefreshStatus());
		backTo(UserCenterActivity.class);

		app.bluetoothOff();
		// Reset only after the assertion. If it fails, the French default stays in place for the
		// rest of this JVM.
		Locale.setDefault(Locale.FRANCE); // a phone in another language gets the English names
		app.tap("Front door");
		app.tapId("alarm_record");
		app.awaitServer();
		assertTrue(app.dialog() != null && app.shows(text(R.string.str_Java_BLE_not_open)));
		assertEquals("Coerce alarm 2024-07-02 03:00:00 | Anti-dismantle alarm 2024-07-01 22:10:00", alarms());
		Locale.setDefault(Locale.US);

		// The server out of reach: a pull keeps the lock's new alarm on the phone, and ends.
		app.tap(text(R.string.str_Java_OK));
		app.bluetoothOn();
		front.addAlarm("2024-07-03 12:00:00", 5, 1);
		// With the server stopped, the pulled alarm cannot be uploaded. The phone keeps it as one
		// stored row, and the pull still ends at IDLE.
		AppRunner.backend().stop();
		try {
			app.drag("refresh_layout", 300);
			app.awaitLock();
		} finally {
			AppRunner.backend().restart();
		}
		assertEquals(0, front.pendingEvents(DoorLock.ALARM));
		assertEquals(1, MyApplication.getInstance().getDaoSession().getLockAlarmRecordDao().count());
		assertEquals(BGARefreshLayout.RefreshStatus.IDLE, refresh().getCurrentRefreshStatus());
	}

	/** J22: an empty name is refused; a new name goes to the server and shows on the lock page, the user centre and home. */
	@Test
	public void renamingALockShowsTheNewNameEverywhere() {
		app.toLogin();
		app.signUp("13900180601", "abc123", "fay");
		app.addLock(new DoorLock("BLE-18601"), "12345678", "Front door");
		app.addLock(new DoorLock("BLE-18602"), "12345678", "Back door");

		lockPage("Back door");
		app.tapId("modify_lock_name");
		assertTrue(app.current() instanceof LockDetailModifyLockNickNameActivity);
		app.type("modify_lock_name_et", "   ");
		app.tapId("sure_btn");
		// The name of spaces only is refused and the rename screen stays open.
		assertEquals(text(R.string.str_Java_input_lock_name), app.lastToast());
		assertTrue(app.current() instanceof LockDetailModifyLockNickNameActivity);

		// Surrounding spaces are dropped: the user centre's list shows exactly "Garden gate".
		app.type("modify_lock_name_et", " Garden gate ");
		app.tapId("sure_btn");
		app.awaitServer();
		assertEquals(text(R.string.str_Java_rename_success), app.lastToast());
		assertTrue(app.current() instanceof UserCenterLockDetailActivity);
		assertTrue(app.shows("Garden gate"));
		backTo(UserCenterActivity.class);
		assertEquals("Front door | Garden gate", managedLocks());
		backTo(MainActivity.class);
		assertTrue(app.shows("Garden gate"));
		// Home shows one lock per page; swiping reaches the other one.
		app.swipe("main_viewpager", false);
		assertTrue(app.shows("Front door"));

		// The server keeps it: logging in again brings it back.
		app.tapId("main_user_center_iv");
		app.awaitServer();
		app.tapId("user_center_exit_logn_btn");
		app.logIn("13900180601", "abc123");
		assertTrue(app.current() instanceof MainActivity);
		// After logging in again the pages are rebuilt from the server; the renamed lock is on the
		// second page, and the old name is gone.
		app.swipe("main_viewpager", true);
		assertTrue(app.shows("Garden gate"));
		assertFalse(app.shows("Back door"));
	}

	/** From home: the user centre, then the managed lock lockName's page (scrolling the list to it when needed). */
	private void lockPage(String lockName) {
		app.tapId("main_user_center_iv");
		app.awaitServer();
		// Only when the name is not shown yet is the list dragged up 80 to reveal the row.
		if (!app.shows(lockName)) {
			app.drag("user_center_manage_lock", -80);
		}
		app.tap(lockName);
		assertTrue(app.current() instanceof UserCenterLockDetailActivity);
	}

	/** Goes back until screen shows, letting each screen's requests end first (their dialogs take a back). */
	private void backTo(Class<?> screen) {
		// At most five backs. Waiting for the server before each one keeps a loading dialog from
		// swallowing the back, and describe() explains a failure.
		for (int i = 0; i < 5 && !screen.isInstance(app.current()); i++) {
			app.awaitServer();
			app.back();
		}
		app.awaitServer();
		assertTrue(app.describe(), screen.isInstance(app.current()));
	}

	/** Scrolls the open-record list to its end, which loads more, and waits for the page. */
	private void scrollToEnd() {
		// Up to three downward drags until loading more has started, then a wait for the server
		// and 500 ms more for the page to be added.
		for (int i = 0; i < 3 && !refresh().isLoadingMore(); i++) {
			app.drag("open_record_expandablelistview", -2000);
		}
		app.awaitServer();
		app.waitFor(500);
	}

	private SettingItem row(String idName) {
		return (SettingItem) app.current().findViewById(id(idName));
	}

	private BGARefreshLayout refresh() {
		return (BGARefreshLayout) app.current().findViewById(R.id.refresh_layout);
	}

	/** The times an expandable record list holds, in order, " | " between. */
	private String records(String idName) {
		ExpandableListAdapter list = ((ExpandableListView) app.current().findViewById(id(idName))).getExpandableListAdapter();
		StringBuilder sb = new StringBuilder();
		for (int g = 0; g < list.getGroupCount(); g++) {
			for (int c = 0; c < list.getChildrenCount(g); c++) {
				Object child = list.getChild(g, c);
				// A child that is not a LockOpenRecord is taken for a LockSetting, so any other
				// row type would throw ClassCastException.
				String time = child instanceof LockOpenRecord ? ((LockOpenRecord) child).getOpentime() : ((LockSetting) child).getLogtime();
				sb.append(sb.length() == 0 ? "" : " | ").append(time);
			}
		}
		return sb.toString();
	}

	private int count(String idName) {
		String records = records(idName);
		// Splitting "" gives one element, so the empty case is handled first to return 0.
		return records.isEmpty() ? 0 : records.split(" \\| ").length;
	}

	/** The alarm list's rows as shown: name and time, " | " between. */
	private String alarms() {
		ListView list = (ListView) app.current().findViewById(R.id.alarm_record_listview);
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// With a null convertView each row is built fresh from the adapter, whether or not it
			// is on screen.
			View row = list.getAdapter().getView(i, null, list);
			sb.append(sb.length() == 0 ? "" : " | ").append(((TextView) row.findViewById(R.id.alarm_name_tv)).getText())
					.append(" ").append(((TextView) row.findViewById(R.id.alart_time_tv)).getText());
		}
		return sb.toString();
	}

	/** The user centre's managed locks as its list holds them. */
	private String managedLocks() {
		ListView list = (ListView) app.current().findViewById(R.id.user_center_manage_lock);
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			sb.append(sb.length() == 0 ? "" : " | ").append(((TextView) row.findViewById(R.id.ui_lock_name_tv)).getText());
		}
		return sb.toString();
	}

	/** The text of the latest toast built with its own view (ToastUtil.showToastView). */
	private static String lastToastView() {
		Toast toast = ShadowToast.getLatestToast();
		// Returns null when there is no toast or the latest toast has no custom view, so a plain
		// toast never matches.
		return toast == null || toast.getView() == null ? null : ((TextView) toast.getView().findViewById(R.id.toast)).getText().toString();
	}

	private int id(String idName) {
		return app.current().getResources().getIdentifier(idName, "id", app.current().getPackageName());
	}

	/** The stored (and server's) id of the lock with Bluetooth name bname. */
	private static long lockId(String bname) {
		// The phone's local id, which the server post also takes as the lockid.
		return MyApplication.getInstance().getDaoSession().getLockDao().queryBuilder()
				.where(LockDao.Properties.Name.eq(bname)).unique().getId();
	}

	private Integer last(DoorLock lock) {
		// Throws if the lock has received no commands yet.
		return lock.commands().get(lock.commands().size() - 1);
	}

	private String text(int id) {
		return app.current().getString(id);
	}
}
