// Stand-in for the B4A runtime: the base of the view wrappers.
package anywheresoftware.b4a.objects;

import android.graphics.drawable.Drawable;
import android.view.View;

import anywheresoftware.b4a.AbsObjectWrapper;
import anywheresoftware.b4a.BA;

public class ViewWrapper<T extends View> extends AbsObjectWrapper<T> {
	public static int lastId;
	protected BA ba;
	protected String eventName;

	protected void innerInitialize(BA ba, String eventName, T view) {
		this.ba = ba;
		// Stores the name only; B4A also attaches click listeners here for existing subs.
		this.eventName = eventName.toLowerCase(BA.cul);
		view.setId(++lastId);
		setObject(view);
	}

	public void setEnabled(boolean enabled) {
		getObject().setEnabled(enabled);
	}

	public void setColor(int color) {
		getObject().setBackgroundColor(color);
	}

	public void setBackground(Drawable drawable) {
		getObject().setBackground(drawable);
	}
}
