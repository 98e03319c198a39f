// Stand-in for the B4A runtime: the keywords that generated code calls through Common.
package anywheresoftware.b4a.keywords;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.Message;
import android.os.MessageQueue;
import android.util.Log;

import java.io.InputStream;
import java.lang.reflect.Method;

import anywheresoftware.b4a.AbsObjectWrapper;
import anywheresoftware.b4a.B4AClass;
import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.Msgbox;
import anywheresoftware.b4a.keywords.constants.Colors;
import anywheresoftware.b4a.keywords.constants.DialogResponse;
import anywheresoftware.b4a.keywords.constants.Gravity;
import anywheresoftware.b4a.objects.collections.List;
import anywheresoftware.b4a.objects.drawable.CanvasWrapper;
import anywheresoftware.b4a.objects.streams.File;

public class Common {
	public static final boolean True = true;
	public static final boolean False = false;
	public static final Object Null = null;
	public static final String CRLF = "\n";
	public static float Density = 1;
	public static final File File = null;
	public static final DateTime DateTime = null;
	public static final Colors Colors = null;
	public static final Gravity Gravity = null;
	public static final DialogResponse DialogResponse = null;
	public static final B4AApplication Application = null;
	public static final Bit Bit = null;

	public static class Bit {
		public static int Or(int a, int b) {
			return a | b;
		}
	}

	public static void LogImpl(String id, String text, int color) {
		Log.i("B4A", text);
	}

	public static Exception LastException(BA ba) {
		return ba.getLastException();
	}

	public static char Chr(int code) {
		return (char) code;
	}

	public static List ArrayToList(Object[] items) {
		List l = new List();
		l.Initialize();
		for (Object o : items)
			l.Add(o);
		return l;
	}

	static Activity activityOf(BA ba) {
		BA a = ba.activityBA();
		return a == null ? null : a.activity;
	}

	public static void StartActivity(BA ba, Object activity) throws ClassNotFoundException {
		Activity current = activityOf(ba);
		Context c = current != null ? current : ba.context;
		Intent in = activity instanceof Intent ? (Intent) activity
				: new Intent(c, activity instanceof Class ? (Class<?>) activity : Class.forName(BA.packageName + "." + activity));
		if (current == null)
			in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		c.startActivity(in);
	}

	public static int PerXToCurrent(float percent, BA ba) {
		return (int) (ba.activityBA().vg.getWidth() * percent / 100);
	}

	public static int PerYToCurrent(float percent, BA ba) {
		return (int) (ba.activityBA().vg.getHeight() * percent / 100);
	}

	public static int DipToCurrent(int dip) {
		return (int) (dip * anywheresoftware.b4a.BALayout.getDeviceScale());
	}

	public static CanvasWrapper.BitmapWrapper LoadBitmapResize(String dir, String fileName, int width, int height, boolean keepAspectRatio) throws java.io.IOException {
		InputStream in = anywheresoftware.b4a.objects.streams.File.OpenInput(dir, fileName).getObject();
		Bitmap b = BitmapFactory.decodeStream(in);
		in.close();
		if (keepAspectRatio) {
			float scale = Math.min(width / (float) b.getWidth(), height / (float) b.getHeight());
			width = Math.max(1, Math.round(b.getWidth() * scale));
			height = Math.max(1, Math.round(b.getHeight() * scale));
		}
		CanvasWrapper.BitmapWrapper w = new CanvasWrapper.BitmapWrapper();
		w.setObject(Bitmap.createScaledBitmap(b, width, height, true));
		return w;
	}

	/** The BA of a component: a module class (its static processBA) or a class instance. */
	static BA componentBA(Object component) throws Exception {
		if (component instanceof Class)
			return (BA) ((Class<?>) component).getField("processBA").get(null);
		if (component instanceof B4AClass.ImplB4AClass)
			return ((B4AClass.ImplB4AClass) component).ba;
		return null;
	}

	public static boolean SubExists(BA ba, Object component, String sub) throws Exception {
		BA target = componentBA(component);
		return target != null && target.subExists(sub);
	}

	/** Runs the sub after the current code returns; the caller's instance is the sender. */
	public static void CallSubDelayed2(final BA ba, Object component, final String sub, final Object argument) throws Exception {
		// This stub only posts the call when it finds the component's BA and drops it otherwise.
		// B4A's CallSubDelayed also starts a service that is not running, or waits for a paused
		// activity to resume, before the sub runs.
		final BA target = componentBA(component);
		if (target == null)
			return;
		BA.handler.post(new Runnable() {
			public void run() {
				target.raiseEvent(ba.target, sub, argument);
			}
		});
	}

	public static Object CallSubNew2(BA ba, Object component, String sub, Object argument) throws Exception {
		return componentBA(component).raiseEvent(ba.target, sub, argument);
	}

	public static void Sleep(final BA ba, final BA.ResumableSub rs, int milliseconds) {
		BA.handler.postDelayed(new Runnable() {
			public void run() {
				BA.resume(rs, ba, null);
			}
		}, milliseconds);
	}

	/** Parks rs until the event is raised by that sender. */
	public static void WaitFor(String event, BA ba, BA.ResumableSub rs, Object sender) {
		BA.waitFor(event, ba, rs, sender);
	}

	/** Raises complete with the value, sender rs, after the current code returns. */
	public static void ReturnFromResumableSub(final BA.ResumableSub rs, final Object value) {
		BA.handler.post(new Runnable() {
			public void run() {
				BA.resumeWaiting("complete", rs, new Object[] {value});
			}
		});
	}

	public static class ResumableSubWrapper extends AbsObjectWrapper<BA.ResumableSub> {
	}

	private static AlertDialog.Builder builder(CharSequence text, CharSequence title, String positive, String cancel, String negative,
			Bitmap icon, BA ba, DialogInterface.OnClickListener listener) {
		AlertDialog.Builder b = new AlertDialog.Builder(activityOf(ba)).setMessage(text).setTitle(title);
		if (positive.length() > 0)
			b.setPositiveButton(positive, listener);
		if (cancel.length() > 0)
			b.setNeutralButton(cancel, listener);
		if (negative.length() > 0)
			b.setNegativeButton(negative, listener);
		if (icon != null)
			b.setIcon(new BitmapDrawable(activityOf(ba).getResources(), icon));
		return b;
	}

	private static AlertDialog show(AlertDialog.Builder b) {
		AlertDialog d = b.create();
		d.show();
		return d;
	}

	/** Shows the dialog and runs the main queue until one of its buttons closes it. */
	private static int modal(CharSequence text, CharSequence title, String positive, String cancel, String negative, Bitmap icon, BA ba) {
		final int[] answer = {DialogResponse.CANCEL, 0};
		AlertDialog d = show(builder(text, title, positive, cancel, negative, icon, ba, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				answer[0] = which;
			}
		}));
		Msgbox.modal = d;
		d.setOnDismissListener(new DialogInterface.OnDismissListener() {
			public void onDismiss(DialogInterface dialog) {
				answer[1] = 1;
			}
		});
		try {
			MessageQueue queue = Looper.myQueue();
			Method next = MessageQueue.class.getDeclaredMethod("next");
			next.setAccessible(true);
			while (answer[1] == 0) {
				Message m = (Message) next.invoke(queue);
				if (m == null)
					break;
				m.getTarget().dispatchMessage(m);
			}
		} catch (Exception e) {
			throw new RuntimeException(e);
		} finally {
			Msgbox.modal = null;
		}
		return answer[0];
	}

	public static void Msgbox(CharSequence text, CharSequence title, BA ba) {
		modal(text, title, "OK", "", "", null, ba);
	}

	public static int Msgbox2(CharSequence text, CharSequence title, String positive, String cancel, String negative, Bitmap icon, BA ba) {
		return modal(text, title, positive, cancel, negative, icon, ba);
	}

	public static void MsgboxAsync(CharSequence text, CharSequence title, BA ba) {
		show(builder(text, title, "OK", "", "", null, ba, null));
	}

	/** Returns the dialog; a click raises msgbox_result with the button, the dialog as sender. */
	public static Object Msgbox2Async(CharSequence text, CharSequence title, String positive, String cancel, String negative,
			CanvasWrapper.BitmapWrapper icon, final BA ba, boolean cancelable) {
		final Object[] dialog = new Object[1];
		AlertDialog.Builder b = builder(text, title, positive, cancel, negative, icon.getObject(), ba, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface d, int which) {
				ba.raiseEvent(dialog[0], "msgbox_result", which);
			}
		});
		b.setCancelable(cancelable);
		dialog[0] = show(b);
		return dialog[0];
	}
}
