/*
 * Lets an operator pick an event stored in the local SQLite database, see whether this device
 * holds enough of that event's data to work offline, refresh the event list and the event's data
 * from the remote API, send pending movements, and export the pending movements to a shared CSV
 * file. The Android lifecycle methods build a process-wide BA once and an activity BA only after
 * the layout has a non-zero size, then raise activity_create and activity_resume, which reach the
 * underscore-prefixed static handlers below. Those handlers reach the screen through mostCurrent
 * and share static state: the database, syncRunning, eventsLoading and the pair
 * pendingVersionEventId and versionCheckEventId, which lets one server version check run at a
 * time. HTTP answers come back through _jobdone, which picks its branch by job name, and
 * _event_ids and _event_names run parallel to the spinner entries.
 */
package br.com.zenvirio.leitorrfid;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;

import anywheresoftware.b4a.AbsObjectWrapper;
import anywheresoftware.b4a.B4AActivity;
import anywheresoftware.b4a.B4AMenuItem;
import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.BALayout;
import anywheresoftware.b4a.Msgbox;
import anywheresoftware.b4a.keywords.Common;
import anywheresoftware.b4a.keywords.DateTime;
import anywheresoftware.b4a.keywords.constants.Colors;
import anywheresoftware.b4a.keywords.constants.DialogResponse;
import anywheresoftware.b4a.keywords.constants.Gravity;
import anywheresoftware.b4a.keywords.constants.KeyCodes;
import anywheresoftware.b4a.keywords.constants.TypefaceWrapper;
import anywheresoftware.b4a.objects.ActivityWrapper;
import anywheresoftware.b4a.objects.ButtonWrapper;
import anywheresoftware.b4a.objects.ImageViewWrapper;
import anywheresoftware.b4a.objects.IntentWrapper;
import anywheresoftware.b4a.objects.LabelWrapper;
import anywheresoftware.b4a.objects.PanelWrapper;
import anywheresoftware.b4a.objects.ServiceHelper;
import anywheresoftware.b4a.objects.SpinnerWrapper;
import anywheresoftware.b4a.objects.ViewWrapper;
import anywheresoftware.b4a.objects.collections.JSONParser;
import anywheresoftware.b4a.objects.collections.List;
import anywheresoftware.b4a.objects.collections.Map;
import anywheresoftware.b4a.objects.drawable.CanvasWrapper;
import anywheresoftware.b4a.objects.drawable.ColorDrawable;
import anywheresoftware.b4a.objects.streams.File;
import anywheresoftware.b4a.sql.SQL;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class atualizar extends Activity implements B4AActivity{
	/**
	 * Instance now in front. It is set in onCreate and onResume and cleared in onPause unless
	 * dontPause is set; every static handler reaches the views through it, so they expect it to be
	 * non-null while the screen is in use.
	 */
	public static atualizar mostCurrent;
	/**
	 * Stops WaitForLayout from running the create sequence twice; onCreate sets it false and
	 * WaitForLayout sets it true just before afterFirstLayout.
	 */
	static boolean afterFirstLayout;
	/**
	 * Stays true until the first activity_create of the process has been raised, and is passed to
	 * that handler as its firstTime argument.
	 */
	static boolean isFirst = true;
    private static boolean processGlobalsRun;
	BALayout layout;
	/**
	 * Built by the first onCreate of the process and reused by every later instance; hooks and
	 * events are raised through it.
	 */
	public static BA processBA;
    BA activityBA;
    ActivityWrapper _activity;
    ArrayList<B4AMenuItem> menuItems;
	public static final boolean fullScreen = true;
	public static final boolean includeTitle = false;
    /**
     * Weak reference to an instance that paused without finishing; the next onCreate finishes it
     * so two copies of this screen do not stay alive together.
     */
    public static WeakReference<Activity> previousOne;
    /**
     * When true, onPause still raises activity_pause but neither marks the process paused nor
     * clears mostCurrent.
     */
    public static boolean dontPause;
    /**
     * Filled on the first key press and then reused, so the subExists lookup runs once per
     * instance; null means not yet looked up.
     */
    private Boolean onKeySubExist = null;
    private Boolean onKeyUpSubExist = null;
    /**
     * One SQL handle shared by all static methods; _process_globals creates it and
     * _activity_create opens score.db on it only when it is not yet initialized.
     */
    public static SQL database;
public static scoresincronizacao syncModule;
/**
 * Set true in the sync resumable sub just before movements are sent and back to false in
 * _scoremov_concluida. While true, Back, Voltar, a second sync and _scoresync_podeaplicar are all
 * refused.
 */
public static boolean syncRunning;

public static String _url_api_eventos = "";

public static String _url_api_sincronizar_colaboradores = "";

/**
 * True while the listar_eventos job is in flight; _refresheventstatus returns early meanwhile so
 * it does not overwrite the "querying events" status text.
 */
public static boolean eventsLoading;

/**
 * pendingVersionEventId holds the newest event waiting for a version check and versionCheckEventId
 * the event whose check is in flight, 0 meaning none for both. If event 5 is chosen while the
 * check for 3 runs, pending becomes 5; when 3 answers, _jobdone starts the check for 5.
 */
public static int pendingVersionEventId;
public static int versionCheckEventId;


	public static Class<?> getObject() {
		return atualizar.class;
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mostCurrent = this;
		// The first instance in the process builds processBA, loads its handler subs and records
		// the display density; a later instance instead finishes the earlier one if it is still
		// alive and is not this object.
		if (processBA == null) {
			processBA = new BA(this.getApplicationContext(), null, null, "br.com.zenvirio.leitorrfid", "br.com.zenvirio.leitorrfid.atualizar");
			processBA.loadHtSubs(this.getClass());
	        float deviceScale = getApplicationContext().getResources().getDisplayMetrics().density;
	        BALayout.setDeviceScale(deviceScale);
            
		}
		else if (previousOne != null) {
			Activity p = previousOne.get();
			if (p != null && p != this) {
                BA.LogInfo("Killing previous instance (atualizar).");
				p.finish();
			}
		}
        // Keeps the process marked paused until afterFirstLayout unpauses it.
        processBA.setActivityPaused(true);
        processBA.runHook("oncreate", this, null);
		// Android requires window features to be requested before setContentView, which is why
		// these steps come ahead of the layout.
		if (!includeTitle) {
        	this.getWindow().requestFeature(android.view.Window.FEATURE_NO_TITLE);
        }
        if (fullScreen) {
        	getWindow().setFlags(android.view.WindowManager.LayoutParams.FLAG_FULLSCREEN,   
        			android.view.WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
  
		// Drops the link to the previous activity BA so nothing reaches a finished instance before
		// afterFirstLayout installs the new one.
		processBA.sharedProcessBA.activityBA = null;
		layout = new BALayout(this);
		setContentView(layout);
		afterFirstLayout = false;
        // The runnable is handed to the starter helper; when the helper returns true, polling for
        // the first layout is also started here after 5 ms.
        WaitForLayout wl = new WaitForLayout();
        if (ServiceHelper.StarterHelper.startFromActivity(this, processBA, wl, false))
		    BA.handler.postDelayed(wl, 5);

	}
	/**
	 * Polls every 5 ms until the root layout has a width, pins its layout params to the measured
	 * size, then runs afterFirstLayout once. It quits if the create already ran or no instance is
	 * current.
	 */
	static class WaitForLayout implements Runnable {
		public void run() {
			if (afterFirstLayout)
				return;
			if (mostCurrent == null)
				return;
            
			if (mostCurrent.layout.getWidth() == 0) {
				BA.handler.postDelayed(this, 5);
				return;
			}
			mostCurrent.layout.getLayoutParams().height = mostCurrent.layout.getHeight();
			mostCurrent.layout.getLayoutParams().width = mostCurrent.layout.getWidth();
			afterFirstLayout = true;
			mostCurrent.afterFirstLayout();
		}
	}
	/**
	 * Builds the activity BA, resets the view id counter, raises the shell events when the runtime
	 * asks for them, then runs process globals, globals, activity_create and activity_resume in
	 * that order. Globals must come before activity_create, since _activity_create calls methods
	 * on the wrappers that _globals creates.
	 */
	private void afterFirstLayout() {
        if (this != mostCurrent)
			return;
		activityBA = new BA(this, layout, processBA, "br.com.zenvirio.leitorrfid", "br.com.zenvirio.leitorrfid.atualizar");
        
        processBA.sharedProcessBA.activityBA = new WeakReference<BA>(activityBA);
        ViewWrapper.lastId = 0;
        _activity = new ActivityWrapper(activityBA, "activity");
        Msgbox.isDismissing = false;
        if (BA.isShellModeRuntimeCheck(processBA)) {
			if (isFirst)
				processBA.raiseEvent2(null, true, "SHELL", false);
			processBA.raiseEvent2(null, true, "CREATE", true, "br.com.zenvirio.leitorrfid.atualizar", processBA, activityBA, _activity, Common.Density, mostCurrent);
			_activity.reinitializeForShell(activityBA, "activity");
        }
        initializeProcessGlobals();		
        initializeGlobals();
        
        BA.LogInfo("** Activity (atualizar) Create " + (isFirst ? "(first time)" : "") + " **");
        processBA.raiseEvent2(null, true, "activity_create", false, isFirst);
		isFirst = false;
		// A handler run during activity_create can make another instance current; in that case
		// this one skips its resume.
		if (this != mostCurrent)
			return;
        processBA.setActivityPaused(false);
        BA.LogInfo("** Activity (atualizar) Resume **");
        processBA.raiseEvent(null, "activity_resume");
        // Invoked by reflection on Honeycomb and later so menu items added during activity_create
        // appear; a failure is only printed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			try {
				Activity.class.getMethod("invalidateOptionsMenu").invoke(this,(Object[]) null);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	/**
	 * Collects menu items before the options menu exists; the list is created on the first call
	 * and read by onCreateOptionsMenu.
	 */
	public void addMenuItem(B4AMenuItem item) {
		if (menuItems == null)
			menuItems = new ArrayList<B4AMenuItem>();
		menuItems.add(item);
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        // The action-bar home button is enabled only when a handler for its click exists; any
        // reflection failure is printed and ignored.
        try {
            if (processBA.subExists("activity_actionbarhomeclick")) {
                Class.forName("android.app.ActionBar").getMethod("setHomeButtonEnabled", boolean.class).invoke(
                    getClass().getMethod("getActionBar").invoke(this), true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A hook returning true takes over the menu; with no items the method returns false, so no
        // menu is shown.
        if (processBA.runHook("oncreateoptionsmenu", this, new Object[] {menu}))
            return true;
		if (menuItems == null)
			return false;
		for (B4AMenuItem bmi : menuItems) {
		    MenuItem mi = menu.add(bmi.title);
			if (bmi.drawable != null)
				mi.setIcon(bmi.drawable);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				try {
                    if (bmi.addToBar) {
				        MenuItem.class.getMethod("setShowAsAction", int.class).invoke(mi, MenuItem.SHOW_AS_ACTION_IF_ROOM);
                    }
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
            // Each click raises the item's event name in lower case plus "_click", through the
            // listener below.
            mi.setOnMenuItemClickListener(new B4AMenuItemsClickListener(bmi.eventName.toLowerCase(BA.cul)));
		}
		
		return true;
	}   
 @Override
 public boolean onOptionsItemSelected(MenuItem item) {
    // The home button becomes activity_actionbarhomeclick; other items go to the default handling.
    if (item.getItemId() == android.R.id.home) {
        processBA.raiseEvent(null, "activity_actionbarhomeclick");
        return true;
    }
    else
        return super.onOptionsItemSelected(item); 
}
@Override
 public boolean onPrepareOptionsMenu(Menu menu) {
    super.onPrepareOptionsMenu(menu);
    processBA.runHook("onprepareoptionsmenu", this, new Object[] {menu});
    return true;
    
 }
 @Override
 protected void onStart() {
    super.onStart();
    processBA.runHook("onstart", this, null);
}
 @Override
 protected void onStop() {
    super.onStop();
    processBA.runHook("onstop", this, null);
}
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
       super.onWindowFocusChanged(hasFocus);
       // Focus changes are forwarded only when a handler for them exists.
       if (processBA.subExists("activity_windowfocuschanged"))
           processBA.raiseEvent2(null, true, "activity_windowfocuschanged", false, hasFocus);
    }
    private class B4AMenuItemsClickListener implements MenuItem.OnMenuItemClickListener {
        private final String eventName;
        public B4AMenuItemsClickListener(String eventName) {
            this.eventName = eventName;
        }
        @Override
        public boolean onMenuItemClick(MenuItem item) {
            // The item title is passed as sender, and returning true marks the click handled.
            processBA.raiseEventFromUI(item.getTitle(), eventName + "_click");
            return true;
        }
    }
	@Override 	 
	public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A hook that returns true consumes the key. Otherwise, with an activity_keypress handler
        // present, Back on API 18 and later is posted to the message queue and consumed at once,
        // while other keys are handled synchronously; keys the handler does not consume fall
        // through to super.
        if (processBA.runHook("onkeydown", this, new Object[] {keyCode, event}))
            return true;
		if (onKeySubExist == null)
			onKeySubExist = processBA.subExists("activity_keypress");
		if (onKeySubExist) {
            if (keyCode == KeyCodes.KEYCODE_BACK && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                HandleKeyDelayed hke = new HandleKeyDelayed();
                hke.kc = keyCode;
                BA.handler.post(hke);
                return true;
            }
            else {
                if (new HandleKeyDelayed().runDirectly(keyCode))
                    return true;
            }
		}
		return super.onKeyDown(keyCode, event);
	}
    /**
     * Shared by the posted and the direct key paths. A null or true result consumes the key; false
     * on Back finishes the activity; false on any other key is returned so onKeyDown passes the
     * key to super.
     */
    private class HandleKeyDelayed implements Runnable {
        int kc;
        public void run() {
            runDirectly(kc);
        }
        public boolean runDirectly(int keyCode) {
            Boolean res =  (Boolean)processBA.raiseEvent2(_activity, false, "activity_keypress", false, keyCode);
            if (res == null || res == true) {
                return true;
            }
            else if (keyCode == KeyCodes.KEYCODE_BACK) {
                finish();
                return true;
            }
            return false;
        }
        
    }
	@Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Same pattern as onKeyDown for key releases, with the handler lookup cached in
        // onKeyUpSubExist.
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
	public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
		// Stores the new intent so later getIntent calls return it rather than the one that
		// created the activity.
		this.setIntent(intent);
        processBA.runHook("onnewintent", this, new Object[] {intent});
	}
    @Override 
	public void onPause() {
		super.onPause();
        // Returns early while the create sequence has not finished or when another instance has
        // already become current.
        if (_activity == null)
            return;
        if (this != mostCurrent)
			return;
		// Open message boxes are dismissed, then activity_pause receives isFinishing as its
		// UserClosed argument.
		Msgbox.dismiss(true);
        if (!dontPause)
            BA.LogInfo("** Activity (atualizar) Pause, UserClosed = " + activityBA.activity.isFinishing() + " **");
        else
            BA.LogInfo("** Activity (atualizar) Pause event (activity is not paused). **");
        if (mostCurrent != null)
            processBA.raiseEvent2(_activity, true, "activity_pause", false, activityBA.activity.isFinishing());		
        // Unless dontPause is set, the process is marked paused and mostCurrent is cleared, so
        // static handlers must not touch the views until the next resume.
        if (!dontPause) {
            processBA.setActivityPaused(true);
            mostCurrent = null;
        }

        // An instance that is only paused, not finishing, is remembered so the next onCreate can
        // finish it.
        if (!activityBA.activity.isFinishing())
			previousOne = new WeakReference<Activity>(this);
        Msgbox.isDismissing = false;
        processBA.runHook("onpause", this, null);
	}

	@Override
	public void onDestroy() {
        super.onDestroy();
		previousOne = null;
        processBA.runHook("ondestroy", this, null);
	}
    @Override 
	public void onResume() {
		super.onResume();
        mostCurrent = this;
        Msgbox.isDismissing = false;
        // On a later resume the event is posted so it runs after the current lifecycle call
        // returns.
        if (activityBA != null) { //will be null during activity create (which waits for AfterLayout).
        	ResumeMessage rm = new ResumeMessage(mostCurrent);
        	BA.handler.post(rm);
        }
        processBA.runHook("onresume", this, null);
	}
    /**
     * Holds the activity weakly so a queued message does not keep it alive, and drops the resume
     * when another instance has become current in the meantime.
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
            BA.LogInfo("** Activity (atualizar) Resume **");
		    if (mostCurrent != null)
                processBA.raiseEvent(mostCurrent._activity, "activity_resume", (Object[])null);
		}
    }
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
	    Intent data) {
		// Results go to the BA first; the hook receives the two codes but not the data intent.
		processBA.onActivityResult(requestCode, resultCode, data);
        processBA.runHook("onactivityresult", this, new Object[] {requestCode, resultCode});
	}
	private static void initializeGlobals() {
		// Raises the "globals" event, which lands in _globals and gives this instance fresh view
		// wrappers and lists.
		processBA.raiseEvent2(null, true, "globals", false, (Object[])null);
	}
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Raises one activity_permissionresult per permission, carrying the permission name and
        // whether it was granted; grantResults is read at the same index.
        for (int i = 0; i < permissions.length; i++) {
            Object[] o = new Object[] {permissions[i], grantResults[i] == PackageManager.PERMISSION_GRANTED};
            processBA.raiseEventFromDifferentThread(null, null, 0, "activity_permissionresult", true, o);
        }
    }
    public static void initializeProcessGlobals() {
        try {
            // Calls main's initializeProcessGlobals by reflection; any failure is rethrown
            // unchecked, which stops the create sequence.
            Class.forName(BA.applicationContext.getPackageName() + ".main").getMethod("initializeProcessGlobals").invoke(null, (Object[]) null);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

public Common __c = null;
public ImageViewWrapper _logoimage = null;
public LabelWrapper _titlelabel = null;
public LabelWrapper _subtitle = null;
public LabelWrapper _eventcaption = null;
public PanelWrapper _eventpanel = null;
public SpinnerWrapper _eventlist = null;
public LabelWrapper _statuslabel = null;
public LabelWrapper _detaillabel = null;
public ButtonWrapper _btnatualizar = null;
public ButtonWrapper _btnsincronizar = null;
public ButtonWrapper _btnexportar = null;
public ButtonWrapper _btnvoltar = null;
public scoremovimentacoes _mod_movimentacoes = null;
/**
 * Event ids in spinner order, so spinner position i maps to _event_ids entry i and _event_names
 * entry i. When no events exist the spinner shows a placeholder while both lists stay empty, which
 * is why every handler checks the list size before indexing.
 */
public List _event_ids = null;
public List _event_names = null;
public main _main = null;
public starter _starter = null;
public menu _menu = null;
public entrega _entrega = null;
public scoredispositivo _scoredispositivo = null;
public scorebanco _scorebanco = null;
public splash _splash = null;
public httputils2service _httputils2service = null;
/**
 * Opens score.db in the internal folder, creating it if needed, builds the tables through
 * scorebanco, initializes the sync module once per process and the movements module for this
 * instance, then places every view as percentages of the screen. The logo is 48%x wide and centred
 * at (100%x - 48%x) / 2, so on a 1000 px wide screen it is 480 px wide and starts at x = 260.
 */
public static String  _activity_create(boolean _firstTime) throws Exception{
mostCurrent._activity.setColor(Colors.White);
if (!database.IsInitialized()) { 
database.Initialize(File.getDirInternal(),"score.db",true);
 };
// The returned flag decides further down whether the data is loaded or the screen is locked.
boolean _bancopronto = scorebanco._createtables(mostCurrent.activityBA,database);
// syncModule is static and survives instances, so it is initialized once; _mod_movimentacoes is a
// new object each time _globals runs, so it is initialized on every create.
if (!syncModule.IsInitialized()) { 
syncModule._initialize(processBA,getObject());
 };
mostCurrent._mod_movimentacoes._initialize(processBA,getObject());
// syncRunning is static, so this resets any value left over from an earlier instance of the
// screen.
syncRunning = false;
mostCurrent._logoimage.Initialize(mostCurrent.activityBA,"");
mostCurrent._logoimage.setBitmap(Common.LoadBitmapResize(File.getDirAssets(),"score_go_logo.png",Common.PerXToCurrent((float) (48),mostCurrent.activityBA),Common.PerYToCurrent((float) (21),mostCurrent.activityBA),true).getObject());
mostCurrent._logoimage.setGravity(Gravity.CENTER);
int _logo_w = Common.PerXToCurrent((float) (48),mostCurrent.activityBA);
mostCurrent._activity.AddView(mostCurrent._logoimage.getObject(),(int) ((Common.PerXToCurrent((float) (100),mostCurrent.activityBA)-_logo_w)/(double)2),Common.PerYToCurrent((float) (3),mostCurrent.activityBA),_logo_w,Common.PerYToCurrent((float) (21),mostCurrent.activityBA));
mostCurrent._titlelabel.Initialize(mostCurrent.activityBA,"");
mostCurrent._titlelabel.setText(BA.ObjectToCharSequence("ATUALIZAR DADOS / EVENTOS"));
mostCurrent._titlelabel.setTextSize((float) (23));
mostCurrent._titlelabel.setTextColor(Colors.RGB((int) (80),(int) (30),(int) (35)));
mostCurrent._titlelabel.setTypeface(TypefaceWrapper.DEFAULT_BOLD);
mostCurrent._titlelabel.setGravity(Gravity.CENTER);
mostCurrent._activity.AddView(mostCurrent._titlelabel.getObject(),Common.PerXToCurrent((float) (7),mostCurrent.activityBA),Common.PerYToCurrent((float) (25),mostCurrent.activityBA),Common.PerXToCurrent((float) (86),mostCurrent.activityBA),Common.PerYToCurrent((float) (6),mostCurrent.activityBA));
mostCurrent._subtitle.Initialize(mostCurrent.activityBA,"");
mostCurrent._subtitle.setText(BA.ObjectToCharSequence("Selecione o evento que deseja preparar neste tablet."));
mostCurrent._subtitle.setTextSize((float) (15));
mostCurrent._subtitle.setTextColor(Colors.DarkGray);
mostCurrent._subtitle.setGravity(Gravity.CENTER);
mostCurrent._activity.AddView(mostCurrent._subtitle.getObject(),Common.PerXToCurrent((float) (8),mostCurrent.activityBA),Common.PerYToCurrent((float) (31),mostCurrent.activityBA),Common.PerXToCurrent((float) (84),mostCurrent.activityBA),Common.PerYToCurrent((float) (6),mostCurrent.activityBA));
mostCurrent._eventcaption.Initialize(mostCurrent.activityBA,"");
mostCurrent._eventcaption.setText(BA.ObjectToCharSequence("Evento"));
mostCurrent._eventcaption.setTextSize((float) (14));
mostCurrent._eventcaption.setTextColor(Colors.DarkGray);
mostCurrent._eventcaption.setTypeface(TypefaceWrapper.DEFAULT_BOLD);
mostCurrent._eventcaption.setGravity(Gravity.CENTER_VERTICAL + Gravity.LEFT);
mostCurrent._activity.AddView(mostCurrent._eventcaption.getObject(),Common.PerXToCurrent((float) (10),mostCurrent.activityBA),Common.PerYToCurrent((float) (40),mostCurrent.activityBA),Common.PerXToCurrent((float) (80),mostCurrent.activityBA),Common.PerYToCurrent((float) (4),mostCurrent.activityBA));
mostCurrent._eventpanel.Initialize(mostCurrent.activityBA,"");
mostCurrent._eventpanel.setColor(Colors.White);
ColorDrawable _panel_bg = new ColorDrawable();
// White fill with 16 dip rounded corners and a 2 dip border in the green used by the action
// buttons.
_panel_bg.Initialize2(Colors.White,Common.DipToCurrent((int) (16)),Common.DipToCurrent((int) (2)),Colors.RGB((int) (0),(int) (79),(int) (0)));
mostCurrent._eventpanel.setBackground(_panel_bg.getObject());
mostCurrent._activity.AddView(mostCurrent._eventpanel.getObject(),Common.PerXToCurrent((float) (10),mostCurrent.activityBA),Common.PerYToCurrent((float) (44),mostCurrent.activityBA),Common.PerXToCurrent((float) (80),mostCurrent.activityBA),Common.PerYToCurrent((float) (8),mostCurrent.activityBA));
// The event name "spnEvento" routes selections to _spnevento_itemclick; the buttons' event names
// route to the matching _btn…_click handlers in the same way.
mostCurrent._eventlist.Initialize(mostCurrent.activityBA,"spnEvento");
mostCurrent._eventlist.setTextSize((float) (17));
// The spinner sits 8 dip in from the left and 4 dip down, and its size is the panel size minus
// twice those margins, so the gaps match on both sides. With an 800 px panel and density 2, the
// width is 800 - 32 = 768 px.
mostCurrent._eventpanel.AddView(mostCurrent._eventlist.getObject(),Common.DipToCurrent((int) (8)),Common.DipToCurrent((int) (4)),(int) (Common.PerXToCurrent((float) (80),mostCurrent.activityBA)-Common.DipToCurrent((int) (16))),(int) (Common.PerYToCurrent((float) (8),mostCurrent.activityBA)-Common.DipToCurrent((int) (8))));
mostCurrent._statuslabel.Initialize(mostCurrent.activityBA,"");
mostCurrent._statuslabel.setText(BA.ObjectToCharSequence("Aguardando sele\u00e7\u00e3o do evento"));
mostCurrent._statuslabel.setTextSize((float) (17));
mostCurrent._statuslabel.setTextColor(Colors.DarkGray);
mostCurrent._statuslabel.setTypeface(TypefaceWrapper.DEFAULT_BOLD);
mostCurrent._statuslabel.setGravity(Gravity.CENTER);
mostCurrent._activity.AddView(mostCurrent._statuslabel.getObject(),Common.PerXToCurrent((float) (8),mostCurrent.activityBA),Common.PerYToCurrent((float) (56),mostCurrent.activityBA),Common.PerXToCurrent((float) (84),mostCurrent.activityBA),Common.PerYToCurrent((float) (5),mostCurrent.activityBA));
mostCurrent._detaillabel.Initialize(mostCurrent.activityBA,"");
mostCurrent._detaillabel.setText(BA.ObjectToCharSequence(""));
mostCurrent._detaillabel.setTextSize((float) (12));
mostCurrent._detaillabel.setTextColor(Colors.DarkGray);
mostCurrent._detaillabel.setGravity(Gravity.CENTER);
mostCurrent._activity.AddView(mostCurrent._detaillabel.getObject(),Common.PerXToCurrent((float) (6),mostCurrent.activityBA),Common.PerYToCurrent((float) (60),mostCurrent.activityBA),Common.PerXToCurrent((float) (88),mostCurrent.activityBA),Common.PerYToCurrent((float) (12),mostCurrent.activityBA));
mostCurrent._btnatualizar.Initialize(mostCurrent.activityBA,"btnAtualizarDados");
mostCurrent._btnatualizar.setText(BA.ObjectToCharSequence("ATUALIZAR DADOS"));
mostCurrent._btnatualizar.setTextSize((float) (18));
mostCurrent._btnatualizar.setTextColor(Colors.White);
mostCurrent._btnatualizar.setColor(Colors.RGB((int) (0),(int) (79),(int) (0)));
mostCurrent._activity.AddView(mostCurrent._btnatualizar.getObject(),Common.PerXToCurrent((float) (15),mostCurrent.activityBA),Common.PerYToCurrent((float) (70),mostCurrent.activityBA),Common.PerXToCurrent((float) (70),mostCurrent.activityBA),Common.PerYToCurrent((float) (6),mostCurrent.activityBA));
mostCurrent._btnsincronizar.Initialize(mostCurrent.activityBA,"btnSincronizarPendencias");
mostCurrent._btnsincronizar.setText(BA.ObjectToCharSequence("SINCRONIZAR PEND\u00caNCIAS"));
mostCurrent._btnsincronizar.setTextSize((float) (15));
mostCurrent._btnsincronizar.setTextColor(Colors.White);
mostCurrent._btnsincronizar.setColor(Colors.RGB((int) (0),(int) (79),(int) (0)));
mostCurrent._activity.AddView(mostCurrent._btnsincronizar.getObject(),Common.PerXToCurrent((float) (15),mostCurrent.activityBA),Common.PerYToCurrent((float) (77),mostCurrent.activityBA),Common.PerXToCurrent((float) (70),mostCurrent.activityBA),Common.PerYToCurrent((float) (6),mostCurrent.activityBA));
mostCurrent._btnexportar.Initialize(mostCurrent.activityBA,"btnExportarPendencias");
mostCurrent._btnexportar.setText(BA.ObjectToCharSequence("EXPORTAR PEND\u00caNCIAS"));
mostCurrent._btnexportar.setTextSize((float) (15));
mostCurrent._btnexportar.setTextColor(Colors.White);
mostCurrent._btnexportar.setColor(Colors.RGB((int) (70),(int) (90),(int) (110)));
mostCurrent._activity.AddView(mostCurrent._btnexportar.getObject(),Common.PerXToCurrent((float) (15),mostCurrent.activityBA),Common.PerYToCurrent((float) (84),mostCurrent.activityBA),Common.PerXToCurrent((float) (70),mostCurrent.activityBA),Common.PerYToCurrent((float) (6),mostCurrent.activityBA));
mostCurrent._btnvoltar.Initialize(mostCurrent.activityBA,"btnVoltar");
mostCurrent._btnvoltar.setText(BA.ObjectToCharSequence("VOLTAR AO MENU"));
mostCurrent._btnvoltar.setTextSize((float) (16));
mostCurrent._btnvoltar.setTextColor(Colors.White);
mostCurrent._btnvoltar.setColor(Colors.RGB((int) (156),(int) (28),(int) (36)));
mostCurrent._activity.AddView(mostCurrent._btnvoltar.getObject(),Common.PerXToCurrent((float) (15),mostCurrent.activityBA),Common.PerYToCurrent((float) (91),mostCurrent.activityBA),Common.PerXToCurrent((float) (70),mostCurrent.activityBA),Common.PerYToCurrent((float) (6),mostCurrent.activityBA));
// With a usable database the locally stored events are shown first, so the screen works offline,
// and then a fresh list is requested from the API. Otherwise update, sync and the spinner are
// disabled, while export and back stay enabled.
if (_bancopronto) { 
_loadlocalevents();
_requesteventlist();
 }else {
mostCurrent._btnatualizar.setEnabled(false);
mostCurrent._btnsincronizar.setEnabled(false);
mostCurrent._eventlist.setEnabled(false);
mostCurrent._statuslabel.setText(BA.ObjectToCharSequence("ERRO NA BASE LOCAL"));
mostCurrent._statuslabel.setTextColor(Colors.RGB((int) (156),(int) (28),(int) (36)));
mostCurrent._detaillabel.setText(BA.ObjectToCharSequence("N\u00e3o foi poss\u00edvel preparar o banco SQLite. A atualiza\u00e7\u00e3o foi bloqueada para proteger os dados."));
Common.LogImpl("","SCORE - Atualiza\u00e7\u00e3o n\u00e3o iniciada: estrutura local inv\u00e1lida.",0);
 };
return "";
}
/**
 * Back while movements are being sent shows a wait message and is consumed; otherwise it opens the
 * menu screen and finishes this one. Returning true means HandleKeyDelayed never finishes the
 * activity by itself, and other keys return false so the system handles them.
 */
public static boolean  _activity_keypress(int _keycode) throws Exception{
if (_keycode==KeyCodes.KEYCODE_BACK) { 
if (syncRunning) { 
Common.MsgboxAsync(BA.ObjectToCharSequence("Aguarde a conclus\u00e3o da sincroniza\u00e7\u00e3o."),BA.ObjectToCharSequence("SCORE Go"),processBA);
return true;
 };
Common.StartActivity(processBA,menu.getObject());
mostCurrent._activity.Finish();
return true;
 };
return false;
}
public static String  _activity_pause(boolean _userclosed) throws Exception{
return "";
}
public static String  _activity_resume() throws Exception{
return "";
}
/**
 * Rebuilds the status and detail text for the selected event from local data only. It returns
 * without change while the event list is loading or when no valid event is selected. The event
 * counts as ready offline only when its last update time, product count and collaborator count are
 * all above zero: a last update set with 12 products but 0 collaborators still shows "not
 * prepared".
 */
public static String  _refresheventstatus() throws Exception{
if (eventsLoading) { 
return "";};
if (!mostCurrent._event_ids.IsInitialized()) { 
return "";};
if (mostCurrent._event_ids.getSize()==0) { 
return "";};
int _ev = mostCurrent._eventlist.getSelectedIndex();
if (_ev<0 || _ev>=mostCurrent._event_ids.getSize()) { 
return "";};
int _eventoid = (int)(BA.ObjectToNumber(mostCurrent._event_ids.Get(_ev)));
int _pend = _countmovimentacoes(_eventoid,"PENDENTE");
int _conf = _countmovimentacoes(_eventoid,"CONFLITO");
long _ver = _localbaseversion(_eventoid);
long _ult = _lastbaseupdate(_eventoid);
String _ultcad = _formatdatetime(_ult);
int _prods;
try {
// A failed count falls back to 0 so the status can still be shown, and the exception is kept as
// the last exception.
_prods = (int)(Double.parseDouble(database.ExecQuerySingleResult2("SELECT COUNT(*) FROM evento_produtos WHERE evento_id = ?",new String[]{BA.NumberToString(_eventoid)})));
 } 
       catch (Exception e29) {
			processBA.setLastException(e29);_prods = (int) (0);
 };
int _cols;
try {
_cols = (int)(Double.parseDouble(database.ExecQuerySingleResult2("SELECT COUNT(*) FROM colaboradores WHERE evento_id = ?",new String[]{BA.NumberToString(_eventoid)})));
 } 
       catch (Exception e36) {
			processBA.setLastException(e36);_cols = (int) (0);
 };
if (_ult>0 && _prods>0 && _cols>0) { 
mostCurrent._statuslabel.setText(BA.ObjectToCharSequence("PRONTO PARA USO OFFLINE"));
mostCurrent._statuslabel.setTextColor(Colors.RGB((int) (0),(int) (79),(int) (0)));
mostCurrent._detaillabel.setText(BA.ObjectToCharSequence("Produtos: "+BA.NumberToString(_prods)+"\nColaboradores: "+BA.NumberToString(_cols)+"\n\u00daltima atualiza\u00e7\u00e3o: "+_ultcad+"\nVers\u00e3o local: "+BA.NumberToString(_ver)+"\nPendentes: "+BA.NumberToString(_pend)+" | Conflitos: "+BA.NumberToString(_conf)));
 }else {
mostCurrent._statuslabel.setText(BA.ObjectToCharSequence("N\u00c3O PREPARADO NESTE TABLET"));
mostCurrent._statuslabel.setTextColor(Colors.RGB((int) (156),(int) (28),(int) (36)));
mostCurrent._detaillabel.setText(BA.ObjectToCharSequence("Produtos: "+BA.NumberToString(_prods)+"\nColaboradores: "+BA.NumberToString(_cols)+"\n\u00daltima atualiza\u00e7\u00e3o: "+_ultcad+"\nVers\u00e3o local: "+BA.NumberToString(_ver)+"\nPendentes: "+BA.NumberToString(_pend)+" | Conflitos: "+BA.NumberToString(_conf)));
 };
return "";
}
/**
 * Validates the selection, locks the update button and the spinner and hands the event to
 * syncModule. Both controls are unlocked again in _scoresync_concluida, and _scoresync_progresso
 * updates the text meanwhile.
 */
public static String  _btnatualizardados_click() throws Exception{
if (!mostCurrent._event_ids.IsInitialized()) { 
return "";};
if (mostCurrent._event_ids.getSize()==0) { 
return "";};
int _ev = mostCurrent._eventlist.getSelectedIndex();
if (_ev<0 || _ev>=mostCurrent._event_ids.getSize()) { 
return "";};
int _eventoid = (int)(BA.ObjectToNumber(mostCurrent._event_ids.Get(_ev)));
String _nome = BA.ObjectToString(mostCurrent._event_names.Get(_ev));
mostCurrent._btnatualizar.setEnabled(false);
mostCurrent._eventlist.setEnabled(false);
mostCurrent._statuslabel.setText(BA.ObjectToCharSequence("Atualizando dados..."));
mostCurrent._statuslabel.setTextColor(Colors.DarkGray);
mostCurrent._detaillabel.setText(BA.ObjectToCharSequence("Conectando \u00e0 plataforma SCORE."));
Common.LogImpl("","========================================",0);
Common.LogImpl("","",0);
Common.LogImpl("","Evento ID: "+BA.NumberToString(_eventoid),0);
Common.LogImpl("","Evento: "+_nome,0);
Common.LogImpl("","========================================",0);
syncModule._sincronizareventoatualmanual(_eventoid,_nome);
return "";
}
public static void  _btnexportarpendencias_click() throws Exception{
// The parent is null and is never read; resume runs synchronously until the first wait or return.
ResumableSub_btnExportarPendencias_Click rsub = new ResumableSub_btnExportarPendencias_Click(null);
rsub.resume(processBA, null);
}
/**
 * Keeps the export flow's locals as fields so they survive the wait for the confirmation dialog.
 */
public static class ResumableSub_btnExportarPendencias_Click extends BA.ResumableSub {
public ResumableSub_btnExportarPendencias_Click(atualizar parent) {
this.parent = parent;
}
atualizar parent;
int _indice = 0;
int _eventoid = 0;
String _eventonome = "";
int _totalpendentes = 0;
Object _confirmacao = null;
int _resposta = 0;

// State machine of the resumable sub: validates the selection, asks for confirmation and generates the report.
@Override
public void resume(BA ba, Object[] result) throws Exception{

    while (true) {
        switch (state) {
            case -1:
return;
case 0:
this.state = 1;
break;

case 1:
this.state = 6;
// No initialized event list ends the flow silently; an empty list or an invalid selection shows a
// message instead.
if (!mostCurrent._event_ids.IsInitialized()) { 
this.state = 3;
}
break;

case 3:
this.state = 6;
return;

case 6:
this.state = 7;
break;

case 7:
this.state = 10;
if (mostCurrent._event_ids.getSize()==0) { 
this.state = 9;
}
break;

case 9:
this.state = 10;
Common.MsgboxAsync(BA.ObjectToCharSequence("Nenhum evento dispon\u00edvel neste tablet."),BA.ObjectToCharSequence("SCORE Go"),processBA);
return;

case 10:
this.state = 11;
_indice = mostCurrent._eventlist.getSelectedIndex();
break;

case 11:
this.state = 14;
if (_indice<0 || _indice>=mostCurrent._event_ids.getSize()) { 
this.state = 13;
}
break;

case 13:
this.state = 14;
Common.MsgboxAsync(BA.ObjectToCharSequence("Selecione um evento."),BA.ObjectToCharSequence("SCORE Go"),processBA);
return;

case 14:
this.state = 15;
_eventoid = (int)(BA.ObjectToNumber(mostCurrent._event_ids.Get(_indice)));
_eventonome = BA.ObjectToString(mostCurrent._event_names.Get(_indice));
_totalpendentes = _countmovimentacoes(_eventoid,"PENDENTE");
break;

case 15:
this.state = 18;
// Zero pending movements shows a message and skips the dialog.
if (_totalpendentes==0) { 
this.state = 17;
}
break;

case 17:
this.state = 18;
Common.MsgboxAsync(BA.ObjectToCharSequence("N\u00e3o existem movimenta\u00e7\u00f5es pendentes para este evento."),BA.ObjectToCharSequence("SCORE Go"),processBA);
return;

case 18:
this.state = 19;
// GERAR is the positive and CANCELAR the negative button. WaitFor registers this sub for the
// msgbox_result event, and state 25 picks up the answer from result[0].
_confirmacao = Common.Msgbox2Async(BA.ObjectToCharSequence("Evento: "+_eventonome+"\n\nPend\u00eancias encontradas: "+BA.NumberToString(_totalpendentes)+"\n\nO relat\u00f3rio apenas ler\u00e1 os dados locais. Nenhuma pend\u00eancia ser\u00e1 alterada ou exclu\u00edda.\n\nDeseja gerar o arquivo?"),BA.ObjectToCharSequence("EXPORTAR PEND\u00caNCIAS"),"GERAR","","CANCELAR",(CanvasWrapper.BitmapWrapper) AbsObjectWrapper.ConvertToWrapper(new CanvasWrapper.BitmapWrapper(), (Bitmap) Common.Null),processBA,false);
Common.WaitFor("msgbox_result", processBA, this, _confirmacao);
this.state = 25;
return;

case 25:
this.state = 19;
_resposta = (Integer) result[0];
break;

case 19:
this.state = 24;
// Any answer other than positive ends the flow without writing a file.
if (_resposta!=DialogResponse.POSITIVE) { 
this.state = 21;
}
break;

case 21:
this.state = 24;
return;

case 24:
// State -1 is set before the export, so the next pass through the loop returns.
this.state = -1;
_exportarpendencias(_eventoid,_eventonome);
break;

            }
        }
    }
}
public static void  _btnsincronizarpendencias_click() throws Exception{
ResumableSub_btnSincronizarPendencias_Click rsub = new ResumableSub_btnSincronizarPendencias_Click(null);
rsub.resume(processBA, null);
}
public static class ResumableSub_btnSincronizarPendencias_Click extends BA.ResumableSub {
public ResumableSub_btnSincronizarPendencias_Click(atualizar parent) {
this.parent = parent;
}
atualizar parent;
/**
 * Keeps the sync flow's locals across the confirmation dialog; _indice is compared again after the
 * dialog.
 */
int _indice = 0;
int _eventoid = 0;
String _eventonome = "";
int _totalpendentes = 0;
Object _confirmacao = null;
int _resposta = 0;

// State machine of the resumable sub: validates the selection, asks for confirmation and starts sending the pending movements.
@Override
public void resume(BA ba, Object[] result) throws Exception{

    while (true) {
        switch (state) {
            case -1:
return;
case 0:
this.state = 1;
break;

case 1:
this.state = 6;
// A sync already running ends the flow at once; the same check is repeated after the dialog at
// state 35.
if (syncRunning) { 
this.state = 3;
}
break;

case 3:
this.state = 6;
return;

case 6:
this.state = 7;
break;

case 7:
this.state = 12;
if (!mostCurrent._event_ids.IsInitialized()) { 
this.state = 9;
}
break;

case 9:
this.state = 12;
return;

case 12:
this.state = 13;
break;

case 13:
this.state = 18;
if (mostCurrent._event_ids.getSize()==0) { 
this.state = 15;
}
break;

case 15:
this.state = 18;
return;

case 18:
this.state = 19;
_indice = mostCurrent._eventlist.getSelectedIndex();
break;

case 19:
this.state = 24;
if (_indice<0 || _indice>=mostCurrent._event_ids.getSize()) { 
this.state = 21;
}
break;

case 21:
this.state = 24;
return;

case 24:
this.state = 25;
_eventoid = (int)(BA.ObjectToNumber(mostCurrent._event_ids.Get(_indice)));
_eventonome = BA.ObjectToString(mostCurrent._event_names.Get(_indice));
_totalpendentes = _countmovimentacoes(_eventoid,"PENDENTE");
break;

case 25:
this.state = 28;
if (_totalpendentes==0) { 
this.state = 27;
}
break;

case 27:
this.state = 28;
Common.MsgboxAsync(BA.ObjectToCharSequence("N\u00e3o existem movimenta\u00e7\u00f5es pendentes para este evento."),BA.ObjectToCharSequence("SCORE Go"),processBA);
return;

case 28:
this.state = 29;
// SINCRONIZAR is the positive button; state 47 reads the answer and state 29 stops on anything
// else.
_confirmacao = Common.Msgbox2Async(BA.ObjectToCharSequence("Evento: "+_eventonome+"\n\nMovimenta\u00e7\u00f5es pendentes: "+BA.NumberToString(_totalpendentes)+"\n\nDeseja enviar essas movimenta\u00e7\u00f5es para a plataforma SCORE?"),BA.ObjectToCharSequence("SINCRONIZAR PEND\u00caNCIAS"),"SINCRONIZAR","","CANCELAR",(CanvasWrapper.BitmapWrapper) AbsObjectWrapper.ConvertToWrapper(new CanvasWrapper.BitmapWrapper(), (Bitmap) Common.Null),processBA,false);
Common.WaitFor("msgbox_result", processBA, this, _confirmacao);
this.state = 47;
return;

case 47:
this.state = 29;
_resposta = (Integer) result[0];
break;

case 29:
this.state = 34;
if (_resposta!=DialogResponse.POSITIVE) { 
this.state = 31;
}
break;

case 31:
this.state = 34;
return;

case 34:
this.state = 35;
break;

case 35:
this.state = 40;
// While the dialog was open another sync may have started or the spinner may have moved; either
// case ends the flow silently.
if (syncRunning) { 
this.state = 37;
}
break;

case 37:
this.state = 40;
return;

case 40:
this.state = 41;
break;

case 41:
this.state = 46;
// Compares the spinner position now selected with the position read before the dialog.
if (mostCurrent._eventlist.getSelectedIndex()!=_indice) { 
this.state = 43;
}
break;

case 43:
this.state = 46;
return;

case 46:
this.state = -1;
// The flag and the locked controls are set before _startsync, and _scoremov_concluida undoes both.
// The export button is not locked.
syncRunning = true;
mostCurrent._btnatualizar.setEnabled(false);
mostCurrent._btnsincronizar.setEnabled(false);
mostCurrent._btnvoltar.setEnabled(false);
mostCurrent._eventlist.setEnabled(false);
mostCurrent._statuslabel.setText(BA.ObjectToCharSequence("SINCRONIZANDO PEND\u00caNCIAS"));
mostCurrent._statuslabel.setTextColor(Colors.DarkGray);
mostCurrent._detaillabel.setText(BA.ObjectToCharSequence("Preparando envio de "+BA.NumberToString(_totalpendentes)+" movimenta\u00e7\u00f5es..."));
Common.LogImpl("","========================================",0);
Common.LogImpl("","",0);
Common.LogImpl("","Evento ID: "+BA.NumberToString(_eventoid),0);
Common.LogImpl("","Evento: "+_eventonome,0);
Common.LogImpl("","Pendentes: "+BA.NumberToString(_totalpendentes),0);
Common.LogImpl("","========================================",0);
mostCurrent._mod_movimentacoes._startsync(_eventoid);
break;

            }
        }
    }
}
/**
 * Same rule as the Back key: blocked while movements are being sent, otherwise it goes to the menu
 * screen and finishes this one.
 */
public static String  _btnvoltar_click() throws Exception{
if (syncRunning) { 
Common.MsgboxAsync(BA.ObjectToCharSequence("Aguarde a conclus\u00e3o da sincroniza\u00e7\u00e3o."),BA.ObjectToCharSequence("SCORE Go"),processBA);
return "";
 };
Common.StartActivity(processBA,menu.getObject());
mostCurrent._activity.Finish();
return "";
}
/**
 * Rebuilds both lists and the spinner from the eventos table sorted by name, adding each row to
 * all three in the same order. With no rows a placeholder entry is shown and update is disabled;
 * otherwise the first event is selected, its status refreshed and its version check scheduled. A
 * query failure disables update and shows an error status.
 */
public static String  _loadlocalevents() throws Exception{
mostCurrent._event_ids.Initialize();
mostCurrent._event_names.Initialize();
mostCurrent._eventlist.Clear();
try {
SQL.CursorWrapper _c = (SQL.CursorWrapper)(AbsObjectWrapper.ConvertToWrapper(new SQL.CursorWrapper(), database.ExecQuery("SELECT id, nome FROM eventos ORDER BY nome")));
final int limit7 = _c.getRowCount()-1;
for (int _i = 0 ; _i <= limit7; _i++) {
_c.setPosition(_i);
int _id = _c.GetInt("id");
String _nome = _c.GetString("nome");
mostCurrent._event_ids.Add(_id);
mostCurrent._event_names.Add(_nome);
mostCurrent._eventlist.Add(_nome);
 }
_c.Close();
if (mostCurrent._event_ids.getSize()==0) { 
mostCurrent._eventlist.Add("Nenhum evento dispon\u00edvel");
mostCurrent._btnatualizar.setEnabled(false);
mostCurrent._statuslabel.setText(BA.ObjectToCharSequence("Nenhum evento salvo neste tablet"));
mostCurrent._detaillabel.setText(BA.ObjectToCharSequence("Entre em uma opera\u00e7\u00e3o com internet para obter a lista inicial de eventos."));
 }else {
mostCurrent._btnatualizar.setEnabled(true);
mostCurrent._eventlist.setSelectedIndex((int) (0));
_refresheventstatus();
if (mostCurrent._event_ids.getSize()>0) { 
_scheduleversioncheck((int)(BA.ObjectToNumber(mostCurrent._event_ids.Get((int) (0)))));
 };
 };
 } 
       catch (Exception e37) {
			processBA.setLastException(e37);
Common.LogImpl("","Erro ao carregar eventos locais:",0);
Common.LogImpl("",Common.LastException(mostCurrent.activityBA).getMessage(),0);
mostCurrent._btnatualizar.setEnabled(false);
mostCurrent._statuslabel.setText(BA.ObjectToCharSequence("Erro ao carregar eventos"));
 };
return "";
}
/**
 * Builds a content URI for the file through the starter's file provider and offers it with
 * ACTION_SEND as text/csv. FLAG_GRANT_READ_URI_PERMISSION lets the receiving app read it. If
 * sharing fails, the file stays on disk and its name is shown.
 */
public static String  _sharereport(String _arquivo) throws Exception{
try {
Object _uri = starter._fileprovider._getfileuri(_arquivo);
IntentWrapper _intent = new IntentWrapper();
_intent.Initialize("android.intent.action.SEND","");
_intent.SetType("text/csv");
_intent.PutExtra("android.intent.extra.STREAM",_uri);
_intent.PutExtra("android.intent.extra.SUBJECT","Relat\u00f3rio de pend\u00eancias - SCORE Go");
_intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
Common.StartActivity(processBA,_intent.getObject());
 } 
       catch (Exception e10) {
			processBA.setLastException(e10);
Common.LogImpl("","SCORE RELATORIO - Erro ao compartilhar: "+Common.LastException(mostCurrent.activityBA).getMessage(),0);
Common.MsgboxAsync(BA.ObjectToCharSequence("O relat\u00f3rio foi gerado, mas n\u00e3o foi poss\u00edvel abrir o compartilhamento.\n\nArquivo: "+_arquivo),BA.ObjectToCharSequence("SCORE Go"),processBA);
 };
return "";
}
public static String  _requesteventlist() throws Exception{
// The flag is raised before the credential check, so both the early-return and the job paths must
// clear it; _jobdone clears it for the job.
eventsLoading = true;
String _devicecode = scoredispositivo._loadcodigodispositivo(mostCurrent.activityBA);
String _devicetoken = scoredispositivo._carregartoken(mostCurrent.activityBA);
if (!_devicecode.equals("") && !_devicetoken.equals("")) { 
mostCurrent._statuslabel.setText(BA.ObjectToCharSequence("Consultando eventos dispon\u00edveis..."));
mostCurrent._statuslabel.setTextColor(Colors.DarkGray);
mostCurrent._detaillabel.setText(BA.ObjectToCharSequence("Atualizando a lista de eventos."));
// Starts a GET job named "listar_eventos" sending the device code and token as headers, set on the
// request that _download prepared. The answer comes back in _jobdone.
httpjob _job = new httpjob();
_job._initialize(processBA,"listar_eventos",getObject());
_job._download(_url_api_eventos);
_job._getrequest().SetHeader("X-Device-Code",_devicecode);
_job._getrequest().SetHeader("X-Device-Token",_devicetoken);
return "";
 };
// Without either credential no request is made and the status shown by _loadlocalevents stays as
// it is.
Common.LogImpl("","Lista de eventos n\u00e3o atualizada: dispositivo sem credenciais.",0);
eventsLoading = false;
return "";
}
/**
 * Ignores ids of 0 or less and records the newest request. If events 3, 5 and 7 are picked while a
 * check for 2 runs, pending ends at 7, so 7 is checked next and 3 and 5 are never checked.
 */
public static String  _scheduleversioncheck(int _eventoid) throws Exception{
if (_eventoid<=0) { 
return "";};
pendingVersionEventId = _eventoid;
// Only one version check at a time; the pending one runs when the current job finishes.
if (versionCheckEventId>0) { 
return "";};
_requestversioncheck();
return "";
}
/**
 * Counts movements of one event with the given sync status. An id of 0 or less returns 0, and a
 * failed query is logged and also returns 0.
 */
public static int  _countmovimentacoes(int _eventoid,String _statussync) throws Exception{
if (_eventoid<=0) { 
return 0;};
try {
return (int)(Double.parseDouble(database.ExecQuerySingleResult2("SELECT COUNT(*) FROM movimentacoes WHERE evento_id = ? AND status_sync = ?",new String[]{""+BA.NumberToString(_eventoid),_statussync})));
 } 
       catch (Exception e8) {
			processBA.setLastException(e8);
Common.LogImpl("","Erro ao consultar movimenta\u00e7\u00f5es do evento:",0);
Common.LogImpl("",Common.LastException(mostCurrent.activityBA).getMessage(),0);
return 0;
 }
}
/**
 * A timestamp of 0 or less means no update yet and gives "NÃO REALIZADA". The global DateTime
 * formats are saved, replaced for this one call and restored, so other code keeps its own formats.
 */
public static String  _formatdatetime(long _timestamp) throws Exception{
if (_timestamp<=0) { 
return "N\u00c3O REALIZADA";};
String _olddateformat = DateTime.getDateFormat();
String _oldtimeformat = DateTime.getTimeFormat();
DateTime.setDateFormat("dd/MM/yyyy");
DateTime.setTimeFormat("");
String _r = DateTime.Date(_timestamp)+" "+DateTime.Time(_timestamp);
DateTime.setDateFormat(_olddateformat);
DateTime.setTimeFormat(_oldtimeformat);
return _r;
}
/**
 * Reads every pending movement of the event with a LEFT JOIN on collaborators by event and card
 * uid, so movements without a matching collaborator are still exported with empty name fields.
 * Rows are sorted by date-time and then id. No rows shows a message and writes nothing.
 */
public static String  _exportarpendencias(int _eventoid,String _eventonome) throws Exception{
SQL.CursorWrapper _c = new SQL.CursorWrapper();
File.TextWriterWrapper _writer = new File.TextWriterWrapper();
try {
_c = (SQL.CursorWrapper)(AbsObjectWrapper.ConvertToWrapper(new SQL.CursorWrapper(), database.ExecQuery2("SELECT m.id, m.id_operacao, m.uid_cartao, m.hmc, m.tipo_operacao, m.data_hora, m.observacao, m.alerta_estoque, m.evento_produto_id, m.status_sync, m.tentativas_sync, c.nome_completo, c.local_trabalho, c.turno, c.departamento FROM movimentacoes m LEFT JOIN colaboradores c ON c.evento_id = m.evento_id AND c.uid_cartao = m.uid_cartao WHERE m.evento_id = ? AND m.status_sync = 'PENDENTE' ORDER BY m.data_hora, m.id",new String[]{""+BA.NumberToString(_eventoid)})));
if (_c.getRowCount()==0) { 
_c.Close();
Common.MsgboxAsync(BA.ObjectToCharSequence("Nenhuma pend\u00eancia encontrada."),BA.ObjectToCharSequence("SCORE Go"),processBA);
return "";
 };
// Files go to a "shared" folder inside the internal directory, which is created on first use.
String _pasta = File.Combine(File.getDirInternal(),"shared");
if (!File.Exists(File.getDirInternal(),"shared")) { 
File.MakeDir(File.getDirInternal(),"shared");
 };
// The formats are swapped only while the file name is built, then restored. Event 12 gives a name
// of the form score_pendencias_evento_12_<date>_<time>.csv.
String _olddateformat = DateTime.getDateFormat();
String _oldtimeformat = DateTime.getTimeFormat();
DateTime.setDateFormat("");
DateTime.setTimeFormat("");
long _agora = DateTime.getNow();
String _arquivo = "score_pendencias_evento_"+BA.NumberToString(_eventoid)+"_"+DateTime.Date(_agora)+"_"+DateTime.Time(_agora)+".csv";
DateTime.setDateFormat(_olddateformat);
DateTime.setTimeFormat(_oldtimeformat);
// false opens the file for overwrite rather than append, written as UTF-8.
_writer.Initialize2(File.OpenOutput(_pasta,_arquivo,false).getObject(),"UTF8");
_writer.WriteLine("");
_writer.WriteLine("Evento;ID Operacao;Data Hora;UID;HMC;Colaborador;Local;Turno;Departamento;Tipo Operacao;Presentes;Status Sync;Tentativas;Observacao;Alerta Estoque");
int _total = _c.getRowCount();
final int limit = _c.getRowCount()-1;
// Each row becomes one semicolon-separated line in the header's column order, with text fields
// quoted by _csvfield and the try count written as a bare number.
for (int _i = 0 ; _i <= limit; _i++) {
_c.setPosition(_i);
long _localid = _c.GetLong("id");
String _idoperacao = _csvfield(_c.GetString("id_operacao"));
String _datahora = _csvfield(_c.GetString("data_hora"));
String _uid = _csvfield(_c.GetString("uid_cartao"));
String _hmc = _csvfield(_c.GetString("hmc"));
String _colaborador = _csvfield(_c.GetString("nome_completo"));
String _local = _csvfield(_c.GetString("local_trabalho"));
String _turno = _csvfield(_c.GetString("turno"));
String _departamento = _csvfield(_c.GetString("departamento"));
String _tipo = _csvfield(_c.GetString("tipo_operacao"));
String _status = _csvfield(_c.GetString("status_sync"));
int _tentativas = _c.GetInt("tentativas_sync");
String _observacao = _csvfield(_c.GetString("observacao"));
String _alerta = _csvfield(_c.GetString("alerta_estoque"));
// Runs one more query per exported row to list its gifts.
String _presentes = _describepresentes(_localid,_c.GetInt("evento_produto_id"));
_writer.WriteLine(_csvfield(_eventonome)+";"+_idoperacao+";"+_datahora+";"+_uid+";"+_hmc+";"+_colaborador+";"+_local+";"+_turno+";"+_departamento+";"+_tipo+";"+_csvfield(_presentes)+";"+_status+";"+BA.NumberToString(_tentativas)+";"+_observacao+";"+_alerta);
 }
_writer.Close();
_c.Close();
Common.LogImpl("","SCORE RELATORIO - Arquivo gerado: "+File.Combine(_pasta,_arquivo),0);
Common.LogImpl("","SCORE RELATORIO - Pend\u00eancias exportadas: "+BA.NumberToString(_total),0);
// Sharing starts only after the writer and the cursor are closed.
_sharereport(_arquivo);
return "";
 } 
       catch (Exception e60) {
			processBA.setLastException(e60);
 };
// On any failure the cursor is closed if it was opened, the writer is closed with its own error
// swallowed, and the last exception's message is logged and shown to the user.
if (_c.IsInitialized()) { 
_c.Close();
 };
try {
_writer.Close();
 } 
       catch (Exception e65) {
			processBA.setLastException(e65);
 };
Common.LogImpl("","SCORE RELATORIO - Erro: "+Common.LastException(mostCurrent.activityBA).getMessage(),0);
Common.MsgboxAsync(BA.ObjectToCharSequence("N\u00e3o foi poss\u00edvel gerar o relat\u00f3rio de pend\u00eancias.\n\n"+Common.LastException(mostCurrent.activityBA).getMessage()),BA.ObjectToCharSequence("SCORE Go"),processBA);
return "";
}
/**
 * Gives this instance fresh view wrappers, a new movements module and empty id and name lists, and
 * resets syncRunning.
 */
public static String  _globals() throws Exception{
mostCurrent._logoimage = new ImageViewWrapper();
mostCurrent._titlelabel = new LabelWrapper();
mostCurrent._subtitle = new LabelWrapper();
mostCurrent._eventcaption = new LabelWrapper();
mostCurrent._eventpanel = new PanelWrapper();
mostCurrent._eventlist = new SpinnerWrapper();
mostCurrent._statuslabel = new LabelWrapper();
mostCurrent._detaillabel = new LabelWrapper();
mostCurrent._btnatualizar = new ButtonWrapper();
mostCurrent._btnsincronizar = new ButtonWrapper();
mostCurrent._btnexportar = new ButtonWrapper();
mostCurrent._btnvoltar = new ButtonWrapper();
mostCurrent._mod_movimentacoes = new scoremovimentacoes();
syncRunning = false;
mostCurrent._event_ids = new List();
mostCurrent._event_names = new List();
return "";
}
/**
 * Takes the pending event and clears the slot first. With credentials it marks the event in
 * flight, keeps its id in the job tag for _jobdone, and asks for the event's version only through
 * the evento_id and somente_versao=1 query parameters. Without credentials the request is dropped
 * and versionCheckEventId stays 0.
 */
public static String  _requestversioncheck() throws Exception{
int _eventoid = pendingVersionEventId;
if (_eventoid<=0) { 
return "";};
pendingVersionEventId = (int) (0);
String _devicecode = scoredispositivo._loadcodigodispositivo(mostCurrent.activityBA);
String _devicetoken = scoredispositivo._carregartoken(mostCurrent.activityBA);
if (!_devicecode.equals("") && !_devicetoken.equals("")) { 
versionCheckEventId = _eventoid;
httpjob _job = new httpjob();
_job._initialize(processBA,"verificar_versao_evento_atualizar",getObject());
_job._tag = _eventoid;
_job._download(_url_api_sincronizar_colaboradores+"?evento_id="+BA.NumberToString(_eventoid)+"&somente_versao=1");
_job._getrequest().SetHeader("X-Device-Code",_devicecode);
_job._getrequest().SetHeader("X-Device-Token",_devicetoken);
Common.LogImpl("","Consultando vers\u00e3o VPS do evento: "+BA.NumberToString(_eventoid),0);
return "";
 };
Common.LogImpl("","Vers\u00e3o VPS n\u00e3o consultada: dispositivo sem credenciais.",0);
return "";
}
/**
 * Picks its branch by job name. For a version answer with success true, the server's versao_base
 * is compared with the local version, and the screen is redrawn only when that event is still
 * selected. With local data present, equal non-zero versions show "PRONTO E ATUALIZADO" in green;
 * local 4 against server 5 gives the orange state.
 */
public static String  _jobdone(httpjob _job) throws Exception{
if ((_job._jobname).equals("verificar_versao_evento_atualizar")) { 
int _eventoid = (int)(BA.ObjectToNumber(_job._tag));
if (_job._success) { 
try {
JSONParser _jp = new JSONParser();
_jp.Initialize(_job._getstring());
Map _resposta = _jp.NextObject();
if (BA.ObjectToBoolean(_resposta.GetDefault("success",false))) { 
long _versaovps = BA.ObjectToLongNumber(_resposta.GetDefault("versao_base",0));
long _versaolocal = _localbaseversion(_eventoid);
int _eventoposicionado = 0;
// Looks up the event now selected, guarding against an empty list or an out-of-range position;
// when no event can be read, 0 is kept and the screen is left alone.
if (mostCurrent._event_ids.IsInitialized() && mostCurrent._event_ids.getSize()>0 && mostCurrent._eventlist.getSelectedIndex()>=0 && mostCurrent._eventlist.getSelectedIndex()<mostCurrent._event_ids.getSize()) { 
_eventoposicionado = (int)(BA.ObjectToNumber(mostCurrent._event_ids.Get(mostCurrent._eventlist.getSelectedIndex())));
 };
// Only update the screen if the answered event is still the selected one.
if (_eventoposicionado==_eventoid) { 
int _prods;
try {
_prods = (int)(Double.parseDouble(database.ExecQuerySingleResult2("SELECT COUNT(*) FROM evento_produtos WHERE evento_id = ?",new String[]{""+BA.NumberToString(_eventoid)})));
 } 
       catch (Exception e25) {
			processBA.setLastException(e25);_prods = (int) (0);
 };
int _cols;
try {
_cols = (int)(Double.parseDouble(database.ExecQuerySingleResult2("SELECT COUNT(*) FROM colaboradores WHERE evento_id = ?",new String[]{BA.NumberToString(_eventoid)+""})));
 } 
       catch (Exception e31) {
			processBA.setLastException(e31);_cols = (int) (0);
 };
long _ult = _lastbaseupdate(_eventoid);
String _ultcad = _formatdatetime(_ult);
int _pend = _countmovimentacoes(_eventoid,"PENDENTE");
int _conf = _countmovimentacoes(_eventoid,"CONFLITO");
if (_ult>0 && _versaolocal>0 && _prods>0 && _cols>0) { 
if (_versaovps>0 && _versaolocal==_versaovps) { 
mostCurrent._statuslabel.setText(BA.ObjectToCharSequence("PRONTO E ATUALIZADO"));
mostCurrent._statuslabel.setTextColor(Colors.RGB((int) (0),(int) (79),(int) (0)));
 }else {
mostCurrent._statuslabel.setText(BA.ObjectToCharSequence(""));
mostCurrent._statuslabel.setTextColor(Colors.RGB((int) (239),(int) (108),(int) (0)));
 };
 }else {
mostCurrent._statuslabel.setText(BA.ObjectToCharSequence("N\u00c3O PREPARADO NESTE TABLET"));
mostCurrent._statuslabel.setTextColor(Colors.RGB((int) (156),(int) (28),(int) (36)));
 };
mostCurrent._detaillabel.setText(BA.ObjectToCharSequence("Produtos: "+BA.NumberToString(_prods)+"\nColaboradores: "+BA.NumberToString(_cols)+"\n\u00daltima atualiza\u00e7\u00e3o: "+_ultcad+"\nVers\u00e3o local: "+BA.NumberToString(_versaolocal)+"\nVers\u00e3o VPS: "+BA.NumberToString(_versaovps)+"\nPendentes: "+BA.NumberToString(_pend)+" | Conflitos: "+BA.NumberToString(_conf)));
Common.LogImpl("","Vers\u00e3o evento "+BA.NumberToString(_eventoid)+" - local: "+BA.NumberToString(_versaolocal)+""+BA.NumberToString(_versaovps),0);
 };
 };
 } 
       catch (Exception e49) {
			processBA.setLastException(e49);
Common.LogImpl("","Erro ao interpretar vers\u00e3o do evento:",0);
Common.LogImpl("",Common.LastException(mostCurrent.activityBA).getMessage(),0);
 };
 }else {
Common.LogImpl("","N\u00e3o foi poss\u00edvel consultar a vers\u00e3o da base na VPS.",0);
Common.LogImpl("",_job._errormessage,0);
 };
// Reached whether the job failed, the JSON could not be read or the event was no longer selected,
// so the in-flight mark is always cleared and any waiting event gets its check.
_job._release();
versionCheckEventId = (int) (0);
if (pendingVersionEventId>0) { 
_requestversioncheck();
 };
return "";
 };
if ((_job._jobname).equals("listar_eventos")) { 
// The loading flag is cleared before the result is read, so the _refresheventstatus calls in the
// failure paths below can run.
eventsLoading = false;
if (_job._success) { 
try {
JSONParser _jp = new JSONParser();
_jp.Initialize(_job._getstring());
Map _resposta = _jp.NextObject();
if (BA.ObjectToBoolean(_resposta.GetDefault("success",false))) { 
List _eventos = new List();
_eventos.Initialize();
if (_resposta.ContainsKey("eventos")) { 
// A success answer without an "eventos" key saves nothing and only reloads the stored events.
_eventos = (List) AbsObjectWrapper.ConvertToWrapper(new List(), (java.util.List)(_resposta.Get("eventos")));
 };
_saveeventlist(_eventos);
Common.LogImpl("","Eventos dispon\u00edveis atualizados.",0);
Common.LogImpl("","Total de eventos: "+BA.NumberToString(_eventos.getSize()),0);
// Reloading also selects the first event and schedules its version check.
_loadlocalevents();
 }else {
Common.LogImpl("","API n\u00e3o retornou lista de eventos v\u00e1lida.",0);
_refresheventstatus();
 };
 } 
       catch (Exception e94) {
			processBA.setLastException(e94);
Common.LogImpl("","Erro ao interpretar lista de eventos:",0);
Common.LogImpl("",Common.LastException(mostCurrent.activityBA).getMessage(),0);
_refresheventstatus();
 };
 }else {
Common.LogImpl("","N\u00e3o foi poss\u00edvel atualizar a lista de eventos.",0);
Common.LogImpl("",_job._errormessage,0);
_refresheventstatus();
 };
_job._release();
return "";
 };
// Jobs with any other name are only released.
_job._release();
return "";
}
/**
 * Joins the gift names stored for the movement in position order with " | ", so A and B give "A |
 * B". When none are found, or that query fails, it falls back to the product name for
 * evento_produto_id; an id of 0 or less, or a failed lookup, gives an empty string.
 */
public static String  _describepresentes(long _movimentacaoid,int _eventoprodutoid) throws Exception{
String _nomes = "";
try {
SQL.CursorWrapper _c = (SQL.CursorWrapper)(AbsObjectWrapper.ConvertToWrapper(new SQL.CursorWrapper(), database.ExecQuery2("SELECT posicao, evento_produto_id, nome FROM movimentacao_presentes WHERE movimentacao_local_id = ? ORDER BY posicao",new String[]{""+BA.NumberToString(_movimentacaoid)})));
final int limit = _c.getRowCount()-1;
for (int _i = 0 ; _i <= limit; _i++) {
_c.setPosition(_i);
if (!_nomes.equals("")) { 
_nomes = _nomes+" | ";
 };
_nomes = _nomes+_c.GetString("nome");
 }
_c.Close();
 } 
       catch (Exception e20) {
			processBA.setLastException(e20);
Common.LogImpl("","SCORE RELATORIO - Erro ao consultar presentes: "+Common.LastException(mostCurrent.activityBA).getMessage(),0);
 };
if (!_nomes.equals("")) { 
return _nomes;};
if (_eventoprodutoid<=0) { 
return "";};
try {
return database.ExecQuerySingleResult2("SELECT nome FROM evento_produtos WHERE id = ?",new String[]{""+BA.NumberToString(_eventoprodutoid)});
 } 
       catch (Exception e30) {
			processBA.setLastException(e30);
return "";
 }
}
/**
 * Creates the shared SQL handle and sync module, both uninitialized until _activity_create, reads
 * the two API URLs through main.decodeString and resets the loading and version-check state.
 */
public static String  _process_globals() throws Exception{
database = new SQL();
syncModule = new scoresincronizacao();
_url_api_eventos = main.decodeString(new byte[]{}, 428563);
_url_api_sincronizar_colaboradores = main.decodeString(new byte[]{}, 397858);
eventsLoading = false;
pendingVersionEventId = (int) (0);
versionCheckEventId = (int) (0);
return "";
}
/**
 * Writes the received events inside one transaction, skipping entries whose id is 0 or less or
 * whose name is empty, and stamps each row with the current time in milliseconds. INSERT OR
 * REPLACE lets an event already stored be rewritten rather than fail, and events missing from the
 * list are not deleted.
 */
public static String  _saveeventlist(List _lista) throws Exception{
try {
database.BeginTransaction();
final int size = _lista.getSize();
for (int _i = 0 ; _i < size; _i++) {
Map _r = (Map) AbsObjectWrapper.ConvertToWrapper(new Map(), (java.util.Map)(_lista.Get(_i)));
int _id = (int)(BA.ObjectToNumber(_r.GetDefault("id",0)));
String _nome = BA.ObjectToString(_r.GetDefault("nome",""));
String _slug = BA.ObjectToString(_r.GetDefault("slug",""));
String _datainicio = BA.ObjectToString(_r.GetDefault("data_inicio",""));
String _datafim = BA.ObjectToString(_r.GetDefault("data_fim",""));
if (_id>0 && !_nome.equals("")) { 
database.ExecNonQuery2("INSERT OR REPLACE INTO eventos (id, nome, slug, data_inicio, data_fim, atualizado_em) VALUES (?, ?, ?, ?, ?, ?)",Common.ArrayToList(new Object[]{_id,_nome,_slug,_datainicio,_datafim,Long.valueOf(DateTime.getNow())}));
 };
 }
database.TransactionSuccessful();
database.EndTransaction();
 } 
       catch (Exception e44) {
			processBA.setLastException(e44);
Common.LogImpl("","Erro ao salvar lista de eventos:",0);
Common.LogImpl("",Common.LastException(mostCurrent.activityBA).getMessage(),0);
// On error EndTransaction runs without TransactionSuccessful, so SQLite rolls back every row of
// this batch.
try {
database.EndTransaction();
 } 
       catch (Exception e48) {
			processBA.setLastException(e48);
 };
 };
return "";
}
/**
 * Handles the result map of a movements send: it clears syncRunning, unlocks the four controls
 * locked in the sync sub, reads the counters with 0 as default and recounts pending and conflict
 * rows locally for the detail text. The status colour is green on success and red otherwise.
 */
public static String  _scoremov_concluida(Map _resultado) throws Exception{
syncRunning = false;
mostCurrent._btnatualizar.setEnabled(true);
mostCurrent._btnsincronizar.setEnabled(true);
mostCurrent._btnvoltar.setEnabled(true);
mostCurrent._eventlist.setEnabled(true);
boolean _ok = BA.ObjectToBoolean(_resultado.GetDefault("success",false));
String _message = BA.ObjectToString(_resultado.GetDefault("message",""));
int _eventoid = (int)(BA.ObjectToNumber(_resultado.GetDefault("evento_id",0)));
int _sincronizadas = (int)(BA.ObjectToNumber(_resultado.GetDefault("sincronizadas",0)));
int _conflitosnovos = (int)(BA.ObjectToNumber(_resultado.GetDefault("conflitos",0)));
int _pend = _countmovimentacoes(_eventoid,"PENDENTE");
int _conf = _countmovimentacoes(_eventoid,"CONFLITO");
if (_ok) { 
mostCurrent._statuslabel.setText(BA.ObjectToCharSequence(""));
mostCurrent._statuslabel.setTextColor(Colors.RGB((int) (0),(int) (79),(int) (0)));
 }else {
mostCurrent._statuslabel.setText(BA.ObjectToCharSequence(""));
mostCurrent._statuslabel.setTextColor(Colors.RGB((int) (156),(int) (28),(int) (36)));
 };
mostCurrent._detaillabel.setText(BA.ObjectToCharSequence("Sincronizadas: "+BA.NumberToString(_sincronizadas)+"\nNovos conflitos: "+BA.NumberToString(_conflitosnovos)+"\nPendentes restantes: "+BA.NumberToString(_pend)+"\nConflitos acumulados: "+BA.NumberToString(_conf)));
Common.LogImpl("","========================================",0);
Common.LogImpl("","",0);
Common.LogImpl("","Evento ID: "+BA.NumberToString(_eventoid),0);
Common.LogImpl("","Sucesso: "+BA.ObjectToString(_ok),0);
Common.LogImpl("","Sincronizadas: "+BA.NumberToString(_sincronizadas),0);
Common.LogImpl("","Novos conflitos: "+BA.NumberToString(_conflitosnovos),0);
Common.LogImpl("","Pendentes restantes: "+BA.NumberToString(_pend),0);
Common.LogImpl("","Conflitos acumulados: "+BA.NumberToString(_conf),0);
Common.LogImpl("","Mensagem: "+_message,0);
Common.LogImpl("","========================================",0);
return "";
}
/**
 * Shows each progress message of the movements send and logs it.
 */
public static String  _scoremov_progresso(String _mensagem) throws Exception{
mostCurrent._statuslabel.setText(BA.ObjectToCharSequence("SINCRONIZANDO PEND\u00caNCIAS"));
mostCurrent._statuslabel.setTextColor(Colors.DarkGray);
mostCurrent._detaillabel.setText(BA.ObjectToCharSequence(_mensagem));
Common.LogImpl("","SCORE Movimenta\u00e7\u00f5es: "+_mensagem,0);
return "";
}
/**
 * Unlocks the controls locked in _btnatualizardados_click. On success it shows the totals from the
 * result and the stored last-update time, then schedules a version check so the status is compared
 * with the server again. On failure it shows the result's message, or a default text when none is
 * given.
 */
public static String  _scoresync_concluida(Map _resultado) throws Exception{
mostCurrent._btnatualizar.setEnabled(true);
mostCurrent._eventlist.setEnabled(true);
if (BA.ObjectToBoolean(_resultado.GetDefault("success",false))) { 
int _totalprodutos = (int)(BA.ObjectToNumber(_resultado.GetDefault("total_produtos",0)));
int _totalcolaboradores = (int)(BA.ObjectToNumber(_resultado.GetDefault("total_colaboradores",0)));
long _versao = BA.ObjectToLongNumber(_resultado.GetDefault("versao_base",0));
int _eventoid = (int)(BA.ObjectToNumber(_resultado.GetDefault("evento_id",0)));
String _atualizado = _formatdatetime(_lastbaseupdate(_eventoid));
mostCurrent._statuslabel.setText(BA.ObjectToCharSequence("DADOS ATUALIZADOS COM SUCESSO"));
mostCurrent._statuslabel.setTextColor(Colors.RGB((int) (0),(int) (79),(int) (0)));
mostCurrent._detaillabel.setText(BA.ObjectToCharSequence("Produtos: "+BA.NumberToString(_totalprodutos)+"\nColaboradores: "+BA.NumberToString(_totalcolaboradores)+"\nVers\u00e3o da base: "+BA.NumberToString(_versao)+"\nAtualizado em: "+_atualizado));
Common.LogImpl("","Atualiza\u00e7\u00e3o manual conclu\u00edda.",0);
Common.LogImpl("","Produtos: "+BA.NumberToString(_totalprodutos),0);
Common.LogImpl("","Colaboradores: "+BA.NumberToString(_totalcolaboradores),0);
Common.LogImpl("","Vers\u00e3o: "+BA.NumberToString(_versao),0);
_scheduleversioncheck(_eventoid);
 }else {
String _message = BA.ObjectToString(_resultado.GetDefault("message","N\u00e3o foi poss\u00edvel atualizar os dados."));
mostCurrent._statuslabel.setText(BA.ObjectToCharSequence(""));
mostCurrent._statuslabel.setTextColor(Colors.RGB((int) (156),(int) (28),(int) (36)));
mostCurrent._detaillabel.setText(BA.ObjectToCharSequence(_message));
Common.LogImpl("","Falha na atualiza\u00e7\u00e3o manual:",0);
Common.LogImpl("",_message,0);
 };
return "";
}
/**
 * Allows applied data only when no movements send is running and the selected event still has the
 * given id. An update started for event 7 is refused if the user has since selected event 9.
 */
public static boolean  _scoresync_podeaplicar(int _eventoid) throws Exception{
if (syncRunning) { 
Common.LogImpl("","SCORE - Atualiza\u00e7\u00e3o recusada: sincroniza\u00e7\u00e3o de movimenta\u00e7\u00f5es em andamento.",0);
return false;
 };
if (!mostCurrent._event_ids.IsInitialized()) { 
return false;};
if (mostCurrent._event_ids.getSize()==0) { 
return false;};
int _selecionado = mostCurrent._eventlist.getSelectedIndex();
if (_selecionado<0 || _selecionado>=mostCurrent._event_ids.getSize()) { 
return false;};
if ((int)(BA.ObjectToNumber(mostCurrent._event_ids.Get(_selecionado)))!=_eventoid) { 
Common.LogImpl("","SCORE - Atualiza\u00e7\u00e3o recusada: evento selecionado foi alterado.",0);
return false;
 };
Common.LogImpl("","SCORE - Atualiza\u00e7\u00e3o autorizada para evento: "+BA.NumberToString(_eventoid),0);
return true;
}
/**
 * Shows each progress message of the data update under a fixed status line.
 */
public static String  _scoresync_progresso(String _mensagem) throws Exception{
mostCurrent._statuslabel.setText(BA.ObjectToCharSequence("Atualizando dados..."));
mostCurrent._statuslabel.setTextColor(Colors.DarkGray);
mostCurrent._detaillabel.setText(BA.ObjectToCharSequence(_mensagem));
return "";
}
public static String  _spnevento_itemclick(int _position,Object _value) throws Exception{
// The status is first redrawn from local data, then a version check is scheduled. Position 0 of
// the placeholder entry fails the bounds check because the lists are empty.
_refresheventstatus();
if (!mostCurrent._event_ids.IsInitialized()) { 
return "";};
if (_position<0 || _position>=mostCurrent._event_ids.getSize()) { 
return "";};
_scheduleversioncheck((int)(BA.ObjectToNumber(mostCurrent._event_ids.Get(_position))));
return "";
}
/**
 * Reads the last-update value stored under the key "base_atualizada_" plus the id, so event 12
 * uses "base_atualizada_12". The text is parsed as a double and truncated to long; a missing or
 * empty value, an id of 0 or less, or a failed query gives 0.
 */
public static long  _lastbaseupdate(int _eventoid) throws Exception{
if (_eventoid<=0) { 
return (long) (0);};
try {
String _valor = database.ExecQuerySingleResult2("SELECT valor FROM configuracoes WHERE chave = ?",new String[]{"base_atualizada_"+BA.NumberToString(_eventoid)});
if (_valor != null && !_valor.equals("")) { 
return (long)(Double.parseDouble(_valor));
 };
return (long) (0);
 } 
       catch (Exception e13) {
			processBA.setLastException(e13);
Common.LogImpl("","Erro ao consultar \u00faltima atualiza\u00e7\u00e3o do evento:",0);
Common.LogImpl("",Common.LastException(mostCurrent.activityBA).getMessage(),0);
return (long) (0);
 }
}
/**
 * Same lookup under "versao_base_" plus the id; 0 means no local version, which keeps the event
 * from counting as up to date.
 */
public static long  _localbaseversion(int _eventoid) throws Exception{
if (_eventoid<=0) { 
return (long) (0);};
try {
String _valor = database.ExecQuerySingleResult2("SELECT valor FROM configuracoes WHERE chave = ?",new String[]{"versao_base_"+BA.NumberToString(_eventoid)});
if (_valor != null && !_valor.equals("")) { 
return (long)(Double.parseDouble(_valor));
 };
return (long) (0);
 } 
       catch (Exception e13) {
			processBA.setLastException(e13);
Common.LogImpl("","Erro ao consultar vers\u00e3o local da base:",0);
Common.LogImpl("",Common.LastException(mostCurrent.activityBA).getMessage(),0);
return (long) (0);
 }
}
// Quotes a value for the CSV report, doubling quotes and replacing line breaks with spaces.
public static String  _csvfield(Object _value) throws Exception{
if (_value == null) { 
// A null value becomes an empty quoted field; otherwise He said "hi" followed by a line break
// becomes "He said ""hi"" ", with carriage returns also turned into spaces.
return "\"\"";};
return "\""+BA.ObjectToString(_value).replace("\"","\"\"").replace("\n"," ").replace(BA.ObjectToString(Character.valueOf(Common.Chr(13)))," ")+"\"";
}
/**
 * Has no body; the resumable subs above receive msgbox_result through WaitFor.
 */
public static void  _msgbox_result(int _result) throws Exception{
}
}
