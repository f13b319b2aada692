/*
 * Stand-in for the app's cloud server: accounts (register, activation mail, zone lookup, sign-in,
 * password reset by mailed code), the country list for registration, and firmware information for
 * NVRs and cameras. The app reaches it through fscloud.CloudURL / CloudAPI.
 *
 * A small in-memory HTTP server on loopback (com.sun.net.httpserver). start() binds a free port,
 * points CloudURL at it (system property CloudURL.SERVER_PROPERTY) and returns the base URL;
 * stop() shuts it down. Each start() begins with no accounts or firmware. Replies are
 * built from the state it keeps, in the JSON the app's parsers read ({"errorCode": "" or a
 * six-digit code as a string, ...}, always HTTP 200). Mails the real server would send go to an
 * in-memory outbox that tests read (outbox(), lastCode()). setUpgrading(true) refuses every API
 * call with the system-upgrade code 000066 until it is set back to false.
 *
 * Paths (each also under the zone prefixes CloudURL.HOST_CN and HOST_FOREIGN):
 *   /api/user/zone, /api/user/login, /api/user/register, /api/user/activation/resend,
 *   /api/country/list, /api/user/password/code, /api/user/password/code/verify,
 *   /api/user/password/reset, /api/firmware/nvr, /api/firmware/ipc,
 *   /pages/protocol/{cn,com}/{zh,en}.html
 */
package stubs.cloud;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.zendevo.foscamnvr.fscloud.CloudURL;

import java.io.IOException;
import java.io.OutputStream;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class CloudServer {

	/** Token lifetime the sign-in reply states (the app never refreshes tokens). */
	private static final long TOKEN_TTL = 30L * 24 * 3600 * 1000;
	private static final long RESET_CODE_TTL = 30L * 60 * 1000;
	/** Wrong reset codes after which the code is locked */
	private static final int MAX_CODE_ATTEMPTS = 10;
	/** The app's own e-mail check (Register_1) */
	private static final String EMAIL = "\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*";
	/** Countries offered for registration, in this order: code, English name, Chinese name, zone. */
	private static final String[][] COUNTRIES = { { "US", "United States", "美国", "com" },
			{ "GB", "United Kingdom", "英国", "com" }, { "DE", "Germany", "德国", "com" },
			{ "FR", "France", "法国", "com" }, { "ES", "Spain", "西班牙", "com" },
			{ "CN", "China", "中国", "cn" } };

	/** A mail the server sent: kind "activation" or "reset", with its code, in language lang. */
	public static final class Mail {
		public final String to, kind, code, lang;

		Mail(String to, String kind, String code, String lang) {
			this.to = to;
			this.kind = kind;
			this.code = code;
			this.lang = lang;
		}
	}

	private static final class User {
		String username, salt, passwordHash, zone, openId, resetCode;
		int status; // 0 waiting for activation, 1 active
		long resetExpires;
		int failedAttempts;
	}

	private static final class Firmware {
		String model, hardwareVersion, version, downloadUri; // NVR: version as "2.2.0.5"
		int type; // camera: 1 system, 2 application
		String[] segments; // camera: version1..version4 as sent
		int[] key; // camera: version1, version3, version4, patch (the parts the app compares)
		String name, descEn, descZh;
	}

	/** A failure reply: errorCode and errorMessage. */
	private static final class Fail extends RuntimeException {
		final String code;

		Fail(String code, String message) {
			super(message);
			this.code = code;
		}
	}

	private static final SecureRandom random = new SecureRandom();
	private static HttpServer server;
	/** While true, every API call is refused with the system-upgrade code, as during maintenance */
	private static boolean upgrading;
	private static final Map<String, User> users = new LinkedHashMap<String, User>();
	private static final List<Firmware> nvrFirmware = new ArrayList<Firmware>();
	private static final List<Firmware> ipcFirmware = new ArrayList<Firmware>();
	private static final List<Mail> outbox = new ArrayList<Mail>();

	private CloudServer() {
	}

	/** Starts an empty server on a free loopback port, points CloudURL at it and returns its base URL. */
	public static synchronized String start() throws IOException {
		stop();
		users.clear();
		nvrFirmware.clear();
		ipcFirmware.clear();
		outbox.clear();
		upgrading = false;
		InetAddress loopback = InetAddress.getLoopbackAddress();
		server = HttpServer.create(new InetSocketAddress(loopback, 0), 0);
		server.createContext("/", CloudServer::handle);
		server.start();
		String host = loopback.getHostAddress();
		String base = "http://" + (loopback instanceof Inet6Address ? "[" + host + "]" : host) + ":"
				+ server.getAddress().getPort();
		System.setProperty(CloudURL.SERVER_PROPERTY, base);
		return base;
	}

	public static synchronized void stop() {
		if (server != null) {
			server.stop(0);
			server = null;
			System.clearProperty(CloudURL.SERVER_PROPERTY);
		}
	}

	/** Starts (true) or ends (false) a system upgrade of the server. */
	public static synchronized void setUpgrading(boolean on) {
		upgrading = on;
	}

	/** Creates an account as registration would (zone "cn" or "com"), activated or waiting for it. */
	public static synchronized void addAccount(String username, String password, String zone, boolean activated) {
		User u = newUser(username);
		setPassword(u, password);
		u.zone = zone;
		u.status = activated ? 1 : 0;
	}

	/** The mails sent so far, oldest first. */
	public static synchronized List<Mail> outbox() {
		return new ArrayList<Mail>(outbox);
	}

	/** The code of the newest mail of this kind ("activation" or "reset") to username, or null. */
	public static synchronized String lastCode(String username, String kind) {
		for (int i = outbox.size() - 1; i >= 0; i--) {
			Mail m = outbox.get(i);
			if (m.to.equalsIgnoreCase(username.trim()) && m.kind.equals(kind)) {
				return m.code;
			}
		}
		return null;
	}

	/**
	 * Offers NVR firmware: for productType model, for hardware version hardwareVersion (null or ""
	 * for any), firmware version like "2.2.0.5", downloaded by the NVR from downloadUri.
	 */
	public static synchronized void addNvrFirmware(String model, String hardwareVersion, String version, String downloadUri) {
		Firmware f = new Firmware();
		f.model = model;
		f.hardwareVersion = hardwareVersion;
		f.version = version;
		f.downloadUri = downloadUri;
		nvrFirmware.add(f);
	}

	/**
	 * Offers camera firmware: model as EIPCModelName's value, type 1 (system) or 2 (application),
	 * version "v1.v2.v3.v4" with an optional "_pN" patch on an application version.
	 */
	public static synchronized void addIpcFirmware(String model, int type, String version, String name,
			String descEn, String descZh, String downloadUri) {
		String[] s = version.split("\\.");
		if ((type != 1 && type != 2) || s.length != 4) {
			throw new IllegalArgumentException("type 1 or 2 and a version v1.v2.v3.v4 expected");
		}
		int p = s[3].toLowerCase(Locale.ROOT).indexOf("_p");
		Firmware f = new Firmware();
		f.model = model;
		f.type = type;
		f.segments = s;
		f.key = new int[] { Integer.parseInt(s[0]), Integer.parseInt(s[2]),
				Integer.parseInt(p < 0 ? s[3] : s[3].substring(0, p)),
				type == 2 && p >= 0 ? Integer.parseInt(s[3].substring(p + 2)) : 0 };
		f.name = name;
		f.descEn = descEn;
		f.descZh = descZh == null ? descEn : descZh;
		f.downloadUri = downloadUri;
		ipcFirmware.add(f);
	}

	private static void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		String route = path.replaceFirst("^(" + CloudURL.HOST_CN + "|" + CloudURL.HOST_FOREIGN + ")(?=/)", "");
		String zone = path.startsWith(CloudURL.HOST_CN + "/") ? "cn" : "com";
		int status = 200;
		String type = "application/json; charset=utf-8";
		String body;
		if (route.startsWith("/api/")) {
			JSONObject reply;
			try {
				Map<String, String> params = params(exchange);
				synchronized (CloudServer.class) {
					reply = api(route, zone, params);
				}
			} catch (Fail f) {
				reply = reply(f.code, f.getMessage());
			} catch (Exception e) {
				reply = reply("000099", "system error: " + e);
			}
			body = reply.toString();
		} else if (route.matches("/pages/protocol/(cn|com)/(zh|en)\\.html")) {
			type = "text/html; charset=utf-8";
			// Every zone and language in the path gets the same English page here, while the real
			// server's separate zh and en pages differ by language.
			body = "<html><body><h1>Terms of use</h1><p>By registering you agree to keep your account "
					+ "details safe and to use the service only for your own devices.</p></body></html>";
		} else {
			status = 404;
			type = "text/plain; charset=utf-8";
			body = "not found: " + path;
		}
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, bytes.length);
		OutputStream out = exchange.getResponseBody();
		out.write(bytes);
		out.close();
	}

	/** Answers one API call; a refused call throws Fail. */
	private static JSONObject api(String route, String requestZone, Map<String, String> p) throws JSONException {
		long now = System.currentTimeMillis();
		if (upgrading) {
			throw new Fail("000066", "system upgrade in progress");
		}
		switch (route) {
		case "/api/user/zone": {
			User u = users.get(key(need(p, "username")));
			JSONObject data = new JSONObject().put("exists", u != null);
			if (u != null) {
				data.put("status", u.status).put("zone", u.zone);
			}
			return ok(data);
		}
		case "/api/user/login": {
			User u = user(p);
			if (!u.passwordHash.equals(hash(u.salt, p.get("password")))) {
				throw new Fail("030061", "password not match");
			}
			if (u.status != 1) {
				throw new Fail("030080", "account not activated");
			}
			// The tokens are fresh random hex that this stub never stores, so no call here ever
			// checks them. A real sign-in service issues tokens that it accepts again later.
			return ok(new JSONObject().put("openId", u.openId).put("accessToken", hex(32))
					.put("refreshToken", hex(32)).put("expiresIn", (int) (TOKEN_TTL / 1000)));
		}
		case "/api/user/register": {
			String name = need(p, "username");
			String pwd = p.get("password");
			String zone = empty(p.get("zone")) ? requestZone : p.get("zone").toLowerCase(Locale.ROOT);
			if (!name.matches(EMAIL) || !validPassword(pwd) || !(zone.equals("cn") || zone.equals("com"))) {
				throw new Fail("000006", "invalid username, password or zone");
			}
			User u = users.get(key(name));
			if (u != null && u.status == 1) {
				throw new Fail("020081", "account exists and is activated");
			}
			boolean again = u != null;
			if (u == null) {
				u = newUser(name);
			}
			setPassword(u, pwd);
			u.zone = zone;
			sendActivation(u, p.get("lang"));
			if (again) {
				throw new Fail("020012", "account exists, activation mail sent again");
			}
			return ok(new JSONObject());
		}
		case "/api/user/activation/resend": {
			User u = user(p);
			if (u.status == 1) {
				throw new Fail("020081", "account is activated");
			}
			sendActivation(u, p.get("lang"));
			return ok(new JSONObject().put("success", true));
		}
		case "/api/country/list": {
			JSONArray list = new JSONArray();
			for (String[] c : COUNTRIES) {
				list.put(new JSONObject().put("code", c[0]).put("nameEn", c[1]).put("nameZh", c[2]).put("zone", c[3]));
			}
			return ok(list);
		}
		case "/api/user/password/code": {
			User u = user(p);
			if (u.status != 1) {
				throw new Fail("020080", "account not activated");
			}
			u.resetCode = digits(6);
			u.resetExpires = now + RESET_CODE_TTL;
			u.failedAttempts = 0;
			outbox.add(new Mail(u.username, "reset", u.resetCode, p.get("lang")));
			return ok(new JSONObject());
		}
		case "/api/user/password/code/verify": {
			User u = user(p);
			String code = need(p, "code");
			if (u.failedAttempts >= MAX_CODE_ATTEMPTS) {
				throw new Fail("020062", "reset code wrong too many times");
			}
			boolean yes = u.resetCode != null && now <= u.resetExpires && u.resetCode.equals(code);
			if (!yes) {
				u.failedAttempts++;
			}
			return ok(new JSONObject().put("yes", yes)); // the code stays valid for the reset itself
		}
		case "/api/user/password/reset": {
			User u = user(p);
			if (u.status != 1) {
				throw new Fail("020080", "account not activated");
			}
			if (u.failedAttempts >= MAX_CODE_ATTEMPTS) {
				throw new Fail("020062", "reset code wrong too many times");
			}
			if (u.resetCode == null || now > u.resetExpires || !u.resetCode.equals(p.get("code"))) {
				u.failedAttempts++;
				throw new Fail("020060", "reset code invalid");
			}
			if (!validPassword(p.get("password"))) {
				throw new Fail("000006", "password must have 6 to 50 characters");
			}
			setPassword(u, p.get("password"));
			u.resetCode = null;
			return ok(new JSONObject());
		}
		case "/api/firmware/nvr": {
			// version is "hardware_firmware"; "nothing newer" is firmware:null, never an error
			String model = p.get("model");
			String version = p.get("version");
			Firmware best = null;
			if (model != null && version != null && version.contains("_")) {
				String hw = version.substring(0, version.indexOf('_'));
				String fw = version.substring(version.indexOf('_') + 1);
				for (Firmware f : nvrFirmware) {
					if (f.model.equals(model) && (empty(f.hardwareVersion) || f.hardwareVersion.equals(hw))
							&& compareVersion(f.version, fw) > 0
							&& (best == null || compareVersion(f.version, best.version) > 0)) {
						best = f;
					}
				}
			}
			return ok(null).put("firmware", best == null ? JSONObject.NULL
					: new JSONObject().put("downloadUri", best.downloadUri).put("version", best.version));
		}
		case "/api/firmware/ipc": {
			// newer system firmware first, then newer application firmware, each newest first; the
			// app uses the first entry. None newer is firmwareList:null (an empty list stalls the app).
			int[] sys = { number(p.get("sysV1"), 0), number(p.get("sysV3"), 0), number(p.get("sysV4"), 0), 0 };
			int[] app = { number(p.get("appV1"), 0), number(p.get("appV3"), 0), number(p.get("appV4"), 0),
					number(p.get("appPatch"), 0) };
			List<Firmware> found = new ArrayList<Firmware>();
			for (Firmware f : ipcFirmware) {
				if (f.model.equals(p.get("model")) && compareKey(f.key, f.type == 1 ? sys : app) > 0) {
					found.add(f);
				}
			}
			found.sort((a, b) -> a.type != b.type ? a.type - b.type : compareKey(b.key, a.key));
			JSONArray list = new JSONArray();
			for (Firmware f : found) {
				list.put(new JSONObject().put("sysType", f.type == 1).put("type", f.type).put("name", f.name)
						.put("version1", f.segments[0]).put("version2", f.segments[1])
						.put("version3", f.segments[2]).put("version4", f.segments[3])
						.put("desc", new JSONObject().put("zh", f.descZh).put("en", f.descEn))
						.put("downloadUri", f.downloadUri));
			}
			return ok(null).put("firmwareList", found.isEmpty() ? JSONObject.NULL : list);
		}
		default:
			throw new Fail("009999", "no such api: " + route);
		}
	}

	private static JSONObject reply(String errorCode, String errorMessage) {
		try {
			return new JSONObject().put("errorCode", errorCode).put("errorMessage", errorMessage);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	/** A success reply carrying data (none when null) */
	private static JSONObject ok(Object data) throws JSONException {
		JSONObject reply = reply("", "");
		return data == null ? reply : reply.put("data", data);
	}

	/** Query parameters and, for a form body, its fields */
	private static Map<String, String> params(HttpExchange exchange) throws IOException {
		Map<String, String> params = new HashMap<String, String>();
		String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		for (String part : (exchange.getRequestURI().getRawQuery() + "&" + body).split("&")) {
			int eq = part.indexOf('=');
			if (eq > 0) {
				params.put(URLDecoder.decode(part.substring(0, eq), "UTF-8"),
						URLDecoder.decode(part.substring(eq + 1), "UTF-8"));
			}
		}
		return params;
	}

	private static String need(Map<String, String> p, String name) {
		if (empty(p.get(name))) {
			throw new Fail("000006", "missing " + name);
		}
		return p.get(name).trim();
	}

	private static User user(Map<String, String> p) {
		User u = users.get(key(need(p, "username")));
		if (u == null) {
			throw new Fail("020010", "username not exists");
		}
		return u;
	}

	private static User newUser(String username) {
		User u = new User();
		u.username = username.trim();
		u.openId = hex(16);
		users.put(key(username), u);
		return u;
	}

	private static void setPassword(User u, String password) {
		u.salt = hex(16);
		u.passwordHash = hash(u.salt, password);
	}

	private static void sendActivation(User u, String lang) {
		outbox.add(new Mail(u.username, "activation", digits(6), lang));
	}

	private static String hash(String salt, String password) {
		try {
			byte[] d = MessageDigest.getInstance("SHA-256").digest(
					(salt + (password == null ? "" : password)).getBytes(StandardCharsets.UTF_8));
			StringBuilder sb = new StringBuilder();
			for (byte b : d) {
				sb.append(String.format("%02x", b));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private static String hex(int bytes) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < bytes; i++) {
			sb.append(String.format("%02x", random.nextInt(256)));
		}
		return sb.toString();
	}

	private static String digits(int n) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < n; i++) {
			sb.append(random.nextInt(10));
		}
		return sb.toString();
	}

	private static String key(String username) {
		return username.trim().toLowerCase(Locale.ROOT);
	}

	private static boolean empty(String s) {
		return s == null || s.trim().isEmpty();
	}

	private static boolean validPassword(String pwd) {
		return pwd != null && pwd.length() >= 6 && pwd.length() <= 50;
	}

	private static int number(String s, int otherwise) {
		try {
			return Integer.parseInt(s.trim());
		} catch (Exception e) {
			return otherwise;
		}
	}

	/** Dot-separated versions, part by part: numbers as numbers, other text as text, a missing part as 0 */
	private static int compareVersion(String a, String b) {
		String[] x = a.split("\\.");
		String[] y = b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			String s = i < x.length ? x[i] : "0";
			String t = i < y.length ? y[i] : "0";
			int c = s.matches("\\d{1,18}") && t.matches("\\d{1,18}") ? Long.compare(Long.parseLong(s), Long.parseLong(t))
					: s.compareTo(t);
			if (c != 0) {
				return c;
			}
		}
		return 0;
	}

	private static int compareKey(int[] a, int[] b) {
		for (int i = 0; i < a.length; i++) {
			if (a[i] != b[i]) {
				return Integer.compare(a[i], b[i]);
			}
		}
		return 0;
	}
}
