/*
 * Shows the title saved under 'PlayTitleSTR', less its first four characters, and then starts
 * b05PlayService, which reads the rest of its input from the same database.
 */
package tw.org.miroria.android.PictureBookdrm;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

/** Player: shows the chosen item's title and starts b05PlayService, which plays it. */
public class b03player extends Activity {

	private static final String dbDBNAME = "b02config.db";
	private static final int dbVERSION = 1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		a00coverpage.CheckISREG(this);
		// Stops here if the registration check has already begun finishing the activity, so no
		// title is read and no service is started.
		if (isFinishing()) return;
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.b03player);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.my_title);
		((TextView) findViewById(R.id.title_txt)).setText(getText(R.string.app_name));
		findViewById(R.id.show_menu).setVisibility(View.GONE);

		// A 'PlayTitleSTR' row is required: without one getField returns null and the substring
		// below throws.
		String PlayTitleSTR = new DBOpenHelper(this, dbDBNAME, null, dbVERSION).getField("PlayTitleSTR");
		((TextView) findViewById(R.id.play_title)).setText(PlayTitleSTR.substring(4));
		startService(new Intent(this, b05PlayService.class));
	}
}
