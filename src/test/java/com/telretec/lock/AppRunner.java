package com.telretec.lock;

import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.os.Process;
import android.provider.Settings;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import backend.BackendServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.PrintStream;
import java.net.URI;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app under Robolectric the way Android would: starts the launcher activity, follows the
 * activities and services the app starts, and lets a user (AppHost) or a test look at what is
 * shown and tap, type, go back, wait and grant as a person would.
 */
public class AppRunner {

	private static BackendServer backend;

	private final Application app = RuntimeEnvironment.getApplication();
	private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
	private final Map<Activity, Object[]> forResult = new HashMap<>();
	private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
	private final PrintStream out;
	private Activity shownActivity;
	private Dialog shownDialog;
	private int toasts;
	private int serviceStarts;
	private ShadowActivity.PermissionsRequest answered;

	/** out receives what the user would see; null keeps it quiet. */
	public AppRunner(PrintStream out) {
		this.out = out;
		// Write-settings access starts ungranted, as on a new phone.
		shadowOf((AppOpsManager) app.getSystemService(AppOpsManager.class))
				.setMode(AppOpsManager.OP_WRITE_SETTINGS, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ERRORED);
	}

	/**
	 * The backend stand-in the app talks to in tests: one a run, with the example data, on the
	 * port of the lock.server address the build gives the app.
	 */
	public static synchronized BackendServer backend() {
		if (backend == null) {
			backend = BackendServer.start(URI.create(System.getProperty("lock.server")).getPort(), new File("stubs/server/data"));
		}
		return backend;
	}

	/** Opens the app from its launcher icon. */
	public Activity launch() {
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		startActivity(intent, null);
		settle();
		return current();
	}

	public Activity current() {
		return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
	}

	/** The dialog on top of the current screen (or of no screen, as a system alert), or null. */
	public Dialog dialog() {
		List<Dialog> shown = ShadowDialog.getShownDialogs();
		for (int i = shown.size() - 1; i >= 0; i--) {
			Dialog dialog = shown.get(i);
			Context owner = dialog.getContext();
			while (owner instanceof ContextWrapper && !(owner instanceof Activity)) {
				owner = ((ContextWrapper) owner).getBaseContext();
			}
			if (dialog.isShowing() && (owner == current() || !(owner instanceof Activity))) {
				return dialog;
			}
		}
		return null;
	}

	/** Runs what is due on the main thread and follows the activities and services started. */
	public void settle() {
		for (int round = 0; round < 50; round++) {
			shadowOf(Looper.getMainLooper()).idle();
			boolean changed = startServices() | startActivities() | closeFinished();
			if (!changed) {
				break;
			}
		}
		report();
	}

	/** Lets ms milliseconds of the main thread's time pass. */
	public void waitFor(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
		settle();
	}

	/** Taps the view that shows text (the top dialog first), a list row holding it, or a link. */
	public void tap(String text) {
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

	/** Types text into the field with the given id name, replacing what it held. */
	public void type(String idName, String text) {
		((EditText) byId(idName)).setText(text);
		settle();
	}

	public void back() {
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
		ShadowActivity.IntentForResult started = shadow.getNextStartedActivityForResult();
		if (started != null && Settings.ACTION_MANAGE_WRITE_SETTINGS.equals(started.intent.getAction())) {
			shadowOf((AppOpsManager) app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OP_WRITE_SETTINGS,
					Process.myUid(), app.getPackageName(), yes ? AppOpsManager.MODE_ALLOWED : AppOpsManager.MODE_ERRORED);
			shadow.receiveResult(started.intent, Activity.RESULT_CANCELED, null);
			settle();
			return;
		}
		ShadowActivity.PermissionsRequest request = shadow.getLastRequestedPermission();
		if (request != null && request != answered) {
			answered = request;
			int[] results = new int[request.requestedPermissions.length];
			for (int i = 0; i < results.length; i++) {
				results[i] = yes ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
			}
			if (yes) {
				shadowOf(app).grantPermissions(request.requestedPermissions);
			}
			activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
		}
		settle();
	}

	/** The current screen (or its top dialog) as text: its class and what it shows. */
	public String describe() {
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
		return find(text) != null;
	}

	public String lastToast() {
		return ShadowToast.getTextOfLatestToast();
	}

	private void report() {
		if (out == null) {
			return;
		}
		while (toasts < ShadowToast.shownToastCount()) {
			toasts++;
			out.println("  toast: " + ShadowToast.getTextOfLatestToast());
		}
		Dialog dialog = dialog();
		if (current() != shownActivity || dialog != shownDialog) {
			shownActivity = current();
			shownDialog = dialog;
			out.println("screen: " + describe());
		}
	}

	private boolean startServices() {
		boolean changed = false;
		Intent intent;
		while ((intent = shadowOf(app).getNextStartedService()) != null) {
			String name = intent.getComponent().getClassName();
			ServiceController<? extends Service> controller = services.get(name);
			if (controller == null) {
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
			ShadowActivity.IntentForResult result = from == null ? null : shadowOf(from).peekNextStartedActivityForResult();
			boolean ours = intent.getComponent() != null && app.getPackageName().equals(intent.getComponent().getPackageName());
			if (!ours) {
				if (out != null) {
					out.println("  opens outside the app: " + intent.getAction() + " " + (intent.getData() == null ? "" : intent.getData()));
				}
				continue;
			}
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
			launchMode = app.getPackageManager().getActivityInfo(component, 0).launchMode;
		} catch (PackageManager.NameNotFoundException e) {
			throw new AssertionError(component + " is not in the manifest", e);
		}
		boolean clearTop = (intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0 || launchMode == ActivityInfo.LAUNCH_SINGLE_TASK;
		boolean clearTask = (intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0;
		for (int i = stack.size() - 1; i >= 0; i--) {
			Activity existing = stack.get(i).get();
			if (clearTask || (clearTop && existing.getClass().getName().equals(component.getClassName()))) {
				for (int j = stack.size() - 1; j > i; j--) {
					stack.get(j).get().finish();
				}
				if (!clearTask && launchMode != ActivityInfo.LAUNCH_MULTIPLE) {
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
		ActivityController<? extends Activity> previous = stack.isEmpty() ? null : stack.get(stack.size() - 1);
		if (previous != null && !previous.get().isFinishing()) {
			previous.pause();
		}
		ActivityController<? extends Activity> controller =
				Robolectric.buildActivity(classOf(component.getClassName()).asSubclass(Activity.class), intent);
		stack.add(controller);
		if (resultTo != null) {
			forResult.put(controller.get(), new Object[]{resultTo, intent});
		}
		controller.setup();
		if (previous != null && !previous.get().isFinishing()) {
			previous.stop();
		}
		closeFinished();
	}

	private boolean closeFinished() {
		boolean changed = false;
		for (int i = stack.size() - 1; i >= 0; i--) {
			ActivityController<? extends Activity> controller = stack.get(i);
			Activity activity = controller.get();
			if (!activity.isFinishing() && !activity.isDestroyed()) {
				continue;
			}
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
			if (top && !stack.isEmpty() && !current().isFinishing()) {
				stack.get(stack.size() - 1).restart().resume();
			}
			changed = true;
		}
		return changed;
	}

	/** The view showing exactly text, else the first one whose text holds it. */
	private View find(String text) {
		Dialog dialog = dialog();
		View root = dialog != null ? dialog.getWindow().getDecorView()
				: current() != null ? current().getWindow().getDecorView() : null;
		if (root == null) {
			return null;
		}
		View view = find(root, text, true);
		return view != null ? view : find(root, text, false);
	}

	private View find(View view, String text, boolean exact) {
		if (view.getVisibility() != View.VISIBLE) {
			return null;
		}
		if (view instanceof TextView) {
			String shown = ((TextView) view).getText().toString();
			if (exact ? shown.equals(text) : shown.contains(text)) {
				return view;
			}
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				View found = find(group.getChildAt(i), text, exact);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private View byId(String idName) {
		int id = app.getResources().getIdentifier(idName, "id", app.getPackageName());
		Dialog dialog = dialog();
		View view = dialog == null ? null : dialog.findViewById(id);
		if (view == null) {
			view = current().findViewById(id);
		}
		if (view == null) {
			throw new AssertionError("no view " + idName + " on " + describe());
		}
		return view;
	}

	private void click(View view, String text) {
		if (text != null && view instanceof TextView && ((TextView) view).getText() instanceof Spanned) {
			Spanned spanned = (Spanned) ((TextView) view).getText();
			int at = spanned.toString().indexOf(text);
			ClickableSpan[] links = spanned.getSpans(at, at + text.length(), ClickableSpan.class);
			if (links.length > 0) {
				links[0].onClick(view);
				return;
			}
		}
		for (View v = view; v != null; ) {
			ViewParent parent = v.getParent();
			if (parent instanceof AdapterView) {
				AdapterView<?> list = (AdapterView<?>) parent;
				int position = list.getPositionForView(v);
				list.performItemClick(v, position, list.getItemIdAtPosition(position));
				return;
			}
			if (v.hasOnClickListeners()) {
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
		if (view instanceof EditText) {
			EditText edit = (EditText) view;
			String name = view.getId() == View.NO_ID ? "field" : view.getResources().getResourceEntryName(view.getId());
			sb.append("<").append(name).append(": ").append(edit.getText().length() > 0 ? edit.getText() : edit.getHint()).append("> ");
		} else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			sb.append(view.isClickable() ? "[" : "").append(((TextView) view).getText())
					.append(view.isClickable() ? "]" : "").append(" | ");
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				texts(((ViewGroup) view).getChildAt(i), sb);
			}
		}
	}

	private static Class<?> classOf(String name) {
		try {
			return Class.forName(name);
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}
}
