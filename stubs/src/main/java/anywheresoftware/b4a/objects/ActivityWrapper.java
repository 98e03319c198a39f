// Stand-in for the B4A runtime: the Activity object of a module, a panel over its layout.
package anywheresoftware.b4a.objects;

import anywheresoftware.b4a.BA;

public class ActivityWrapper extends PanelWrapper {
	public ActivityWrapper(BA ba, String eventName) {
		this.ba = ba;
		setObject(ba.vg);
	}

	public void reinitializeForShell(BA ba, String eventName) {
	}

	public void Finish() {
		ba.activity.finish();
	}
}
