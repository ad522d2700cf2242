/*
 * Tests Register_rst, which sends the serial number to the reset address stored under
 * 'webREGaddr'. setUp stores a registration, a serial and a mail address in the default
 * preferences, and the form shows the last two. submit fills in the serial, clicks, waits for the
 * toast and checks that the button is enabled again. The ContentHost reset address always answers
 * "2##".
 */
package tw.org.miroria.android.PictureBookdrm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.Button;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.net.InetAddress;
import java.net.ServerSocket;

import host.ContentHost;

@RunWith(RobolectricTestRunner.class)
public class RegisterResetTest {

	@Rule
	public TemporaryFolder content = new TemporaryFolder();

	private final Application app = RuntimeEnvironment.getApplication();
	private SharedPreferences prefs;

	@Before
	public void setUp() {
		TestSupport.register(app);
		prefs = PreferenceManager.getDefaultSharedPreferences(app);
		prefs.edit().putString("licensSN35", "AB12CD34").putString("EAddress62", "reader@mail.example").commit();
	}

	/** Opens the reset screen, fills the serial number and submits; returns the toast it shows. */
	private String submit(String serial) throws InterruptedException {
		Register_rst reset = Robolectric.buildActivity(Register_rst.class).setup().get();
		assertEquals("reader@mail.example", ((EditText) reset.findViewById(R.id.mail_data)).getText().toString());
		((EditText) reset.findViewById(R.id.product_sn_data)).setText(serial);
		Button submit = reset.findViewById(R.id.btn_submit);
		submit.performClick();
		TestSupport.waitFor(() -> ShadowToast.getLatestToast() != null);
		assertTrue(submit.isEnabled());
		return ShadowToast.getTextOfLatestToast();
	}

	private void resetAddress(String host, int port) {
		// Register_rst sends its request to this URL, so a test can pick the server and port
		// without changing the app.
		prefs.edit().putString("webREGaddr", "http://" + host + ":" + port + ContentHost.RESET_PATH).commit();
	}

	@Test
	public void formIsPrefilledAndAnEmptySerialIsRefused() throws Exception {
		Register_rst reset = Robolectric.buildActivity(Register_rst.class).setup().get();
		assertEquals("AB12CD34", ((EditText) reset.findViewById(R.id.product_sn_data)).getText().toString());
		// A serial of one space counts as empty and gets register_msg_3; no reset address was set
		// in this test.
		assertEquals(app.getString(R.string.register_msg_3), submit(" "));
	}

	@Test
	public void licenceServerRefusesAndTheRegistrationStays() throws Exception {
		ContentHost host = new ContentHost(content.getRoot());
		try {
			resetAddress(host.address(), host.port());
			// The host's "2##" answer gives un_register_msg_2, and LicenseKey still reads
			// REGISTERED afterwards.
			assertEquals(app.getString(R.string.un_register_msg_2), submit("ab12 cd34"));
		} finally {
			host.stop();
		}
		assertEquals("REGISTERED", prefs.getString("LicenseKey", "NULL"));
	}

	@Test
	public void noServerMeansTheResetFailed() throws Exception {
		String loopback = InetAddress.getLoopbackAddress().getHostAddress();
		int port;
		// Binding to port 0 takes a free loopback port, and closing the socket at once leaves
		// nothing listening there. The connection is refused and the screen shows
		// un_register_msg_4.
		try (ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			port = closed.getLocalPort();
		}
		resetAddress(loopback, port);
		assertEquals(app.getString(R.string.un_register_msg_4), submit("AB12CD34"));
	}
}
