/*
 * Stand-in, not the real thing: the content host that the menu file's URLs name and the vendor's
 * licence server can't be had here. This small HTTP server on this machine (loopback, a free port)
 * serves the files of a folder by their path, and answers every request at the reset address of
 * Register_rst with "2##" (the serial number isn't registered): it always refuses, never "1##".
 * The app reaches it through the JVM's http.proxyHost/http.proxyPort (content) and the "webREGaddr"
 * setting (reset); no address in the app's code changes.
 */
package host;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class ContentHost {

	public static final String RESET_PATH = "/~webadm/eProduct/ResetREG4androidbyuser.php";

	private final HttpServer server;

	public ContentHost(File folder) throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", exchange -> {
			File file = new File(folder, exchange.getRequestURI().getPath());
			if (file.isFile()) {
				send(exchange, 200, Files.readAllBytes(file.toPath()));
			} else {
				send(exchange, 404, new byte[0]);
			}
		});
		server.createContext(RESET_PATH, exchange -> send(exchange, 200, "2##".getBytes(StandardCharsets.US_ASCII)));
		server.start();
	}

	public String address() {
		return server.getAddress().getAddress().getHostAddress();
	}

	public int port() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}
}
