// Stand-in for androidx.core's FileProvider: content:// Uris for files under the app's internal folder, readable by other apps.
package androidx.core.content;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;

public class FileProvider extends ContentProvider {
	/** The file's path below the files folder becomes the Uri's path. */
	public static Uri getUriForFile(Context context, String authority, File file) {
		String base = context.getFilesDir().getAbsolutePath();
		// Any file below getFilesDir gets its relative path as the Uri path. The real androidx
		// FileProvider maps only roots declared in the provider's XML paths and throws
		// IllegalArgumentException for other files.
		return new Uri.Builder().scheme("content").authority(authority).path(file.getAbsolutePath().substring(base.length())).build();
	}

	@Override
	public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
		return ParcelFileDescriptor.open(new File(getContext().getFilesDir(), uri.getPath()), ParcelFileDescriptor.MODE_READ_ONLY);
	}

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}
}
