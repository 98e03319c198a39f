/*
 * Shows the app's splash screen, then checks a server for a newer build and can download and
 * install it before moving on to the menu activity. The Activity lifecycle methods pass Android
 * callbacks to B4A events through the process-wide processBA. The first layout pass is awaited
 * before activity_create runs, which reaches _activity_create. That sub builds the splash views,
 * sleeps three seconds and starts the update check. The check reads a version JSON, compares
 * version codes, asks the operator, downloads the APK through _baixaratualizacao and opens the
 * installer through _openinstaller. The static flags _installerlaunched and _mandatoryupdate carry
 * state across to _activity_resume, which acts once the installer returns.
 */
package br.com.zenvirio.leitorrfid;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import anywheresoftware.b4a.AbsObjectWrapper;
import anywheresoftware.b4a.B4AActivity;
import anywheresoftware.b4a.B4AMenuItem;
import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.BALayout;
import anywheresoftware.b4a.keywords.Common;
import anywheresoftware.b4a.objects.ActivityWrapper;
import anywheresoftware.b4a.objects.streams.File;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class main extends Activity implements B4AActivity{
	/**
	 * Instance currently in the foreground. It is set in onCreate and onResume, and cleared in
	 * onPause unless dontPause is set. Event code reads the views and activityBA through it.
	 */
	public static main mostCurrent;
	/**
	 * Reset to false in every onCreate and set by WaitForLayout once the layout has a width, so
	 * the poll stops and afterFirstLayout runs only once per creation.
	 */
	static boolean afterFirstLayout;
	/**
	 * True until the first afterFirstLayout completes in this process; it is passed to
	 * activity_create as its FirstTime argument.
	 */
	static boolean isFirst = true;
    /**
     * Makes initializeProcessGlobals run its module initializers once per process.
     */
    private static boolean processGlobalsRun = false;
	BALayout layout;
	/**
	 * Process-wide BA, built by the first onCreate from the application context so it outlives
	 * each activity instance.
	 */
	public static BA processBA;
	BA activityBA;
	ActivityWrapper _activity;
	java.util.ArrayList<B4AMenuItem> menuItems;
	/**
	 * Together with includeTitle, read in onCreate to set the window flags before the content view
	 * is attached.
	 */
	public static final boolean fullScreen = true;
	public static final boolean includeTitle = false;
    /**
     * Weak reference to an instance that paused without finishing, so a later onCreate can finish
     * it without this field keeping it alive.
     */
    public static WeakReference<Activity> previousOne;
    /**
     * When true, onPause still raises activity_pause but neither marks the activity paused nor
     * clears mostCurrent.
     */
    public static boolean dontPause;
    /**
     * Set to true after the installer intent is sent; _activity_resume reads it and clears it so
     * the return is handled once.
     */
    public static boolean _installerlaunched;
    /**
     * Copy of the server's obrigatoria value taken when the installer was launched; it decides
     * what _activity_resume does next.
     */
    public static boolean _mandatoryupdate;
    /**
     * Keys for decodeString: entries 0 to 2 are built on the first call and cached, and entry 3 is
     * rebuilt from the seed on every call.
     */
    private static byte[][] xorKeys;

    public main() {
    }
    @Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mostCurrent = this;
		// First creation in this process: the BA, its sub table and the device scale are set up
		// once here and reused by later instances.
		if (processBA == null) {
			processBA = new BA(this.getApplicationContext(), null, null, "br.com.zenvirio.leitorrfid", "br.com.zenvirio.leitorrfid.main");
			processBA.loadHtSubs(this.getClass());
            float deviceScale = getApplicationContext().getResources().getDisplayMetrics().density;
            BALayout.setDeviceScale(deviceScale);
            
		}
		else if (previousOne != null) {
			Activity p = previousOne.get();
			if (p != null && p != this) {
                BA.LogInfo("Killing previous instance (main).");
				p.finish();
			}
		}
        // The activity counts as paused until afterFirstLayout or ResumeMessage clears the flag.
        processBA.setActivityPaused(true);
        processBA.runHook("oncreate", this, null);
		// requestFeature must come before setContentView below, because Android rejects window
		// features requested after content is added.
		if (!includeTitle) {
        	this.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        }
        if (fullScreen) {
        	getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,   
        			WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
		
        // Drops the link to the previous activity BA; afterFirstLayout installs the new one.
        processBA.sharedProcessBA.activityBA = null;
		layout = new BALayout(this);
		setContentView(layout);
		afterFirstLayout = false;
        WaitForLayout wl = new WaitForLayout();
        // The 5 ms layout poll is posted here only when the starter helper returns true; wl is
        // also handed to the helper as an argument.
        if (anywheresoftware.b4a.objects.ServiceHelper.StarterHelper.startFromActivity(this, processBA, wl, false))
		    BA.handler.postDelayed(wl, 5);

	}
	/**
	 * Polls every 5 ms until the layout has been measured, fixes its size and then calls
	 * afterFirstLayout. For example, if measurement lands after the third poll, creation continues
	 * about 15 ms after the first post.
	 */
	static class WaitForLayout implements Runnable {
		public void run() {
			if (afterFirstLayout)
				return;
			if (mostCurrent == null)
				return;
            
			// A width of 0 means Android has not laid the view out yet, so the check is posted
			// again.
			if (mostCurrent.layout.getWidth() == 0) {
				BA.handler.postDelayed(this, 5);
				return;
			}
			// Copies the measured size into the layout params so the layout keeps the size of this
			// first pass.
			mostCurrent.layout.getLayoutParams().height = mostCurrent.layout.getHeight();
			mostCurrent.layout.getLayoutParams().width = mostCurrent.layout.getWidth();
			afterFirstLayout = true;
			mostCurrent.afterFirstLayout();
		}
	}
	/**
	 * Second half of creation. It builds the activity BA around the layout, wraps the activity,
	 * runs the globals, raises activity_create and then the first resume. Resumes after this one
	 * come through ResumeMessage.
	 */
	private void afterFirstLayout() {
        // A newer instance may have become current while the layout poll was waiting; the stale
        // one does nothing.
        if (this != mostCurrent)
			return;
		activityBA = new BA(this, layout, processBA, "br.com.zenvirio.leitorrfid", "br.com.zenvirio.leitorrfid.main");
        processBA.sharedProcessBA.activityBA = new java.lang.ref.WeakReference<BA>(activityBA);
        // View ids restart from 0 for each new activity.
        anywheresoftware.b4a.objects.ViewWrapper.lastId = 0;
        _activity = new ActivityWrapper(activityBA, "activity");
        anywheresoftware.b4a.Msgbox.isDismissing = false;
        // Only in shell mode: SHELL is raised on the first creation, CREATE hands the runtime
        // objects over, and the activity wrapper is then rebuilt.
        if (BA.isShellModeRuntimeCheck(processBA)) {
			if (isFirst)
				processBA.raiseEvent2(null, true, "SHELL", false);
			processBA.raiseEvent2(null, true, "CREATE", true, "br.com.zenvirio.leitorrfid.main", processBA, activityBA, _activity, anywheresoftware.b4a.keywords.Common.Density, mostCurrent);
			_activity.reinitializeForShell(activityBA, "activity");
        }
        // Process globals run once per process; the "globals" event runs on every creation. It
        // creates fresh view wrappers and sets both update flags back to false.
        initializeProcessGlobals();		
        initializeGlobals();
        
        BA.LogInfo("** Activity (main) Create " + (isFirst ? "(first time)" : "") + " **");
        // Reaches _activity_create, which starts the splash state machine.
        processBA.raiseEvent2(null, true, "activity_create", false, isFirst);
		isFirst = false;
		// The activity_create handler may have started another activity or replaced this one;
		// resume is skipped in that case.
		if (this != mostCurrent)
			return;
        processBA.setActivityPaused(false);
        BA.LogInfo("** Activity (main) Resume **");
        processBA.raiseEvent(null, "activity_resume");
        // Called by reflection and only on API 11 and later, so the options menu is rebuilt with
        // items added during creation; a failure is only printed.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
			try {
				Activity.class.getMethod("invalidateOptionsMenu").invoke(this,(Object[]) null);
			} catch (Exception e) {
				e.printStackTrace();
			}
        }
    }
	/**
	 * Items are kept in the order added, and onCreateOptionsMenu adds them to the menu in that
	 * order.
	 */
	public void addMenuItem(B4AMenuItem item) {
		if (menuItems == null)
			menuItems = new ArrayList<B4AMenuItem>();
		menuItems.add(item);
	}
	@Override
	public boolean onCreateOptionsMenu(android.view.Menu menu) {
		super.onCreateOptionsMenu(menu);
        try {
            // The action-bar home button is enabled by reflection only when the program defines
            // activity_actionbarhomeclick; onOptionsItemSelected raises it.
            if (processBA.subExists("activity_actionbarhomeclick")) {
                Class.forName("android.app.ActionBar").getMethod("setHomeButtonEnabled", boolean.class).invoke(
                    getClass().getMethod("getActionBar").invoke(this), true);
            }
        } catch (Exception e) {
			e.printStackTrace();
		} 
        // A hook returning true takes over menu creation. Without items, false is returned and no
        // menu is shown.
        if (processBA.runHook("oncreateoptionsmenu", this, new Object[] {menu}))
            return true;		if (menuItems == null)
			return false;
		for (B4AMenuItem bmi : menuItems) {
			android.view.MenuItem mi = menu.add(bmi.title);
			if (bmi.drawable != null)
				mi.setIcon(bmi.drawable);
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
				try {
                    // Only items marked addToBar are asked to show in the action bar, if there is
                    // room.
                    if (bmi.addToBar) {
				        android.view.MenuItem.class.getMethod("setShowAsAction", int.class).invoke(mi, android.view.MenuItem.SHOW_AS_ACTION_IF_ROOM);
                    }
				} catch (Exception e) {
					e.printStackTrace();
				}
            }
			// Lower-cased with BA.cul, so an item with event name "Save" raises "save_click".
			mi.setOnMenuItemClickListener(new B4AMenuItemsClickListener(bmi.eventName.toLowerCase(BA.cul)));
		}
		
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(android.view.MenuItem item) {
        // The home button id is turned into activity_actionbarhomeclick; other items go through
        // their click listeners.
        if (item.getItemId() == android.R.id.home) {
        	processBA.raiseEvent(null, "activity_actionbarhomeclick");
        	return true;
        }
        else
            return super.onOptionsItemSelected(item); 
    }
	@Override
	public boolean onPrepareOptionsMenu(android.view.Menu menu) {
		super.onPrepareOptionsMenu(menu);
        processBA.runHook("onprepareoptionsmenu", this, new Object[] {menu});
        return true;
	}
	protected void onStart() {
		super.onStart();
        processBA.runHook("onstart", this, null);
	}
	protected void onStop() {
        super.onStop();
        processBA.runHook("onstop", this, null);
    }
    public void onWindowFocusChanged(boolean hasFocus) {
       super.onWindowFocusChanged(hasFocus);
       // Raised only when the handler sub exists.
       if (processBA.subExists("activity_windowfocuschanged"))
           processBA.raiseEvent2(null, true, "activity_windowfocuschanged", false, hasFocus);
    }
	/**
	 * Raises "<eventName>_click" with the item's title as the sender, and always reports the click
	 * as consumed.
	 */
	private class B4AMenuItemsClickListener implements android.view.MenuItem.OnMenuItemClickListener {
		private final String eventName;
		public B4AMenuItemsClickListener(String eventName) {
			this.eventName = eventName;
		}
		public boolean onMenuItemClick(android.view.MenuItem item) {
			processBA.raiseEventFromUI(item.getTitle(), eventName + "_click");
			return true;
		}
	}
    public static Class<?> getObject() {
		return main.class;
	}
    /**
     * Cached subExists results. They stay null until the first key event, so each lookup is done
     * once per instance.
     */
    private Boolean onKeySubExist = null;
    private Boolean onKeyUpSubExist = null;
	@Override
	public boolean onKeyDown(int keyCode, android.view.KeyEvent event) {
        // A hook returning true consumes the key before any B4A event is raised.
        if (processBA.runHook("onkeydown", this, new Object[] {keyCode, event}))
            return true;
		if (onKeySubExist == null)
			onKeySubExist = processBA.subExists("activity_keypress");
		if (onKeySubExist) {
			// On API 18 and later, Back is consumed at once and activity_keypress runs in a posted
			// message, so the system never acts on the key itself. Other keys run the handler
			// directly and fall back to super when it returns false.
			if (keyCode == anywheresoftware.b4a.keywords.constants.KeyCodes.KEYCODE_BACK &&
					android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR2) {
				HandleKeyDelayed hk = new HandleKeyDelayed();
				hk.kc = keyCode;
				BA.handler.post(hk);
				return true;
			}
			else {
				boolean res = new HandleKeyDelayed().runDirectly(keyCode);
				if (res)
					return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}
	private class HandleKeyDelayed implements Runnable {
		int kc;
		public void run() {
			runDirectly(kc);
		}
		/**
		 * A null result, when the handler returned nothing, or true means consumed. False on Back
		 * finishes the activity here, because the default Back handling has already been bypassed.
		 * False on any other key lets super handle it.
		 */
		public boolean runDirectly(int keyCode) {
			Boolean res =  (Boolean)processBA.raiseEvent2(_activity, false, "activity_keypress", false, keyCode);
			if (res == null || res == true) {
                return true;
            }
            else if (keyCode == anywheresoftware.b4a.keywords.constants.KeyCodes.KEYCODE_BACK) {
				finish();
				return true;
			}
            return false;
		}
		
	}
	@Override
	public boolean onKeyUp(int keyCode, android.view.KeyEvent event) {
        // Same rule as key down: a hook first, then activity_keyup, where a null or true result
        // consumes the key.
        if (processBA.runHook("onkeyup", this, new Object[] {keyCode, event}))
            return true;
		if (onKeyUpSubExist == null)
			onKeyUpSubExist = processBA.subExists("activity_keyup");
		if (onKeyUpSubExist) {
			Boolean res =  (Boolean)processBA.raiseEvent2(_activity, false, "activity_keyup", false, keyCode);
			if (res == null || res == true)
				return true;
		}
		return super.onKeyUp(keyCode, event);
	}
	@Override
	public void onNewIntent(android.content.Intent intent) {
        super.onNewIntent(intent);
		// Stored so later getIntent calls return the newest intent.
		this.setIntent(intent);
        processBA.runHook("onnewintent", this, new Object[] {intent});
	}
    @Override 
	public void onPause() {
		super.onPause();
        // Null until afterFirstLayout has run, so an activity paused during creation raises no
        // pause event.
        if (_activity == null)
            return;
        // An older instance pausing after a newer one became current raises nothing.
        if (this != mostCurrent)
			return;
		// Closes any open message box before the pause event.
		anywheresoftware.b4a.Msgbox.dismiss(true);
        if (!dontPause) 
            BA.LogInfo("** Activity (main) Pause, UserClosed = " + activityBA.activity.isFinishing() + " **");
        else
            BA.LogInfo("** Activity (main) Pause event (activity is not paused). **");
        if (mostCurrent != null)
            processBA.raiseEvent2(_activity, true, "activity_pause", false, activityBA.activity.isFinishing());		
        if (!dontPause) {
            processBA.setActivityPaused(true);
            mostCurrent = null;
        }
        // A non-finishing instance is remembered so the next onCreate can finish it.
        if (!activityBA.activity.isFinishing())
			previousOne = new WeakReference<Activity>(this);
        anywheresoftware.b4a.Msgbox.isDismissing = false;
        processBA.runHook("onpause", this, null);
	}

	@Override
	public void onDestroy() {
        super.onDestroy();
		// A destroyed instance is no longer a candidate for onCreate to finish.
		previousOne = null;
        processBA.runHook("ondestroy", this, null);
	}
    @Override 
	public void onResume() {
		super.onResume();
        mostCurrent = this;
        anywheresoftware.b4a.Msgbox.isDismissing = false;
        if (activityBA != null) { //will be null during activity create (which waits for AfterLayout).
        	// Posted so activity_resume runs after onResume returns; on the first resume
        	// activityBA is still null and afterFirstLayout raises the event instead.
        	ResumeMessage rm = new ResumeMessage(mostCurrent);
        	BA.handler.post(rm);
        }
        processBA.runHook("onresume", this, null);
	}
    /**
     * Raises the deferred resume only if the instance it was made for is still current; otherwise
     * the message is dropped.
     */
    private static class ResumeMessage implements Runnable {
    	private final WeakReference<Activity> activity;
    	public ResumeMessage(Activity activity) {
    		this.activity = new WeakReference<Activity>(activity);
    	}
		public void run() {
			if (mostCurrent == null || mostCurrent != activity.get())
				return;
			processBA.setActivityPaused(false);
            BA.LogInfo("** Activity (main) Resume **");
		    if (mostCurrent != null)
		        processBA.raiseEvent(mostCurrent._activity, "activity_resume", (Object[])null);
		}
    }
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
	    android.content.Intent data) {
		// The result goes to processBA first, then to the hook with the request and result codes
		// only.
		processBA.onActivityResult(requestCode, resultCode, data);
        processBA.runHook("onactivityresult", this, new Object[] {requestCode, resultCode});
	}
	private static void initializeGlobals() {
		processBA.raiseEvent2(null, true, "globals", false, (Object[])null);
	}
    /**
     * One activity_permissionresult event per permission, pairing permissions[i] with whether
     * grantResults[i] is PERMISSION_GRANTED. Empty arrays raise nothing.
     */
    public void onRequestPermissionsResult(int requestCode,
        String permissions[], int[] grantResults) {
        for (int i = 0;i < permissions.length;i++) {
            Object[] o = new Object[] {permissions[i], grantResults[i] == android.content.pm.PackageManager.PERMISSION_GRANTED};
            processBA.raiseEventFromDifferentThread(null,null, 0, "activity_permissionresult", true, o);
        }
            
    }

/**
 * Handle to the B4A Common keywords; the code reads its members through it.
 */
public anywheresoftware.b4a.keywords.Common __c = null;
/**
 * Splash views, created in _globals and laid out in ResumableSub_Activity_Create.
 */
public anywheresoftware.b4a.objects.ImageViewWrapper _logoimage = null;
public anywheresoftware.b4a.objects.LabelWrapper _developedbylabel = null;
public anywheresoftware.b4a.objects.ImageViewWrapper _footerlogoimage = null;
public anywheresoftware.b4a.objects.LabelWrapper _versionlabel = null;
/**
 * Handles to the app's other modules; _menu is the StartActivity target on every path that leaves
 * the splash, and _starter supplies the file provider folder.
 */
public br.com.zenvirio.leitorrfid.starter _starter = null;
public br.com.zenvirio.leitorrfid.menu _menu = null;
public br.com.zenvirio.leitorrfid.entrega _entrega = null;
public br.com.zenvirio.leitorrfid.atualizar _atualizar = null;
public br.com.zenvirio.leitorrfid.scoredispositivo _scoredispositivo = null;
public br.com.zenvirio.leitorrfid.scorebanco _scorebanco = null;
public br.com.zenvirio.leitorrfid.splash _splash = null;
public br.com.zenvirio.leitorrfid.httputils2service _httputils2service = null;

/**
 * True if any of the five listed activities has a current instance. The non-short-circuit OR
 * evaluates every check.
 */
public static boolean isAnyActivityVisible() {
    boolean vis = false;
vis = vis | (main.mostCurrent != null);
vis = vis | (menu.mostCurrent != null);
vis = vis | (entrega.mostCurrent != null);
vis = vis | (atualizar.mostCurrent != null);
vis = vis | (splash.mostCurrent != null);
return vis;}
/**
 * The sub is built with a null parent. parent.mostCurrent still works because Java reads static
 * fields through a null reference without dereferencing it.
 */
public static void  _activity_create(boolean _firsttime) throws Exception{
ResumableSub_Activity_Create rsub = new ResumableSub_Activity_Create(null,_firsttime);
rsub.resume(processBA, null);
}
public static class ResumableSub_Activity_Create extends BA.ResumableSub {
public ResumableSub_Activity_Create(br.com.zenvirio.leitorrfid.main parent,boolean _firsttime) {
this.parent = parent;
this._firsttime = _firsttime;
}
br.com.zenvirio.leitorrfid.main parent;
boolean _firsttime;

@Override
public void resume(BA ba, Object[] result) throws Exception{

    // Each resume continues from the stored state; state -1 ends the sub.
    while (true) {
        switch (state) {
            case -1:
return;

case 0:
// Builds the splash screen, waits three seconds and then checks for updates
this.state = 1;
// Sizes are percentages of the activity. On a 1080x1920 px screen the logo sits at left 65 and top
// 154 with size 950x922 (6%, 8%, 88%, 48%). Left margins mirror the widths: 6+88+6, 10+80+10 and
// 31+38+31 each add up to 100, so every view is centered horizontally.
parent.mostCurrent._activity.setColor(parent.mostCurrent.__c.Colors.White);
parent.mostCurrent._logoimage.Initialize(mostCurrent.activityBA,"");
// The trailing True keeps the bitmap's aspect ratio inside the box.
parent.mostCurrent._logoimage.setBitmap((android.graphics.Bitmap)(parent.mostCurrent.__c.LoadBitmapResize(parent.mostCurrent.__c.File.getDirAssets(),"score_go_logo.png",parent.mostCurrent.__c.PerXToCurrent(88f,mostCurrent.activityBA),parent.mostCurrent.__c.PerYToCurrent(48f,mostCurrent.activityBA),parent.mostCurrent.__c.True).getObject()));
parent.mostCurrent._logoimage.setGravity(parent.mostCurrent.__c.Gravity.CENTER);
parent.mostCurrent._activity.AddView((android.view.View)(parent.mostCurrent._logoimage.getObject()),parent.mostCurrent.__c.PerXToCurrent(6f,mostCurrent.activityBA),parent.mostCurrent.__c.PerYToCurrent(8f,mostCurrent.activityBA),parent.mostCurrent.__c.PerXToCurrent(88f,mostCurrent.activityBA),parent.mostCurrent.__c.PerYToCurrent(48f,mostCurrent.activityBA));
parent.mostCurrent._developedbylabel.Initialize(mostCurrent.activityBA,"");
parent.mostCurrent._developedbylabel.setText(BA.ObjectToCharSequence("Desenvolvido por"));
parent.mostCurrent._developedbylabel.setTextSize((float) (15));
parent.mostCurrent._developedbylabel.setTextColor(parent.mostCurrent.__c.Colors.DarkGray);
parent.mostCurrent._developedbylabel.setGravity(parent.mostCurrent.__c.Gravity.CENTER);
parent.mostCurrent._activity.AddView((android.view.View)(parent.mostCurrent._developedbylabel.getObject()),parent.mostCurrent.__c.PerXToCurrent(10f,mostCurrent.activityBA),parent.mostCurrent.__c.PerYToCurrent(64f,mostCurrent.activityBA),parent.mostCurrent.__c.PerXToCurrent(80f,mostCurrent.activityBA),parent.mostCurrent.__c.PerYToCurrent(4f,mostCurrent.activityBA));
parent.mostCurrent._footerlogoimage.Initialize(mostCurrent.activityBA,"");
parent.mostCurrent._footerlogoimage.setBitmap((android.graphics.Bitmap)(parent.mostCurrent.__c.LoadBitmapResize(parent.mostCurrent.__c.File.getDirAssets(),"sandiasolucoeslogo1.png",parent.mostCurrent.__c.PerXToCurrent(38f,mostCurrent.activityBA),parent.mostCurrent.__c.PerYToCurrent(14f,mostCurrent.activityBA),parent.mostCurrent.__c.True).getObject()));
parent.mostCurrent._footerlogoimage.setGravity(parent.mostCurrent.__c.Gravity.CENTER);
parent.mostCurrent._activity.AddView((android.view.View)(parent.mostCurrent._footerlogoimage.getObject()),parent.mostCurrent.__c.PerXToCurrent(31f,mostCurrent.activityBA),parent.mostCurrent.__c.PerYToCurrent(69f,mostCurrent.activityBA),parent.mostCurrent.__c.PerXToCurrent(38f,mostCurrent.activityBA),parent.mostCurrent.__c.PerYToCurrent(14f,mostCurrent.activityBA));
parent.mostCurrent._versionlabel.Initialize(mostCurrent.activityBA,"");
parent.mostCurrent._versionlabel.setText(BA.ObjectToCharSequence("Versão "+parent.mostCurrent.__c.Application.getVersionName()));
parent.mostCurrent._versionlabel.setTextSize((float) (20));
parent.mostCurrent._versionlabel.setTextColor(parent.mostCurrent.__c.Colors.Gray);
parent.mostCurrent._versionlabel.setGravity(parent.mostCurrent.__c.Gravity.CENTER);
parent.mostCurrent._activity.AddView((android.view.View)(parent.mostCurrent._versionlabel.getObject()),parent.mostCurrent.__c.PerXToCurrent(10f,mostCurrent.activityBA),parent.mostCurrent.__c.PerYToCurrent(88f,mostCurrent.activityBA),parent.mostCurrent.__c.PerXToCurrent(80f,mostCurrent.activityBA),parent.mostCurrent.__c.PerYToCurrent(4f,mostCurrent.activityBA));
// Sleep schedules a resume in 3000 ms and returns now; state 1 is already set, so that resume runs
// the update check.
parent.mostCurrent.__c.Sleep(mostCurrent.activityBA,this,3000);
this.state = 1;
return;
case 1:
this.state = -1;
// State -1 is set first, so the break that follows ends the sub after the update check has
// started.
_startupdatecheck();
 if (true) break;

            }
        }
    }
}
/**
 * No pause handling is needed for the splash.
 */
public static String  _activity_pause(boolean _userclosed) throws Exception{
return "";
}
/**
 * Runs on every resume, including the first one from afterFirstLayout, but acts only after the
 * installer intent was sent. Clearing the flag first keeps later resumes from repeating this.
 */
public static String  _activity_resume() throws Exception{
// Back from the Android package installer
if (_installerlaunched==anywheresoftware.b4a.keywords.Common.True) { 
anywheresoftware.b4a.keywords.Common.LogImpl("","SCORE UPDATE - Retorno do instalador Android.",0);
_installerlaunched = anywheresoftware.b4a.keywords.Common.False;
if (_mandatoryupdate==anywheresoftware.b4a.keywords.Common.True) { 
anywheresoftware.b4a.keywords.Common.LogImpl("","SCORE UPDATE - Conferindo atualização obrigatória.",0);
// A mandatory update runs the whole check again. If the install succeeded, the version codes now
// match and the menu opens; otherwise the operator is asked again.
_startupdatecheck();
 }else {
anywheresoftware.b4a.keywords.Common.LogImpl("","SCORE UPDATE - Retornando ao menu.",0);
anywheresoftware.b4a.keywords.Common.StartActivity(processBA,(Object)(main.mostCurrent._menu.getObject()));
main.mostCurrent._activity.Finish();
 };
 };
return "";
}
/**
 * Runs until the first Wait For and returns a wrapper, so the caller can Wait For "complete". The
 * Boolean outcome is delivered later through ReturnFromResumableSub.
 */
public static Common.ResumableSubWrapper  _baixaratualizacao(String _url) throws Exception{
ResumableSub_BaixarAtualizacao rsub = new ResumableSub_BaixarAtualizacao(null,_url);
rsub.resume(processBA, null);
return (Common.ResumableSubWrapper) AbsObjectWrapper.ConvertToWrapper(new Common.ResumableSubWrapper(), rsub);
}
public static class ResumableSub_BaixarAtualizacao extends BA.ResumableSub {
public ResumableSub_BaixarAtualizacao(br.com.zenvirio.leitorrfid.main parent,String _url) {
this.parent = parent;
this._url = _url;
}
br.com.zenvirio.leitorrfid.main parent;
String _url;
/**
 * Fields rather than locals, so their values survive between resumes of the state machine.
 */
String _nomearquivo = "";
String _pastadestino = "";
br.com.zenvirio.leitorrfid.httpjob _job = null;
br.com.zenvirio.leitorrfid.httpjob _resultado = null;
boolean _downloadok = false;
File.OutputStreamWrapper _saida = null;
long _tamanho = 0L;

@Override
public void resume(BA ba, Object[] result) throws Exception{

    while (true) {
        try {

        switch (state) {
            case -1:
Common.ReturnFromResumableSub(this,null);
return;

case 0:
this.state = 1;
Common.LogImpl("","========== SCORE DOWNLOAD ==========",0);
_nomearquivo = "score_go_update.apk";
// The same folder _openinstaller reads, so the file name score_go_update.apk must match in both
// places.
_pastadestino = parent.mostCurrent._starter._fileprovider._folderpath;
_job = new br.com.zenvirio.leitorrfid.httpjob();
_job._initialize(processBA,"score_download",main.getObject());
_job._download(_url);
// Resumes at state 32 with the finished job in result[0].
Common.WaitFor("jobdone", processBA, this, (Object)(_job));
this.state = 32;
return;
case 32:
this.state = 1;
_resultado = (br.com.zenvirio.leitorrfid.httpjob) result[0];
if (true) break;

case 1:
this.state = 4;
// On failure, state 3 releases the job and returns False. Nothing has been opened yet, so the
// cleanup states are skipped.
if (_resultado._success==Common.False) { 
this.state = 3;
}if (true) break;

case 3:
this.state = 4;
Common.LogImpl("","SCORE UPDATE - Falha no download.",0);
Common.LogImpl("",_resultado._errormessage,0);
_resultado._release();
Common.ReturnFromResumableSub(this,(Object)(Common.False));
return;

case 4:
this.state = 5;
_downloadok = Common.False;
_saida = new File.OutputStreamWrapper();
if (true) break;

case 5:
// Try block, errors continue at state 19
this.state = 20;
// catchState 19 sends any exception from states 7 to 17 to the error state through the catch at
// the end of resume.
this.catchState = 19;
this.state = 7;
if (true) break;

case 7:
this.state = 8;
this.catchState = 19;
if (true) break;

case 8:
this.state = 11;
// Any earlier APK in the folder is deleted before the new one is written.
if (File.Exists(_pastadestino,_nomearquivo)) { 
this.state = 10;
}if (true) break;

case 10:
this.state = 11;
File.Delete(_pastadestino,_nomearquivo);
 if (true) break;

case 11:
this.state = 12;
_saida = File.OpenOutput(_pastadestino,_nomearquivo,Common.False);
// The whole body is copied and the stream closed; the size is then read back from the file on
// disk.
File.Copy2(_resultado._getinputstream().getObject(),_saida.getObject());
_saida.Close();
_tamanho = 0L;
_tamanho = File.Size(_pastadestino,_nomearquivo);
Common.LogImpl("","SCORE UPDATE - Bytes recebidos: "+BA.NumberToString(_tamanho),0);
if (true) break;

case 12:
// Anything up to 100000 bytes is treated as an incomplete download
this.state = 17;
// For example, 100000 bytes leads to state 16 and counts as failed, while 100001 bytes leads to
// state 14 and succeeds.
if (_tamanho>100000L) { 
this.state = 14;
}else {
this.state = 16;
}if (true) break;

case 14:
this.state = 17;
Common.LogImpl("","SCORE UPDATE - APK salvo com sucesso.",0);
Common.LogImpl("","SCORE UPDATE - Arquivo: "+File.Combine(_pastadestino,_nomearquivo),0);
_downloadok = Common.True;
 if (true) break;

case 16:
this.state = 17;
Common.LogImpl("","SCORE UPDATE - Arquivo vazio ou incompleto.",0);
 if (true) break;

case 17:
this.state = 20;
 if (true) break;

case 19:
this.state = 20;
// catchState goes back to 0 so an exception in the cleanup states is rethrown instead of looping
// into state 19.
this.catchState = 0;
Common.LogImpl("","SCORE UPDATE - Erro ao salvar APK.",0);
Common.LogImpl("",BA.ObjectToString(Common.LastException(mostCurrent.activityBA)),0);
 if (true) break;

// Reached on both the success and error paths. The stream is closed if OpenOutput ran, and the job
// is always released.
case 20:
this.state = 23;
this.catchState = 0;
if (_saida.IsInitialized()) { 
this.state = 22;
}if (true) break;

case 22:
this.state = 23;
_saida.Close();
 if (true) break;

case 23:
this.state = 24;
_resultado._release();
if (true) break;

case 24:
// A failed download must not leave a partial file behind
this.state = 31;
if (_downloadok==Common.False) { 
this.state = 26;
}if (true) break;

case 26:
this.state = 27;
if (true) break;

case 27:
this.state = 30;
if (File.Exists(_pastadestino,_nomearquivo)) { 
this.state = 29;
}if (true) break;

case 29:
this.state = 30;
File.Delete(_pastadestino,_nomearquivo);
 if (true) break;

case 30:
this.state = 31;
if (true) break;

case 31:
this.state = -1;
// Resumes the caller at its state 59 with the Boolean.
Common.ReturnFromResumableSub(this,(Object)(_downloadok));
return;
}
        }
        catch (Exception e) {
			// With catchState 0 the exception leaves the sub. Otherwise execution jumps to the
			// catch state, and the exception is stored so LastException can report it.
			if (catchState == 0)
			    throw e;
			else {
			    state = catchState;
			    processBA.setLastException(e);
			}
		}
    }
}
}
/**
 * Empty body; the value awaited on "complete" reaches the waiting sub through result[0].
 */
public static void  _complete(boolean _success) throws Exception{
}
/**
 * Runs on every activity creation: the view wrappers are replaced and both update flags start as
 * false.
 */
public static String  _globals() throws Exception{
mostCurrent._logoimage = new anywheresoftware.b4a.objects.ImageViewWrapper();
mostCurrent._developedbylabel = new anywheresoftware.b4a.objects.LabelWrapper();
mostCurrent._footerlogoimage = new anywheresoftware.b4a.objects.ImageViewWrapper();
mostCurrent._versionlabel = new anywheresoftware.b4a.objects.LabelWrapper();
_installerlaunched = anywheresoftware.b4a.keywords.Common.False;
_mandatoryupdate = anywheresoftware.b4a.keywords.Common.False;
return "";
}
/**
 * Empty body; finished jobs reach the waiting subs through Wait For "jobdone".
 */
public static void  _jobdone(br.com.zenvirio.leitorrfid.httpjob _job) throws Exception{
}
/**
 * Returns True once the install intent has been started without an exception. That does not mean
 * the install finished. False means the APK was missing or starting the intent threw.
 */
public static boolean  _openinstaller() throws Exception{
String _caminho = "";
anywheresoftware.b4a.objects.IntentWrapper _in = null;
try {
_caminho = mostCurrent._starter._fileprovider._folderpath;
if (mostCurrent.__c.File.Exists(_caminho,"score_go_update.apk")==mostCurrent.__c.False) { 
mostCurrent.__c.LogImpl("","SCORE UPDATE - APK não encontrado.",0);
if (true) return anywheresoftware.b4a.keywords.Common.False;
 }else {
mostCurrent.__c.LogImpl("","========== SCORE INSTALADOR ==========",0);
mostCurrent.__c.LogImpl("","SCORE UPDATE - Preparando instalação.",0);
_in = new anywheresoftware.b4a.objects.IntentWrapper();
_in.Initialize(_in.ACTION_VIEW,"");
// The starter's file provider attaches the APK to the intent as a content URI.
mostCurrent._starter._fileprovider._attachfile(_in,"score_go_update.apk");
_in.SetType("application/vnd.android.package-archive");
// OR keeps the existing flags and adds read permission, so the installer can open the content URI.
_in.setFlags(mostCurrent.__c.Bit.Or(_in.getFlags(),android.content.Intent.FLAG_GRANT_READ_URI_PERMISSION));
mostCurrent.__c.LogImpl("","SCORE UPDATE - URI: "+BA.ObjectToString(mostCurrent._starter._fileprovider._getfileuri("score_go_update.apk")),0);
mostCurrent.__c.StartActivity(processBA,(Object)(_in.getObject()));
mostCurrent.__c.LogImpl("","SCORE UPDATE - Solicitação enviada ao Android.",0);
if (true) return anywheresoftware.b4a.keywords.Common.True;
 };
 } 
       catch (Exception e10) {
			processBA.setLastException(e10);
mostCurrent.__c.LogImpl("","SCORE UPDATE - Erro ao abrir instalador.",0);
mostCurrent.__c.LogImpl("",BA.ObjectToString(mostCurrent.__c.LastException(mostCurrent.activityBA)),0);
if (true) return anywheresoftware.b4a.keywords.Common.False;
 };
return false;
}
/**
 * Runs each module's process globals in a fixed order. The flag is set before the calls, so a run
 * that throws is not retried; checked exceptions are rethrown wrapped in RuntimeException.
 */
public static void initializeProcessGlobals() {
    if (processGlobalsRun == false) {
	    processGlobalsRun = true;
		try {
		        main._process_globals();
starter._process_globals();
menu._process_globals();
entrega._process_globals();
atualizar._process_globals();
scoredispositivo._process_globals();
scorebanco._process_globals();
splash._process_globals();
httputils2service._process_globals();
		
        } catch (Exception e) {
			throw new RuntimeException(e);
		}
    }
}
// XORs the data in place with keys built from the package name, version name, version code and seed
public static String decodeString(byte[] data, int seed) throws Exception {
    // The work runs in the instance initializer of this anonymous Runnable, so it executes as soon
    // as the object is built; run itself is empty. data is changed in place, so the caller's array
    // holds the result.
    new Runnable() {
        {
            int keySeed = seed / 2 + 320344;
            if (main.xorKeys == null) {
                main.xorKeys = new byte[4][];
                main.xorKeys[0] = BA.packageName.getBytes("UTF8");
                main.xorKeys[1] = BA.applicationContext.getPackageManager().getPackageInfo(BA.packageName, 0).versionName.getBytes("UTF8");
                if (main.xorKeys[1].length == 0) {
                    main.xorKeys[1] = "".getBytes("UTF8");
                }
                // Only the low 8 bits of the version code are kept; for example, 300 becomes 44.
                main.xorKeys[2] = new byte[]{(byte) BA.applicationContext.getPackageManager().getPackageInfo(BA.packageName, 0).versionCode};
            }
            // The seed-derived value is split into four big-endian bytes; for example, 0x01020304
            // gives the bytes 1, 2, 3 and 4.
            main.xorKeys[3] = new byte[]{(byte) (keySeed >>> 24), (byte) (keySeed >>> 16), (byte) (keySeed >>> 8), (byte) keySeed};
            // Each of the four keys is XORed over the whole array in turn, its bytes repeating
            // with pos % key length. For example, a 4-byte key over 10 bytes uses key bytes
            // 0,1,2,3,0,1,2,3,0,1.
            for (int keyIndex = 0; keyIndex < 4; keyIndex++) {
                int pos = 0;
                try {
                    while (true) {
                        byte[] bytes = data;
                        if (pos >= bytes.length) {
                            break;
                        }
                        bytes[pos] ^= main.xorKeys[keyIndex][pos % main.xorKeys[keyIndex].length];
                        pos++;
                    }
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
        }

        @Override
        public void run() {}
    };
    // The array is read as UTF-8 only after all four passes.
    return new String(data, "UTF8");
}
/**
 * Nothing to set up for this module at process level.
 */
public static String  _process_globals() throws Exception{
return "";
}
/**
 * Starts the update check; it returns at the first Wait For, and the menu is opened later by one
 * of the sub's exit paths.
 */
public static void  _startupdatecheck() throws Exception{
ResumableSub_VerificarAtualizacaoInicio rsub = new ResumableSub_VerificarAtualizacaoInicio(null);
rsub.resume(processBA, null);
}
public static class ResumableSub_VerificarAtualizacaoInicio extends BA.ResumableSub {
public ResumableSub_VerificarAtualizacaoInicio(br.com.zenvirio.leitorrfid.main parent) {
this.parent = parent;
}
br.com.zenvirio.leitorrfid.main parent;
/**
 * Fields hold the sub's working values between resumes.
 */
br.com.zenvirio.leitorrfid.httpjob _job = null;
br.com.zenvirio.leitorrfid.httpjob _resultado = null;
String _respostaservidor = "";
anywheresoftware.b4a.objects.collections.JSONParser _parser = null;
anywheresoftware.b4a.objects.collections.Map _dados = null;
int _versaoservidor = 0;
String _nomeversao = "";
String _urlpacote = "";
boolean _obrigatoria = false;
String _mensagem = "";
int _respostausuario = 0;
boolean _downloadok = false;
boolean _instaladoraberto = false;

@Override
public void resume(BA ba, Object[] result) throws Exception{

    while (true) {
        try {

        switch (state) {
            case -1:
return;

case 0:
this.state = 1;
mostCurrent.__c.LogImpl("","========== SCORE UPDATE ==========",0);
mostCurrent.__c.LogImpl("","SCORE UPDATE - Consultando versão disponível.",0);
mostCurrent.__c.LogImpl("","SCORE UPDATE - Versão instalada: "+mostCurrent.__c.Application.getVersionName(),0);
mostCurrent.__c.LogImpl("","SCORE UPDATE - Código instalado: "+BA.NumberToString(mostCurrent.__c.Application.getVersionCode()),0);
_job = new br.com.zenvirio.leitorrfid.httpjob();
_job._initialize(processBA,"score_verificar_atualizacao",main.getObject());
_job._download("https://updates.example/update/versao.json");
// Resumes at state 58 with the finished job in result[0].
mostCurrent.__c.WaitFor("jobdone", processBA, this, (Object)(_job));
this.state = 58;
return;
case 58:
this.state = 1;
_resultado = (br.com.zenvirio.leitorrfid.httpjob) result[0];
if (true) break;

case 1:
this.state = 4;
if (_resultado._success==mostCurrent.__c.False) { 
this.state = 3;
}if (true) break;

case 3:
// Server unreachable: keep the installed version
this.state = 4;
mostCurrent.__c.LogImpl("","SCORE UPDATE - Servidor indisponível.",0);
mostCurrent.__c.LogImpl("","SCORE UPDATE - "+_resultado._errormessage,0);
_resultado._release();
mostCurrent.__c.LogImpl("","SCORE UPDATE - Continuando com a versão instalada.",0);
mostCurrent.__c.StartActivity(processBA,(Object)(mostCurrent._menu.getObject()));
mostCurrent._activity.Finish();
return;

case 4:
this.state = 5;
// The body is read as text and the job released before parsing.
_respostaservidor = _resultado._getstring();
_resultado._release();
if (true) break;

case 5:
// Try block, errors continue at state 56
this.state = 57;
// Parse or conversion errors in state 7 jump to state 56. From there, state 57 opens the menu
// without any prompt.
this.catchState = 56;
this.state = 7;
if (true) break;

case 7:
this.state = 8;
this.catchState = 56;
_parser = new anywheresoftware.b4a.objects.collections.JSONParser();
_parser.Initialize(_respostaservidor);
_dados = new anywheresoftware.b4a.objects.collections.Map();
_dados = _parser.NextObject();
// A missing version_code becomes 0, which is never above the installed code, so the menu opens.
// With installed code 12, a server value of 12 counts as up to date and 13 as a new version.
_versaoservidor = (int) (BA.ObjectToNumber(_dados.GetDefault((Object)("version_code"),(Object)(0))));
_nomeversao = BA.ObjectToString(_dados.GetDefault((Object)("version_name"),(Object)("")));
_urlpacote = BA.ObjectToString(_dados.GetDefault((Object)("apk_url"),(Object)("")));
// Missing keys default to optional, with a generic message text.
_obrigatoria = BA.ObjectToBoolean(_dados.GetDefault((Object)("obrigatoria"),(Object)(mostCurrent.__c.False)));
_mensagem = BA.ObjectToString(_dados.GetDefault((Object)("mensagem"),(Object)("Nova versão do SCORE Go disponível.")));
mostCurrent.__c.LogImpl("","SCORE UPDATE - Código disponível: "+BA.NumberToString(_versaoservidor),0);
mostCurrent.__c.LogImpl("","SCORE UPDATE - Nome disponível: "+_nomeversao,0);
mostCurrent.__c.LogImpl("","SCORE UPDATE - Obrigatória: "+BA.ObjectToString(_obrigatoria),0);
if (true) break;

case 8:
this.state = 11;
// Only version codes are compared; the version name is used only for logs and dialog text.
if (_versaoservidor<=mostCurrent.__c.Application.getVersionCode()) { 
this.state = 10;
}if (true) break;

case 10:
this.state = 11;
mostCurrent.__c.LogImpl("","SCORE UPDATE - Aplicativo atualizado.",0);
mostCurrent.__c.StartActivity(processBA,(Object)(mostCurrent._menu.getObject()));
mostCurrent._activity.Finish();
if (true) return ;
 if (true) break;

case 11:
this.state = 12;
mostCurrent.__c.LogImpl("","SCORE UPDATE - Nova versão encontrada.",0);
 if (true) break;

case 12:
// Only the expected package address is accepted
this.state = 21;
// Compared with equals, so any character difference in apk_url counts as not allowed. A mandatory
// update then shows a message and closes the app without opening the menu. An optional one goes
// straight to the menu.
if ((_urlpacote).equals("https://updates.example/update/score_go.zip") == false) { 
this.state = 14;
}if (true) break;

case 14:
this.state = 15;
mostCurrent.__c.LogImpl("","SCORE UPDATE - URL não autorizada.",0);
if (true) break;

case 15:
this.state = 20;
if (_obrigatoria==mostCurrent.__c.True) { 
this.state = 17;
}else {
this.state = 19;
}if (true) break;

case 17:
this.state = 20;
mostCurrent.__c.Msgbox(BA.ObjectToCharSequence("Não foi possível validar o endereço da atualização obrigatória. Entre em contato com o responsável pelo sistema."),BA.ObjectToCharSequence("Atualização do SCORE Go"),mostCurrent.activityBA);
mostCurrent._activity.Finish();
 if (true) break;

case 19:
this.state = 20;
mostCurrent.__c.StartActivity(processBA,(Object)(mostCurrent._menu.getObject()));
mostCurrent._activity.Finish();
 if (true) break;

case 20:
this.state = 21;
if (true) return ;
 if (true) break;

case 21:
this.state = 54;
// State 21 is also where the operator is asked again after a failed mandatory update, coming from
// state 53.
this.state = 23;
if (true) break;

case 23:
this.state = 24;
// Reset on each round so an earlier answer is not reused.
_respostausuario = (int) (0);
if (true) break;

case 24:
this.state = 29;
if (_obrigatoria==mostCurrent.__c.True) { 
this.state = 26;
}else {
this.state = 28;
}if (true) break;

case 26:
this.state = 29;
mostCurrent.__c.LogImpl("","SCORE UPDATE - Atualização obrigatória.",0);
// Modal dialog with ATUALIZAR as the positive button and SAIR as the negative one; the cancel text
// is empty. Only the positive answer leads to the download.
_respostausuario = mostCurrent.__c.Msgbox2(BA.ObjectToCharSequence(_mensagem+mostCurrent.__c.CRLF+mostCurrent.__c.CRLF+"Versão instalada: "+mostCurrent.__c.Application.getVersionName()+mostCurrent.__c.CRLF+"Nova versão: "+_nomeversao+mostCurrent.__c.CRLF+mostCurrent.__c.CRLF+"Esta atualização é necessária para continuar utilizando o SCORE Go."),BA.ObjectToCharSequence("Atualização obrigatória"),"ATUALIZAR","","SAIR",(android.graphics.Bitmap)(mostCurrent.__c.Null),mostCurrent.activityBA);
 if (true) break;

case 28:
this.state = 29;
mostCurrent.__c.LogImpl("","SCORE UPDATE - Atualização opcional.",0);
_respostausuario = mostCurrent.__c.Msgbox2(BA.ObjectToCharSequence(_mensagem+mostCurrent.__c.CRLF+mostCurrent.__c.CRLF+"Versão instalada: "+mostCurrent.__c.Application.getVersionName()+mostCurrent.__c.CRLF+"Nova versão: "+_nomeversao),BA.ObjectToCharSequence("Atualização do SCORE Go"),"ATUALIZAR","","DEPOIS",(android.graphics.Bitmap)(mostCurrent.__c.Null),mostCurrent.activityBA);
 if (true) break;

case 29:
this.state = 38;
if (_respostausuario!=mostCurrent.__c.DialogResponse.POSITIVE) { 
this.state = 31;
}if (true) break;

case 31:
this.state = 32;
if (true) break;

case 32:
this.state = 37;
if (_obrigatoria==mostCurrent.__c.True) { 
this.state = 34;
}else {
this.state = 36;
}if (true) break;

case 34:
// Refusing a mandatory update closes the splash without opening the menu.
this.state = 37;
mostCurrent.__c.LogImpl("","SCORE UPDATE - Operador optou por sair.",0);
mostCurrent._activity.Finish();
if (true) return ;
 if (true) break;

case 36:
this.state = 37;
mostCurrent.__c.LogImpl("","SCORE UPDATE - Atualização adiada.",0);
// Postponing an optional update skips to state 54 and then to 57, which opens the menu.
this.state = 54;
 if (true) break;

case 37:
this.state = 38;
if (true) break;

case 38:
this.state = 39;
mostCurrent.__c.LogImpl("","SCORE UPDATE - Iniciando download.",0);
_downloadok = anywheresoftware.b4a.keywords.Common.False;
// Resumes at state 59 with the Boolean from _baixaratualizacao in result[0].
anywheresoftware.b4a.keywords.Common.WaitFor("complete", processBA, this, (Object)(_baixaratualizacao(_urlpacote)));
this.state = 59;
return;
case 59:
this.state = 39;
_downloadok = (Boolean) result[0];
if (true) break;

case 39:
this.state = 50;
if (_downloadok==mostCurrent.__c.True) { 
this.state = 41;
}else {
this.state = 49;
}if (true) break;

case 41:
this.state = 42;
mostCurrent.__c.LogImpl("","SCORE UPDATE - Download concluído.",0);
mostCurrent.__c.LogImpl("","SCORE UPDATE - Abrindo instalador Android.",0);
_instaladoraberto = anywheresoftware.b4a.keywords.Common.False;
// _openinstaller runs synchronously and reports only whether the intent was started.
_instaladoraberto = _openinstaller();
if (true) break;

case 42:
this.state = 47;
if (_instaladoraberto==mostCurrent.__c.True) { 
this.state = 44;
}else {
this.state = 46;
}if (true) break;

case 44:
// Activity_Resume picks up again when the installer returns
this.state = 47;
mostCurrent.__c.LogImpl("","SCORE UPDATE - Instalação solicitada.",0);
// The sub ends here without reaching state 57. The splash stays open, and _activity_resume decides
// what happens when the operator returns from the installer.
_installerlaunched = anywheresoftware.b4a.keywords.Common.True;
_mandatoryupdate = _obrigatoria;
if (true) return ;
 if (true) break;

case 46:
this.state = 47;
mostCurrent.__c.LogImpl("","SCORE UPDATE - Falha ao abrir instalador.",0);
 if (true) break;

case 47:
this.state = 50;
if (true) break;

case 49:
this.state = 50;
mostCurrent.__c.LogImpl("","SCORE UPDATE - Falha no download.",0);
 if (true) break;

case 50:
this.state = 53;
// Failure with an optional update shows a message and then opens the menu through states 54 and
// 57. Failure with a mandatory update goes to state 53, which loops back to the prompt.
if (_obrigatoria==mostCurrent.__c.False) { 
this.state = 52;
}if (true) break;

case 52:
this.state = 53;
mostCurrent.__c.Msgbox(BA.ObjectToCharSequence("Não foi possível iniciar a atualização. O SCORE Go continuará funcionando com a versão instalada."),BA.ObjectToCharSequence("Atualização do SCORE Go"),mostCurrent.activityBA);
this.state = 54;
 if (true) break;

case 53:
// A mandatory update that failed is offered again
this.state = 21;
mostCurrent.__c.LogImpl("","SCORE UPDATE - Atualização obrigatória não concluída.",0);
 if (true) break;

case 54:
this.state = 57;
if (true) break;

// Errors are logged, and the common exit still sends the operator to the menu.
case 56:
this.state = 57;
this.catchState = 0;
mostCurrent.__c.LogImpl("","SCORE UPDATE - Erro na verificação.",0);
mostCurrent.__c.LogImpl("",BA.ObjectToString(mostCurrent.__c.LastException(mostCurrent.activityBA)),0);
 if (true) break;

// Shared exit for the up-to-date, postponed, failed-optional and error paths: open the menu and
// close the splash.
case 57:
this.state = -1;
this.catchState = 0;
mostCurrent.__c.StartActivity(processBA,(Object)(mostCurrent._menu.getObject()));
mostCurrent._activity.Finish();
if (true) break;

            }
        }
        catch (Exception e) {
			// Same rule as in the download sub: rethrow when outside the try states, otherwise
			// jump to state 56 and record the exception.
			if (catchState == 0)
			    throw e;
			else {
			    state = catchState;
			    processBA.setLastException(e);
			}
		}
    }
}
}
}
