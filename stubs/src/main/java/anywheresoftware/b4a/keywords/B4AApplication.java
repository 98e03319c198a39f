// Stand-in for the B4A runtime: the Application keyword, read from the package manager.
package anywheresoftware.b4a.keywords;

import android.content.pm.PackageInfo;

import anywheresoftware.b4a.BA;

public class B4AApplication {
	private static PackageInfo info() throws Exception {
		return BA.applicationContext.getPackageManager().getPackageInfo(BA.packageName, 0);
	}

	public static String getPackageName() {
		return BA.packageName;
	}

	public static String getVersionName() throws Exception {
		return info().versionName;
	}

	public static int getVersionCode() throws Exception {
		return info().versionCode;
	}
}
