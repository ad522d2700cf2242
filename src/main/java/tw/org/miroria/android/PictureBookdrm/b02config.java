/*
 * onCreate fills the text field from the shared settings database, and onClickSave writes the
 * trimmed text back under 'store_extsd_path' and closes the screen.
 */
package tw.org.miroria.android.PictureBookdrm;

import android.app.Activity;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

/** Settings: the folder where downloads are kept ('store_extsd_path' in FIELDS). */
public class b02config extends Activity {

	/**
	 * b03player, b05PlayService and the tests open the same file and version, so they all read the
	 * path saved here.
	 */
	private static final String dbDBNAME = "b02config.db";
	private static final int dbVERSION = 1;
	private DBOpenHelper helper = null;
	private EditText storePathEt = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		a00coverpage.CheckISREG(this);
		setContentView(R.layout.b02config);
		setTitle(getText(R.string.str_setting));
		helper = new DBOpenHelper(this, dbDBNAME, null, dbVERSION);
		storePathEt = (EditText) findViewById(R.id.store_path);
		storePathEt.setText(helper.getField("store_extsd_path"));
	}

	public void onClickSave(View view) {
		SQLiteDatabase db = helper.getWritableDatabase();
		// INSERT OR REPLACE overwrites the single row for this name; a blank field is stored as an
		// empty string.
		db.execSQL("INSERT OR REPLACE INTO FIELDS (FIELD_NAME, FIELD_DATA) VALUES ( 'store_extsd_path' , ? )",
				new Object[]{ storePathEt.getText().toString().trim() });
		db.close();
		finish();
	}
}
