/*
 * Service that builds the process BA once, runs main's process globals, raises service_create,
 * which prepares the shared fileprovider folder, and then reports itself created to StarterHelper.
 * Its static fields are shared across the process. The movement lock is a single owner string,
 * where empty means free.
 */
package br.com.zenvirio.leitorrfid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.objects.ServiceHelper;

public class starter extends Service {
	static starter mostCurrent;
	public static BA processBA;

	public static Class<?> getObject() {
		return starter.class;
	}
	@Override
	public void onCreate() {
        super.onCreate();
        mostCurrent = this;
        // processBA is static, so a re-created service keeps the first one.
        if (processBA == null) {
		    processBA = new BA(this, null, null, "br.com.zenvirio.leitorrfid", "br.com.zenvirio.leitorrfid.starter");
            processBA.loadHtSubs(this.getClass());
        }
        try {
            // Runs main.initializeProcessGlobals by reflection before service_create; any failure
            // is rethrown unchecked.
            Class.forName(BA.applicationContext.getPackageName() + ".main").getMethod("initializeProcessGlobals").invoke(null, (Object[]) null);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        BA.LogInfo("** Service (starter) Create **");
        processBA.raiseEvent(null, "service_create");
        ServiceHelper.StarterHelper.starterCreated();
    }
	@Override
	public IBinder onBind(Intent intent) {
		// Binding is not supported; the service is only started.
		return null;
	}

public static br.com.zenvirio.leitorrfid.fileprovider _fileprovider = null;
public static String _movementlockowner = "";
public static String  _process_globals() throws Exception{
_fileprovider = new br.com.zenvirio.leitorrfid.fileprovider();
_movementlockowner = "";
return "";
}
public static String  _service_create() throws Exception{
_fileprovider._initialize(processBA);
return "";
}
// Only one movement sync at a time: the lock is taken only when it is free
public static boolean  _acquiremovementlock(String _owner) throws Exception{
// Taken only when empty: if owner "A" holds it, a second call from "A" or from "B" returns false.
if ((_movementlockowner).equals("")) { 
_movementlockowner = _owner;
return true;
 };
return false;
}
public static String  _releasemovementlock(String _owner) throws Exception{
// Only the holder can release; a call with another owner leaves the lock as it is. Acquiring with
// "" returns true but leaves the lock empty, so it is still free.
if ((_movementlockowner).equals(_owner)) { 
_movementlockowner = "";
 };
return "";
}
}
