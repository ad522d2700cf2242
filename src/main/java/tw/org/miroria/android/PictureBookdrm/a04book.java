/*
 * Runs a00coverpage.CheckISREG, sets up the custom title bar with its show_menu button hidden,
 * then parses the locale's menu property list from the assets as a dictionary and fills the list
 * from its top-level keys. Any row click starts a03menu with a plain intent that carries no
 * extras.
 */
package tw.org.miroria.android.PictureBookdrm;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dd.plist.NSDictionary;
import com.dd.plist.PropertyListParser;

import java.io.InputStream;
import java.util.Locale;

/** Book list: the top-level keys of the menu file. A click opens the book's list, a03menu. */
public class a04book extends ListActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		a00coverpage.CheckISREG(this);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.a04book);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.my_title);
		((TextView) findViewById(R.id.title_txt)).setText(getText(R.string.app_name) + " ● " + getText(R.string.str_BookList));
		findViewById(R.id.show_menu).setVisibility(View.GONE);

		// Only a default locale equal to zh_CN reads the simplified file; every other locale,
		// zh_TW included, reads the traditional one.
		String MenuFile = Locale.getDefault().equals(Locale.SIMPLIFIED_CHINESE)?"audiomenu_sim.plist":"audiomenu_tra.plist";
		String[] names1ST;
		try (InputStream is = getAssets().open(MenuFile)) {
			names1ST = ((NSDictionary) PropertyListParser.parse(is)).allKeys();
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(getApplicationContext(), "讀取菜單文檔 失敗", Toast.LENGTH_LONG).show();
			// Returning here leaves the list with no adapter, so the screen stays empty after the
			// toast.
			return;
		}
		String[] TitleOfArray = new String[names1ST.length];
		for (int i = 0; i < names1ST.length; i++) {
			// Each key needs at least four characters, since the first four are cut off to make
			// the title.
			TitleOfArray[i] = names1ST[i].substring(4);
		}
		setListAdapter(new ArrayAdapter<String>(this, R.layout.row01a, TitleOfArray));
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		startActivity(new Intent(this, a03menu.class));
	}
}
