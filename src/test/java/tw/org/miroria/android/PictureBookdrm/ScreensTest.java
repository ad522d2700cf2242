/*
 * Opens the screens behind a03menu's buttons and checks each one. openTheBook registers and sets
 * up a03menu, keeping its controller so the last test can take it through a restart. open clicks a
 * button, checks which activity was started and builds that activity from the same intent.
 */
package tw.org.miroria.android.PictureBookdrm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private ActivityController<a03menu> book;
	private a03menu menu;

	@Before
	public void openTheBook() {
		TestSupport.register(app);
		book = Robolectric.buildActivity(a03menu.class).setup();
		menu = book.get();
	}

	/** Clicks a button of a03menu and opens the screen that it starts. */
	private <T extends Activity> T open(int button, Class<T> screen) {
		menu.findViewById(button).performClick();
		Intent intent = shadowOf(app).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	@Test
	public void aboutShowsNameAndVersion() {
		b01about about = open(R.id.show_menu1, b01about.class);
		assertEquals("1.0", ((TextView) about.findViewById(R.id.about_version)).getText().toString());
		assertEquals(app.getString(R.string.str_about), about.getTitle().toString());
	}

	@Test
	public void bookListShowsTheBooksAndOpensOne() {
		a04book books = open(R.id.show_menu3, a04book.class);
		// The menu file has one top-level key, shown as 小熊聽故事 once its first four characters are
		// cut off.
		assertEquals(1, books.getListAdapter().getCount());
		assertEquals("小熊聽故事", books.getListAdapter().getItem(0));
		books.getListView().performItemClick(null, 0, 0);
		assertEquals(a03menu.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void folderSavedInSettingsIsWhereTheBookLooksForDownloads() throws Exception {
		b02config config = open(R.id.show_menu4, b02config.class);
		EditText storePath = config.findViewById(R.id.store_path);
		// The field starts with the path that DBOpenHelper.onCreate stored: the app's folder on
		// external storage.
		assertEquals(TestSupport.db(app).getField("store_extsd_path"), storePath.getText().toString());

		File folder = new File(app.getFilesDir(), "books");
		// The first call's mkdirs must succeed, so the books folder must not exist yet; the second
		// call makes the empty file for 02.mp3, the item of row 1.
		assertTrue(TestSupport.download(folder.getPath(), "http://content.example/bear/02.mp3").getParentFile().mkdirs());
		assertTrue(TestSupport.download(folder.getPath(), "http://content.example/bear/02.mp3").createNewFile());
		storePath.setText(folder.getPath());
		((ViewGroup) storePath.getParent()).getChildAt(1).performClick();
		assertTrue(config.isFinishing());

		// After a pause, stop, restart, start and resume, a03menu has read the new folder, so row
		// 1 shows the downloaded icon.
		book.pause().stop().restart().start().resume();
		View row = menu.getListAdapter().getView(1, null, menu.getListView());
		assertEquals(R.drawable.ic_save_plist, TestSupport.iconOf(row));
	}
}
