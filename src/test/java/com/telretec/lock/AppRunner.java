/*
 * Drives the app under Robolectric and keeps its own back stack of ActivityControllers and a map
 * of ServiceControllers. settle() idles the main looper, then creates the services and activities
 * the app asked to start and tears down the activities that finished, repeating while any of these
 * change something. User actions find views in the top dialog or the current activity, act on them
 * and then settle. awaitServer ties a step to the OkHttp dispatcher OkHttpUtils holds, so a step
 * ends only when its HTTP calls are done. report and endStep turn the state into printed lines.
 * Static helpers post to the backend server, and static fields share one BackendServer and the
 * last runner toLogin opened across tests.
 */
package com.telretec.lock;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AppOpsManager;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.os.Process;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import backend.BackendServer;
import cn.jpush.android.api.JPushInterface;
import device.DoorLock;

import com.clj.fastble.bluetooth.BleBluetooth;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lzy.okhttputils.OkHttpUtils;
import com.telretec.lock.bean.RequestEntity;
import com.telretec.lock.bluetooth.BleManager;
import com.telretec.lock.utils.RequestJson;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.net.URI;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app under Robolectric the way Android would: starts the launcher activity, follows the
 * activities and services the app starts, and lets a user (AppHost) or a test look at what is
 * shown and tap, type, go back, wait and grant as a person would.
 */
public class AppRunner {

	/** ViewPager.LayoutParams.position, the page a pager's child shows (package-private in the support library). */
	private static final Field PAGE_POSITION = pagePosition();

	/**
	 * A single server for the JVM, created lazily by backend() and kept across tests.
	 */
	private static BackendServer backend;
	/** The runner whose app the last toLogin opened. */
	private static AppRunner previous;

	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Activities from bottom to top; the last entry is current(). closeFinished removes entries
	 * whose activity is finishing or destroyed.
	 */
	private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
	/**
	 * Maps an activity started for a result to {caller activity, intent}. When that activity is
	 * closed, closeFinished delivers its result code and intent to the caller through
	 * receiveResult.
	 */
	private final Map<Activity, Object[]> forResult = new HashMap<>();
	/**
	 * Keyed by class name, so a second start of the same service reuses its controller and gets
	 * another startCommand rather than a second create.
	 */
	private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
	private final PrintStream out;
	/**
	 * The activity and dialog as of the last report; a screen is printed when either of them
	 * changes.
	 */
	private Activity shownActivity;
	private Dialog shownDialog;
	/**
	 * How many entries of Robolectric's shown-toast list report has already taken; the list only
	 * grows, so this is an index into it.
	 */
	private int toasts;
	/** The toasts shown in this step, once each, in the order last shown. */
	private final List<Toast> stepToasts = new ArrayList<>();
	/** The screen as last printed. */
	private String printed;
	/**
	 * The start id passed to startCommand; it increases across all services.
	 */
	private int serviceStarts;
	/**
	 * The last notification id given to a push: 1 for the first push, 2 for the next, and so on.
	 */
	private int pushes;
	/**
	 * The permission request answered last. getLastRequestedPermission keeps returning the same
	 * request, so without this a second grant would answer it twice.
	 */
	private ShadowActivity.PermissionsRequest answered;

	/** out receives what the user would see; null keeps it quiet. */
	public AppRunner(PrintStream out) {
		// With out null, report and endStep return before printing anything.
		this.out = out;
		// Write-settings access starts ungranted, as on a new phone.
		shadowOf((AppOpsManager) app.getSystemService(AppOpsManager.class))
				.setMode(AppOpsManager.OP_WRITE_SETTINGS, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ERRORED);
		// A phone with Bluetooth LE, which Robolectric's package manager doesn't declare by itself.
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
	}

	/**
	 * The backend stand-in the app talks to in tests: one a run, with the example data, on the
	 * port of the lock.server address the build gives the app.
	 */
	public static synchronized BackendServer backend() {
		// The port comes from the lock.server property, so the app's configured address reaches
		// this server. The data folder is always stubs/server/data here, unlike AppHost, which
		// honours backend.data.
		if (backend == null) {
			backend = BackendServer.start(URI.create(System.getProperty("lock.server")).getPort(), new File("stubs/server/data"));
		}
		return backend;
	}

	/** Posts fields (name, value, ...) to the backend stand-in in the app's signed envelope, as another client would; the answer. */
	public static JsonObject post(String path, String interfaceName, Object... fields) {
		// fields alternate name and value, so there must be an even number of them. The
		// LinkedHashMap keeps the order they were given in the JSON; for example, ("tel", "1380",
		// "pwd", "x") gives {"tel":"1380","pwd":"x"}.
		Map<String, Object> body = new LinkedHashMap<>();
		for (int i = 0; i < fields.length; i += 2) {
			body.put((String) fields[i], fields[i + 1]);
		}
		RequestEntity<Map<String, Object>> entity = new RequestEntity<>();
		// The header comes from the app's own RequestJson, so the envelope is built the way the
		// app builds its requests.
		entity.header = RequestJson.getParameter(interfaceName);
		entity.body = body;
		Request request = new Request.Builder().url("http://127.0.0.1:" + backend().port() + "/" + path)
				.post(RequestBody.create(MediaType.parse("application/json"), RequestJson.getJsonString(entity))).build();
		// try-with-resources closes the response. An IOException becomes an AssertionError, so a
		// test fails instead of having to declare the exception.
		try (Response response = new OkHttpClient().newCall(request).execute()) {
			return JsonParser.parseString(response.body().string()).getAsJsonObject();
		} catch (IOException e) {
			throw new AssertionError(e);
		}
	}

	/** The answer's Data (a JsonObject, or null), failing unless it is a success (Code 0). */
	public static JsonObject ok(JsonObject answer) {
		// The whole answer is used as the assertion message, so a failure shows the server's Code
		// and message.
		assertEquals(answer.toString(), 0, answer.get("Code").getAsInt());
		JsonElement data = answer.get("Data");
		return data != null && data.isJsonObject() ? data.getAsJsonObject() : null;
	}

	/** Opens the app from its launcher icon. */
	public Activity launch() {
		// The package manager resolves the manifest's launcher activity; it is started with no
		// result target.
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		startActivity(intent, null);
		settle();
		return current();
	}

	public Activity current() {
		// Null before launch and after close; the other user actions assume a current activity.
		return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
	}

	/** The dialog on top of the current screen (or of no screen, as a system alert), or null. */
	public Dialog dialog() {
		// Dialogs are searched from the last one shown, so the newest open dialog wins.
		List<Dialog> shown = ShadowDialog.getShownDialogs();
		for (int i = shown.size() - 1; i >= 0; i--) {
			Dialog dialog = shown.get(i);
			Context owner = dialog.getContext();
			// The dialog's context is unwrapped through ContextWrappers (such as themed wrappers)
			// until an Activity or a base context remains.
			while (owner instanceof ContextWrapper && !(owner instanceof Activity)) {
				owner = ((ContextWrapper) owner).getBaseContext();
			}
			// A dialog owned by an activity lower in the stack is skipped. A dialog whose owner is
			// not an Activity, such as one made on the application context, counts for any screen.
			if (dialog.isShowing() && (owner == current() || !(owner instanceof Activity))) {
				return dialog;
			}
		}
		return null;
	}

	/** Runs what is due on the main thread and follows the activities and services started. */
	public void settle() {
		// At most 50 rounds. Each round idles the looper and then handles starts and finishes; the
		// non-short-circuit | makes all three run every round. A chain in which one activity
		// starts another, which starts a third, finishes in a few rounds, and the cap bounds a
		// chain that never stops.
		for (int round = 0; round < 50; round++) {
			shadowOf(Looper.getMainLooper()).idle();
			boolean changed = startServices() | startActivities() | closeFinished();
			if (!changed) {
				break;
			}
		}
		// report runs once, after the looper and the stack have come to rest.
		report();
	}

	/** Lets ms milliseconds of the main thread's time pass. */
	public void waitFor(long ms) {
		// idleFor moves the looper's clock forward by ms and runs the delayed messages that fall
		// due, unlike settle alone.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
		settle();
	}

	/** Taps the view that shows text (the top dialog first), a list row holding it, or a link. */
	public void tap(String text) {
		// find() searches the top dialog when there is one, otherwise the current activity.
		View view = find(text);
		if (view == null) {
			throw new AssertionError("nothing shows \"" + text + "\" on " + describe());
		}
		click(view, text);
		settle();
	}

	/** Taps the view with the given id name (e.g. "login_btn"). */
	public void tapId(String idName) {
		click(byId(idName), null);
		settle();
	}

	/** Taps the view idName in the list row (or other nearest group) that shows text, e.g. a row's checkbox. */
	public void tapId(String idName, String text) {
		// An unknown id name gives 0, so no view matches and the AssertionError below is thrown.
		int id = app.getResources().getIdentifier(idName, "id", app.getPackageName());
		// The search walks up from the view showing text, and at each ancestor searches that
		// ancestor's whole subtree for the id, so the nearest group holding both views wins. For
		// example, from a row's name TextView, the row layout is the first ancestor that contains
		// the checkbox.
		for (View v = find(text); v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
			View target = first(v, w -> w.getId() == id);
			if (target != null) {
				click(target, null);
				settle();
				return;
			}
		}
		throw new AssertionError("no " + idName + " beside \"" + text + "\" on " + describe());
	}

	/** Swipes the ViewPager idName one page: left shows the next page, right the previous one. */
	public void swipe(String idName, boolean left) {
		ViewPager pager = (ViewPager) byId(idName);
		// left adds 1 to the page and right subtracts 1. An index outside 0 to count-1 fails
		// before the pager is touched.
		int page = pager.getCurrentItem() + (left ? 1 : -1);
		if (page < 0 || page >= pager.getAdapter().getCount()) {
			throw new AssertionError(idName + " has no page that way on " + describe());
		}
		// Without animation the pager reaches the new page at once, so onScreen and the texts
		// reflect it after settle.
		pager.setCurrentItem(page, false);
		settle();
	}

	/** Types text into the field with the given id name, replacing what it held. */
	public void type(String idName, String text) {
		((EditText) byId(idName)).setText(text);
		settle();
	}

	public void back() {
		// An open dialog takes the back press first, as on a phone; the activity gets it only when
		// no dialog is shown.
		Dialog dialog = dialog();
		if (dialog != null) {
			dialog.onBackPressed();
		} else {
			current().onBackPressed();
		}
		settle();
	}

	/** Answers the app's pending request: write-settings access first, else runtime permissions. */
	public void grant(boolean yes) {
		Activity activity = current();
		ShadowActivity shadow = shadowOf(activity);
		// This takes the activity's next for-result start out of the shadow's queue.
		ShadowActivity.IntentForResult started = shadow.getNextStartedActivityForResult();
		// When the app has opened the write-settings screen, only the AppOps mode changes, and the
		// app gets RESULT_CANCELED as after pressing back there. The app then has to read the mode
		// again to see the answer.
		if (started != null && Settings.ACTION_MANAGE_WRITE_SETTINGS.equals(started.intent.getAction())) {
			shadowOf((AppOpsManager) app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OP_WRITE_SETTINGS,
					Process.myUid(), app.getPackageName(), yes ? AppOpsManager.MODE_ALLOWED : AppOpsManager.MODE_ERRORED);
			shadow.receiveResult(started.intent, Activity.RESULT_CANCELED, null);
			settle();
			return;
		}
		ShadowActivity.PermissionsRequest request = shadow.getLastRequestedPermission();
		// Calling grant with nothing new pending only settles.
		if (request != null && request != answered) {
			answered = request;
			int[] results = new int[request.requestedPermissions.length];
			for (int i = 0; i < results.length; i++) {
				results[i] = yes ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
			}
			if (yes) {
				// Permissions are granted on the shadow only for yes, so the app's later
				// permission checks agree with the results passed below.
				shadowOf(app).grantPermissions(request.requestedPermissions);
			}
			activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
		}
		settle();
	}

	/** The current screen (or its top dialog) as text: its class and what it shows. */
	public String describe() {
		// Example of the result: "[LoginActivity] Welcome | <login_tel_et: Phone> [Log in] | ".
		// Clickable texts appear in brackets and fields as <id name: text or hint>, and a dialog
		// adds a second line.
		Dialog dialog = dialog();
		StringBuilder sb = new StringBuilder();
		if (current() != null) {
			sb.append("[").append(current().getClass().getSimpleName()).append("] ");
			texts(current().getWindow().getDecorView(), sb);
		}
		if (dialog != null) {
			sb.append("\n  [dialog] ");
			texts(dialog.getWindow().getDecorView(), sb);
		}
		return sb.toString();
	}

	/** Whether the current screen or its top dialog shows text somewhere. */
	public boolean shows(String text) {
		// Exact text or any text containing it counts, the same as for tap.
		return find(text) != null;
	}

	/**
	 * The latest toast since Robolectric's last reset, not limited to the current step.
	 */
	public String lastToast() {
		return ShadowToast.getTextOfLatestToast();
	}

	// ---- steps a user takes, shared by the job tests ----

	/** The gesture signUp draws (cells 0-8 row by row): the top row, then down the right side. */
	public static final int[] GESTURE = {0, 1, 2, 5, 8};

	/** Waits (up to 10 s) until the app's requests to the server are answered and the answers handled. */
	public void awaitServer() {
		// Both running and queued calls are counted, so requests still waiting in the dispatcher's
		// queue keep the wait going.
		okhttp3.Dispatcher dispatcher = OkHttpUtils.getInstance().getOkHttpClient().dispatcher();
		// 1000 polls with a 10 ms sleep between them, which is about 10 s plus the time the
		// settles take.
		for (int i = 0; i < 1000; i++) {
			settle();
			if (dispatcher.runningCallsCount() + dispatcher.queuedCallsCount() == 0) {
				// Handling an answer on the main thread can start a new request, so the count has
				// to stay at zero across one more settle before the wait ends.
				settle();
				if (dispatcher.runningCallsCount() + dispatcher.queuedCallsCount() == 0) {
					return;
				}
			}
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		throw new AssertionError("the server did not answer on " + describe());
	}

	/**
	 * A new user's start: launch, agree, grant both requests and wait; ends on LoginActivity. The
	 * screens an earlier test's toLogin left open (no close()) are first taken off EventBus, which
	 * outlives a test, so they don't answer this test's events.
	 */
	public void toLogin() {
		// A runner that calls toLogin again keeps its own screens.
		if (previous != null && previous != this) {
			for (ActivityController<? extends Activity> controller : previous.stack) {
				unregister(controller.get());
				if (controller.get() instanceof FragmentActivity) {
					for (Fragment fragment : ((FragmentActivity) controller.get()).getSupportFragmentManager().getFragments()) {
						unregister(fragment);
					}
				}
			}
			// The earlier runner's activities are not destroyed, only dropped from its stack.
			previous.stack.clear();
		}
		previous = this;
		backend();
		launch();
		tap("Agree");
		// Two calls answer, one at a time, the two requests the app makes after Agree.
		grant(true);
		grant(true);
		// 1600 ms of main-thread time lets delayed steps of the start that fall due within it run.
		waitFor(1600);
	}

	/** From LoginActivity: registers with the code the server texted; ends on the gesture editor. */
	public void register(String phone, String password, String nickname) {
		tapId("login_register_btn");
		type("register_tel_et", phone);
		tapId("register_code_tv");
		awaitServer();
		// The code is the one the backend recorded for that phone. That is why awaitServer above
		// has to let the code request finish first.
		type("register_code_et", backend().lastCode(phone));
		type("register_pwd_et", password);
		type("register_nic_et", nickname);
		tapId("register_register_bt");
		awaitServer();
	}

	/** From LoginActivity: registers, then draws GESTURE twice in the editor; ends on MainActivity. */
	public void signUp(String phone, String password, String nickname) {
		register(phone, password, nickname);
		// The editor takes the same pattern twice before it moves on.
		drawPattern("gesture_lock_edit_lockpatternview", GESTURE);
		drawPattern("gesture_lock_edit_lockpatternview", GESTURE);
		awaitServer();
	}

	/** From LoginActivity: logs in with phone and password and waits for the server's answers. */
	public void logIn(String phone, String password) {
		type("login_tel_et", phone);
		type("login_pwd_et", password);
		tapId("login_btn");
		awaitServer();
	}

	/** From MainActivity: Bluetooth on, lock in range, adds it by the title bar's add button (scan, match, password, name) and back home. */
	public void addLock(DoorLock lock, String adminPassword, String lockName) {
		bluetoothOn();
		lock.inRange();
		tapId("main_add_iv");
		waitFor(8000); // the scan's period
		awaitServer();
		// The lock shows up under its DoorLock name in the scan results.
		tap(lock.name());
		tapId("match_btn");
		awaitLock();
		type("set_admin_pwd_et", adminPassword);
		type("set_admin_lock_name_et", lockName);
		tapId("set_admin_pwd_btn");
		awaitLock();
		// The button is found by the app's string resource, so this works in the app's current
		// language.
		tap(app.getString(R.string.str_Java_go_try));
		awaitLock();
	}

	/**
	 * Switches the phone's Bluetooth on, as the user does when the app asks. The app's BleManager
	 * keeps its BleBluetooth for the process's life: one an earlier test's app made (on that test's
	 * phone) is replaced first, as a new process would have none.
	 */
	public void bluetoothOn() {
		try {
			// The static bleBluetooth field is read by reflection. If it was built on another
			// test's Application, it is cleared and BleManager is initialised again on the current
			// activity.
			Field held = BleManager.class.getDeclaredField("bleBluetooth");
			held.setAccessible(true);
			Field context = BleBluetooth.class.getDeclaredField("context");
			context.setAccessible(true);
			if (held.get(null) != null && context.get(held.get(null)) != app) {
				held.set(null, null);
				BleManager.getInstance().init(current());
			}
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
		BluetoothAdapter adapter = ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
		// enable() is called only when the adapter is off.
		if (!adapter.isEnabled()) {
			adapter.enable();
		}
		settle();
	}

	/** On MainActivity: swipes to the page of the lock named lockName and taps the lock to open the door. */
	public void openDoor(String lockName) {
		ViewPager pager = (ViewPager) byId("main_viewpager");
		FragmentStatePagerAdapter pages = (FragmentStatePagerAdapter) pager.getAdapter();
		// Pages whose fragment has no view are skipped. The first page that shows lockName exactly
		// is selected and its lock area is tapped.
		for (int i = 0; i < pages.getCount(); i++) {
			View page = pages.getItem(i).getView();
			if (page != null && find(page, lockName, true) != null) {
				pager.setCurrentItem(i, false);
				settle();
				click(page.findViewById(R.id.click_lock_delegate), null);
				awaitLock();
				return;
			}
		}
		throw new AssertionError("no page shows \"" + lockName + "\" on " + describe());
	}

	/** Waits while the app talks with a lock and the server: 2 s of main-thread time, each server answer awaited. */
	public void awaitLock() {
		// 20 rounds of 100 ms make 2 s of main-thread time, with the server's answers awaited at
		// the start of each round.
		for (int i = 0; i < 20; i++) {
			awaitServer();
			waitFor(100);
		}
	}

	/** Draws one stroke on the LockPatternView idName through the centres of cells (0-8, row by row). */
	public void drawPattern(String idName, int... cells) {
		View view = byId(idName);
		// A width of 0 means there has been no layout yet, so cell centres cannot be computed.
		if (view.getWidth() == 0) {
			throw new AssertionError(idName + " is not laid out on " + describe());
		}
		// The size of one cell of the 3×3 grid inside the padding. For example, at 300×300 with no
		// padding, each cell is 100 px, and cell 5 (column 2, row 1) is centred at x=250, y=150.
		float width = (view.getWidth() - view.getPaddingLeft() - view.getPaddingRight()) / 3f;
		float height = (view.getHeight() - view.getPaddingTop() - view.getPaddingBottom()) / 3f;
		// One down time is shared by every event of the stroke, which makes it a single gesture.
		long down = SystemClock.uptimeMillis();
		float x = 0;
		float y = 0;
		for (int i = 0; i < cells.length; i++) {
			x = view.getPaddingLeft() + width * (cells[i] % 3 + 0.5f);
			y = view.getPaddingTop() + height * (cells[i] / 3 + 0.5f);
			touch(view, down, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, x, y);
		}
		// The finger lifts at the centre of the last cell.
		touch(view, down, MotionEvent.ACTION_UP, x, y);
		settle();
	}

	/**
	 * Drags a finger on the view idName (the top dialog first) from its centre dy pixels down (up
	 * when negative), slowly, and lifts it: a scroll of a wheel or list, not a fling.
	 */
	public void drag(String idName, float dy) {
		View view = byId(idName);
		if (view.getWidth() == 0) {
			throw new AssertionError(idName + " is not laid out on " + describe());
		}
		float x = view.getWidth() / 2f;
		float y = view.getHeight() / 2f;
		long down = SystemClock.uptimeMillis();
		// Each move goes at most 2 px, with 100 ms of event time between moves, so the speed stays
		// low. For example, dy=-45 gives 23 moves of about -1.96 px each, and dy=0 gives a down
		// and an up only.
		int steps = (int) Math.ceil(Math.abs(dy) / 2);
		MotionEvent event = MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0);
		view.dispatchTouchEvent(event);
		event.recycle();
		for (int i = 1; i <= steps; i++) {
			event = MotionEvent.obtain(down, down + i * 100L, MotionEvent.ACTION_MOVE, x, y + dy * i / steps, 0);
			view.dispatchTouchEvent(event);
			event.recycle();
		}
		// The up event lands at the full dy, one interval after the last move.
		event = MotionEvent.obtain(down, down + (steps + 1) * 100L, MotionEvent.ACTION_UP, x, y + dy, 0);
		view.dispatchTouchEvent(event);
		event.recycle();
		settle();
	}

	/** Taps the view showing exactly text inside the view idName (e.g. a key of a keypad). */
	public void tapIn(String idName, String text) {
		// Only an exact text match inside idName counts here, unlike tap, which also accepts
		// containment.
		View view = find(byId(idName), text, true);
		if (view == null) {
			throw new AssertionError(idName + " shows no \"" + text + "\" on " + describe());
		}
		click(view, text);
		settle();
	}

	/**
	 * Leaves the app (home button) for ms milliseconds, passing on the wall clock the app reads as
	 * well as on the main thread's clock, then opens it again: its top screen stops and resumes.
	 */
	public void toBackground(long ms) {
		// The process list reports the app as cached while it is away, so code that reads process
		// importance sees it in the background. Only the top activity is paused and stopped.
		importance(ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED);
		stack.get(stack.size() - 1).pause().stop();
		settle();
		try {
			// The real sleep moves the wall clock and waitFor moves the looper's clock, so both
			// pass by ms.
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
		waitFor(ms);
		// The app is reported as foreground again before its top activity restarts and resumes.
		importance(ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND);
		stack.get(stack.size() - 1).restart().resume();
		settle();
	}

	/**
	 * Delivers a push as the JPush client does: its broadcast with action (JPushInterface's
	 * ACTION_NOTIFICATION_RECEIVED, ACTION_NOTIFICATION_OPENED, ...) to the app's receivers, under
	 * the app's JPUSH_MESSAGE permission, carrying a notification id, the alert text and the extra
	 * JSON (either may be null).
	 */
	public void push(String action, String alert, String extra) {
		Intent intent = new Intent(action);
		// The category is the app's package name, and the permission limits delivery to receivers
		// that hold the package's JPUSH_MESSAGE permission.
		intent.addCategory(app.getPackageName());
		// Every push gets a new notification id: 1, 2 and so on.
		intent.putExtra(JPushInterface.EXTRA_NOTIFICATION_ID, ++pushes);
		intent.putExtra(JPushInterface.EXTRA_ALERT, alert);
		intent.putExtra(JPushInterface.EXTRA_EXTRA, extra);
		app.sendBroadcast(intent, app.getPackageName() + ".permission.JPUSH_MESSAGE");
		settle();
	}

	/** Switches the phone's Bluetooth off, as from the system's settings: the adapter goes off and Android broadcasts each state. */
	public void bluetoothOff() {
		BluetoothAdapter adapter = ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
		adapter.disable();
		// Two broadcasts go out: ON to TURNING_OFF, then TURNING_OFF to OFF, each carrying its
		// previous state.
		int previous = BluetoothAdapter.STATE_ON;
		for (int state : new int[]{BluetoothAdapter.STATE_TURNING_OFF, BluetoothAdapter.STATE_OFF}) {
			Intent intent = new Intent(BluetoothAdapter.ACTION_STATE_CHANGED);
			intent.putExtra(BluetoothAdapter.EXTRA_PREVIOUS_STATE, previous);
			intent.putExtra(BluetoothAdapter.EXTRA_STATE, state);
			app.sendBroadcast(intent);
			previous = state;
		}
		settle();
	}

	/** Ends the app as when its task is removed: destroys its screens, top first, and its services (call it @After). */
	public void close() {
		// Top first; activities already destroyed are skipped.
		for (int i = stack.size() - 1; i >= 0; i--) {
			if (!stack.get(i).get().isDestroyed()) {
				stack.get(i).pause().stop().destroy();
			}
		}
		stack.clear();
		for (ServiceController<? extends Service> service : services.values()) {
			service.destroy();
		}
		services.clear();
		settle();
	}

	/**
	 * The subscriber is checked first, because it may never have registered.
	 */
	private static void unregister(Object subscriber) {
		if (EventBus.getDefault().isRegistered(subscriber)) {
			EventBus.getDefault().unregister(subscriber);
		}
	}

	private void importance(int importance) {
		// The list holds a single process entry with the given importance and replaces the one
		// Robolectric reports.
		ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(
				app.getPackageName(), Process.myPid(), new String[]{app.getPackageName()});
		process.importance = importance;
		List<ActivityManager.RunningAppProcessInfo> processes = new ArrayList<>();
		processes.add(process);
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(processes);
	}

	private static void touch(View view, long downTime, int action, float x, float y) {
		// Each event is stamped with the current uptime and shares the stroke's down time.
		MotionEvent event = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, x, y, 0);
		view.dispatchTouchEvent(event);
		event.recycle();
	}

	private void report() {
		if (out == null) {
			return;
		}
		// New toasts are appended in the order shown. A toast shown again is removed and added at
		// the end, so each appears once, in the order it was last shown.
		List<Toast> shown = shadowOf(app).getShownToasts();
		while (toasts < shown.size()) {
			Toast toast = shown.get(toasts++);
			stepToasts.remove(toast);
			stepToasts.add(toast);
		}
		Dialog dialog = dialog();
		// Only a change of activity or dialog prints here; text changes within the same screen
		// wait for endStep.
		if (current() != shownActivity || dialog != shownDialog) {
			shownActivity = current();
			shownDialog = dialog;
			printScreen();
		}
	}

	/**
	 * Ends a user's step (its server answers awaited): prints each toast it showed once, with the
	 * text it shows now (for a toast with its own view, the text in that view), then the screen
	 * if it changed since it was last printed.
	 */
	public void endStep() {
		settle();
		if (out == null) {
			return;
		}
		for (Toast toast : stepToasts) {
			// The shadow's text holds the text set through Robolectric. A toast with its own view
			// has none, so its first shown TextView is read instead.
			String text = ReflectionHelpers.getField(shadowOf(toast), "text");
			View view = text == null && toast.getView() != null ? first(toast.getView(), v -> v instanceof TextView) : null;
			out.println("  toast: " + (view != null ? ((TextView) view).getText() : text));
		}
		stepToasts.clear();
		// Compared with what was printed last, so an unchanged screen is not printed again.
		if (!describe().equals(printed)) {
			printScreen();
		}
	}

	/** Prints the current screen (or its top dialog). */
	public void printScreen() {
		printed = describe();
		out.println("screen: " + printed);
	}

	private boolean startServices() {
		boolean changed = false;
		Intent intent;
		// Started services are drained one at a time until the queue is empty; each intent has to
		// name its component.
		while ((intent = shadowOf(app).getNextStartedService()) != null) {
			String name = intent.getComponent().getClassName();
			ServiceController<? extends Service> controller = services.get(name);
			if (controller == null) {
				// A service is built and created once; every start, including the first, then gets
				// startCommand with flags 0 and the next start id.
				controller = Robolectric.buildService(classOf(name).asSubclass(Service.class), intent).create();
				services.put(name, controller);
			}
			controller.withIntent(intent).startCommand(0, ++serviceStarts);
			changed = true;
		}
		return changed;
	}

	private boolean startActivities() {
		boolean changed = false;
		Intent intent;
		while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
			Activity from = current();
			// This only peeks, so the caller's queue is left as it is unless the entry matches.
			ShadowActivity.IntentForResult result = from == null ? null : shadowOf(from).peekNextStartedActivityForResult();
			// Only explicit intents for this package are run. Others, such as a browser or
			// settings screen, are printed and dropped.
			boolean ours = intent.getComponent() != null && app.getPackageName().equals(intent.getComponent().getPackageName());
			if (!ours) {
				if (out != null) {
					out.println("  opens outside the app: " + intent.getAction() + " " + (intent.getData() == null ? "" : intent.getData()));
				}
				continue;
			}
			// The entry is taken off the caller's queue only when it is the same start, which
			// pairs the new activity with its caller for the result.
			if (result != null && result.intent.filterEquals(intent)) {
				shadowOf(from).getNextStartedActivityForResult();
			}
			startActivity(intent, result != null && result.intent.filterEquals(intent) ? from : null);
			changed = true;
		}
		return changed;
	}

	private void startActivity(Intent intent, Activity resultTo) {
		ComponentName component = intent.getComponent();
		int launchMode = ActivityInfo.LAUNCH_MULTIPLE;
		try {
			// The launch mode is read from the manifest, and a component that is not in the
			// manifest fails the step.
			launchMode = app.getPackageManager().getActivityInfo(component, 0).launchMode;
		} catch (PackageManager.NameNotFoundException e) {
			throw new AssertionError(component + " is not in the manifest", e);
		}
		// singleTask is handled like FLAG_ACTIVITY_CLEAR_TOP: an existing instance clears the
		// activities above it.
		boolean clearTop = (intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0 || launchMode == ActivityInfo.LAUNCH_SINGLE_TASK;
		boolean clearTask = (intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0;
		// The stack is searched from the top. With CLEAR_TASK every activity is finished. With
		// clear-top, everything above the first live instance of the class is finished. Example:
		// with [Main, Lock, Settings], a standard Main started with CLEAR_TOP finishes Settings,
		// Lock and the old Main, and a new Main is created.
		for (int i = stack.size() - 1; i >= 0; i--) {
			Activity existing = stack.get(i).get();
			if (clearTask || (clearTop && !existing.isFinishing() && existing.getClass().getName().equals(component.getClassName()))) {
				for (int j = stack.size() - 1; j > i; j--) {
					stack.get(j).get().finish();
				}
				// A non-standard launch mode (such as singleTop or singleTask) keeps the existing
				// instance and gives it the intent instead of creating a new one.
				if (!clearTask && launchMode != ActivityInfo.LAUNCH_MULTIPLE) {
					// Closing the finished activities first destroys the ones above and resumes
					// the existing instance before newIntent reaches it.
					closeFinished();
					stack.get(i).newIntent(intent);
					return;
				}
				existing.finish();
				if (!clearTask) {
					break;
				}
			}
		}
		// The old top is paused before the new activity is built and stopped after it is set up,
		// in the order Android uses. Finishing activities are left for closeFinished to destroy.
		ActivityController<? extends Activity> previous = stack.isEmpty() ? null : stack.get(stack.size() - 1);
		if (previous != null && !previous.get().isFinishing()) {
			previous.pause();
		}
		ActivityController<? extends Activity> controller =
				Robolectric.buildActivity(classOf(component.getClassName()).asSubclass(Activity.class), intent);
		stack.add(controller);
		if (resultTo != null) {
			// Keyed by the new activity, so closeFinished can find its caller when it goes.
			forResult.put(controller.get(), new Object[]{resultTo, intent});
		}
		// setup takes the activity through create, start and resume, and makes it visible.
		controller.setup();
		if (previous != null && !previous.get().isFinishing()) {
			previous.stop();
		}
		closeFinished();
	}

	/**
	 * Works from the top down. It removes every activity that is finishing or destroyed, destroys
	 * the ones not yet destroyed, delivers pending results, and resumes the new top when the top
	 * one was removed.
	 */
	private boolean closeFinished() {
		boolean changed = false;
		for (int i = stack.size() - 1; i >= 0; i--) {
			ActivityController<? extends Activity> controller = stack.get(i);
			Activity activity = controller.get();
			if (!activity.isFinishing() && !activity.isDestroyed()) {
				continue;
			}
			// top is computed before the removal.
			boolean top = i == stack.size() - 1;
			stack.remove(i);
			if (!activity.isDestroyed()) {
				controller.pause().stop().destroy();
			}
			Object[] caller = forResult.remove(activity);
			if (caller != null) {
				shadowOf((Activity) caller[0]).receiveResult((Intent) caller[1], shadowOf(activity).getResultCode(),
						shadowOf(activity).getResultIntent());
			}
			// Example: with [A, B(finishing), C(finishing)], removing C leaves B, which is
			// finishing, so nothing resumes. B is then the top, its removal leaves A, and A
			// restarts and resumes.
			if (top && !stack.isEmpty() && !current().isFinishing()) {
				stack.get(stack.size() - 1).restart().resume();
			}
			changed = true;
		}
		return changed;
	}

	/** The view showing exactly text, else the first one whose text holds it. */
	private View find(String text) {
		// When a dialog is shown, only the dialog is searched, not the activity beneath it.
		Dialog dialog = dialog();
		View root = dialog != null ? dialog.getWindow().getDecorView()
				: current() != null ? current().getWindow().getDecorView() : null;
		if (root == null) {
			return null;
		}
		// The exact pass runs over the whole tree first. For example, with both "Add lock" and
		// "Add" shown, tap("Add") picks "Add".
		View view = find(root, text, true);
		return view != null ? view : find(root, text, false);
	}

	private View find(View view, String text, boolean exact) {
		return first(view, v -> v instanceof TextView
				&& (exact ? ((TextView) v).getText().toString().equals(text) : ((TextView) v).getText().toString().contains(text)));
	}

	/** The first view under view (itself included) that is shown and passes test, or null. */
	private static View first(View view, Predicate<View> test) {
		// A hidden or gone view prunes its whole subtree, including views inside it that are
		// marked visible.
		if (view.getVisibility() != View.VISIBLE) {
			return null;
		}
		if (test.test(view)) {
			return view;
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				// Of a ViewPager's children, only decor views and the current page are searched.
				View found = onScreen(group.getChildAt(i)) ? first(group.getChildAt(i), test) : null;
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** False for a page of a ViewPager other than its current one (where a swipe or tap ends, scrolled there or not). */
	private static boolean onScreen(View view) {
		if (!(view.getParent() instanceof ViewPager)) {
			return true;
		}
		ViewPager.LayoutParams params = (ViewPager.LayoutParams) view.getLayoutParams();
		try {
			// Decor children, such as a tab strip, always count as on screen; any other child
			// counts only when its page is the pager's current item.
			return params.isDecor || PAGE_POSITION.getInt(params) == ((ViewPager) view.getParent()).getCurrentItem();
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	/**
	 * Runs in the static initialiser, so a missing field makes this class fail to load.
	 */
	private static Field pagePosition() {
		try {
			Field position = ViewPager.LayoutParams.class.getDeclaredField("position");
			position.setAccessible(true);
			return position;
		} catch (NoSuchFieldException e) {
			throw new AssertionError(e);
		}
	}

	/** The view with the given id name: a shown one (the top dialog first), else a hidden one. */
	private View byId(String idName) {
		// An unknown id name gives 0, which matches no view, and the step fails below.
		int id = app.getResources().getIdentifier(idName, "id", app.getPackageName());
		Dialog dialog = dialog();
		// Lookup order: a shown view in the dialog, then a shown view in the activity, then any
		// view in the dialog, then any view in the activity. So a hidden field can still be typed
		// into.
		View view = dialog == null ? null : first(dialog.getWindow().getDecorView(), v -> v.getId() == id);
		if (view == null) {
			view = first(current().getWindow().getDecorView(), v -> v.getId() == id);
		}
		if (view == null && dialog != null) {
			view = dialog.findViewById(id);
		}
		if (view == null) {
			view = current().findViewById(id);
		}
		if (view == null) {
			throw new AssertionError("no view " + idName + " on " + describe());
		}
		return view;
	}

	private void click(View view, String text) {
		// When the text falls on a ClickableSpan, the first such span is clicked instead of the
		// view.
		if (text != null && view instanceof TextView && ((TextView) view).getText() instanceof Spanned) {
			Spanned spanned = (Spanned) ((TextView) view).getText();
			int at = spanned.toString().indexOf(text);
			ClickableSpan[] links = spanned.getSpans(at, at + text.length(), ClickableSpan.class);
			if (links.length > 0) {
				links[0].onClick(view);
				return;
			}
		}
		// Walks up from the view. A view whose parent is an AdapterView gets an item click for its
		// row; otherwise the first ancestor that is clickable or has listeners is clicked. If
		// neither is found, the original view is clicked.
		for (View v = view; v != null; ) {
			ViewParent parent = v.getParent();
			if (parent instanceof AdapterView) {
				AdapterView<?> list = (AdapterView<?>) parent;
				// The row's position comes from the list itself, so the item click carries the
				// same position and id the app's adapter reports.
				int position = list.getPositionForView(v);
				list.performItemClick(v, position, list.getItemIdAtPosition(position));
				return;
			}
			if (v.hasOnClickListeners() || v.isClickable()) {
				v.performClick();
				return;
			}
			v = parent instanceof View ? (View) parent : null;
		}
		view.performClick();
	}

	private static void texts(View view, StringBuilder sb) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		// Fields show their id's entry name and their text, or their hint when empty, so a step
		// can name the field to type into.
		if (view instanceof EditText) {
			EditText edit = (EditText) view;
			String name = view.getId() == View.NO_ID ? "field" : view.getResources().getResourceEntryName(view.getId());
			sb.append("<").append(name).append(": ").append(edit.getText().length() > 0 ? edit.getText() : edit.getHint()).append("> ");
		} else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			// Clickable texts are put in brackets, so the printed screen shows what can be tapped.
			sb.append(view.isClickable() ? "[" : "").append(((TextView) view).getText())
					.append(view.isClickable() ? "]" : "").append(" | ");
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				// Pager pages other than the current one are left out, the same as for find.
				if (onScreen(((ViewGroup) view).getChildAt(i))) {
					texts(((ViewGroup) view).getChildAt(i), sb);
				}
			}
		}
	}

	private static Class<?> classOf(String name) {
		try {
			// A started class that cannot be loaded fails the step as an AssertionError.
			return Class.forName(name);
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}
}
