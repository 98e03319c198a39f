// Stand-in for the B4A runtime: the SQL library over Android's SQLiteDatabase.
package anywheresoftware.b4a.sql;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import anywheresoftware.b4a.AbsObjectWrapper;
import anywheresoftware.b4a.objects.collections.List;

public class SQL {
	private SQLiteDatabase db;

	public void Initialize(String dir, String fileName, boolean createIfNecessary) {
		db = SQLiteDatabase.openDatabase(new java.io.File(dir, fileName).toString(), null,
				createIfNecessary ? SQLiteDatabase.CREATE_IF_NECESSARY : SQLiteDatabase.OPEN_READWRITE);
	}

	public boolean IsInitialized() {
		return db != null;
	}

	public void Close() {
		if (db != null)
			db.close();
		db = null;
	}

	public void ExecNonQuery(String statement) {
		db.execSQL(statement);
	}

	public void ExecNonQuery2(String statement, List args) {
		db.execSQL(statement, args.getObject().toArray());
	}

	public Cursor ExecQuery(String query) {
		return db.rawQuery(query, null);
	}

	public Cursor ExecQuery2(String query, String[] args) {
		return db.rawQuery(query, args);
	}

	/** The first column of the first row as text, null when there is none. */
	public String ExecQuerySingleResult2(String query, String[] args) {
		Cursor c = db.rawQuery(query, args);
		try {
			return c.moveToFirst() ? c.getString(0) : null;
		} finally {
			c.close();
		}
	}

	public void BeginTransaction() {
		db.beginTransaction();
	}

	public void TransactionSuccessful() {
		db.setTransactionSuccessful();
	}

	/** Rolls back unless the transaction was marked successful. */
	public void EndTransaction() {
		db.endTransaction();
	}

	public static class CursorWrapper extends AbsObjectWrapper<Cursor> {
		public int getRowCount() {
			return getObject().getCount();
		}

		public void setPosition(int row) {
			getObject().moveToPosition(row);
		}

		public String GetString(String column) {
			return getObject().getString(getObject().getColumnIndexOrThrow(column));
		}

		public int GetInt(String column) {
			return getObject().getInt(getObject().getColumnIndexOrThrow(column));
		}

		public long GetLong(String column) {
			return getObject().getLong(getObject().getColumnIndexOrThrow(column));
		}

		public void Close() {
			getObject().close();
		}
	}
}
