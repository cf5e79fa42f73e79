/*
 * Stand-in for the ad server (an ad service, not rebuilt here). Not part of the library.
 * It listens on 127.0.0.1 and serves whatever host a request names, so the SDK reaches it
 * through the JVM's proxy setting (http.proxyHost=127.0.0.1, http.proxyPort=PORT).
 * Every answer is made from the request: ads from the request's JSON, images of the asked size.
 * Each hit is printed on one line and kept in HITS.
 */
package adserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;

public class AdServer {
	public static final List<String> HITS = new CopyOnWriteArrayList<String>();
	public static final int APP_SIZE = 64 * 1024;

	public static HttpServer start(int port) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", AdServer::handle);
		server.start();
		return server;
	}

	public static void main(String[] args) throws IOException {
		HttpServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println("ad server stand-in on 127.0.0.1:" + server.getAddress().getPort());
	}

	static void handle(HttpExchange exchange) throws IOException {
		try {
			String base = "http://" + exchange.getRequestHeaders().getFirst("Host");
			String path = exchange.getRequestURI().getPath();
			String query = exchange.getRequestURI().getRawQuery();
			String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			String hit = exchange.getRequestMethod() + " " + base + path + (query == null ? "" : "?" + query)
					+ (body.isEmpty() ? "" : " " + body);
			HITS.add(hit);
			System.out.println("ad server: " + hit);
			if (path.equals("/v1/json")) {
				send(exchange, 200, "application/json", ads(base, new JSONObject(body)).toString().getBytes(StandardCharsets.UTF_8));
			} else if (path.endsWith(".png")) {
				send(exchange, 200, "image/png", png(param(query, "w", 20), param(query, "h", 20)));
			} else if (path.equals("/landing")) {
				String page = "<html><body><a href=\"" + base + "/app/" + query.replace("ad=", "") + ".apk\">download</a></body></html>";
				send(exchange, 200, "text/html", page.getBytes(StandardCharsets.UTF_8));
			} else if (path.startsWith("/app/")) {
				send(exchange, 200, "application/vnd.android.package-archive", new byte[APP_SIZE]);
			} else if (path.equals("/imp") || path.equals("/report")) {
				send(exchange, 200, "text/plain", "ok".getBytes(StandardCharsets.UTF_8));
			} else {
				send(exchange, 404, "text/plain", new byte[0]);
			}
		} catch (Exception e) {
			e.printStackTrace();
			send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
	}

	// {"Ads":[]} without an adid, else adNumber ads (1 when absent)
	static JSONObject ads(String base, JSONObject request) throws Exception {
		JSONArray ads = new JSONArray();
		String adid = request.optString("adid");
		int width = Math.max(request.optInt("width"), 1), height = Math.max(request.optInt("height"), 1);
		for (int i = 1; !adid.isEmpty() && i <= request.optInt("adNumber", 1); i++) {
			String id = adid + "-" + i;
			String image = base + "/img/" + id + ".png?w=" + width + "&h=" + height;
			String click = base + "/landing?ad=" + id;
			JSONObject extra = new JSONObject().put("act", 1).put("pkg", "com.example.app" + i)
					.put("title", "App " + id)
					.put("durl", new JSONArray().put(base + "/report?e=d&ad=" + id))
					.put("iurl", new JSONArray().put(base + "/report?e=i&ad=" + id))
					.put("aurl", new JSONArray().put(base + "/report?e=a&ad=" + id));
			JSONObject material = new JSONObject().put("Image_url", image)
					.put("Mob_adlogo", base + "/logo.png?w=40&h=20").put("Click_url", click)
					.put("Impression_urls", new JSONArray().put(base + "/imp?ad=" + id)).put("Extra", extra);
			ads.put(new JSONObject().put("Native_material", material).put("Html_snippet",
					"<a onclick=\"obdabex.doAction(JSON.stringify({url:'" + click + "'}))\"><img src=\"" + image
							+ "\" width=\"100%\"></a>"));
		}
		return new JSONObject().put("Ads", ads);
	}

	static int param(String query, String name, int otherwise) {
		for (String pair : query == null ? new String[0] : query.split("&")) {
			if (pair.startsWith(name + "=")) {
				return Integer.parseInt(pair.substring(name.length() + 1));
			}
		}
		return otherwise;
	}

	static byte[] png(int width, int height) throws IOException {
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		int blue = new Color(30, 110, 200).getRGB();
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				image.setRGB(x, y, blue);
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}

	static void send(HttpExchange exchange, int status, String type, byte[] data) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
		exchange.getResponseBody().write(data);
		exchange.close();
	}
}
