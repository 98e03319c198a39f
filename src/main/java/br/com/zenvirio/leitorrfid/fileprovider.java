/*
 * Shares files of the internal "shared" folder with other apps through content:// Uris of the
 * androidx FileProvider declared in the manifest.
 */
package br.com.zenvirio.leitorrfid;

import anywheresoftware.b4a.B4AClass;
import anywheresoftware.b4a.BA;

/**
 * Keeps one folder path, set by _initialize; _getfileuri and _attachfile resolve file names inside
 * it, so _initialize must run first (starter does it in service_create).
 */
public class fileprovider extends B4AClass.ImplB4AClass {
    private static java.util.HashMap<String, java.lang.reflect.Method> htSubs;
	/**
	 * Builds the BA wrapper and loads the sub table once per class (htSubs is static and shared by
	 * every instance), then runs class_globals, which resets _folderpath to empty.
	 */
	private void innerInitialize(BA _ba) throws Exception {
        if (ba == null) {
            ba = new BA(_ba, this, htSubs, "br.com.zenvirio.leitorrfid.fileprovider");
            if (htSubs == null) {
                ba.loadHtSubs(this.getClass());
                htSubs = ba.htSubs;
            }
        }
        ba.raiseEvent2(null, true, "class_globals", false);
    }

public anywheresoftware.b4a.keywords.Common __c = null;
public String _folderpath = "";
public String  _class_globals() throws Exception{
_folderpath = "";
return "";
}
public String  _initialize(anywheresoftware.b4a.BA _ba) throws Exception{
innerInitialize(_ba);
// The path is set after innerInitialize because class_globals clears it; MakeDir creates the
// folder so files can be written there before a Uri is asked for.
_folderpath = __c.File.Combine(__c.File.getDirInternal(),"shared");
__c.File.MakeDir(__c.File.getDirInternal(),"shared");
return "";
}
public Object  _getfileuri(String _filename) throws Exception{
// The authority is the package name plus ".provider" and must match the provider in the manifest;
// getUriForFile throws if the file lies outside the provider's configured roots.
return androidx.core.content.FileProvider.getUriForFile(BA.applicationContext,BA.packageName+".provider",new java.io.File(_folderpath,_filename));
}
public String  _attachfile(anywheresoftware.b4a.objects.IntentWrapper _in,String _filename) throws Exception{
_in.getObject().setData((android.net.Uri)(_getfileuri(_filename)));
// Or keeps the flags already on the intent and adds read permission, so the receiving app can open
// the content Uri.
_in.setFlags(__c.Bit.Or(_in.getFlags(),android.content.Intent.FLAG_GRANT_READ_URI_PERMISSION));
return "";
}
}
