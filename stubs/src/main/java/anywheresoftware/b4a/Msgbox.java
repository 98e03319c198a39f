// Stand-in for the B4A runtime: the state of the modal message box shown by Common.Msgbox.
package anywheresoftware.b4a;

import android.app.Dialog;

public class Msgbox {
	public static boolean isDismissing;
	public static Dialog modal;

	/** Closes the modal dialog, as the activity that shows it goes away. */
	public static void dismiss(boolean force) {
		isDismissing = true;
		if (modal != null)
			modal.dismiss();
	}
}
