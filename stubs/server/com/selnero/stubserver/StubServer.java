/*
 * Stand-in for the app's backend, which can't be had: a small HTTP server on a loopback port that
 * answers the endpoints of com.selnero.utils.XunUrl (index.php?M=..&C=..&A=..; any appkey is
 * accepted and not decoded) and serves what the app fetches by URL: placeholder images, the video
 * files (with byte ranges), the APK of the upgrade, uploads and the plain HTML pages. Every URL it
 * hands out is built from its own base URL. Backend holds the state and the answers.
 * Run on its own: see README ("Stand-in server"); tests start it through TestEnv.server().
 */
package com.selnero.stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

public final class StubServer {
	/** The digits 0-9 of the captcha, 3x5 pixels each, a row of three bits per entry. */
	private static final int[][] DIGITS = { { 7, 5, 5, 5, 7 }, { 2, 6, 2, 2, 7 }, { 7, 1, 7, 4, 7 }, { 7, 1, 7, 1, 7 },
			{ 5, 5, 7, 1, 1 }, { 7, 4, 7, 1, 7 }, { 7, 4, 7, 5, 7 }, { 7, 1, 1, 1, 1 }, { 7, 5, 7, 5, 7 }, { 7, 5, 7, 1, 7 } };
	/** The placeholder video's length: above the app's first download chunk of 512 KB, so ranges follow. */
	private static final int VIDEO_BYTES = 600 * 1024;

	private final HttpServer http;
	private final Backend backend;
	private long phones = System.nanoTime() % 100000000L;

	private StubServer(HttpServer http, Backend backend) {
		this.http = http;
		this.backend = backend;
	}

	/** Starts a server on host:port (port 0 picks a free one). */
	public static StubServer start(String host, int port) throws Exception {
		HttpServer http = HttpServer.create(new InetSocketAddress(host, port), 0);
		StubServer server = new StubServer(http,
				new Backend("http://" + host + ":" + http.getAddress().getPort() + "/"));
		http.createContext("/", server::handle);
		http.setExecutor(Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "stub-server");
			t.setDaemon(true);
			return t;
		}));
		http.start();
		return server;
	}

	public static void main(String[] args) throws Exception {
		StubServer server = start("127.0.0.1", args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println("Stand-in server at " + server.base() + " (run the app with -Dxun.host=" + server.base() + ")");
		Thread.currentThread().join();
	}

	/** The base URL, with a trailing slash: what xun.host is set to. */
	public String base() {
		return backend.base;
	}

	/** The last SMS code sent to a phone by getMessageCode (also printed), until it is used. */
	public String lastCode(String phone) {
		synchronized (backend) {
			return backend.smsCodes.get(phone);
		}
	}

	/** The text of the last captcha image getCode drew for a randid. */
	public String captcha(String randid) {
		synchronized (backend) {
			return backend.captchas.get(randid);
		}
	}

	/** A phone number no account uses yet, for a fresh account in each test. */
	public synchronized String newPhone() {
		return String.format("139%08d", phones++ % 100000000L);
	}

	/** Registers a fresh account through the SMS code and addNewUser, as the app does; gives its id. */
	public String newUser(String phone, String password) throws Exception {
		Map<String, String> f = new HashMap<>();
		f.put("form[mobile]", phone);
		f.put("form[type]", "1");
		f.put("form[account]", phone);
		f.put("form[password]", password);
		synchronized (backend) {
			backend.call("User/getMessageCode", f);
			f.put("form[messageCode]", backend.smsCodes.get(phone));
			JSONObject r = (JSONObject) backend.call("UserApp/addNewUser", f);
			return r.getJSONObject("data").getString("Fid");
		}
	}

	// ---- HTTP

	static void parse(String s, Map<String, String> into) throws IOException {
		if (s == null || s.isEmpty()) return;
		for (String pair : s.split("&")) {
			int eq = pair.indexOf('=');
			into.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
					eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
		}
	}

	private void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			boolean post = "POST".equals(ex.getRequestMethod());
			Map<String, String> f = new HashMap<>();
			parse(ex.getRequestURI().getRawQuery(), f);
			if (post) parse(new String(Backend.readAll(ex.getRequestBody()), StandardCharsets.UTF_8), f);
			if (path.equals("/index.php")) {
				Object r;
				synchronized (backend) {
					r = backend.call(f.get("C") + "/" + f.get("A"), f);
					r = r instanceof byte[] ? r : r.toString();
				}
				if (r instanceof byte[]) send(ex, 200, "image/png", (byte[]) r);
				else send(ex, 200, "application/json; charset=utf-8", ((String) r).getBytes(StandardCharsets.UTF_8));
			} else if (path.equals("/files/img/poster.png")) {
				// the invite poster: big and light enough for the QR code the app draws at Fleft, Ftop
				send(ex, 200, "image/png", png(480, 640, 0xf5e6c8));
			} else if (path.startsWith("/files/img/")) {
				send(ex, 200, "image/png", png(64, 48, 0x405060 + (path.hashCode() & 0x7f7f7f)));
			} else if (path.startsWith("/files/video/")) {
				sendRange(ex, video());
			} else if (path.equals("/files/update.apk")) {
				sendRange(ex, apk());
			} else if (path.startsWith("/files/upload/")) {
				byte[] b;
				synchronized (backend) {
					b = backend.uploads.get(path.substring("/files/upload/".length()));
				}
				if (b == null) send(ex, 404, "text/plain", new byte[0]);
				else send(ex, 200, "image/jpeg", b);
			} else if (path.startsWith("/page/")) {
				String cookie = ex.getRequestHeaders().getFirst("Cookie");
				Matcher m = Pattern.compile("ucoo=([^;\\s]*)").matcher(cookie == null ? "" : cookie);
				String page;
				synchronized (backend) {
					page = backend.page(path.substring(6), f, m.find() ? backend.users.get(m.group(1)) : null, post);
				}
				if (page == null) send(ex, 404, "text/plain", new byte[0]);
				else send(ex, 200, (page.startsWith("{") ? "application/json" : "text/html") + "; charset=utf-8",
						page.getBytes(StandardCharsets.UTF_8));
			} else {
				send(ex, 404, "text/plain", new byte[0]);
			}
		} catch (Exception e) {
			e.printStackTrace();
			send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		} finally {
			ex.close();
		}
	}

	/** Sends the body as it is: never compressed, with its Content-Length. */
	private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		} catch (IOException e) {
			// the client stopped reading, as the app's probe of a video URL does
		}
	}

	/**
	 * A file with byte ranges: "bytes=a-b" gets 206 and the slice (b clamped to the end), a start
	 * at or past the end gets 416 with no body, and a range that ends before it starts gets the whole file.
	 */
	private static void sendRange(HttpExchange ex, byte[] file) throws IOException {
		String type = file.length == VIDEO_BYTES ? "video/mp4" : "application/vnd.android.package-archive";
		ex.getResponseHeaders().set("Accept-Ranges", "bytes");
		Matcher m = Pattern.compile("(?i)bytes=(\\d+)-(\\d*)").matcher(String.valueOf(ex.getRequestHeaders().getFirst("Range")));
		if (!m.find()) {
			send(ex, 200, type, file);
			return;
		}
		long start = Long.parseLong(m.group(1)), end = m.group(2).isEmpty() ? file.length - 1 : Long.parseLong(m.group(2));
		if (start >= file.length) {
			ex.getResponseHeaders().set("Content-Range", "bytes */" + file.length);
			send(ex, 416, type, new byte[0]);
		} else if (end < start) {
			send(ex, 200, type, file);
		} else {
			end = Math.min(end, file.length - 1);
			ex.getResponseHeaders().set("Content-Range", "bytes " + start + "-" + end + "/" + file.length);
			byte[] slice = new byte[(int) (end - start + 1)];
			System.arraycopy(file, (int) start, slice, 0, slice.length);
			send(ex, 206, type, slice);
		}
	}

	// ---- generated files

	static byte[] png(BufferedImage image) {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			ImageIO.write(image, "png", out);
			return out.toByteArray();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	/** A placeholder image: one solid colour. */
	static byte[] png(int w, int h, int rgb) {
		BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		for (int y = 0; y < h; y++)
			for (int x = 0; x < w; x++) image.setRGB(x, y, rgb);
		return png(image);
	}

	/** The captcha: its digits drawn dark on light, four pixels to a font dot. */
	static byte[] captchaPng(String text) {
		int scale = 4, w = (text.length() * 4 + 1) * scale, h = 7 * scale;
		BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		for (int y = 0; y < h; y++)
			for (int x = 0; x < w; x++) {
				int cx = x / scale - 1, cy = y / scale - 1, d = cx / 4, col = cx % 4;
				boolean on = cx >= 0 && d < text.length() && col < 3 && cy >= 0 && cy < 5
						&& (DIGITS[text.charAt(d) - '0'][cy] >> (2 - col) & 1) == 1;
				image.setRGB(x, y, on ? 0x202060 : 0xf0f0e0);
			}
		return png(image);
	}

	/** The placeholder video file: plain bytes of a fixed length (no encoder is at hand to make a real clip). */
	static byte[] video() {
		byte[] b = new byte[VIDEO_BYTES];
		for (int i = 0; i < b.length; i++) b[i] = (byte) (i * 31 >> 4);
		return b;
	}

	/** The upgrade's APK: a zip naming the version it stands for. */
	private byte[] apk() throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(out)) {
			zip.putNextEntry(new ZipEntry("version.txt"));
			synchronized (backend) {
				zip.write(String.valueOf(backend.seed.getJSONObject("upgrade").getInt("version")).getBytes(StandardCharsets.UTF_8));
			}
			zip.closeEntry();
		} catch (org.json.JSONException e) {
			throw new IOException(e);
		}
		return out.toByteArray();
	}
}
