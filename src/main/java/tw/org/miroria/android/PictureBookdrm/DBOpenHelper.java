package tw.org.miroria.android.PictureBookdrm;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The app's settings database. Table FIELDS keeps one row per FIELD_NAME, so INSERT OR REPLACE
 * overwrites a setting. 'store_extsd_path' starts as the app's folder on external storage.
 */
public class DBOpenHelper extends SQLiteOpenHelper {

	private final Context context;

	public DBOpenHelper(Context context, String name, CursorFactory factory, int version) {
		super(context, name, factory, version);
		this.context = context;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE IF NOT EXISTS FIELDS (FIELD_NAME TEXT PRIMARY KEY, FIELD_DATA TEXT)");
		db.execSQL("INSERT INTO FIELDS (FIELD_NAME, FIELD_DATA) VALUES ( 'store_extsd_path' , ? )",
				new Object[]{ context.getExternalFilesDir(null).getPath() });
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/** FIELD_DATA stored under name, or null when there is none. */
	public String getField(String name) {
		SQLiteDatabase db = getReadableDatabase();
		Cursor cursor = db.rawQuery("SELECT FIELD_DATA FROM FIELDS WHERE FIELD_NAME = ?", new String[]{ name });
		String data = cursor.moveToNext() ? cursor.getString(0) : null;
		cursor.close();
		db.close();
		return data;
	}
}
