// Stand-in for the B4A runtime: the DialogResponse keyword, the buttons of a message box.
package anywheresoftware.b4a.keywords.constants;

public class DialogResponse {
	public static final int POSITIVE = -1;
	public static final int CANCEL = -3;
}
