// Stand-in for the B4A runtime: the base of the class modules.
package anywheresoftware.b4a;

public interface B4AClass {
	abstract class ImplB4AClass implements B4AClass {
		public BA ba;

		public boolean IsInitialized() {
			return ba != null;
		}

		/** The BA of the activity on screen for this process, else the class's own. */
		public BA getActivityBA() {
			BA a = ba.activityBA();
			return a != null ? a : ba;
		}
	}
}
