// Stands in for the NVR (network video recorder) on the LAN that the app reaches through the
// native SDK: one simulated device with its accounts, cameras, stream settings, recordings and the
// SDK sessions opened on it. ShadowFosNVRJNI hands every native call to the device returned by get().
package stubs.nvr;

import android.util.Log;

import com.daltavia.nvr.sdk.EventID;
import com.daltavia.nvr.sdk.FosEvet_Data;
import com.daltavia.nvr.sdk.FrameData;
import com.daltavia.nvr.sdk.NVR_Node;
import com.daltavia.nvr.sdk.SearchNodeResp;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.InterfaceAddress;
import java.net.NetworkInterface;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * One NVR. Tests read and change its public state (accounts, names, cameras, recordings) and see
 * what the app did to it (log level, P2P proxy, last PTZ command). reset() puts a fresh
 * device with the default set-up in place and drops every session of the old one.
 */
public final class SimulatedNVR {

	private static final String TAG = "SimulatedNVR";

	/** Login results, as the app's login screens tell them apart. */
	static final int LOGIN_OK = 0;
	static final int LOGIN_FAIL = -1;
	static final int LOGIN_TOO_MANY_USERS = -2;
	static final int LOGIN_NO_USER = -3;
	static final int LOGIN_BAD_PASSWORD = -4;
	static final int LOGIN_USER_LOCKED = -8;

	/** CGI results: "0" done, "-1" the camera cannot do it, "-2" the user lacks the right, "-3" bad arguments. */
	static final int CGI_OK = 0;
	static final int CGI_FAILED = -1;
	static final int CGI_NO_RIGHT = -2;
	static final int CGI_BAD_ARG = -3;

	/** Pause and resume of a playback report success as -256. */
	static final int PLAYBACK_CMD_OK = -256;
	/** GetPBVideoData returns this with the last frame of the last recording. */
	static final int PLAYBACK_END = 69;

	/** NVR upgrade failures (event 98), from the codes the app recognises. */
	static final int UPGRADE_DOWNLOAD_FAILED = -116;
	static final int UPGRADE_BAD_IMAGE = -117;
	static final int UPGRADE_WRONG_PRODUCT = -118;

	public static final int RIGHT_VISITOR = 0;
	public static final int RIGHT_OPERATOR = 1;
	public static final int RIGHT_ADMIN = 2;

	/** Recording types, the bits of the app's record type masks. */
	public static final int RECORD_SCHEDULE = 1;
	public static final int RECORD_MANUAL = 2;
	public static final int RECORD_MOTION = 4;
	public static final int RECORD_IO_ALARM = 8;

	/** Wrong passwords in a row after which an account is locked. */
	static final int MAX_FAILED_LOGINS = 5;
	/** Frames are generated at a tenth of the stream resolution, e.g. 128x72 for 1280x720. */
	static final int FRAME_SCALE = 10;
	/** How long a call without data waits before it says so, like the SDK's own short waits. */
	static final long POLL_MS = 20;
	/** A connection attempt to an address where no NVR answers. */
	static final long CONNECT_ATTEMPT_MS = 100;
	/** A session whose client has made no call for this long is dropped when room is needed. */
	static final long KEEPALIVE_TIMEOUT_MS = 30000;
	/** Days of recordings (today included) the default set-up holds. */
	static final int RECORDED_DAYS = 7;
	static final int DEFAULT_CHANNELS = 8;

	private static final AtomicInteger NEXT_HANDLE = new AtomicInteger(1);
	private static SimulatedNVR current = new SimulatedNVR(DEFAULT_CHANNELS);

	public static synchronized SimulatedNVR get() {
		return current;
	}

	/** A fresh device with the default set-up and eight channels. */
	public static SimulatedNVR reset() {
		return reset(DEFAULT_CHANNELS);
	}

	/** A fresh device with the default set-up and the given number of channels. */
	public static synchronized SimulatedNVR reset(int channelCount) {
		current.shutdown();
		current = new SimulatedNVR(channelCount);
		return current;
	}

	public static final class Account {
		public volatile String user;
		public volatile String password;
		public volatile int right;
		public volatile boolean locked;
		int failedLogins;

		public Account(String user, String password, int right) {
			this.user = user;
			this.password = password;
			this.right = right;
		}
	}

	public static final class StreamParams {
		public volatile int resWidth;
		public volatile int resHeight;
		/** Bits per second. */
		public volatile int bitRate;
		public volatile int frameRate;
		public volatile int gop;
		public volatile int isVbr;

		StreamParams(int resWidth, int resHeight, int bitRate, int frameRate, int gop) {
			this.resWidth = resWidth;
			this.resHeight = resHeight;
			this.bitRate = bitRate;
			this.frameRate = frameRate;
			this.gop = gop;
		}

		public int frameWidth() {
			return Math.max(8, resWidth / FRAME_SCALE);
		}

		public int frameHeight() {
			return Math.max(8, resHeight / FRAME_SCALE);
		}

		int frameIntervalMs() {
			return 1000 / Math.max(1, frameRate);
		}
	}

	/** A channel of the NVR and the camera (IPC) attached to it. */
	public static final class Channel {
		public final int index;
		/** A camera is attached (getIPCList isEnable). */
		public volatile boolean connected;
		/** The attached camera answers (getIPCList status). */
		public volatile boolean online;
		public volatile String name;
		public volatile String model;
		public volatile String ipAddr;
		public volatile String appVer;
		public volatile String sysVer;
		public volatile int httpPort = 88;
		public volatile int mediaPort = 88;
		/** One digit; 8 and up is a 4K sensor. */
		public volatile int sensorType = 1;
		/** 1 if the camera can pan and tilt. */
		public volatile int ptFlag;
		public volatile boolean mirror;
		public volatile boolean flip;
		/** Background colour (ARGB) of this camera's picture. */
		public volatile int color;
		/** The PTZ command word in effect (a move, zoom or cruise), 0 when the head is still. */
		public volatile int ptzAction;
		public final StreamParams main = new StreamParams(1280, 720, 2097152, 15, 45);
		public final StreamParams sub = new StreamParams(640, 360, 524288, 10, 30);

		Channel(int index) {
			this.index = index;
		}

		StreamParams stream(int streamType) {
			return streamType == 0 ? main : sub;
		}

		boolean streamable() {
			return connected && online;
		}
	}

	/** A recording the NVR holds on its disk, in epoch seconds. */
	public static final class Recording {
		public final int channel;
		public final long start;
		public final long end;
		public final int type;

		public Recording(int channel, long start, long end, int type) {
			this.channel = channel;
			this.start = start;
			this.end = end;
			this.type = type;
		}
	}

	public volatile String devName = "Hall NVR";
	public volatile String productType = "FN7108E";
	public volatile String firmwareVersion = "2.1.2.5";
	public volatile String hardwareVersion = "1.0.1.1";
	public volatile String mac = "02A4C1D3E5F7";
	public volatile String uid;
	public volatile String ip;
	public volatile String ddns;
	public volatile int httpPort = 88;
	public volatile int mediaPort = 88;
	/** Answers the LAN search. */
	public volatile boolean visibleOnLan = true;
	/** Reachable by its UID. */
	public volatile boolean p2pEnabled = true;
	/** The NVR can upgrade itself (ability res1 bit 0). */
	public volatile boolean upgradeAbility = true;
	/** Sessions that may be logged in at once. */
	public volatile int maxSessions = 8;
	/** Milliseconds the NVR's answer to a login takes to come back. */
	public volatile int loginReplyMs;
	public final List<Account> accounts = new CopyOnWriteArrayList<Account>();
	public final List<Channel> channels;
	public final List<Recording> recordings = new CopyOnWriteArrayList<Recording>();

	/** What the app did to the SDK and the NVR. */
	public volatile boolean p2pProxyRunning;
	public volatile int logLevel;
	public volatile int lastPtzCommand = -1;

	private volatile boolean reachable = true;
	private final Map<Integer, NVRSession> sessions = new LinkedHashMap<Integer, NVRSession>();

	private SimulatedNVR(int channelCount) {
		uid = uidFor(mac);
		ip = lanAddress();
		ddns = "nvr-" + mac.substring(6).toLowerCase() + ".ddns.example";
		accounts.add(new Account("admin", "Admin123", RIGHT_ADMIN));
		accounts.add(new Account("guest", "Guest123", RIGHT_VISITOR));
		List<Channel> list = new ArrayList<Channel>();
		for (int i = 0; i < channelCount; i++) {
			Channel c = new Channel(i);
			c.color = VideoFrames.channelColor(i);
			// Four cameras answer, the fifth is attached but offline, the rest of the channels are empty.
			c.connected = i < 5;
			c.online = i < 4;
			if (c.connected) {
				c.name = "Camera " + (i + 1);
				c.model = "FI9900E";
				c.ipAddr = cameraAddress(ip, i);
				c.appVer = "2.21.2.31";
				c.sysVer = "1.11.1.10";
				c.ptFlag = i < 2 ? 1 : 0;
			}
			list.add(c);
		}
		channels = Collections.unmodifiableList(list);
		addDefaultRecordings(System.currentTimeMillis() / 1000);
	}

	// ---------------------------------------------------------------------------------- set-up

	/** Each camera records 20 minutes of every hour, plus a motion, an IO alarm and a manual clip a day. */
	private void addDefaultRecordings(long now) {
		Calendar day = Calendar.getInstance();
		day.setTimeInMillis(now * 1000);
		day.set(Calendar.HOUR_OF_DAY, 0);
		day.set(Calendar.MINUTE, 0);
		day.set(Calendar.SECOND, 0);
		day.set(Calendar.MILLISECOND, 0);
		day.add(Calendar.DAY_OF_MONTH, -(RECORDED_DAYS - 1));
		for (int d = 0; d < RECORDED_DAYS; d++) {
			long midnight = day.getTimeInMillis() / 1000;
			for (Channel c : channels) {
				if (!c.connected) {
					continue;
				}
				long offset = 60L * c.index;
				for (int hour = 0; hour < 24; hour++) {
					addRecording(c.index, midnight + hour * 3600L + offset, midnight + hour * 3600L + offset + 1200, RECORD_SCHEDULE, now);
				}
				addRecording(c.index, midnight + 10 * 3600 + 1800 + offset, midnight + 10 * 3600 + 1920 + offset, RECORD_MOTION, now);
				addRecording(c.index, midnight + 15 * 3600 + 2700 + offset, midnight + 15 * 3600 + 2820 + offset, RECORD_IO_ALARM, now);
				addRecording(c.index, midnight + 20 * 3600 + 1800 + offset, midnight + 20 * 3600 + 2400 + offset, RECORD_MANUAL, now);
			}
			day.add(Calendar.DAY_OF_MONTH, 1);
		}
	}

	/** Only what has already happened is on the disk; a recording still running ends now. */
	private void addRecording(int channel, long start, long end, int type, long now) {
		if (start < now) {
			recordings.add(new Recording(channel, start, Math.min(end, now), type));
		}
	}

	private static String uidFor(String mac) {
		String hex = UUID.nameUUIDFromBytes(("uid:" + mac).getBytes(StandardCharsets.UTF_8)).toString().replace("-", "");
		return hex.substring(0, 20).toUpperCase();
	}

	/** The address of this machine on its LAN; the loopback address when it has none. */
	private static String lanAddress() {
		try {
			Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
			while (interfaces != null && interfaces.hasMoreElements()) {
				NetworkInterface ni = interfaces.nextElement();
				if (!ni.isUp() || ni.isLoopback()) {
					continue;
				}
				for (InterfaceAddress a : ni.getInterfaceAddresses()) {
					InetAddress address = a.getAddress();
					if (address instanceof Inet4Address && address.isSiteLocalAddress()) {
						return address.getHostAddress();
					}
				}
			}
		} catch (IOException e) {
			Log.w(TAG, "no network interfaces: " + e);
		}
		return InetAddress.getLoopbackAddress().getHostAddress();
	}

	/** Cameras sit on the NVR's subnet, from host 101 up. */
	private static String cameraAddress(String nvrAddress, int channel) {
		return nvrAddress.substring(0, nvrAddress.lastIndexOf('.') + 1) + (101 + channel);
	}

	public Account account(String user) {
		for (Account a : accounts) {
			if (a.user.equals(user)) {
				return a;
			}
		}
		return null;
	}

	/** Whether the NVR answers on the network. Going away drops the connections; coming back logs them in again. */
	public synchronized void setReachable(boolean reachable) {
		if (this.reachable == reachable) {
			return;
		}
		this.reachable = reachable;
		for (NVRSession s : sessions.values()) {
			if (!s.loggedIn) {
				continue;
			}
			if (reachable) {
				s.queue(EventID.NVR_LOGIN_INFO, loginInfo(s));
			} else {
				s.stopRecorders();
				s.queue(EventID.NVR_NET_RECONNECT_CTRL, "<CGI_Result><reconnect>1</reconnect></CGI_Result>");
			}
		}
	}

	/** Sessions now logged in. */
	public synchronized int loggedInSessions() {
		int n = 0;
		for (NVRSession s : sessions.values()) {
			if (s.loggedIn) {
				n++;
			}
		}
		return n;
	}

	private synchronized void shutdown() {
		for (NVRSession s : sessions.values()) {
			s.close();
		}
		sessions.clear();
	}

	private void log(String msg) {
		if (logLevel > 0) {
			Log.i(TAG, msg);
		}
	}

	private Channel channel(int index) {
		return index >= 0 && index < channels.size() ? channels.get(index) : null;
	}

	/** The session of the handle; every call on it counts as the client's keepalive. */
	private NVRSession session(int handle) {
		NVRSession s = sessions.get(handle);
		if (s != null) {
			s.lastSeen = System.currentTimeMillis();
		}
		return s;
	}

	private NVRSession loggedIn(int handle) {
		NVRSession s = session(handle);
		return s != null && s.loggedIn ? s : null;
	}

	/** Drops the sessions whose clients have gone quiet, as the NVR does when their keepalives stop. */
	private void dropIdleSessions() {
		long now = System.currentTimeMillis();
		for (Iterator<NVRSession> i = sessions.values().iterator(); i.hasNext(); ) {
			NVRSession s = i.next();
			if (now - s.lastSeen > KEEPALIVE_TIMEOUT_MS) {
				s.close();
				i.remove();
			}
		}
	}

	static void pause(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	// ------------------------------------------------------------------------------ SDK level

	int init() {
		return 0;
	}

	void setLogLevel(int level) {
		logLevel = level;
	}

	int startP2PProxy() {
		p2pProxyRunning = true;
		return 0;
	}

	void stopP2PProxy() {
		p2pProxyRunning = false;
	}

	/** LAN search: waits for the answers until the timeout and reports this NVR if it is on the LAN. */
	int discovery(NVR_Node[] nodes, int count, int timeoutMs) {
		pause(Math.max(0, Math.min(timeoutMs, 1000)));
		if (nodes == null || count <= 0 || nodes.length == 0 || !reachable || !visibleOnLan) {
			return 0;
		}
		NVR_Node n = new NVR_Node();
		n.id = mac;
		n.uid = uid;
		n.name = devName;
		n.ip = ip;
		n.port = httpPort;
		n.mediaPort = mediaPort;
		n.dhcp_enabled = 1;
		n.type = channels.size();
		nodes[0] = n;
		log("discovery answered from " + ip);
		return 1;
	}

	// ------------------------------------------------------------------------------- sessions

	/** Connects to the address; no credentials are checked yet. 0 when no NVR answers there. */
	int create(String address, int port, String user, String password, int connType) {
		synchronized (this) {
			boolean here;
			if (connType == 0) {
				here = p2pEnabled && uid.equalsIgnoreCase(address);
			} else {
				here = (ip.equals(address) || ddns.equalsIgnoreCase(address))
						&& (port == 0 || port == httpPort || port == mediaPort);
			}
			if (reachable && address != null && here) {
				NVRSession s = new NVRSession(NEXT_HANDLE.getAndIncrement(), user, password);
				sessions.put(s.handle, s);
				log("create " + address + " -> handle " + s.handle);
				return s.handle;
			}
		}
		pause(CONNECT_ATTEMPT_MS);
		return 0;
	}

	int login(int handle) {
		synchronized (this) {
			NVRSession s = session(handle);
			if (s == null || !reachable) {
				return LOGIN_FAIL;
			}
			Account a = account(s.user);
			if (a == null) {
				return LOGIN_NO_USER;
			}
			if (a.locked) {
				return LOGIN_USER_LOCKED;
			}
			if (!a.password.equals(s.password)) {
				a.failedLogins++;
				if (a.failedLogins >= MAX_FAILED_LOGINS) {
					a.locked = true;
				}
				return LOGIN_BAD_PASSWORD;
			}
			if (!s.loggedIn && loggedInSessions() >= maxSessions) {
				dropIdleSessions();
				if (loggedInSessions() >= maxSessions) {
					return LOGIN_TOO_MANY_USERS;
				}
			}
			a.failedLogins = 0;
			s.account = a;
			s.loggedIn = true;
			s.queue(EventID.NVR_LOGIN_INFO, loginInfo(s));
			s.queue(EventID.NVR_INIT_INFO_COMPATIBLE, initInfo(a));
			s.queue(EventID.NVR_NVRABILITY_INIT, abilityInfo());
			log("login " + s.user + " on handle " + handle);
			return LOGIN_OK;
		}
	}

	/** The right of the user logged in on the handle, -1 when none is. */
	synchronized int userRight(int handle) {
		NVRSession s = loggedIn(handle);
		return s == null ? -1 : s.account.right;
	}

	synchronized int logout(int handle) {
		NVRSession s = session(handle);
		if (s == null) {
			return -1;
		}
		s.close();
		s.loggedIn = false;
		s.account = null;
		return 0;
	}

	synchronized void release(int handle) {
		NVRSession s = sessions.remove(handle);
		if (s != null) {
			s.close();
		}
	}

	/** Hands out the oldest queued event; waits a moment for one when none is queued. */
	int getEvent(int handle, FosEvet_Data event) {
		NVRSession s;
		synchronized (this) {
			s = session(handle);
		}
		if (s == null || event == null) {
			pause(POLL_MS);
			return -1;
		}
		NVRSession.Event e = s.poll(POLL_MS);
		if (e == null) {
			return -1;
		}
		event.id = e.id;
		event.data = e.data;
		event.len = e.data.length;
		return 0;
	}

	private String loginInfo(NVRSession s) {
		String seed = mac + ":" + s.account.user + ":";
		return "<CGI_Result><result>0</result><cgitoken>" + token(seed + "cgi") + "</cgitoken><dltoken>" + token(seed + "dl")
				+ "</dltoken><pbtoken>" + token(seed + "pb") + "</pbtoken></CGI_Result>";
	}

	private static String token(String seed) {
		return UUID.nameUUIDFromBytes(seed.getBytes(StandardCharsets.UTF_8)).toString().replace("-", "");
	}

	private String initInfo(Account a) {
		StringBuilder flip = new StringBuilder();
		StringBuilder mirror = new StringBuilder();
		StringBuilder sensor = new StringBuilder();
		StringBuilder pt = new StringBuilder();
		StringBuilder models = new StringBuilder();
		StringBuilder versions = new StringBuilder();
		for (Channel c : channels) {
			flip.append(c.flip ? 1 : 0).append('&');
			mirror.append(c.mirror ? 1 : 0).append('&');
			sensor.append(Math.max(0, Math.min(9, c.sensorType))).append('&');
			pt.append(c.connected ? c.ptFlag : 0).append('&');
			models.append(c.connected ? c.model : "").append('&');
			versions.append(c.connected ? c.appVer : "").append('&');
		}
		return "<CGI_Result><usrRight>" + a.right + "</usrRight><machineType>" + channels.size() + "</machineType><mac>" + mac
				+ "</mac><NVRioAlarmFlag>0</NVRioAlarmFlag><isFlip>" + flip + "</isFlip><isMirror>" + mirror
				+ "</isMirror><sensorType>" + sensor + "</sensorType><ptFlag>" + pt + "</ptFlag><modelName>" + models
				+ "</modelName><appVer>" + versions + "</appVer></CGI_Result>";
	}

	private String abilityInfo() {
		return "<CGI_Result><downloadMode>1</downloadMode><playbackMode>1</playbackMode><playbackColour>0</playbackColour><isEnableP2P>"
				+ (p2pEnabled ? 1 : 0) + "</isEnableP2P><P2PMode>1</P2PMode><res0>0</res0><res1>" + (upgradeAbility ? 1 : 0)
				+ "</res1><res2>0</res2><res3>0</res3></CGI_Result>";
	}

	// ------------------------------------------------------------------------------------- CGI

	/** Runs a CGI command and queues its reply as event 22. */
	int sendCgi(int handle, String command) {
		synchronized (this) {
			NVRSession s = loggedIn(handle);
			if (s == null || command == null) {
				return -1;
			}
			Map<String, String> args = parseCgi(command);
			String cmd = args.containsKey("cmd") ? args.get("cmd") : "";
			if (!reachable) {
				s.queue(EventID.NVR_CGI_MSG_TIMEOUT, "<CGI_Result><cmd>" + cmd + "</cmd></CGI_Result>");
				return -1;
			}
			String reply = runCgi(s, cmd, args);
			log("cgi " + cmd + " -> " + reply);
			s.queue(EventID.NVR_CGI_INFO, "<CGI_Result><cmd>" + cmd + "</cmd>" + reply + "</CGI_Result>");
			return 0;
		}
	}

	/** "cmd=x&k=v&..." into its pairs; a value runs to the next '&'. */
	static Map<String, String> parseCgi(String command) {
		Map<String, String> args = new LinkedHashMap<String, String>();
		for (String pair : command.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				args.put(pair.substring(0, eq), pair.substring(eq + 1));
			}
		}
		return args;
	}

	private static int intArg(Map<String, String> args, String key) {
		String v = args.get(key);
		if (v == null) {
			throw new IllegalArgumentException("missing " + key);
		}
		return Integer.parseInt(v.trim());
	}

	private static String result(int code) {
		return "<result>" + code + "</result>";
	}

	private String runCgi(NVRSession s, String cmd, Map<String, String> args) {
		try {
			switch (cmd) {
			case "getDevInfo":
				return result(CGI_OK) + "<productType>" + productType + "</productType><devName>" + devName
						+ "</devName><firmwareVersion>" + firmwareVersion + "</firmwareVersion><hardwareVersion>" + hardwareVersion
						+ "</hardwareVersion><mac>" + mac + "</mac>";
			case "setDevInfo":
				return setDevInfo(s, args);
			case "getIPCList":
				return ipcInfo(intArg(args, "chnnl"));
			case "getUserP2PInfo":
				return result(CGI_OK) + "<isEnable>" + (p2pEnabled ? 1 : 0) + "</isEnable><type>1</type><uid>" + uid + "</uid>";
			case "getMirrorConfig":
				return getMirror(intArg(args, "chnnl"));
			case "setMirrorConfig":
				return setMirror(s, args);
			case "getVideoStreamParam":
				return getStream(intArg(args, "chnnl"), intArg(args, "streamType"));
			case "setVideoStreamParam":
				return setStream(s, args);
			case "ptzCMD":
				return ptz(s, intArg(args, "chnnl"), intArg(args, "value"));
			default:
				return result(CGI_FAILED);
			}
		} catch (IllegalArgumentException e) {
			return result(CGI_BAD_ARG);
		}
	}

	private static boolean validName(String name, int maxLength) {
		return name != null && !name.trim().isEmpty() && name.length() <= maxLength && name.indexOf('<') < 0 && name.indexOf('>') < 0;
	}

	private String setDevInfo(NVRSession s, Map<String, String> args) {
		if (s.account.right < RIGHT_ADMIN) {
			return result(CGI_NO_RIGHT);
		}
		String name = args.get("devName");
		if (!validName(name, 32)) {
			return result(CGI_BAD_ARG);
		}
		devName = name;
		return result(CGI_OK);
	}

	private String ipcInfo(int index) {
		Channel c = channel(index);
		if (c == null) {
			return result(CGI_BAD_ARG);
		}
		if (!c.connected) {
			return result(CGI_OK) + "<chnnl>" + index + "</chnnl><isEnable>0</isEnable><status>0</status><devName></devName><ipAddr></ipAddr>"
					+ "<httpPort>0</httpPort><mediaPort>0</mediaPort><productType></productType><ptcls>0</ptcls><userName></userName>"
					+ "<appver></appver><sysver></sysver>";
		}
		return result(CGI_OK) + "<chnnl>" + index + "</chnnl><isEnable>1</isEnable><status>" + (c.online ? 1 : 0) + "</status><devName>"
				+ c.name + "</devName><ipAddr>" + c.ipAddr + "</ipAddr><httpPort>" + c.httpPort + "</httpPort><mediaPort>" + c.mediaPort
				+ "</mediaPort><productType>" + c.model + "</productType><ptcls>0</ptcls><userName>admin</userName><appver>" + c.appVer
				+ "</appver><sysver>" + c.sysVer + "</sysver>";
	}

	private String getMirror(int index) {
		Channel c = channel(index);
		if (c == null) {
			return result(CGI_BAD_ARG);
		}
		if (!c.streamable()) {
			return result(CGI_FAILED);
		}
		return result(CGI_OK) + "<chnnl>" + index + "</chnnl><isMirror>" + (c.mirror ? 1 : 0) + "</isMirror><isFlipped>"
				+ (c.flip ? 1 : 0) + "</isFlipped>";
	}

	/** Mode 0 sets the mirror, mode 1 the flip. */
	private String setMirror(NVRSession s, Map<String, String> args) {
		Channel c = channel(intArg(args, "chnnl"));
		int isMirror = intArg(args, "isMirror");
		int isFlipped = intArg(args, "isFlipped");
		int mode = intArg(args, "Mode");
		if (c == null || (isMirror | isFlipped) > 1 || isMirror < 0 || isFlipped < 0 || (mode != 0 && mode != 1)) {
			return result(CGI_BAD_ARG);
		}
		if (s.account.right < RIGHT_ADMIN) {
			return result(CGI_NO_RIGHT);
		}
		if (!c.streamable()) {
			return result(CGI_FAILED);
		}
		if (mode == 0) {
			c.mirror = isMirror == 1;
		} else {
			c.flip = isFlipped == 1;
		}
		return result(CGI_OK);
	}

	private String getStream(int index, int streamType) {
		Channel c = channel(index);
		if (c == null || (streamType != 0 && streamType != 1)) {
			return result(CGI_BAD_ARG);
		}
		if (!c.streamable()) {
			return result(CGI_FAILED);
		}
		StreamParams p = c.stream(streamType);
		return result(CGI_OK) + "<chnnl>" + index + "</chnnl><streamType>" + streamType + "</streamType><resWidth>" + p.resWidth
				+ "</resWidth><resHeight>" + p.resHeight + "</resHeight><bitRate>" + p.bitRate + "</bitRate><frameRate>" + p.frameRate
				+ "</frameRate><gop>" + p.gop + "</gop><isVbr>" + p.isVbr + "</isVbr>";
	}

	private String setStream(NVRSession s, Map<String, String> args) {
		Channel c = channel(intArg(args, "chnnl"));
		int streamType = intArg(args, "streamType");
		int width = intArg(args, "resWidth");
		int height = intArg(args, "resHeight");
		int bitRate = intArg(args, "bitRate");
		int frameRate = intArg(args, "frameRate");
		int gop = intArg(args, "gop");
		int isVbr = intArg(args, "isVbr");
		if (c == null || (streamType != 0 && streamType != 1) || width < 160 || width > 4096 || height < 90 || height > 2160
				|| bitRate <= 0 || frameRate < 1 || frameRate > 30 || gop < 1 || (isVbr != 0 && isVbr != 1)) {
			return result(CGI_BAD_ARG);
		}
		if (s.account.right < RIGHT_ADMIN) {
			return result(CGI_NO_RIGHT);
		}
		if (!c.streamable()) {
			return result(CGI_FAILED);
		}
		StreamParams p = c.stream(streamType);
		boolean resized = p.resWidth != width || p.resHeight != height;
		p.resWidth = width;
		p.resHeight = height;
		p.bitRate = bitRate;
		p.frameRate = frameRate;
		p.gop = gop;
		p.isVbr = isVbr;
		if (resized) {
			// A local recording cannot change its picture size: it ends, and its session is told.
			for (NVRSession other : sessions.values()) {
				LocalRecording r = other.recorders.get(c.index);
				if (r != null && r.streamType == streamType) {
					other.recorders.remove(c.index);
					r.stop();
					other.queue(EventID.FOSRECORD_ERROR_RESOLUTION_CHANGE, "<CGI_Result><chnnl>" + c.index + "</chnnl><resWidth>"
							+ width + "</resWidth><resHeight>" + height + "</resHeight></CGI_Result>");
				}
			}
		}
		return result(CGI_OK);
	}

	/** Command words 10000 reset, 10001 stop, 10002/10003 cruise, 10004-10006 zoom, 10007-10014 moves. */
	private String ptz(NVRSession s, int index, int value) {
		Channel c = channel(index);
		if (c == null || value < 10000 || value > 10014) {
			return result(CGI_BAD_ARG);
		}
		if (s.account.right < RIGHT_OPERATOR) {
			return result(CGI_NO_RIGHT);
		}
		if (!c.streamable() || c.ptFlag == 0) {
			return result(CGI_FAILED);
		}
		switch (value) {
		case 10000:
		case 10001:
			c.ptzAction = 0;
			break;
		case 10003:
			c.ptzAction = c.ptzAction == 10002 ? 0 : c.ptzAction;
			break;
		case 10006:
			c.ptzAction = c.ptzAction == 10004 || c.ptzAction == 10005 ? 0 : c.ptzAction;
			break;
		default:
			c.ptzAction = value;
			break;
		}
		lastPtzCommand = value;
		return result(CGI_OK);
	}

	// ------------------------------------------------------------------------------ live video

	int openVideo(int handle, int index, int streamType) {
		synchronized (this) {
			NVRSession s = loggedIn(handle);
			Channel c = channel(index);
			if (s == null || c == null || !reachable || !c.streamable() || (streamType != 0 && streamType != 1)) {
				return -1;
			}
			s.live.put(index, new NVRSession.LiveStream(index, streamType));
			return 0;
		}
	}

	synchronized int closeVideo(int handle, int index) {
		NVRSession s = loggedIn(handle);
		if (s == null) {
			return -1;
		}
		s.live.remove(index);
		LocalRecording r = s.recorders.remove(index);
		if (r != null) {
			r.stop();
		}
		return 0;
	}

	/** The channels open for live video on any session, each with its stream type (0 main, 1 sub). */
	public synchronized Map<Integer, Integer> liveStreams() {
		Map<Integer, Integer> open = new TreeMap<Integer, Integer>();
		for (NVRSession s : sessions.values()) {
			for (NVRSession.LiveStream ls : s.live.values()) {
				open.put(ls.channel, ls.streamType);
			}
		}
		return open;
	}

	/** Waits until the stream's next frame is due, then paints it into the frame; -1 without a stream. */
	int getVideoData(int handle, int index, FrameData frame) {
		long wait;
		synchronized (this) {
			NVRSession.LiveStream ls = liveStream(handle, index);
			if (ls == null) {
				wait = -1;
			} else {
				long now = System.currentTimeMillis();
				if (ls.nextFrameAt == 0) {
					ls.nextFrameAt = now;
				}
				wait = Math.max(0, ls.nextFrameAt - now);
			}
		}
		if (wait < 0 || frame == null) {
			pause(POLL_MS);
			return -1;
		}
		pause(Math.min(wait, 1000));
		Channel c;
		StreamParams p;
		long frameNo;
		synchronized (this) {
			NVRSession.LiveStream ls = liveStream(handle, index);
			if (ls == null) {
				return -1;
			}
			c = channels.get(index);
			p = c.stream(ls.streamType);
			long now = System.currentTimeMillis();
			// A reader that falls behind gets the current frame, not a burst of old ones.
			ls.nextFrameAt = Math.max(ls.nextFrameAt + p.frameIntervalMs(), now);
			frameNo = ls.frames++;
		}
		long now = System.currentTimeMillis();
		return VideoFrames.fill(frame, index, p.frameWidth(), p.frameHeight(), c.color, now, c.mirror, c.flip, false,
				frameNo % Math.max(1, p.gop) == 0, p.frameRate, p.bitRate);
	}

	private NVRSession.LiveStream liveStream(int handle, int index) {
		NVRSession s = loggedIn(handle);
		Channel c = channel(index);
		if (s == null || c == null || !reachable || !c.streamable()) {
			return null;
		}
		return s.live.get(index);
	}

	/** 8 kHz mono 16-bit sound of the channel's camera, 60 ms a call. */
	int getAudioData(int handle, int index, FrameData frame) {
		synchronized (this) {
			if (liveStream(handle, index) == null || frame == null) {
				frame = null;
			}
		}
		pause(60);
		if (frame == null) {
			return -1;
		}
		return VideoFrames.fillAudio(frame, index, System.currentTimeMillis());
	}

	// --------------------------------------------------------------------------- local record

	int startRecord(int handle, int index, String path) {
		synchronized (this) {
			NVRSession s = loggedIn(handle);
			NVRSession.LiveStream ls = s == null ? null : liveStream(handle, index);
			if (ls == null || path == null || s.recorders.containsKey(index)) {
				return -1;
			}
			File file = new File(path);
			File dir = file.getParentFile();
			if (dir != null && !dir.isDirectory()) {
				return -1;
			}
			try {
				s.recorders.put(index, new LocalRecording(s, channels.get(index), ls.streamType, file));
			} catch (IOException e) {
				Log.w(TAG, "cannot record to " + path + ": " + e);
				return -1;
			}
			log("recording channel " + index + " to " + path);
			return 0;
		}
	}

	synchronized int stopRecord(int handle, int index) {
		NVRSession s = loggedIn(handle);
		LocalRecording r = s == null ? null : s.recorders.remove(index);
		if (r == null) {
			return -1;
		}
		r.stop();
		return 0;
	}

	// ------------------------------------------------------------------------ search, playback

	/** Finds the recordings of the masked channels and types in the time span; the app collects them after event 26. */
	synchronized int searchRecordFile(int handle, long start, long end, int channelMask, int typeMask) {
		NVRSession s = loggedIn(handle);
		if (s == null || !reachable || start > end || channelMask == 0 || typeMask == 0) {
			return -1;
		}
		List<Recording> found = new ArrayList<Recording>();
		for (Recording r : recordings) {
			if (r.channel < 31 && (channelMask & (1 << r.channel)) != 0 && (typeMask & r.type) != 0 && r.end > start && r.start < end) {
				found.add(r);
			}
		}
		Collections.sort(found, (a, b) -> Long.compare(a.start, b.start));
		s.searchResults = found;
		s.queue(EventID.NVR_PLAYBACK_SEARCH_START_INFO, "<CGI_Result><result>0</result></CGI_Result>");
		s.queue(EventID.NVR_PLAYBACK_SEARCH_END_INFO, "<CGI_Result><result>0</result><total>" + found.size() + "</total></CGI_Result>");
		return 0;
	}

	/** Copies results first..last of the last search into nodes[0...]; returns how many. */
	synchronized int getSearchNodes(int handle, SearchNodeResp[] nodes, int capacity, int first, int last) {
		NVRSession s = loggedIn(handle);
		if (s == null || nodes == null || first < 0) {
			return -1;
		}
		List<Recording> found = s.searchResults;
		int n = 0;
		for (int i = first; i <= last && i < found.size() && n < Math.min(capacity, nodes.length); i++, n++) {
			Recording r = found.get(i);
			SearchNodeResp node = new SearchNodeResp();
			node.channel = r.channel;
			node.tmStart = (int) r.start;
			node.tmEnd = (int) r.end;
			node.recordType = r.type;
			node.indexNO = i;
			node.recSegIndex = i;
			node.status = 0;
			node.diskIndex = 0;
			long bytes = (r.end - r.start) * (channels.get(r.channel).main.bitRate / 8L);
			node.fileSize = (int) Math.min(Integer.MAX_VALUE, bytes);
			nodes[n] = node;
		}
		return n;
	}

	/** Plays the recordings of the lowest masked channel between start and end, from playFrom on. */
	synchronized int openPlayback(int handle, int channelMask, long start, long end, long playFrom) {
		NVRSession s = loggedIn(handle);
		if (s == null || !reachable || channelMask == 0) {
			return -1;
		}
		int index = Integer.numberOfTrailingZeros(channelMask);
		Channel c = channel(index);
		if (c == null) {
			return -1;
		}
		List<Recording> timeline = new ArrayList<Recording>();
		for (Recording r : recordings) {
			if (r.channel == index && r.end > start && r.start < end) {
				timeline.add(new Recording(index, Math.max(r.start, start), Math.min(r.end, end), r.type));
			}
		}
		Collections.sort(timeline, (a, b) -> Long.compare(a.start, b.start));
		NVRSession.Playback pb = new NVRSession.Playback(index, timeline);
		if (!pb.seek(playFrom * 1000)) {
			return -1;
		}
		s.playback = pb;
		log("playback channel " + index + " from " + playFrom);
		return 0;
	}

	int getPlaybackData(int handle, int index, FrameData frame) {
		Channel c;
		StreamParams p;
		long position;
		boolean alarm;
		boolean last;
		synchronized (this) {
			NVRSession s = loggedIn(handle);
			NVRSession.Playback pb = s == null ? null : s.playback;
			if (pb == null || pb.channel != index || frame == null || !reachable || pb.paused || pb.ended) {
				c = null;
				p = null;
				position = 0;
				alarm = false;
				last = false;
			} else {
				c = channels.get(index);
				p = c.main;
				position = pb.position;
				Recording r = pb.timeline.get(pb.index);
				alarm = r.type == RECORD_MOTION || r.type == RECORD_IO_ALARM;
				last = !pb.advance(p.frameIntervalMs());
			}
		}
		if (c == null) {
			pause(POLL_MS);
			return 0;
		}
		int len = VideoFrames.fill(frame, index, p.frameWidth(), p.frameHeight(), c.color, position, c.mirror, c.flip, alarm,
				true, p.frameRate, p.bitRate);
		return last ? PLAYBACK_END : len;
	}

	synchronized int pausePlayback(int handle) {
		NVRSession s = loggedIn(handle);
		if (s == null || s.playback == null || s.playback.paused) {
			return -1;
		}
		s.playback.paused = true;
		return PLAYBACK_CMD_OK;
	}

	synchronized int resumePlayback(int handle) {
		NVRSession s = loggedIn(handle);
		if (s == null || s.playback == null || !s.playback.paused) {
			return -1;
		}
		s.playback.paused = false;
		return PLAYBACK_CMD_OK;
	}

	synchronized int closePlayback(int handle) {
		NVRSession s = loggedIn(handle);
		if (s == null) {
			return -1;
		}
		s.playback = null;
		return 0;
	}

	// --------------------------------------------------------------------------------- upgrade

	/**
	 * Type 1 upgrades the NVR, type 2 the cameras of the channel mask. The NVR fetches the image at
	 * the address and reads its "key=value" header lines: "version=" for the NVR (with an optional
	 * "product=" that must match), "appver=" and/or "sysver=" for cameras (with an optional "model=").
	 * The result is reported as event 98 (NVR) or 99 (cameras), 0 for success.
	 */
	int appUpgrade(int handle, int type, String address, int channelMask) {
		synchronized (this) {
			NVRSession s = loggedIn(handle);
			if (s == null || !reachable || s.account.right < RIGHT_ADMIN || address == null || address.isEmpty()) {
				return -1;
			}
			if (type == 2) {
				if (channelMask == 0 || (channelMask >>> Math.min(31, channels.size())) != 0) {
					return -1;
				}
			} else if (type != 1) {
				return -1;
			}
		}
		Map<String, String> header = fetchImage(address);
		synchronized (this) {
			NVRSession s = loggedIn(handle);
			if (s == null) {
				return -1;
			}
			if (type == 1) {
				int code = header == null ? UPGRADE_DOWNLOAD_FAILED
						: !header.containsKey("version") ? UPGRADE_BAD_IMAGE
						: header.containsKey("product") && !header.get("product").equals(productType) ? UPGRADE_WRONG_PRODUCT : 0;
				if (code == 0) {
					firmwareVersion = header.get("version");
					log("firmware now " + firmwareVersion);
				}
				s.queue(EventID.NVR_APPUPGRADE, "<CGI_Result><upgradeResult>" + code + "</upgradeResult></CGI_Result>");
			} else {
				int code = header == null || (!header.containsKey("appver") && !header.containsKey("sysver")) ? CGI_FAILED : 0;
				for (int i = 0; code == 0 && i < channels.size(); i++) {
					Channel c = channels.get(i);
					if ((channelMask & (1 << i)) != 0
							&& (!c.streamable() || header.containsKey("model") && !header.get("model").equals(c.model))) {
						code = CGI_FAILED;
					}
				}
				for (int i = 0; code == 0 && i < channels.size(); i++) {
					Channel c = channels.get(i);
					if ((channelMask & (1 << i)) != 0) {
						c.appVer = header.containsKey("appver") ? header.get("appver") : c.appVer;
						c.sysVer = header.containsKey("sysver") ? header.get("sysver") : c.sysVer;
					}
				}
				s.queue(EventID.NVR_IPC_UPGRADERESP, "<CGI_Result><ipcUpgradeResult>" + code + "</ipcUpgradeResult></CGI_Result>");
			}
			return 0;
		}
	}

	/** Downloads the image; its header lines, or null when it cannot be had. */
	private Map<String, String> fetchImage(String address) {
		try {
			URLConnection connection = new URL(address).openConnection();
			connection.setConnectTimeout(5000);
			connection.setReadTimeout(5000);
			ByteArrayOutputStream image = new ByteArrayOutputStream();
			try (InputStream in = connection.getInputStream()) {
				byte[] buffer = new byte[8192];
				int n;
				while ((n = in.read(buffer)) > 0) {
					image.write(buffer, 0, n);
				}
			}
			if (image.size() == 0) {
				return null;
			}
			Map<String, String> header = new HashMap<String, String>();
			String text = new String(image.toByteArray(), 0, Math.min(image.size(), 4096), StandardCharsets.ISO_8859_1);
			for (String line : text.split("\r?\n")) {
				int eq = line.indexOf('=');
				if (eq > 0) {
					header.put(line.substring(0, eq).trim(), line.substring(eq + 1).trim());
				}
			}
			return header;
		} catch (IOException | IllegalArgumentException e) {
			Log.w(TAG, "firmware download from " + address + " failed: " + e);
			return null;
		}
	}
}
