/*
 * One HTTP request: _download or _poststring prepares it, httputils2service sends it once the
 * current code has returned (so headers set afterwards still go out), and the answer comes back as
 * JobDone (the job as argument and sender) on the target given to _initialize.
 */
package br.com.zenvirio.leitorrfid;

import anywheresoftware.b4a.B4AClass;
import anywheresoftware.b4a.BA;

public class httpjob extends B4AClass.ImplB4AClass {
    private static java.util.HashMap<String, java.lang.reflect.Method> htSubs;
	private void innerInitialize(BA _ba) throws Exception {
        if (ba == null) {
            ba = new BA(_ba, this, htSubs, "br.com.zenvirio.leitorrfid.httpjob");
            if (htSubs == null) {
                ba.loadHtSubs(this.getClass());
                htSubs = ba.htSubs;
            }
        }
        ba.raiseEvent2(null, true, "class_globals", false);
    }

    /** What httputils2service sends. */
    public static class Request {
        /**
         * Stays GET unless _poststring switches it to POST.
         */
        public String method = "GET";
        public String url = "";
        /**
         * Null means no body: httputils2service writes output and a Content-Type only when this is
         * set.
         */
        public byte[] body;
        /**
         * When null, httputils2service sends application/x-www-form-urlencoded with a body.
         */
        public String contentType;
        /**
         * The linked map keeps insertion order, and setting the same name again replaces the
         * earlier value.
         */
        public final java.util.LinkedHashMap<String, String> headers = new java.util.LinkedHashMap<String, String>();
        public void SetHeader(String name, String value) {
            headers.put(name, value);
        }
        public void SetContentType(String value) {
            contentType = value;
        }
    }

public anywheresoftware.b4a.keywords.Common __c = null;
public String _jobname = "";
public boolean _success = false;
public String _errormessage = "";
public Object _target = null;
public Object _tag = null;
public Object EventoId = null;
public Request _req = null;
public byte[] _response = null;
public String  _class_globals() throws Exception{
_jobname = "";
_success = false;
_errormessage = "";
_target = null;
_tag = null;
// A fresh Request on each class_globals, which innerInitialize runs on every _initialize, so
// reinitializing a job drops earlier headers and body.
_req = new Request();
_response = null;
return "";
}
public String  _initialize(BA _ba,String _name,Object _targetmodule) throws Exception{
innerInitialize(_ba);
_jobname = _name;
_target = _targetmodule;
return "";
}
public String  _download(String _link) throws Exception{
_req.url = _link;
// Submission is posted to the main handler, so headers added through _getrequest after this call,
// in the same main-thread code, still reach the request.
httputils2service._submitjob(this);
return "";
}
public String  _poststring(String _link,String _text) throws Exception{
_req.method = "POST";
_req.url = _link;
// The text is encoded as UTF-8, so "ã" becomes two bytes.
_req.body = _text.getBytes("UTF8");
httputils2service._submitjob(this);
return "";
}
public Request  _getrequest() throws Exception{
return _req;
}
public String  _getstring() throws Exception{
// Decodes the stored body as UTF-8; httputils2service stores the body for error answers too, and
// an empty one when no stream was available.
return new String(_response,"UTF8");
}
public anywheresoftware.b4a.objects.streams.File.InputStreamWrapper  _getinputstream() throws Exception{
anywheresoftware.b4a.objects.streams.File.InputStreamWrapper _in = new anywheresoftware.b4a.objects.streams.File.InputStreamWrapper();
_in.setObject(new java.io.ByteArrayInputStream(_response));
return _in;
}
/**
 * Drops the body; _getstring or _getinputstream called after this have no bytes to read.
 */
public String  _release() throws Exception{
_response = null;
return "";
}
/**
 * Called on the main thread by httputils2service; CallSubDelayed2 queues JobDone on _target with
 * this job, so the handler reads _success, _errormessage and _response from it.
 */
public String  _complete(boolean _ok,String _error) throws Exception{
_success = _ok;
_errormessage = _error;
__c.CallSubDelayed2(ba,_target,"JobDone",(Object)(this));
return "";
}
}
