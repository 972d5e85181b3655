/*
 * Stand-in for the provider's server (www.ads-provider.example), which can't be had here.
 * It answers the two paths that Start reads, on port 80 of this machine (stubs/hosts points the host name here):
 * /smads/horoscopesun.php, today's date and the twelve entries of stubs/horoscope.txt (line 1 is entry "0"),
 * and /smads/smads.php, a plain ad service: one line "<image url> <click url>", whose image it serves too.
 * Run it alone from the project's root: java stubs/provider/ProviderServer.java
 */
package provider;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.util.List;

public final class ProviderServer {
	public static final String HOST = "http://www.ads-provider.example";
	public static final String BANNER = HOST + "/smads/banner.jpg";
	public static final String CLICK = HOST + "/";
	public static String adLine = BANNER + " " + CLICK;
	private static HttpServer server;

	public static void main(String[] args) throws IOException {
		start();
		System.out.println("Stand-in for " + HOST + " on 127.0.0.1:80");
	}

	public static synchronized void start() throws IOException {
		if (server != null) return;
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
		server.createContext("/smads/horoscopesun.php", ex -> send(ex, "application/json", horoscope().getBytes(StandardCharsets.UTF_8)));
		server.createContext("/smads/smads.php", ex -> send(ex, "text/plain", (adLine + "\n").getBytes(StandardCharsets.UTF_8)));
		server.createContext("/smads/banner.jpg", ex -> send(ex, "image/jpeg", Files.readAllBytes(Paths.get("src/main/assets/banner/Banner.jpg"))));
		server.start();
	}

	public static synchronized void stop() {
		if (server != null) server.stop(0);
		server = null;
	}

	// {"dailyhoroscope": {"day": …, "month": …, "year": …, "0": …, …, "11": …}}
	private static String horoscope() throws IOException {
		List<String> entries = Files.readAllLines(Paths.get("stubs/horoscope.txt"), StandardCharsets.UTF_8);
		LocalDate today = LocalDate.now();
		StringBuilder json = new StringBuilder("{\"dailyhoroscope\": {\"day\": " + today.getDayOfMonth()
				+ ", \"month\": " + today.getMonthValue() + ", \"year\": " + today.getYear());
		for (int i = 0; i < 12; i++) {
			String entry = entries.get(i).replace("\\", "\\\\").replace("\"", "\\\"");
			json.append(", \"").append(i).append("\": \"").append(entry).append('"');
		}
		return json.append("}}").toString();
	}

	private static void send(HttpExchange exchange, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
		exchange.sendResponseHeaders(200, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}
}
