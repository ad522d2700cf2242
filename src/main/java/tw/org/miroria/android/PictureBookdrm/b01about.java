/*
 * Shows the about screen with its title and the installed package's versionName in the
 * about_version text.
 */
package tw.org.miroria.android.PictureBookdrm;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

/** About: the app's name, its version and a short text. */
public class b01about extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.b01about);
		setTitle(getText(R.string.str_about));
		TextView versionTv = (TextView) findViewById(R.id.about_version);
		try {
			versionTv.setText(getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
		} catch (PackageManager.NameNotFoundException e) {
			// If the package lookup fails, about_version keeps whatever text the layout gave it.
			e.printStackTrace();
		}
	}
}
