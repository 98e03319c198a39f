// Stand-in for the B4A runtime: an Intent.
package anywheresoftware.b4a.objects;

import android.content.Intent;
import android.net.Uri;
import android.os.Parcelable;

import anywheresoftware.b4a.AbsObjectWrapper;

public class IntentWrapper extends AbsObjectWrapper<Intent> {
	public static final String ACTION_VIEW = Intent.ACTION_VIEW;

	/** An empty uri means no data. */
	public void Initialize(String action, String uri) {
		Intent in = new Intent(action);
		if (uri.length() > 0)
			in.setData(Uri.parse(uri));
		setObject(in);
	}

	/** Sets the type and keeps the data already set. */
	public void SetType(String type) {
		getObject().setDataAndType(getObject().getData(), type);
	}

	public void PutExtra(String name, Object value) {
		if (value instanceof Parcelable)
			getObject().putExtra(name, (Parcelable) value);
		else
			getObject().putExtra(name, String.valueOf(value));
	}

	public int getFlags() {
		return getObject().getFlags();
	}

	public void setFlags(int flags) {
		getObject().setFlags(flags);
	}
}
