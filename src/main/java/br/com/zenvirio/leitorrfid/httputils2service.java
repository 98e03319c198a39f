/*
 * Sends the request of each httpjob on a background thread, keeps the answer's body on the job and
 * completes the job on the main thread. A 2xx answer is a success.
 */
package br.com.zenvirio.leitorrfid;

import anywheresoftware.b4a.BA;

public class httputils2service {
	public static Object getObject() {
		throw new RuntimeException("Code module does not support this method.");
	}

	public static String _process_globals() throws Exception {
		return "";
	}

	// Posted, so that headers set after _download or _poststring still go out.
	public static void _submitjob(final httpjob _job) {
		BA.handler.post(new Runnable() {
			public void run() {
				new Thread(new Runnable() {
					public void run() {
						_execute(_job);
					}
				}, "httputils2service").start();
			}
		});
	}

	private static void _execute(final httpjob _job) {
		boolean _ok = false;
		String _error = "";
		try {
			httpjob.Request _req = _job._getrequest();
			java.net.HttpURLConnection _con = (java.net.HttpURLConnection) new java.net.URL(_req.url).openConnection();
			_con.setRequestMethod(_req.method);
			for (java.util.Map.Entry<String, String> _h : _req.headers.entrySet())
				_con.setRequestProperty(_h.getKey(), _h.getValue());
			if (_req.body != null) {
				_con.setDoOutput(true);
				_con.setRequestProperty("Content-Type", _req.contentType == null ? "application/x-www-form-urlencoded" : _req.contentType);
				_con.getOutputStream().write(_req.body);
			}
			int _code = _con.getResponseCode();
			_ok = _code / 100 == 2;
			java.io.InputStream _in = _ok ? _con.getInputStream() : _con.getErrorStream();
			java.io.ByteArrayOutputStream _body = new java.io.ByteArrayOutputStream();
			if (_in != null) {
				anywheresoftware.b4a.objects.streams.File.Copy2(_in, _body);
				_in.close();
			}
			_job._response = _body.toByteArray();
			if (!_ok)
				_error = _con.getResponseMessage() + " (" + _code + ")";
		} catch (Exception e) {
			_error = e.toString();
		}
		final boolean _success = _ok;
		final String _message = _error;
		BA.handler.post(new Runnable() {
			public void run() {
				try {
					_job._complete(_success, _message);
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			}
		});
	}
}
