/*
 * Stand-in for the Wi-Fi camera device, for the tests and the start command. It speaks the
 * camera's protocol on port 8196 and computes every answer from its own state (controls,
 * resolution, Wi-Fi settings, battery):
 *   - HTTP on ip:8196: the root page (the HTTP firmware answers "Server: OstecWireless" and "Ver";
 *     the UDP firmware streams there instead), "/?action=stream" (MJPEG of generated JPEG frames),
 *     "/input_0.json", "/?action=command_ng...", and the .cgi pages;
 *   - UDP on the wildcard address port 8196 (so it also gets the app's discovery broadcast) and on
 *     ip:8196, replying from ip to the sender: "echo", "batt" and the W5Data control frames.
 * It only listens on ip (and the UDP wildcard) and only sends to the sender of a request.
 * Tests: try (CameraStandIn cam = new CameraStandIn("127.0.0.1", true)) { cam.start(); ... }
 * Standalone, until killed: java -cp <test classes> standin.CameraStandIn [ip] [--udp]
 * (ip defaults to 127.0.0.1; --udp plays the UDP firmware, otherwise the HTTP firmware).
 */
package standin;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;

public class CameraStandIn implements AutoCloseable {
	public static final int PORT = 8196;
	/** Resolution names in the UDP firmware's index order (the pix byte of a 0xD1 frame). */
	public static final String[] RESOLUTIONS = { "320x240", "640x480", "800x600", "1024x768", "1280x720",
			"1280x960", "1280x1024", "1600x1200", "1920x1080" };
	private static final String BOUNDARY = "boundarydonotcross";
	private static final byte[] OK = "ok".getBytes(StandardCharsets.US_ASCII);

	private record Control(String name, int id, int min, int max, int def, int step) {
	}

	/** The camera's controls (ids are the V4L2 control ids the app uses). */
	private static final Control[] CONTROLS = {
			new Control("Brightness", 9963776, 0, 255, 110, 1),
			new Control("Contrast", 9963777, 0, 255, 32, 1),
			new Control("Focus (absolute)", 10094858, 0, 255, 0, 1),
			new Control("Saturation", 9963778, 0, 255, 32, 1),
			new Control("White Balance Temperature", 9963802, 2800, 6500, 4650, 1),
			new Control("Backlight Compensation", 9963804, 0, 2, 0, 1),
			new Control("Power Line Frequency", 9963800, 0, 2, 1, 1),
			new Control("Focus, Auto", 10094860, 0, 1, 1, 1),
			new Control("Zoom, Absolute", 10094861, 0, 3, 0, 1),
			new Control("Exposure, Auto", 10094849, 0, 3, 3, 1),
			new Control("Exposure (Absolute)", 10094850, 3, 2047, 250, 1),
			new Control("White Balance Temperature, Auto", 9963788, 0, 1, 1, 1),
			new Control("Rotate", 9963810, -2, 2, 0, 1),
			new Control("Pan,Absolute", 10094856, -40, 40, 0, 1),
			new Control("Tilt,Absolute", 10094857, -30, 30, 0, 1),
			new Control("Sharpness", 9963803, 0, 255, 8, 1),
			new Control("Hue", 9963779, -180, 180, 0, 30),
			new Control("Gain", 9963795, 48, 192, 128, 1),
			new Control("Gamma", 9963792, 90, 210, 120, 1) };

	public final String ip;
	public final boolean httpFirmware;
	public volatile String version = "1.0.3";
	/** The resolutions this camera offers, in its list order (the HTTP key is the position). */
	public final List<String> offered = List.of("320x240", "640x480", "1280x720", "1920x1080");
	public volatile String resolution = "640x480";
	/** Control name -> current value. */
	public final Map<String, Integer> controls = new ConcurrentHashMap<>();
	/** The camera's own Wi-Fi name and password. */
	public volatile String ssid = "CAM-STANDIN";
	public volatile String password = "12345678";
	/** AP settings as "Key value" (0xC1 frames), e.g. "Channel" -> "1". */
	public final Map<String, String> apSettings = new ConcurrentHashMap<>();
	public volatile String apClientSsid = "";
	public volatile String apClientPassword = "";
	public volatile boolean apMode = true;
	public final AtomicInteger resets = new AtomicInteger();
	public final AtomicInteger reboots = new AtomicInteger();
	/** The stream's frames to a write, and to a connection before it ends (0: no end). */
	public volatile int framesPerWrite = 1, framesPerStream = 0;
	/** Whether the UDP firmware answers 0xF6 (the current resolution). */
	public volatile boolean answersResolution = true;
	/** Battery state answered to "batt": -1, 0, 1, 2, 3 or 4. */
	public volatile int battery = 3;
	/** Requests received: "HTTP <path?query>" or "UDP <frame>" (e.g. "UDP D3 Brightness=0110", "UDP D1 04 0F"). */
	public final List<String> log = new CopyOnWriteArrayList<>();

	private ServerSocket server;
	private DatagramSocket udpAny;
	private DatagramSocket udpOwn;
	private final Set<Socket> clients = ConcurrentHashMap.newKeySet();
	private volatile boolean closed;

	public CameraStandIn(String ip, boolean httpFirmware) {
		this.ip = ip;
		this.httpFirmware = httpFirmware;
		for (Control c : CONTROLS)
			controls.put(c.name, c.def);
	}

	public void start() throws IOException {
		server = new ServerSocket();
		server.setReuseAddress(true);
		server.bind(new InetSocketAddress(ip, PORT));
		udpAny = new DatagramSocket(null);
		udpAny.setReuseAddress(true);
		udpAny.bind(new InetSocketAddress(PORT));
		udpOwn = new DatagramSocket(null);
		udpOwn.setReuseAddress(true);
		udpOwn.bind(new InetSocketAddress(ip, PORT));
		daemon(this::acceptLoop, "camera-http");
		daemon(() -> udpLoop(udpAny), "camera-udp-any");
		daemon(() -> udpLoop(udpOwn), "camera-udp");
	}

	@Override
	public void close() {
		closed = true;
		closeQuietly(server);
		if (udpAny != null)
			udpAny.close();
		if (udpOwn != null)
			udpOwn.close();
		for (Socket s : clients)
			closeQuietly(s);
	}

	public static void main(String[] args) throws Exception {
		String ip = "127.0.0.1";
		boolean http = true;
		for (String a : args) {
			if (a.equals("--udp"))
				http = false;
			else
				ip = a;
		}
		CameraStandIn cam = new CameraStandIn(ip, http);
		cam.start();
		System.out.println("camera stand-in on " + ip + ":" + PORT + (http ? " (HTTP firmware)" : " (UDP firmware)"));
		Thread.currentThread().join();
	}

	private static void daemon(Runnable r, String name) {
		Thread t = new Thread(r, name);
		t.setDaemon(true);
		t.start();
	}

	private static void closeQuietly(AutoCloseable c) {
		try {
			if (c != null)
				c.close();
		} catch (Exception e) {
		}
	}

	private void reset() {
		for (Control c : CONTROLS)
			controls.put(c.name, c.def);
		resets.incrementAndGet();
	}

	private static int fps(String res) {
		String[] wh = res.split("x");
		int pixels = Integer.parseInt(wh[0]) * Integer.parseInt(wh[1]);
		return pixels <= 640 * 480 ? 30 : pixels <= 1280 * 720 ? 15 : 10;
	}

	/** 0xC1 "Key value"; a key without a space ends where its digits start ("OperationMode0"). */
	private void apSetting(String text) {
		int sp = text.indexOf(' ');
		if (sp < 0)
			sp = text.replaceAll("\\d+$", "").length();
		String key = text.substring(0, sp).trim();
		String value = text.substring(sp).trim();
		apSettings.put(key, value);
		if (key.equals("ApCliEnable"))
			apMode = value.equals("0");
		else if (key.equals("ApCliSsid"))
			apClientSsid = value;
		else if (key.equals("ApCliWPAPSK"))
			apClientPassword = value;
	}

	// ---- UDP ----

	private void udpLoop(DatagramSocket in) {
		byte[] buf = new byte[1500];
		while (!closed) {
			DatagramPacket p = new DatagramPacket(buf, buf.length);
			try {
				in.receive(p);
				byte[] reply = answer(Arrays.copyOf(p.getData(), p.getLength()));
				if (reply != null)
					udpOwn.send(new DatagramPacket(reply, reply.length, p.getSocketAddress()));
			} catch (IOException | RuntimeException e) {
				if (in.isClosed())
					return;
			}
		}
	}

	/** The reply to one datagram, or null for none. */
	private byte[] answer(byte[] d) {
		String raw = new String(d, StandardCharsets.ISO_8859_1);
		if (raw.equals("echo") || raw.equals("batt")) {
			log.add("UDP " + raw);
			return (raw.equals("echo") ? ssid : String.valueOf(battery)).getBytes(StandardCharsets.UTF_8);
		}
		int head = d[0] & 0xFF;
		// Text frames are [head, text..., checksum]; the others [head, pix] or [head, pix, frame, checksum].
		boolean text = head == 0xC1 || head == 0xC2 || head == 0xD3 || head == 0xD7 || head == 0xD9;
		String body = d.length > 2 ? new String(d, 1, d.length - 2, StandardCharsets.UTF_8) : "";
		StringBuilder entry = new StringBuilder(String.format("UDP %02X", head));
		if (text)
			entry.append(' ').append(body);
		else
			for (int i = 1; i < (d.length > 2 ? d.length - 1 : d.length); i++)
				entry.append(String.format(" %02X", d[i] & 0xFF));
		log.add(entry.toString());
		if (httpFirmware)
			return null; // the HTTP firmware is driven over HTTP; it answers only echo and batt
		switch (head) {
		case 0xC2: // "ver"
			byte[] v = version.getBytes(StandardCharsets.US_ASCII);
			byte[] r = Arrays.copyOf(v, v.length + 1);
			r[v.length] = (byte) 0xDC;
			return r;
		case 0xD2: {
			StringBuilder sb = new StringBuilder("[uvc_stream]\nformats}\n");
			for (String res : offered) {
				String[] wh = res.split("x");
				sb.append("{ discrete: width = ").append(wh[0]).append(", height = ").append(wh[1])
						.append("}:\n1/").append(fps(res)).append('\n');
			}
			return sb.append("{pixelformat MJPG}").toString().getBytes(StandardCharsets.US_ASCII);
		}
		case 0xF6:
			return answersResolution ? resolution.getBytes(StandardCharsets.US_ASCII) : null;
		case 0xD1: {
			int pix = d[1] & 0xFF;
			if (pix < RESOLUTIONS.length && offered.contains(RESOLUTIONS[pix]))
				resolution = RESOLUTIONS[pix];
			return OK;
		}
		case 0xD3: { // "Key=0000"
			int eq = body.lastIndexOf('=');
			String name = body.substring(0, Math.max(eq, 0));
			if (eq < 0 || !controls.containsKey(name))
				return "error".getBytes(StandardCharsets.US_ASCII);
			controls.put(name, Integer.parseInt(body.substring(eq + 1).trim()));
			return OK;
		}
		case 0xFE:
			reset();
			return OK;
		case 0xD9:
			ssid = body;
			return OK;
		case 0xD7:
			password = body;
			return OK;
		case 0xC1:
			apSetting(body);
			return OK;
		case 0xDE:
			reboots.incrementAndGet();
			return null; // it restarts; the app does not read a reply
		default:
			return OK;
		}
	}

	// ---- HTTP ----

	private void acceptLoop() {
		while (!closed) {
			try {
				Socket s = server.accept();
				clients.add(s);
				daemon(() -> serve(s), "camera-http-conn");
			} catch (IOException e) {
				if (server.isClosed())
					return;
			}
		}
	}

	private static String readLine(InputStream in) throws IOException {
		StringBuilder sb = new StringBuilder();
		int c;
		while ((c = in.read()) >= 0 && c != '\n') {
			if (c != '\r')
				sb.append((char) c);
		}
		if (c < 0 && sb.length() == 0)
			throw new IOException("closed");
		return sb.toString();
	}

	private void serve(Socket s) {
		try (s) {
			InputStream in = s.getInputStream();
			OutputStream out = s.getOutputStream();
			String[] request = readLine(in).split(" ");
			while (!readLine(in).isEmpty()) {
				// headers are not used
			}
			String target = request.length > 1 ? request[1] : "/";
			log.add("HTTP " + target);
			try {
				handle(target, out);
			} catch (RuntimeException e) {
				reply(out, 400, "text/plain", "bad request");
			}
		} catch (IOException e) {
			// client gone
		} finally {
			clients.remove(s);
		}
	}

	/** Query parameters, percent-decoded; empty parts such as a trailing "&" are skipped. */
	private static Map<String, String> params(String query) {
		Map<String, String> p = new HashMap<>();
		for (String part : query.split("&")) {
			if (part.isEmpty())
				continue;
			int eq = part.indexOf('=');
			if (eq < 0)
				p.put(part, "");
			else
				p.put(part.substring(0, eq), URLDecoder.decode(part.substring(eq + 1), StandardCharsets.UTF_8));
		}
		return p;
	}

	private void handle(String target, OutputStream out) throws IOException {
		int q = target.indexOf('?');
		String path = q < 0 ? target : target.substring(0, q);
		String query = q < 0 ? "" : target.substring(q + 1);
		Map<String, String> p = params(query);
		switch (path) {
		case "/":
			String action = p.get("action");
			if ("stream".equals(action) || (!httpFirmware && query.isEmpty())) {
				stream(out);
			} else if ("command_ng".equals(action)) {
				if ("2".equals(p.get("group"))) {
					resolution = offered.get(Integer.parseInt(p.get("value")));
				} else {
					Control c = null;
					for (Control k : CONTROLS)
						if (String.valueOf(k.id).equals(p.get("id")))
							c = k;
					if (c == null) {
						reply(out, 404, "text/plain", "unknown control");
						return;
					}
					controls.put(c.name, Integer.parseInt(p.get("value")));
				}
				reply(out, 200, "text/plain", "ok");
			} else {
				reply(out, 200, "text/html", "<html><body>camera</body></html>");
			}
			return;
		case "/input_0.json":
			reply(out, 200, "application/json", inputJson());
			return;
		case "/getstatus.cgi":
			reply(out, 200, "application/json", "{\"ssid\":" + q(ssid) + "}");
			return;
		case "/getaplist.cgi":
			reply(out, 200, "application/json",
					"{\"ap\":" + q(apMode ? "0" : "1") + ",\"ip\":" + q(ip) + ",\"ssid\":" + q(apClientSsid) + "}");
			return;
		// The app sends no reboot over HTTP after these: the HTTP firmware restarts by itself.
		case "/setap.cgi":
			ssid = p.getOrDefault("ssid", ssid);
			password = p.getOrDefault("passwd", password);
			break;
		case "/apmode.cgi":
			apMode = true;
			break;
		case "/setapcli.cgi":
			apClientSsid = p.getOrDefault("ssid", "");
			apClientPassword = p.getOrDefault("passwd", "");
			apMode = false;
			break;
		case "/reset.cgi":
			reset();
			break;
		default:
			reply(out, 404, "text/plain", "not found");
			return;
		}
		reboots.incrementAndGet();
		reply(out, 200, "text/plain", "ok");
	}

	private static String q(String s) {
		return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
	}

	private String inputJson() {
		StringBuilder sb = new StringBuilder("{\"formats\":[{\"name\":\"MJPG\",\"current\":\"true\",\"currentResolution\":\"");
		sb.append(offered.indexOf(resolution)).append("\",\"resolutions\":{");
		for (int i = 0; i < offered.size(); i++)
			sb.append(i == 0 ? "" : ",").append('"').append(i).append("\":").append(q(offered.get(i)));
		sb.append("}}],\"controls\":[");
		for (int i = 0; i < CONTROLS.length; i++) {
			Control c = CONTROLS[i];
			sb.append(i == 0 ? "" : ",").append("{\"id\":\"").append(c.id).append("\",\"name\":").append(q(c.name))
					.append(",\"min\":").append(c.min).append(",\"max\":").append(c.max)
					.append(",\"value\":").append(controls.get(c.name)).append(",\"default\":").append(c.def)
					.append(",\"step\":").append(c.step).append('}');
		}
		return sb.append("]}").toString();
	}

	private String headers(int code, String type) {
		return "HTTP/1.0 " + code + (code == 200 ? " OK" : code == 404 ? " Not Found" : " Bad Request") + "\r\n"
				+ (httpFirmware ? "Server: OstecWireless\r\nVer: " + version + "\r\n" : "")
				+ "Connection: close\r\nCache-Control: no-cache\r\nContent-Type: " + type + "\r\n";
	}

	private void reply(OutputStream out, int code, String type, String body) throws IOException {
		byte[] b = body.getBytes(StandardCharsets.UTF_8);
		out.write((headers(code, type) + "Content-Length: " + b.length + "\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
		out.write(b);
		out.flush();
	}

	/** MJPEG at about 15 fps until the client goes away, the stand-in closes or framesPerStream frames are sent. */
	private void stream(OutputStream out) throws IOException {
		out.write((headers(200, "multipart/x-mixed-replace;boundary=" + BOUNDARY) + "\r\n")
				.getBytes(StandardCharsets.ISO_8859_1));
		long next = System.nanoTime();
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		for (int n = 0; !closed && (framesPerStream == 0 || n < framesPerStream); n++) {
			byte[] jpeg = frame(n);
			String part = "--" + BOUNDARY + "\r\nContent-Type: image/jpeg\r\nContent-Length: " + jpeg.length + "\r\n";
			// The app scans 1500-byte reads for FF D9 and misses one split across two reads.
			if ((b.size() + part.length() + 2 + jpeg.length - 1) % 1500 == 0)
				part += "X-Pad: 0\r\n";
			b.write((part + "\r\n").getBytes(StandardCharsets.ISO_8859_1));
			b.write(jpeg);
			b.write("\r\n".getBytes(StandardCharsets.ISO_8859_1));
			if ((n + 1) % framesPerWrite != 0)
				continue;
			out.write(b.toByteArray());
			out.flush();
			b.reset();
			next += framesPerWrite * 1_000_000_000L / 15;
			long wait = (next - System.nanoTime()) / 1_000_000;
			if (wait > 0) {
				try {
					Thread.sleep(wait);
				} catch (InterruptedException e) {
					return;
				}
			}
		}
	}

	/** Segments a..g of a seven-segment digit, per digit. */
	private static final int[] DIGITS = { 0x3F, 0x06, 0x5B, 0x4F, 0x66, 0x6D, 0x7D, 0x07, 0x7F, 0x6F };

	/** Frame n at the current resolution scaled into 320x240: its colour and drawn counter change with n. */
	private byte[] frame(int n) throws IOException {
		String[] wh = resolution.split("x");
		int w = Integer.parseInt(wh[0]), h = Integer.parseInt(wh[1]);
		double scale = Math.min(1, Math.min(320.0 / w, 240.0 / h));
		w = (int) (w * scale);
		h = (int) (h * scale);
		BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setColor(Color.getHSBColor((n % 90) / 90f, 0.6f, 0.8f));
		g.fillRect(0, 0, w, h);
		g.setColor(Color.WHITE);
		String digits = String.valueOf(n);
		int sw = 16, t = 4, x = 10, y = 10;
		for (char ch : digits.toCharArray()) {
			int mask = DIGITS[ch - '0'];
			int[][] seg = { { 0, 0, sw, t }, { sw - t, 0, t, sw }, { sw - t, sw, t, sw }, { 0, 2 * sw - t, sw, t },
					{ 0, sw, t, sw }, { 0, 0, t, sw }, { 0, sw - t / 2, sw, t } };
			for (int i = 0; i < 7; i++)
				if ((mask & (1 << i)) != 0)
					g.fillRect(x + seg[i][0], y + seg[i][1], seg[i][2], seg[i][3]);
			x += sw + 8;
		}
		g.dispose();
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		ImageIO.write(img, "jpg", b);
		return b.toByteArray();
	}
}
