/*
 * Shows a white full-screen page with one button that opens atualizar and closes this page.
 * onCreate builds the process-wide BA once, sets an empty layout and has the starter service
 * started, then WaitForLayout polls every 5 ms until the layout has a width. Only then does
 * afterFirstLayout build the activity BA, run main's process globals and raise globals and
 * activity_create, which builds the button. mostCurrent points at the instance in front between
 * onCreate or onResume and onPause.
 */
package br.com.zenvirio.leitorrfid;

import android.app.Activity;
import android.os.Bundle;

import anywheresoftware.b4a.B4AActivity;
import anywheresoftware.b4a.B4AMenuItem;
import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.BALayout;
import anywheresoftware.b4a.Msgbox;
import anywheresoftware.b4a.keywords.Common;
import anywheresoftware.b4a.keywords.constants.Colors;
import anywheresoftware.b4a.objects.ActivityWrapper;
import anywheresoftware.b4a.objects.ButtonWrapper;
import anywheresoftware.b4a.objects.ServiceHelper;
import anywheresoftware.b4a.objects.ViewWrapper;

import java.lang.ref.WeakReference;

public class menu extends Activity implements B4AActivity{
	public static menu mostCurrent;
	/**
	 * Set once the first measured layout has been handled; reset in each onCreate so WaitForLayout
	 * runs again for a new instance.
	 */
	static boolean afterFirstLayout;
	/**
	 * True until the first activity_create of the process, which receives it as _firsttime.
	 */
	static boolean isFirst = true;
	BALayout layout;
	public static BA processBA;
    BA activityBA;
    ActivityWrapper _activity;
	public static final boolean fullScreen = true;
	public static final boolean includeTitle = false;
    public static WeakReference<Activity> previousOne;

	public static Class<?> getObject() {
		return menu.class;
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mostCurrent = this;
		// processBA is static, so it is built and its subs loaded only for the first instance in
		// the process; later instances reuse it.
		if (processBA == null) {
			processBA = new BA(this.getApplicationContext(), null, null, "br.com.zenvirio.leitorrfid", "br.com.zenvirio.leitorrfid.menu");
			processBA.loadHtSubs(this.getClass());
	        BALayout.setDeviceScale(getApplicationContext().getResources().getDisplayMetrics().density);
		}
		else if (previousOne != null) {
			Activity p = previousOne.get();
			// An instance that was paused without finishing is finished here when a new one is
			// created, so at most one stays alive.
			if (p != null && p != this) {
                BA.LogInfo("Killing previous instance (menu).");
				p.finish();
			}
		}
		if (!includeTitle) {
        	this.getWindow().requestFeature(android.view.Window.FEATURE_NO_TITLE);
        }
        if (fullScreen) {
        	getWindow().setFlags(android.view.WindowManager.LayoutParams.FLAG_FULLSCREEN,   
        			android.view.WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
		// Clears the activity BA link until afterFirstLayout sets one for this instance.
		processBA.sharedProcessBA.activityBA = null;
		layout = new BALayout(this);
		setContentView(layout);
		afterFirstLayout = false;
        WaitForLayout wl = new WaitForLayout();
        // wl is handed to StarterHelper along with the process BA; only when it returns true is
        // the first poll posted here.
        if (ServiceHelper.StarterHelper.startFromActivity(this, processBA, wl, false))
		    BA.handler.postDelayed(wl, 5);
	}
	static class WaitForLayout implements Runnable {
		public void run() {
			if (afterFirstLayout)
				return;
			if (mostCurrent == null)
				return;
			// A width of 0 means the view has not been laid out yet, so it retries 5 ms later.
			if (mostCurrent.layout.getWidth() == 0) {
				BA.handler.postDelayed(this, 5);
				return;
			}
			// Pins the layout params to the measured size before any view is added.
			mostCurrent.layout.getLayoutParams().height = mostCurrent.layout.getHeight();
			mostCurrent.layout.getLayoutParams().width = mostCurrent.layout.getWidth();
			afterFirstLayout = true;
			mostCurrent.afterFirstLayout();
		}
	}
	private void afterFirstLayout() {
        // A newer instance may have replaced mostCurrent while this one was polling; the older one
        // then does nothing.
        if (this != mostCurrent)
			return;
		activityBA = new BA(this, layout, processBA, "br.com.zenvirio.leitorrfid", "br.com.zenvirio.leitorrfid.menu");
        processBA.sharedProcessBA.activityBA = new WeakReference<BA>(activityBA);
        // Restarts view ids for the views this instance adds.
        ViewWrapper.lastId = 0;
        _activity = new ActivityWrapper(activityBA, "activity");
        Msgbox.isDismissing = false;
        initializeProcessGlobals();
        processBA.raiseEvent2(null, true, "globals", false, (Object[])null);
        BA.LogInfo("** Activity (menu) Create " + (isFirst ? "(first time)" : "") + " **");
        processBA.raiseEvent2(null, true, "activity_create", false, isFirst);
		isFirst = false;
		// If activity_create left this instance no longer current, the resume log is skipped.
		if (this != mostCurrent)
			return;
        BA.LogInfo("** Activity (menu) Resume **");
	}
	public void addMenuItem(B4AMenuItem item) {
	}
    @Override 
	public void onPause() {
		super.onPause();
        // A pause before afterFirstLayout ran (no _activity yet) or of a replaced instance skips
        // the cleanup.
        if (_activity == null)
            return;
        if (this != mostCurrent)
			return;
		Msgbox.dismiss(true);
        BA.LogInfo("** Activity (menu) Pause, UserClosed = " + activityBA.activity.isFinishing() + " **");
        mostCurrent = null;
        // Only an instance that is not finishing is kept as previousOne, for the next onCreate to
        // finish.
        if (!activityBA.activity.isFinishing())
			previousOne = new WeakReference<Activity>(this);
	}
	@Override
	public void onDestroy() {
        super.onDestroy();
		previousOne = null;
	}
    @Override 
	public void onResume() {
		super.onResume();
        mostCurrent = this;
	}
    public static void initializeProcessGlobals() {
        try {
            // Failure to find or call main.initializeProcessGlobals is rethrown unchecked,
            // stopping the start of the page.
            Class.forName(BA.applicationContext.getPackageName() + ".main").getMethod("initializeProcessGlobals").invoke(null, (Object[]) null);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

public Common __c = null;
public ButtonWrapper _btnatualizar = null;
public static String  _process_globals() throws Exception{
return "";
}
public static String  _globals() throws Exception{
// Only a wrapper here; activity_create initializes it and adds it to the page.
mostCurrent._btnatualizar = new ButtonWrapper();
return "";
}
public static String  _activity_create(boolean _firsttime) throws Exception{
mostCurrent._activity.setColor(Colors.White);
// The event prefix btnAtualizar routes the click to _btnatualizar_click.
mostCurrent._btnatualizar.Initialize(mostCurrent.activityBA,"btnAtualizar");
mostCurrent._btnatualizar.setText(BA.ObjectToCharSequence("ATUALIZAR DADOS / EVENTOS"));
mostCurrent._btnatualizar.setTextSize((float) (18));
mostCurrent._btnatualizar.setTextColor(Colors.White);
mostCurrent._btnatualizar.setColor(Colors.RGB((int) (0),(int) (79),(int) (0)));
// Sizes are percentages of the page: on a 1000 x 2000 px page the button sits at x 150, y 900, 700
// wide and 160 tall.
mostCurrent._activity.AddView(mostCurrent._btnatualizar.getObject(),Common.PerXToCurrent((float) (15),mostCurrent.activityBA),Common.PerYToCurrent((float) (45),mostCurrent.activityBA),Common.PerXToCurrent((float) (70),mostCurrent.activityBA),Common.PerYToCurrent((float) (8),mostCurrent.activityBA));
return "";
}
public static String  _btnatualizar_click() throws Exception{
// Starts atualizar, then finishes this page; AtualizarTest shows back or VOLTAR AO MENU from
// atualizar bringing menu in front again.
Common.StartActivity(processBA,atualizar.getObject());
mostCurrent._activity.Finish();
return "";
}
}
