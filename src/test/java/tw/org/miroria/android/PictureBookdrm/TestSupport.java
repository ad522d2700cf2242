package tw.org.miroria.android.PictureBookdrm;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;

import java.io.File;
import java.util.function.BooleanSupplier;

/** What the tests share: a registered install, the settings database and waiting on background work. */
final class TestSupport {

	/**
	 * The LicenseKey that a registered install keeps, with storage granted; every test but the
	 * licence check's starts here.
	 */
	static void register(Application context) {
		shadowOf(context).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
		PreferenceManager.getDefaultSharedPreferences(context).edit().putString("LicenseKey", "REGISTERED").commit();
	}

	static DBOpenHelper db(Context context) {
		return new DBOpenHelper(context, "b02config.db", null, 1);
	}

	static void setField(Context context, String name, String data) {
		db(context).getWritableDatabase().execSQL(
				"INSERT OR REPLACE INTO FIELDS (FIELD_NAME, FIELD_DATA) VALUES (?, ?)", new Object[]{ name, data });
	}

	/** The file that holds the download of url in folder. */
	static File download(String folder, String url) {
		return new File(folder, DCSTools.getMD5(url.getBytes()) + ".mp3" + DCSTools.subNencCase);
	}

	static int iconOf(View row) {
		return shadowOf(((ImageView) row.findViewById(R.id.icon)).getDrawable()).getCreatedFromResId();
	}

	/** Runs the main looper until done holds, for at most 10 s of background work. */
	static void waitFor(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}
}
