/*
 * Plays rows of a03menu end to end. A row click starts b03player, the test runs the service intent
 * that b03player started, and the service downloads through ContentHost. setUp points the JVM's
 * HTTP proxy at the host, so the menu's content.example URLs fetch files from the temporary folder
 * by path. tearDown clears the proxy and stops the host so that no later test goes through it.
 */
package tw.org.miroria.android.PictureBookdrm;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.media.MediaPlayer;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;

import host.ContentHost;

@RunWith(RobolectricTestRunner.class)
public class PlayerTest {

	@Rule
	public TemporaryFolder content = new TemporaryFolder();

	private final Application app = RuntimeEnvironment.getApplication();
	private ContentHost host;
	private a03menu menu;
	private b03player player;

	@Before
	public void setUp() throws Exception {
		host = new ContentHost(content.getRoot());
		System.setProperty("http.proxyHost", host.address());
		System.setProperty("http.proxyPort", String.valueOf(host.port()));
		TestSupport.register(app);
		menu = Robolectric.buildActivity(a03menu.class).setup().get();
	}

	@After
	public void tearDown() {
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
		host.stop();
	}

	/** Clicks a row and starts the player and its service as Android would. */
	private b05PlayService play(int position) {
		ListView list = menu.getListView();
		list.performItemClick(null, position, position);
		Intent player = shadowOf(app).getNextStartedActivity();
		assertEquals(b03player.class.getName(), player.getComponent().getClassName());
		this.player = Robolectric.buildActivity(b03player.class, player).setup().get();
		// Robolectric records startService without running it, so the service is built from that
		// intent and given one start command here.
		Intent service = shadowOf(app).getNextStartedService();
		return Robolectric.buildService(b05PlayService.class, service).create().startCommand(0, 1).get();
	}

	@Test
	public void rowOpensThePlayerWhichDownloadsAndPlaysTheItem() throws Exception {
		// Any bytes will do; the test checks that the stored file holds them unchanged.
		byte[] audio = { 'I', 'D', '3', 1, 2, 3 };
		File served = new File(content.getRoot(), "bear/02.mp3");
		served.getParentFile().mkdirs();
		Files.write(served.toPath(), audio);
		File stored = TestSupport.download(TestSupport.db(app).getField("store_extsd_path"), "http://content.example/bear/02.mp3");
		// ShadowMediaPlayer only prepares a data source it has media info for, here 1000 ms long
		// with no preparation delay, registered under the path the download will take.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(stored.getPath()), new ShadowMediaPlayer.MediaInfo(1000, 0));

		b05PlayService service = play(1);
		// The download runs on an AsyncTask, so this polls until onPostExecute has called play.
		TestSupport.waitFor(() -> service.player != null);

		assertEquals("去森林裡散步", ((TextView) player.findViewById(R.id.play_title)).getText().toString());
		assertArrayEquals(audio, Files.readAllBytes(stored.toPath()));
		assertTrue(service.player.isPlaying());
		// The file the service wrote has the name a03menu looks for, so row 1 now shows the
		// downloaded icon.
		assertEquals(R.drawable.ic_save_plist, TestSupport.iconOf(menu.getListAdapter().getView(1, null, menu.getListView())));
		MediaPlayer playing = service.player;
		service.onDestroy();
		// onDestroy stops and releases the player, which leaves it in the END state.
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(playing).getState());
	}

	@Test
	public void failedDownloadLeavesNoFileAndSaysSo() throws Exception {
		// Nothing is served for 01.mp3, so the download fails: no file is left, no player is made
		// and the toast shows download_fail.
		File stored = TestSupport.download(TestSupport.db(app).getField("store_extsd_path"), "http://content.example/bear/01.mp3");
		b05PlayService service = play(0);
		TestSupport.waitFor(() -> ShadowToast.getLatestToast() != null);

		assertEquals(app.getString(R.string.download_fail), ShadowToast.getTextOfLatestToast());
		assertFalse(stored.exists());
		assertNull(service.player);
	}
}
