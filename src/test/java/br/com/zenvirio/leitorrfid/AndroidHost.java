package br.com.zenvirio.leitorrfid;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import java.security.Security;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import keystore.AndroidKeyStoreProvider;

/**
 * Plays Android's part for the app under Robolectric: creates the services and activities the app
 * starts, pauses, stops and destroys the ones it leaves, runs the main looper and its clock, and
 * waits for the background HTTP threads.
 */
public class AndroidHost {
	public final Application app = RuntimeEnvironment.getApplication();
	/** Intents for other apps (installer, share), in the order they were sent. */
	public final List<Intent> external = new ArrayList<>();
	private final List<ActivityController<? extends Activity>> alive = new ArrayList<>();
	private ActivityController<? extends Activity> front;
	private boolean frontPaused;

	static {
		if (Security.getProvider("AndroidKeyStore") == null)
			Security.addProvider(new AndroidKeyStoreProvider());
	}

	/** Launches main, as the launcher does, and runs until the app settles. */
	public static AndroidHost launch() {
		AndroidHost host = new AndroidHost();
		host.start();
		return host;
	}

	/** Launches main again in the same process. */
	public void start() {
		open(new Intent(app, main.class));
		settle();
	}

	/** Launches main and runs the first milliseconds of its clock only. */
	public static AndroidHost launchFor(long ms) {
		AndroidHost host = new AndroidHost();
		host.open(new Intent(host.app, main.class));
		host.run(android.os.SystemClock.uptimeMillis() + ms);
		return host;
	}

	public Activity front() {
		return front == null ? null : front.get();
	}

	private void open(Intent intent) {
		try {
			ActivityController<? extends Activity> next = Robolectric.buildActivity(
					Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
			pauseFront();
			next.setup();
			if (front != null)
				front.stop();
			alive.add(next);
			front = next;
			frontPaused = false;
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	private void pauseFront() {
		if (front != null && !frontPaused)
			front.pause();
		frontPaused = true;
	}

	/** Brings the paused front activity back, as after another app closes. */
	public void resume() {
		front.resume();
		frontPaused = false;
		settle();
	}

	/** Runs started components, the main looper and its clock until nothing is left to do. */
	public void settle() {
		run(Long.MAX_VALUE);
	}

	private void run(long clockLimit) {
		ShadowLooper looper = shadowOf(Looper.getMainLooper());
		long deadline = System.currentTimeMillis() + 60_000;
		while (System.currentTimeMillis() < deadline) {
			looper.idle();
			Intent intent = shadowOf(app).getNextStartedService();
			if (intent != null) {
				startService(intent);
				continue;
			}
			intent = shadowOf(app).getNextStartedActivity();
			if (intent != null) {
				if (intent.getComponent() != null && intent.getComponent().getPackageName().equals(app.getPackageName())) {
					open(intent);
				} else {
					external.add(intent);
					pauseFront();
				}
				continue;
			}
			if (destroyFinished())
				continue;
			if (httpRunning()) {
				sleep(5);
				continue;
			}
			Duration next = looper.getNextScheduledTaskTime();
			if (next.isZero() || next.toMillis() > clockLimit)
				return;
			looper.idleFor(next.minusMillis(android.os.SystemClock.uptimeMillis()).plusMillis(1));
		}
		throw new AssertionError("The app did not settle");
	}

	private void startService(Intent intent) {
		try {
			Robolectric.buildService(Class.forName(intent.getComponent().getClassName()).asSubclass(android.app.Service.class), intent)
					.create().startCommand(0, 1);
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	private boolean destroyFinished() {
		for (ActivityController<? extends Activity> c : alive) {
			if (c.get().isFinishing()) {
				if (c == front) {
					pauseFront();
					c.stop();
					front = null;
				}
				c.destroy();
				alive.remove(c);
				return true;
			}
		}
		return false;
	}

	private static boolean httpRunning() {
		for (Thread t : Thread.getAllStackTraces().keySet())
			if (t.getName().equals("httputils2service") && t.isAlive())
				return true;
		return false;
	}

	private static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
	}

	/** The texts of the front activity's views, in order. */
	public List<String> texts() {
		List<String> texts = new ArrayList<>();
		collect(front().getWindow().getDecorView(), texts, null);
		return texts;
	}

	private static View collect(View v, List<String> texts, String button) {
		if (v instanceof TextView) {
			if (texts != null)
				texts.add(((TextView) v).getText().toString());
			if (v instanceof Button && ((TextView) v).getText().toString().equals(button))
				return v;
		}
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View found = collect(((ViewGroup) v).getChildAt(i), texts, button);
				if (found != null)
					return found;
			}
		return null;
	}

	public View button(String text) {
		View b = collect(front().getWindow().getDecorView(), null, text);
		if (b == null)
			throw new AssertionError("No button " + text + " in " + texts());
		return b;
	}

	/** Taps a button of the front activity and runs until the app settles. */
	public void click(String text) {
		button(text).performClick();
		settle();
	}

	/** Presses the back key. */
	public void back() {
		front().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		settle();
	}

	public static AlertDialog dialog() {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		return d != null && d.isShowing() ? d : null;
	}

	public static List<String> log() {
		List<String> lines = new ArrayList<>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("B4A"))
			lines.add(item.msg);
		return lines;
	}

	public static String dialogText() {
		return shadowOf(dialog()).getMessage().toString();
	}

	/** Taps a button of the dialog on screen and runs until the app settles. */
	public void answer(String text) {
		dialogButton(dialog(), text).performClick();
		settle();
	}

	private static Button dialogButton(AlertDialog d, String text) {
		for (int which : new int[] {AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEUTRAL, AlertDialog.BUTTON_NEGATIVE}) {
			Button b = d.getButton(which);
			if (b != null && b.getVisibility() == View.VISIBLE && b.getText().toString().equals(text))
				return b;
		}
		return null;
	}

	/** Taps a button of each next modal dialog from another thread, as a user's tap arrives while the dialog waits. */
	public static void answerModal(final String... texts) {
		new Thread(() -> {
			long deadline = System.currentTimeMillis() + 30_000;
			AlertDialog answered = null;
			for (String text : texts) {
				while (System.currentTimeMillis() < deadline) {
					AlertDialog d = dialog();
					Button b = d == null || d == answered ? null : dialogButton(d, text);
					if (b != null) {
						answered = d;
						new Handler(Looper.getMainLooper()).post(b::performClick);
						break;
					}
					sleep(5);
				}
			}
		}).start();
	}
}
