package com.fenveno;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The host's part under Robolectric: sends the launcher Intent, starts the activities the app
 * asks for in Android's order (pause, create/start/resume, stop), delivers results and, as the
 * user, answers permission requests. Test helper; it creates nothing of the app's own.
 */
public class AofHost {
	/**
	 * The last entry is the top activity. requestCodes has the same length and order, with -1 when
	 * a start was not for a result.
	 */
	public final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
	public boolean grantPermissions = true;
	private final Application app = RuntimeEnvironment.getApplication();
	private final List<Integer> requestCodes = new ArrayList<>();
	/**
	 * The shadow keeps returning the last request, so each one is answered only once, by identity.
	 */
	private ShadowActivity.PermissionsRequest lastAnswered = null;

	public Activity launch() {
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
		ResolveInfo ri = app.getPackageManager().resolveActivity(main, 0);
		main.setClassName(ri.activityInfo.packageName, ri.activityInfo.name);
		open(main, -1);
		return top();
	}

	/** The user leaves: every activity is destroyed (the app's singletons go with them). */
	public void closeAll() {
		while (!stack.isEmpty()) {
			stack.get(stack.size() - 1).get().finish();
			close(stack.size() - 1);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	public Activity top() {
		return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
	}

	/** Lets time pass in small steps, handling what the app asked the host for; returns the top activity. */
	public Activity run(Duration d) {
		// Looper time advances in 50 ms steps, so 4000 ms is 80 steps. A d under 50 ms still takes
		// one step, and 0 takes none.
		for (long t = 0; t < d.toMillis(); t += 50) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			while (handleOne()) {
				shadowOf(Looper.getMainLooper()).idle();
			}
			sleep(5);
		}
		return top();
	}

	/** Runs until the top activity is of the given class, or the time is out. */
	public Activity runUntil(Class<?> cls, Duration max) {
		for (long t = 0; t < max.toMillis() && (top() == null || top().getClass() != cls); t += 100)
			run(Duration.ofMillis(100));
		return top();
	}

	private boolean handleOne() {
		Activity top = top();
		if (top == null)
			return false;
		ShadowActivity.PermissionsRequest pr = shadowOf(top).getLastRequestedPermission();
		if (pr != null && pr != lastAnswered) {
			lastAnswered = pr;
			int[] results = new int[pr.requestedPermissions.length];
			Arrays.fill(results, grantPermissions ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
			// Also granted at the app level, so later permission checks agree with the results
			// passed below.
			if (grantPermissions)
				shadowOf(app).grantPermissions(pr.requestedPermissions);
			top.onRequestPermissionsResult(pr.requestCode, pr.requestedPermissions, results);
			return true;
		}
		Intent next = shadowOf(app).getNextStartedActivity();
		if (next != null) {
			ShadowActivity.IntentForResult fr = shadowOf(top).peekNextStartedActivityForResult();
			int code = -1;
			// Taken from the for-result queue only when it is the same start, so a plain start is
			// not answered with a request code.
			if (fr != null && fr.intent.filterEquals(next)) {
				shadowOf(top).getNextStartedActivityForResult();
				code = fr.requestCode;
			}
			// system screens (e.g. the permission dialog) have no activity here; the user answers above
			if (next.getComponent() != null)
				open(next, code);
			return true;
		}
		// Activities that finished themselves are closed from the top down, one per call.
		for (int i = stack.size() - 1; i >= 0; i--) {
			if (stack.get(i).get().isFinishing()) {
				close(i);
				return true;
			}
		}
		return false;
	}

	private void open(Intent intent, int requestCode) {
		Class<? extends Activity> cls;
		try {
			cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
		ActivityController<? extends Activity> below = stack.isEmpty() ? null : stack.get(stack.size() - 1);
		// Finished here; handleOne closes them later, after the new activity is on top.
		if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
			for (ActivityController<? extends Activity> c : stack)
				c.get().finish();
		}
		for (int i = 0; i < stack.size(); i++) {
			if (stack.get(i).get().getClass() == cls && !stack.get(i).get().isFinishing()) {
				// launchMode singleTask: the running instance takes the intent
				if (below != null && below != stack.get(i))
					below.pause();
				ActivityController<? extends Activity> c = stack.remove(i);
				stack.add(c);
				// Keeps requestCodes in step with the reordered stack.
				requestCodes.add(requestCodes.remove(i));
				// An instance that was already on top was never paused or stopped, so it is not
				// restarted.
				if (below != null && below != c)
					c.restart();
				c.newIntent(intent).resume();
				if (below != null && below != c)
					below.stop();
				return;
			}
		}
		if (below != null)
			below.pause();
		ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, intent);
		stack.add(c);
		requestCodes.add(requestCode);
		// A for-result start always comes from a running activity here, because launch uses -1.
		if (requestCode != -1)
			shadowOf(c.get()).setCallingActivity(below.get().getComponentName());
		// Android's order: the one below pauses, the new one is created and resumed, then the one
		// below stops.
		c.setup();
		if (below != null)
			below.stop();
	}

	private void close(int i) {
		ActivityController<? extends Activity> c = stack.get(i);
		int code = requestCodes.get(i);
		boolean wasTop = i == stack.size() - 1;
		ActivityController<? extends Activity> under = i > 0 ? stack.get(i - 1) : null;
		if (wasTop)
			c.pause();
		// The result reaches the activity underneath before it resumes, as on Android. A finishing
		// one gets neither.
		if (wasTop && under != null && !under.get().isFinishing()) {
			if (code != -1)
				shadowOf(under.get()).callOnActivityResult(code, shadowOf(c.get()).getResultCode(), shadowOf(c.get()).getResultIntent());
			under.restart().resume();
		}
		// Activities below the top were already stopped when something opened over them.
		if (wasTop)
			c.stop();
		c.destroy();
		stack.remove(i);
		requestCodes.remove(i);
	}

	private static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}
}
