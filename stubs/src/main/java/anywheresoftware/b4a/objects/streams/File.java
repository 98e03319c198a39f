// Stand-in for the B4A runtime: the File keyword over java.io, with the assets as a folder of their own.
package anywheresoftware.b4a.objects.streams;

import java.io.BufferedWriter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.Arrays;

import anywheresoftware.b4a.AbsObjectWrapper;
import anywheresoftware.b4a.BA;

public class File {
	private static final String ASSETS = "AssetsDir";

	public static String getDirInternal() {
		return BA.applicationContext.getFilesDir().toString();
	}

	public static String getDirAssets() {
		return ASSETS;
	}

	public static String Combine(String dir, String name) {
		return new java.io.File(dir, name).toString();
	}

	public static boolean Exists(String dir, String name) throws IOException {
		if (dir.equals(ASSETS))
			return Arrays.asList(BA.applicationContext.getAssets().list("")).contains(name);
		return new java.io.File(dir, name).exists();
	}

	public static boolean Delete(String dir, String name) {
		return new java.io.File(dir, name).delete();
	}

	public static void MakeDir(String parent, String dir) {
		new java.io.File(parent, dir).mkdirs();
	}

	public static long Size(String dir, String name) {
		return new java.io.File(dir, name).length();
	}

	public static InputStreamWrapper OpenInput(String dir, String name) throws IOException {
		InputStreamWrapper w = new InputStreamWrapper();
		w.setObject(dir.equals(ASSETS) ? BA.applicationContext.getAssets().open(name) : new FileInputStream(new java.io.File(dir, name)));
		return w;
	}

	public static OutputStreamWrapper OpenOutput(String dir, String name, boolean append) throws IOException {
		OutputStreamWrapper w = new OutputStreamWrapper();
		w.setObject(new FileOutputStream(new java.io.File(dir, name), append));
		return w;
	}

	/**
	 * B4A's File.Copy2 closes the input stream when the copy ends. This stub leaves both streams
	 * open, so the caller must close them.
	 */
	public static void Copy2(InputStream in, OutputStream out) throws IOException {
		byte[] buffer = new byte[8192];
		int n;
		while ((n = in.read(buffer)) > 0)
			out.write(buffer, 0, n);
	}

	public static class InputStreamWrapper extends AbsObjectWrapper<InputStream> {
	}

	public static class OutputStreamWrapper extends AbsObjectWrapper<OutputStream> {
		public void Close() throws IOException {
			getObject().close();
		}
	}

	public static class TextWriterWrapper extends AbsObjectWrapper<BufferedWriter> {
		public void Initialize2(OutputStream out, String encoding) throws IOException {
			setObject(new BufferedWriter(new OutputStreamWriter(out, encoding)));
		}

		public void WriteLine(String text) throws IOException {
			getObject().write(text + "\n");
		}

		public void Close() throws IOException {
			getObject().close();
		}
	}
}
