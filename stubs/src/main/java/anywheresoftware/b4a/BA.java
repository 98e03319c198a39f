// Stand-in for the B4A runtime: the BA context that carries a module's subs and raises events.
package anywheresoftware.b4a;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.lang.ref.WeakReference;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

public class BA {
	public static final Handler handler = new Handler(Looper.getMainLooper());
	public static final Locale cul = Locale.US;
	public static final ThreadLocal<Object> senderHolder = new ThreadLocal<Object>();
	public static Context applicationContext;
	public static String packageName;
	/** Resumable subs parked by Common.WaitFor until their event is raised by their sender. */
	static final ArrayList<Object[]> waiting = new ArrayList<Object[]>();

	public final BA processBA;
	public final SharedProcessBA sharedProcessBA;
	public final Context context;
	public final BALayout vg;
	public final Activity activity;
	public final Object target;
	public HashMap<String, Method> htSubs;
	private Exception lastException;

	public static class SharedProcessBA {
		public WeakReference<BA> activityBA;
	}

	public BA(Context context, BALayout layout, BA processBA, String notUsed, String className) {
		this.context = context;
		this.vg = layout;
		this.processBA = processBA;
		this.sharedProcessBA = processBA == null ? new SharedProcessBA() : processBA.sharedProcessBA;
		this.htSubs = processBA == null ? null : processBA.htSubs;
		this.activity = context instanceof Activity ? (Activity) context : null;
		this.target = null;
		applicationContext = context.getApplicationContext();
		packageName = applicationContext.getPackageName();
	}

	public BA(BA ba, Object target, HashMap<String, Method> htSubs, String className) {
		this.context = ba.context;
		this.vg = null;
		this.processBA = ba.processBA == null ? ba : ba.processBA;
		this.sharedProcessBA = ba.sharedProcessBA;
		this.activity = null;
		this.target = target;
		this.htSubs = htSubs;
	}

	public abstract static class ResumableSub {
		public int state;
		public int catchState;
		public abstract void resume(BA ba, Object[] result) throws Exception;
	}

	public interface SubDelegator {
		Object SubNotFound = new Object();
		Object callSub(String sub, Object sender, Object[] args) throws Exception;
	}

	/** The BA of the activity on screen for this BA's process: itself for an activity, else the shared one, if any. */
	public BA activityBA() {
		if (activity != null)
			return this;
		return sharedProcessBA.activityBA == null ? null : sharedProcessBA.activityBA.get();
	}

	/** Each method named _x becomes the sub x. */
	public void loadHtSubs(Class<?> cls) {
		htSubs = new HashMap<String, Method>();
		for (Method m : cls.getDeclaredMethods()) {
			if (m.getName().startsWith("_"))
				htSubs.put(m.getName().substring(1).toLowerCase(cul), m);
		}
	}

	public boolean subExists(String sub) {
		return htSubs != null && htSubs.containsKey(sub.toLowerCase(cul));
	}

	public Object raiseEvent(Object sender, String event, Object... params) {
		return raiseEvent2(sender, false, event, false, params);
	}

	public Object raiseEvent2(Object sender, boolean allowDuringPause, String event, boolean throwErrorIfMissingSub, Object... params) {
		event = event.toLowerCase(cul);
		try {
			if (resumeWaiting(event, sender, params))
				return null;
			senderHolder.set(sender);
			if (target instanceof SubDelegator) {
				Object r = ((SubDelegator) target).callSub(event, sender, params);
				if (r != SubDelegator.SubNotFound)
					return r;
			}
			Method m = htSubs == null ? null : htSubs.get(event);
			if (m == null) {
				if (throwErrorIfMissingSub)
					throw new RuntimeException("Sub " + event + " was not found.");
				return null;
			}
			return m.invoke(target, params);
		} catch (InvocationTargetException e) {
			throw new RuntimeException(e.getCause());
		} catch (RuntimeException e) {
			throw e;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	public static void waitFor(String event, BA ba, ResumableSub rs, Object sender) {
		waiting.add(new Object[] {event.toLowerCase(cul), sender, ba, rs});
	}

	/** Resumes the sub that waits for this event from this sender, if one does. */
	public static boolean resumeWaiting(String event, Object sender, Object[] params) {
		for (Object[] w : waiting) {
			if (w[0].equals(event) && sameObject(w[1], sender)) {
				waiting.remove(w);
				resume((ResumableSub) w[3], (BA) w[2], params);
				return true;
			}
		}
		return false;
	}

	public static void resume(ResumableSub rs, BA ba, Object[] result) {
		try {
			rs.resume(ba, result);
		} catch (RuntimeException e) {
			throw e;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	static boolean sameObject(Object a, Object b) {
		if (a instanceof AbsObjectWrapper)
			a = ((AbsObjectWrapper<?>) a).getObject();
		if (b instanceof AbsObjectWrapper)
			b = ((AbsObjectWrapper<?>) b).getObject();
		return a == b;
	}

	public void raiseEventFromUI(final Object sender, final String event, final Object... params) {
		handler.post(new Runnable() {
			public void run() {
				raiseEvent(sender, event, params);
			}
		});
	}

	public void raiseEventFromDifferentThread(Object sender, Object container, int taskId, String event, boolean allowDuringPause, Object[] params) {
		raiseEventFromUI(sender, event, params);
	}

	public boolean runHook(String hook, Object target, Object[] args) {
		return false;
	}

	/** Events are not held back while an activity is paused. */
	public void setActivityPaused(boolean value) {
	}

	/**
	 * Empty here, so results are never passed on. The B4A runtime hands each result to the object
	 * that started the activity with that request code.
	 */
	public void onActivityResult(int requestCode, int resultCode, android.content.Intent data) {
	}

	public void setLastException(Exception e) {
		(processBA == null ? this : processBA).lastException = e;
	}

	public Exception getLastException() {
		return (processBA == null ? this : processBA).lastException;
	}

	public static boolean isShellModeRuntimeCheck(BA ba) {
		return false;
	}

	public static void LogInfo(String text) {
		Log.i("B4A", text);
	}

	public static String ObjectToString(Object o) {
		return String.valueOf(o);
	}

	public static CharSequence ObjectToCharSequence(Object o) {
		return o instanceof CharSequence ? (CharSequence) o : String.valueOf(o);
	}

	public static double ObjectToNumber(Object o) {
		if (o instanceof Number)
			return ((Number) o).doubleValue();
		return Double.parseDouble(String.valueOf(o));
	}

	public static long ObjectToLongNumber(Object o) {
		if (o instanceof Number)
			return ((Number) o).longValue();
		return (long) Double.parseDouble(String.valueOf(o));
	}

	public static boolean ObjectToBoolean(Object o) {
		if (o instanceof Boolean)
			return (Boolean) o;
		return "true".equals(String.valueOf(o));
	}

	public static String NumberToString(long value) {
		return Long.toString(value);
	}

	public static String NumberToString(int value) {
		return Integer.toString(value);
	}

	public static boolean fastSubCompare(String sub, String name) {
		return sub.equalsIgnoreCase(name);
	}
}
