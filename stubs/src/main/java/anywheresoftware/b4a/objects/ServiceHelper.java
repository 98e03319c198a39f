// Stand-in for the B4A runtime: starts the starter service before an activity goes on.
package anywheresoftware.b4a.objects;

import android.app.Activity;
import android.content.Intent;

import java.util.ArrayList;

import anywheresoftware.b4a.BA;

public class ServiceHelper {
	public static class StarterHelper {
		private static boolean created;
		private static final ArrayList<Runnable> waiting = new ArrayList<Runnable>();

		/** True when starter is already created; else starts it and runs the runnable once it is. */
		public static boolean startFromActivity(Activity activity, BA processBA, Runnable runnable, boolean notUsed) {
			if (created)
				return true;
			waiting.add(runnable);
			activity.startService(new Intent().setClassName(activity, activity.getPackageName() + ".starter"));
			return false;
		}

		/** Called by starter when its create sub has run. */
		public static void starterCreated() {
			created = true;
			for (Runnable r : waiting)
				BA.handler.post(r);
			waiting.clear();
		}
	}
}
