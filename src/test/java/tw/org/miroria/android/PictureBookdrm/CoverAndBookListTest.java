/*
 * Robolectric tests of the cover screen, the a03menu list and its options menu, buttons and reset
 * dialog. Every test except the first stores a registration through TestSupport.register. The list
 * tests write settings or empty download files before a03menu is set up, because it reads both
 * then. nextActivity pops the next started activity from the application's queue, so each call
 * sees the start after the previous one, or null.
 */
package tw.org.miroria.android.PictureBookdrm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class CoverAndBookListTest {

	private final Application app = RuntimeEnvironment.getApplication();

	private String nextActivity() {
		Intent next = shadowOf(app).getNextStartedActivity();
		return next == null ? null : next.getComponent().getClassName();
	}

	@Test
	public void coverClosesWithoutRegistration() {
		// With no LicenseKey stored, the cover is already finishing when onCreate returns.
		assertTrue(Robolectric.buildActivity(a00coverpage.class).create().get().isFinishing());
	}

	@Test
	public void coverResetsPositionAndOpensTheBookAfterTwoSeconds() {
		TestSupport.register(app);
		// A stale position of 2 must read back as 9999 once the cover is set up.
		TestSupport.setField(app, "a01position", "2");
		Robolectric.buildActivity(a00coverpage.class).setup();
		assertEquals("9999", TestSupport.db(app).getField("a01position"));

		// The book opens after two seconds: at 1900 ms nothing has started, and the further 100 ms
		// reaches 2000 ms and starts a03menu.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
		assertNull(nextActivity());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertEquals(a03menu.class.getName(), nextActivity());
	}

	@Test
	public void backOnTheCoverCancelsTheBook() {
		TestSupport.register(app);
		a00coverpage cover = Robolectric.buildActivity(a00coverpage.class).setup().get();
		cover.onBackPressed();
		// Three seconds passes the two-second delay, so a start that was still queued would show
		// up here.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertTrue(cover.isFinishing());
		assertNull(nextActivity());
	}

	@Test
	public void listShowsTitlesHighlightsTheStoredRowAndMarksDownloads() throws Exception {
		TestSupport.register(app);
		// Stored position 1 picks the row that gets the highlight colour. An empty file for 03.mp3
		// is enough for row 2 to count as downloaded.
		TestSupport.setField(app, "a03position", "1");
		File downloaded = TestSupport.download(TestSupport.db(app).getField("store_extsd_path"), "http://content.example/bear/03.mp3");
		downloaded.getParentFile().mkdirs();
		assertTrue(downloaded.createNewFile());

		a03menu menu = Robolectric.buildActivity(a03menu.class).setup().get();
		ListAdapter adapter = menu.getListAdapter();
		assertEquals(3, adapter.getCount());
		View row0 = adapter.getView(0, null, menu.getListView());
		View row1 = adapter.getView(1, null, menu.getListView());
		View row2 = adapter.getView(2, null, menu.getListView());
		assertEquals("早安，小熊", ((TextView) row0.findViewById(R.id.weekofday)).getText().toString());
		assertEquals("去森林裡散步", ((TextView) row1.findViewById(R.id.weekofday)).getText().toString());
		assertNull(row0.getBackground());
		// Row 0 has no background and row 1 has the colour 0xFFFFD54F; row 0, with no file, keeps
		// icon_right.
		assertEquals(0xFFFFD54F, ((ColorDrawable) row1.getBackground()).getColor());
		assertEquals(R.drawable.icon_right, TestSupport.iconOf(row0));
		assertEquals(R.drawable.ic_save_plist, TestSupport.iconOf(row2));
	}

	@Test
	public void longPressDeletesTheDownloadOnlyWhenChosen() throws Exception {
		TestSupport.register(app);
		File downloaded = TestSupport.download(TestSupport.db(app).getField("store_extsd_path"), "http://content.example/bear/01.mp3");
		downloaded.getParentFile().mkdirs();
		assertTrue(downloaded.createNewFile());
		a03menu menu = Robolectric.buildActivity(a03menu.class).setup().get();
		ListView list = menu.getListView();

		// A long press on row 0 opens a dialog whose listExample list holds the choices. Choice 1
		// leaves the file, while choice 0 deletes it, and the rebuilt row falls back to
		// icon_right.
		list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
		ShadowDialog.getLatestDialog().<ListView>findViewById(R.id.listExample).performItemClick(null, 1, 1);
		assertTrue(downloaded.exists());

		list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
		ShadowDialog.getLatestDialog().<ListView>findViewById(R.id.listExample).performItemClick(null, 0, 0);
		assertFalse(downloaded.exists());
		assertEquals(R.drawable.icon_right, TestSupport.iconOf(menu.getListAdapter().getView(0, null, list)));
	}

	@Test
	public void menuAndButtonsReachTheirScreensAndTheResetDialog() {
		TestSupport.register(app);
		a03menu menu = Robolectric.buildActivity(a03menu.class).setup().get();
		RoboMenu options = new RoboMenu(app);
		menu.onCreateOptionsMenu(options);
		// The option and the button at index 1 start no activity, hence null; they open the reset
		// dialog checked below.
		String[] screens = { b01about.class.getName(), null, a04book.class.getName(), b02config.class.getName() };
		int[] buttons = { R.id.show_menu1, R.id.show_menu2, R.id.show_menu3, R.id.show_menu4 };
		for (int i = 0; i < 4; i++) {
			menu.onOptionsItemSelected(options.getItem(i));
			assertEquals(screens[i], nextActivity());
			menu.findViewById(buttons[i]).performClick();
			assertEquals(screens[i], nextActivity());
		}

		AlertDialog reset = ShadowAlertDialog.getLatestAlertDialog();
		// The neutral button closes the dialog without starting anything; the positive button of a
		// fresh dialog starts Register_rst.
		reset.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(nextActivity());
		menu.onOptionsItemSelected(options.getItem(1));
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Register_rst.class.getName(), nextActivity());
	}
}
