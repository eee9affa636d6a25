/*
 * Stand-in for the vendor's licence server (lic.vendor.example). It is not the real service: it reads each
 * activation request and always refuses it, answering as the licence server does when it refuses: a text
 * without REGEDIT4: the address for a manual activation on its first line, then the reason.
 *
 * Run: java stubs/vendor/LicenseServer.java [port]   (127.0.0.1, default port 8089)
 * Point the installer at it as an HTTP proxy:
 *   java -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=8089 -jar target/cdata.jdbc.ebay.jar --license
 */
package vendor;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class LicenseServer {

	private final HttpServer server;

	public LicenseServer(int port) throws Exception {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/lic/", this::refuse);
		server.start();
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	private void refuse(HttpExchange exchange) throws java.io.IOException {
		Map<String, String> query = new HashMap<>();
		String raw = exchange.getRequestURI().getRawQuery();
		for (String pair : raw == null ? new String[0] : raw.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		String reason;
		if ("itrial".equals(query.get("a"))) {
			reason = "No trial license is issued for product " + query.get("prod") + " on node " + query.get("nodeid") + ".";
		} else if ("xset".equals(query.get("a"))) {
			reason = "The product key " + query.get("sno") + " is not registered for product " + query.get("prod") + ".";
		} else {
			reason = "Unknown activation request.";
		}
		String manual = "http://lic.vendor.example" + exchange.getRequestURI().getRawPath() + "?" + raw.replace("&setup=true", "");
		byte[] body = (manual + "\r\n" + reason + "\r\n").getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
		exchange.sendResponseHeaders(200, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	public static void main(String[] args) throws Exception {
		LicenseServer server = new LicenseServer(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
		System.out.println("License server stand-in on 127.0.0.1:" + server.getPort() + " (refuses every request)");
	}
}
