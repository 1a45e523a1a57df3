/*
 * Stands in for the coach app's server: the REST API on port 80 of AppConfig.LOCAL_HOST (with the
 * image files and the APK its answers point at, under /files/), the upload port 7878 that
 * UploadTask speaks to, and the UDP sink on AppConfig.LOG_PORT for ServerService.log. Loopback
 * only; state in memory (StubState), seeded from stubs/server/seed.json.
 */
package com.melvevia.android.driving.stub;

import com.melvevia.android.driving.config.AppConfig;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Tests: start() once (idempotent), reset() between tests, snapshot()/code()/lastLog() to read.
 * Alone: mvn -q -o test-compile org.codehaus.mojo:exec-maven-plugin:3.1.0:java
 * -Dexec.mainClass=com.melvevia.android.driving.stub.StubServer -Dexec.classpathScope=test
 */
public final class StubServer {

	public static final int HTTP_PORT = 80;
	/** UploadTask's socket port. */
	public static final int UPLOAD_PORT = 7878;

	private static volatile StubState state;
	private static HttpServer http;
	private static ServerSocket upload;
	private static DatagramSocket logSink;
	private static final Thread[] listeners = new Thread[2];
	private static volatile String lastLog;
	private static final AtomicInteger failNext = new AtomicInteger();
	/** Images drawn for paths the seed names, by file name. */
	private static final Map<String, byte[]> drawn = new ConcurrentHashMap<String, byte[]>();

	private StubServer() {
	}

	public static void main(String[] args) throws Exception {
		start();
		String host = InetAddress.getLoopbackAddress().getHostAddress();
		System.out.println("Stub server listening on " + host + " (" + AppConfig.LOCAL_HOST + "): HTTP "
				+ AppConfig.RestApi.baseUrl + ":" + HTTP_PORT + "/api/..., files under /files/, upload TCP "
				+ UPLOAD_PORT + ", log UDP " + AppConfig.LOG_PORT);
		JSONObject coach = snapshot().getJSONObject("coach");
		System.out.println("Coach " + coach.getString("Name") + ", phone " + coach.getString("Mobile") + ". "
				+ state.note + " Ctrl-C to stop.");
		Thread.currentThread().join();
	}

	/** Starts the three listeners once, with the seed's state. */
	public static synchronized void start() throws IOException {
		if (http != null) {
			return;
		}
		if (System.getProperty("java.awt.headless") == null) {
			System.setProperty("java.awt.headless", "true");
		}
		if (state == null) {
			reset();
		}
		InetAddress loopback = InetAddress.getLoopbackAddress();
		ExecutorService pool = Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "stub-server");
			t.setDaemon(true);
			return t;
		});
		upload = new ServerSocket();
		upload.setReuseAddress(true);
		upload.bind(new InetSocketAddress(loopback, UPLOAD_PORT));
		logSink = new DatagramSocket(null);
		logSink.setReuseAddress(true);
		logSink.bind(new InetSocketAddress(loopback, AppConfig.LOG_PORT));
		http = HttpServer.create(new InetSocketAddress(loopback, HTTP_PORT), 0);
		http.createContext("/", StubServer::serve);
		http.setExecutor(pool);
		http.start();
		final ServerSocket uploadSocket = upload;
		listeners[0] = daemon(() -> {
			while (!uploadSocket.isClosed()) {
				try {
					Socket s = uploadSocket.accept();
					pool.execute(() -> receiveUpload(s));
				} catch (IOException e) {
					// closed by stop()
				}
			}
		});
		final DatagramSocket sink = logSink;
		listeners[1] = daemon(() -> {
			byte[] buf = new byte[65536];
			while (!sink.isClosed()) {
				try {
					DatagramPacket p = new DatagramPacket(buf, buf.length);
					sink.receive(p);
					lastLog = new String(p.getData(), 0, p.getLength(), StandardCharsets.UTF_8);
					System.out.println("[log] " + lastLog);
				} catch (IOException e) {
					// closed by stop()
				}
			}
		});
	}

	private static Thread daemon(Runnable r) {
		Thread t = new Thread(r, "stub-server-listener");
		t.setDaemon(true);
		t.start();
		return t;
	}

	/** Closes the listeners (the app then can't reach the server); start() opens them again. */
	public static synchronized void stop() {
		if (http != null) {
			http.stop(0);
			try {
				upload.close();
			} catch (IOException ignored) {
			}
			logSink.close();
			http = null;
			for (Thread t : listeners) {
				try {
					// the sockets are let go when their blocked calls return
					t.join(5000);
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
				}
			}
		}
	}

	/** Throws the state away and loads it again from seed.json. */
	public static synchronized void reset() {
		try {
			File seed = seedFile();
			state = new StubState(new JSONObject(new String(Files.readAllBytes(seed.toPath()), StandardCharsets.UTF_8)));
		} catch (IOException | JSONException e) {
			throw new IllegalStateException("can't load the stub server's seed", e);
		}
		lastLog = null;
		failNext.set(0);
	}

	/**
	 * A copy of the whole state: coach (with Password hash, Session, PushToken, Introduce, Avatar),
	 * students, comments, packages, photos, version, codes (issued codes by phone), feedback,
	 * lastLocation.
	 */
	public static JSONObject snapshot() {
		try {
			return state.snapshot();
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The code last issued to a phone by the validate-code request, or null. */
	public static String code(String phone) {
		synchronized (state) {
			return state.codes.get(phone);
		}
	}

	/** The last datagram received on the log port, or null. */
	public static String lastLog() {
		return lastLog;
	}

	/** The coach signs in on another device: a new session, so the app's one is stale. */
	public static String signInElsewhere() {
		synchronized (state) {
			state.session = Long.toHexString(new Random().nextLong()) + "elsewhere";
			return state.session;
		}
	}

	/**
	 * The next REST request fails: answered with this HTTP status, or with 200 and a body that is
	 * not JSON when the status is 200.
	 */
	public static void failNext(int httpStatus) {
		failNext.set(httpStatus);
	}

	private static File seedFile() {
		String given = System.getProperty("stub.seed");
		if (given != null) {
			return new File(given);
		}
		for (File dir = new File(System.getProperty("user.dir")).getAbsoluteFile(); dir != null; dir = dir.getParentFile()) {
			File f = new File(dir, "stubs/server/seed.json");
			if (f.isFile()) {
				return f;
			}
		}
		return new File("stubs/server/seed.json");
	}

	private static void serve(HttpExchange ex) {
		try {
			URI uri = ex.getRequestURI();
			String path = uri.getRawPath();
			if (path.startsWith("/files/")) {
				serveFile(ex, path.substring("/files/".length()));
				return;
			}
			String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			int fail = failNext.getAndSet(0);
			if (fail != 0) {
				System.out.println("[http] " + ex.getRequestMethod() + " " + uri + " -> failing with " + fail);
				send(ex, fail, "text/html", "<html><body>server error</body></html>".getBytes(StandardCharsets.UTF_8));
				return;
			}
			JSONObject answer = state.call(ex.getRequestMethod(), path, query(uri.getRawQuery()), body,
					ex.getRequestHeaders().getFirst("CustomSessionId"));
			if (answer == null) {
				System.out.println("[http] " + ex.getRequestMethod() + " " + uri + " -> 404");
				send(ex, 404, "text/plain", "no such API".getBytes(StandardCharsets.UTF_8));
			} else {
				System.out.println("[http] " + ex.getRequestMethod() + " " + uri + " -> " + answer.optInt("result") + " "
						+ answer.optString("msg"));
				send(ex, 200, "application/json; charset=utf-8", answer.toString().getBytes(StandardCharsets.UTF_8));
			}
		} catch (Exception e) {
			e.printStackTrace();
			try {
				send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
			} catch (IOException ignored) {
			}
		} finally {
			ex.close();
		}
	}

	private static Map<String, String> query(String raw) {
		Map<String, String> q = new HashMap<String, String>();
		if (raw != null) {
			for (String pair : raw.split("&")) {
				int eq = pair.indexOf('=');
				String key = eq < 0 ? pair : pair.substring(0, eq), value = eq < 0 ? "" : pair.substring(eq + 1);
				try {
					value = URLDecoder.decode(value, "UTF-8");
				} catch (IllegalArgumentException | IOException e) {
					// kept as sent
				}
				q.put(key, value);
			}
		}
		return q;
	}

	/** A stored file, or an image drawn for a path the state names; honours Range: bytes=N-[M]. */
	private static void serveFile(HttpExchange ex, String name) throws IOException {
		byte[] data;
		synchronized (state) {
			data = state.files.get(name);
		}
		if (data == null && name.matches("[\\w.-]+\\.(png|jpg)") && state.refersTo("/files/" + name)) {
			data = drawn.computeIfAbsent(name, StubServer::draw);
		}
		if (data == null) {
			send(ex, 404, "text/plain", "no such file".getBytes(StandardCharsets.UTF_8));
			return;
		}
		String type = name.endsWith(".png") ? "image/png" : name.endsWith(".apk")
				? "application/vnd.android.package-archive" : "image/jpeg";
		String range = ex.getRequestHeaders().getFirst("Range");
		int status = 200, from = 0, to = data.length - 1;
		if (range != null && range.matches("bytes=\\d+-\\d*")) {
			String[] ends = range.substring(6).split("-", -1);
			from = (int) Math.min(Long.parseLong(ends[0]), Integer.MAX_VALUE);
			if (!ends[1].isEmpty()) {
				to = (int) Math.min(Long.parseLong(ends[1]), data.length - 1);
			}
			if (from >= data.length || from > to) {
				ex.getResponseHeaders().set("Content-Range", "bytes */" + data.length);
				send(ex, 416, "text/plain", new byte[0]);
				return;
			}
			status = 206;
			ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + data.length);
		}
		System.out.println("[http] " + ex.getRequestMethod() + " /files/" + name + (range == null ? "" : " " + range)
				+ " -> " + status);
		byte[] part = new byte[to - from + 1];
		System.arraycopy(data, from, part, 0, part.length);
		ex.getResponseHeaders().set("Accept-Ranges", "bytes");
		send(ex, status, type, part);
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		Headers h = ex.getResponseHeaders();
		h.set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	/**
	 * UploadTask's protocol: "HashCode:h;FileSize:n;Extension:e\r\n", answered "Offset:k" with the
	 * bytes already held for h; then the rest of the file, answered "Success" once all n are here.
	 */
	private static void receiveUpload(Socket socket) {
		String hash = null;
		try (Socket s = socket) {
			s.setSoTimeout(60000);
			InputStream in = new BufferedInputStream(s.getInputStream());
			OutputStream out = s.getOutputStream();
			Map<String, String> header = new HashMap<String, String>();
			for (String field : readLine(in).split(";")) {
				int colon = field.indexOf(':');
				if (colon > 0) {
					header.put(field.substring(0, colon).trim(), field.substring(colon + 1).trim());
				}
			}
			hash = header.get("HashCode");
			String extension = header.get("Extension");
			long size;
			try {
				size = Long.parseLong(header.get("FileSize"));
			} catch (NumberFormatException e) {
				size = -1;
			}
			if (hash == null || !hash.matches("[\\w-]+") || extension == null || !extension.matches("\\w+")
					|| size <= 0 || size > 64L * 1024 * 1024) {
				out.write("Error:bad header\r\n".getBytes(StandardCharsets.UTF_8));
				return;
			}
			StubState.Upload u;
			synchronized (state) {
				u = state.uploads.get(hash);
				if (u == null || u.size != size) {
					u = new StubState.Upload(size, extension.toLowerCase());
					state.uploads.put(hash, u);
				}
			}
			long offset = Math.min(u.length(), size);
			out.write(("Offset:" + offset + "\r\n").getBytes(StandardCharsets.UTF_8));
			out.flush();
			byte[] buf = new byte[8192];
			while (u.length() < size) {
				int n = in.read(buf, 0, (int) Math.min(buf.length, size - u.length()));
				if (n < 0) {
					break;
				}
				u.append(buf, n);
			}
			if (u.length() >= size) {
				out.write("Success\r\n".getBytes(StandardCharsets.UTF_8));
				out.flush();
				System.out.println("[upload] " + hash + "." + extension + " complete, " + size + " bytes (from " + offset + ")");
			} else {
				System.out.println("[upload] " + hash + " cut off at " + u.length() + " of " + size);
			}
		} catch (IOException e) {
			System.out.println("[upload] " + hash + " cut off: " + e.getMessage());
		}
	}

	private static String readLine(InputStream in) throws IOException {
		ByteArrayOutputStream line = new ByteArrayOutputStream();
		int b;
		while ((b = in.read()) != -1 && b != '\n' && line.size() < 4096) {
			if (b != '\r') {
				line.write(b);
			}
		}
		return line.toString(StandardCharsets.UTF_8);
	}

	/** The APK the version answer names: a zip of the given size, the same bytes every time. */
	static byte[] makeApk(int size) {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream(size + 1024);
			try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
				zip.putNextEntry(new ZipEntry("AndroidManifest.xml"));
				zip.write("<manifest package=\"com.melvevia.android.driving.coach\"/>".getBytes(StandardCharsets.UTF_8));
				zip.putNextEntry(new ZipEntry("classes.dex"));
				byte[] filler = new byte[Math.max(0, size - 400)];
				new Random(size).nextBytes(filler);
				zip.write(filler);
			}
			return bytes.toByteArray();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	/** A square JPEG thumbnail (200 px) of an uploaded image, or null when it is no image. */
	static byte[] thumbnail(byte[] image) {
		try {
			BufferedImage src = ImageIO.read(new ByteArrayInputStream(image));
			if (src == null) {
				return null;
			}
			int side = Math.min(src.getWidth(), src.getHeight());
			BufferedImage thumb = new BufferedImage(200, 200, BufferedImage.TYPE_INT_RGB);
			Graphics2D g = thumb.createGraphics();
			g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
			g.drawImage(src, 0, 0, 200, 200, (src.getWidth() - side) / 2, (src.getHeight() - side) / 2,
					(src.getWidth() + side) / 2, (src.getHeight() + side) / 2, Color.WHITE, null);
			g.dispose();
			return encode(thumb, "jpg");
		} catch (Exception e) {
			return null;
		}
	}

	/** Draws the image a seed path names: photos 800x600, thumbnails 200x200, avatars 120x120. */
	private static byte[] draw(String name) {
		int w = 120, h = 120;
		if (name.contains("thumb")) {
			w = h = 200;
		} else if (name.startsWith("photo")) {
			w = 800;
			h = 600;
		}
		BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		Random r = new Random(name.replace("-thumb", "").hashCode());
		g.setColor(new Color(r.nextInt(0xffffff)));
		g.fillRect(0, 0, w, h);
		g.setColor(new Color(r.nextInt(0xffffff)));
		g.fillOval(w / 4, h / 4, w / 2, h / 2);
		g.dispose();
		return encode(img, name.endsWith(".png") ? "png" : "jpg");
	}

	private static byte[] encode(BufferedImage img, String format) {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			ImageIO.write(img, format, out);
			return out.toByteArray();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}
}
