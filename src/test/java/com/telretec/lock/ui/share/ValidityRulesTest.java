/*
 * Tests the two parts of a member's validity without the app's screens. The first is the weekday
 * byte that CustomTimeDialog hands its listener on save. The second is MainFragment's opening
 * rule, called by reflection on a UserLockRelation built in place. Both read the wall clock, so
 * every test waits first until it is clear of the end of a minute.
 */
package com.telretec.lock.ui.share;

import android.app.Activity;
import android.view.View;

import com.telretec.lock.R;
import com.telretec.lock.bluetooth.BluetoothUtils;
import com.telretec.lock.db.UserLockRelation;
import com.telretec.lock.ui.fragment.MainFragment;
import com.telretec.lock.widget.dialog.CustomTimeDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The validity rules sharing rests on: the week CustomTimeDialog's day buttons make, which the
 * add-user screen sends as BluetoothUtils.byteToBit, and MainFragment.opentimeIsCanUser, which
 * decides on the invitee's phone whether it may open now (days, hours, last day, type).
 */
@RunWith(RobolectricTestRunner.class)
public class ValidityRulesTest {

	/**
	 * Same eight-character week format as the server's validweek; all seven days are set.
	 */
	private static final String ALL_DAYS = "01111111";
	/**
	 * A last day far ahead, so only the days and hours decide.
	 */
	private static final String LAST_DAY = "2099-12-31";

	@Before
	public void awayFromTheMinutesEnd() throws InterruptedException {
		// The rules read the wall clock: keep a check from straddling a minute (or day) boundary.
		while (Calendar.getInstance().get(Calendar.SECOND) >= 58) {
			// Waits at most through seconds 58 and 59, about two seconds.
			Thread.sleep(200);
		}
	}

	/** Each day button picked alone gives that day's name and opens on that weekday only. */
	@Test
	public void eachDayPickedInTheTimeDialogOpensOnThatWeekdayOnly() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		int[] buttons = {R.id.monday_btn, R.id.tuesday_btn, R.id.wednesday_btn, R.id.thursday_btn,
				R.id.friday_btn, R.id.saturday_btn, R.id.sunday_btn};
		int[] weekdays = {Calendar.MONDAY, Calendar.TUESDAY, Calendar.WEDNESDAY, Calendar.THURSDAY,
				Calendar.FRIDAY, Calendar.SATURDAY, Calendar.SUNDAY};
		String[] names = {"Mon", "Tue", "Wed", "Thu", "Fri", "Sat", "Sun"};
		for (int day = 0; day < 7; day++) {
			// A new dialog for each day, started with all seven days (0x7F), so clicking the six
			// other buttons leaves only this day set.
			CustomTimeDialog dialog = new CustomTimeDialog(activity, R.style.bottomDialogStyle);
			// A one-element array, because the lambda can only capture effectively final locals;
			// the listener writes the picked byte on save.
			final byte[] week = new byte[1];
			dialog.setCustomTimePickerListener((start, end, picked) -> week[0] = picked);
			dialog.setTime("00:00", "23:59", (byte) 0x7F);
			dialog.show();
			click(dialog, R.id.custom_time_repeat_evertweek);
			for (int other = 0; other < 7; other++) {
				if (other != day) {
					click(dialog, buttons[other]);
				}
			}
			click(dialog, R.id.custom_time_save_tv);
			assertFalse(dialog.isShowing());

			assertEquals(names[day], BluetoothUtils.handleWeekBitmap(week[0]));
			// The rule must open only when today is that weekday; names[day] is the failure
			// message.
			boolean today = Calendar.getInstance().get(Calendar.DAY_OF_WEEK) == weekdays[day];
			assertEquals(names[day], today, canOpen(1, "00:00", "23:59", BluetoothUtils.byteToBit(week[0]), LAST_DAY));
		}
	}

	/**
	 * Both ends of the hours count; a window ending before it starts never opens; the last day
	 * still opens and the day after does not; type 0, or no last day, opens whatever the rest.
	 */
	@Test
	public void hoursCountAtBothEndsAndTheLastDayStillOpens() {
		Calendar now = Calendar.getInstance();
		String hm = new SimpleDateFormat("HH:mm").format(now.getTime());
		int minutes = now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE);
		// Start and end both equal to now still opens, so the window includes both ends.
		assertTrue(canOpen(1, hm, hm, ALL_DAYS, LAST_DAY));
		// These guards keep time() within 00:00-23:59. At 10:05, a start of 10:06 is refused, and
		// so is an end of 10:04.
		if (minutes < 23 * 60 + 59) {
			assertFalse(canOpen(1, time(minutes + 1), "23:59", ALL_DAYS, LAST_DAY));
		}
		if (minutes > 0) {
			assertFalse(canOpen(1, "00:00", time(minutes - 1), ALL_DAYS, LAST_DAY));
		}
		assertFalse(canOpen(1, "23:59", "00:00", ALL_DAYS, LAST_DAY));
		assertFalse(canOpen(1, "00:00", "23:59", "00000000", LAST_DAY));

		SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
		assertTrue(canOpen(1, "00:00", "23:59", ALL_DAYS, day.format(now.getTime())));
		Calendar yesterday = (Calendar) now.clone();
		yesterday.add(Calendar.DAY_OF_MONTH, -1);
		assertFalse(canOpen(1, "00:00", "23:59", ALL_DAYS, day.format(yesterday.getTime())));

		assertTrue(canOpen(0, "23:59", "00:00", "00000000", day.format(yesterday.getTime())));
		assertTrue(canOpen(1, "23:59", "00:00", "00000000", ""));
	}

	private static void click(CustomTimeDialog dialog, int id) {
		View view = dialog.findViewById(id);
		assertTrue(view.performClick());
	}

	private static String time(int minutes) {
		// For example, 605 minutes gives "10:05".
		return String.format("%02d:%02d", minutes / 60, minutes % 60);
	}

	/** What MainFragment decides at the tap for a member's relation with this validity. */
	private static boolean canOpen(int type, String start, String end, String week, String lastDay) {
		// Only the five validity fields are set; the rule reads nothing else shown here.
		UserLockRelation relation = new UserLockRelation();
		relation.setValidtimetype(type);
		relation.setStarttime(start);
		relation.setEndtime(end);
		relation.setValidweek(week);
		relation.setJzvalidtime(lastDay);
		try {
			// The method is looked up by name and made accessible. Any
			// ReflectiveOperationException, including one wrapping an exception thrown inside the
			// rule, becomes an AssertionError, so the test fails.
			Method rule = MainFragment.class.getDeclaredMethod("opentimeIsCanUser", UserLockRelation.class);
			rule.setAccessible(true);
			return (Boolean) rule.invoke(new MainFragment(), relation);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}
}
