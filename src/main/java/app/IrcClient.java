/*
 * Holds one server connection: its settings, loaded from and saved to a profile section, the
 * socket and its reader thread, and the room and tool windows it drives. connect registers and
 * starts run. run reads each line and passes it to handleLine on the AWT event thread, where
 * handleMessage dispatches joins, modes, messages, CTCP and numeric replies to the windows.
 * USERHOST replies are handled on the reader thread itself, so they can wake lookupHost. The
 * ten-slot rooms array is shared by findRoomIndex, currentRoomIndex, joined and removeWindow.
 * disconnect clears readerThread so that run ends without reporting a closed connection.
 */
package app;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Point;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.Socket;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * One connection to an IRC server: its settings (read from a profile section), the socket, the
 * reader thread that hands every server line to the windows, and the windows themselves.
 */
public class IrcClient implements Runnable {
	// connection
	String host = "127.0.0.1";
	int port = 6667;
	String serverName = "";
	String serverPassword;
	Socket socket;
	BufferedReader input;
	PrintWriter serverOutput;
	Thread readerThread;
	boolean nsPrefixed;
	boolean directConnection;
	String hostAddress;

	// identity
	String nick = "guest";
	String previousNick;
	String userName = "user";
	String realName = "";
	String email = "";
	String ownerNick = "";
	String adminNick = "";
	String awayMessage;
	String[] roomNames = new String[10]; // rooms to join; [0] is the one typed at registration

	// windows
	RoomWindow[] rooms = new RoomWindow[10];
	ChatFrame currentRoom; // the window that replies go to
	Vector privateChats = new Vector();
	PersonalInfoDialog whoisWindow;
	InviteDialog inviteDialog;
	MainFrame joinDialog;
	RoomListFrame roomListFrame;
	HttpFetcher postAdWindow;
	StockWatchDialog stockWatchDialog;
	ShortcutFrame shortcutFrame;
	FloodControlDialog floodDialog;
	IgnoreDialog ignoreDialog;
	NotifyDialog notifyDialog;
	DccViewerFrame dccViewer;
	ModerationFrame moderationFrame;

	// appearance
	Font[] fonts = new Font[4]; // audience list, nick field, display area, entry line
	Color[] colors = new Color[4];
	Color textColor = Color.black;
	Color messageColor = Color.blue;
	Color infoColor = IRC.greenColor;
	Color highlightColor = Color.red;
	Color tickerColor = Color.blue;
	String highlightNick = "";
	String sidebarPosition = "LEFT";
	String tickerMode = "Scroll";
	Point windowLocation = new Point(100, 100);
	Dimension windowSize = new Dimension(640, 480);
	int scrollbackLines = 500;

	// options
	boolean activityLog = true;
	boolean audioEnabled = true;
	boolean privateAudioPrompt;
	boolean privateChatWindow = true;
	boolean timestamp;
	boolean toFrontOnMessage;
	boolean autoLogAll;
	boolean dccAutoGet;
	boolean saveToIncoming = true;
	boolean sortAudienceList;
	boolean botEnabled;
	boolean extendedList;
	String urlPusher;

	// tools
	boolean monitorEnabled;
	String monitorAction = "popup";
	int monitorEvents = 1;
	String monitorPatterns = "";
	boolean notifyEnabled;
	String notifyAction = "popup";
	String notifyNicks = "";
	boolean[] nickOnline = new boolean[9];
	boolean ignoreEnabled;
	boolean ignoreActive;
	boolean ignoreMode;
	boolean ignoreListChanged;
	String ignoreList = "";
	boolean floodEnabled;
	String floodSettings = "1|2|1|1";
	String stockList = "";
	String stockUrl = "";
	String adPollUrl = "";
	int adPollInterval = 5;
	String listKeyword = "";
	int listOffset;
	long lastActivityTime;

	/**
	 * Parallel vectors: an upper-cased nick and the time, in whole seconds, that a CTCP PING was
	 * sent to it. ctcp removes both entries when the reply arrives.
	 */
	Vector pingNicks = new Vector();
	Vector pingTimes = new Vector();
	Section profileSection;
	String pendingHostNick; // nick whose host a USERHOST query is waiting for
	/**
	 * Set by hostReply for pendingHostNick. lookupHost's wait loop ends as soon as it is non-null.
	 */
	String pendingHost;

	/**
	 * Reads this connection's settings from a profile section; missing keys keep their values.
	 */
	public void loadSettings(IniFile profile, String section) {
		// An unknown section changes nothing, and profileSection stays as it was.
		Section s = profile.getSection(section);
		if (s == null) {
			return;
		}
		profileSection = s;
		host = get(s, "Server", host);
		// A non-numeric Port, ScrollbackLines, MonitorEvents or AdPollInterval throws
		// NumberFormatException out of this method, leaving the fields read before it already set.
		port = Integer.parseInt(get(s, "Port", String.valueOf(port)));
		nick = get(s, "Nick", nick);
		userName = get(s, "UserName", userName);
		realName = get(s, "RealName", realName);
		email = get(s, "Email", email);
		ownerNick = get(s, "OwnerNick", ownerNick);
		adminNick = get(s, "AdminNick", adminNick);
		// Up to ten names, split on commas or spaces. Slots beyond the listed names keep their
		// previous values.
		StringTokenizer st = new StringTokenizer(get(s, "Rooms", "#lobby"), ", ");
		for (int i = 0; i < roomNames.length && st.hasMoreTokens(); i++) {
			roomNames[i] = st.nextToken();
		}
		// Four slots each for fonts and colours, in the order of the fonts field comment.
		for (int i = 0; i < 4; i++) {
			fonts[i] = IRC.parseFont(get(s, "Font" + i, "Helvetica,0,14"));
			colors[i] = IRC.parseColor(get(s, "Color" + i, "255,255,255"));
		}
		textColor = IRC.parseColor(get(s, "TextColor", "0,0,0"));
		messageColor = IRC.parseColor(get(s, "MessageColor", "0,0,255"));
		highlightColor = IRC.parseColor(get(s, "HighlightColor", "255,0,0"));
		tickerColor = IRC.parseColor(get(s, "TickerColor", "0,0,255"));
		sidebarPosition = get(s, "Sidebar", sidebarPosition);
		tickerMode = get(s, "TickerMode", tickerMode);
		scrollbackLines = Integer.parseInt(get(s, "ScrollbackLines", String.valueOf(scrollbackLines)));
		activityLog = on(s, "ActivityLog", activityLog);
		audioEnabled = on(s, "Audio", audioEnabled);
		privateAudioPrompt = on(s, "PrivateAudioPrompt", privateAudioPrompt);
		privateChatWindow = on(s, "PrivateChatWindow", privateChatWindow);
		timestamp = on(s, "Timestamp", timestamp);
		toFrontOnMessage = on(s, "ToFront", toFrontOnMessage);
		autoLogAll = on(s, "AutoLogAll", autoLogAll);
		dccAutoGet = on(s, "DccAutoGet", dccAutoGet);
		sortAudienceList = on(s, "SortAudience", sortAudienceList);
		botEnabled = on(s, "AutoHost", botEnabled);
		extendedList = on(s, "ExtendedList", extendedList);
		monitorEnabled = on(s, "Monitor", monitorEnabled);
		monitorAction = get(s, "MonitorAction", monitorAction);
		monitorEvents = Integer.parseInt(get(s, "MonitorEvents", String.valueOf(monitorEvents)));
		monitorPatterns = get(s, "MonitorPatterns", monitorPatterns);
		notifyEnabled = on(s, "Notify", notifyEnabled);
		notifyAction = get(s, "NotifyAction", notifyAction);
		notifyNicks = get(s, "NotifyNicks", notifyNicks);
		ignoreEnabled = on(s, "Ignore", ignoreEnabled);
		// The ignore mode flag and the active flag both start out equal to the saved setting.
		ignoreMode = ignoreActive = ignoreEnabled;
		ignoreList = get(s, "IgnoreList", ignoreList);
		floodEnabled = on(s, "Flood", floodEnabled);
		floodSettings = get(s, "FloodSettings", floodSettings);
		stockList = get(s, "StockList", stockList);
		stockUrl = get(s, "StockUrl", stockUrl);
		adPollUrl = get(s, "AdPollUrl", adPollUrl);
		adPollInterval = Integer.parseInt(get(s, "AdPollInterval", String.valueOf(adPollInterval)));
	}

	private static String get(Section s, String key, String def) {
		String v = s.get(key);
		return v == null ? def : v;
	}

	/**
	 * Any value other than "on", in any case, reads as off. Only a missing key falls back to the
	 * default.
	 */
	private static boolean on(Section s, String key, boolean def) {
		String v = s.get(key);
		return v == null ? def : v.equalsIgnoreCase("on");
	}

	/**
	 * Writes the settings back into this connection's section and saves the whole profile.
	 */
	public void saveProfile(RoomWindow rw) {
		// Without a loaded section, a new one named after the host is created and added to the
		// profile.
		if (profileSection == null) {
			profileSection = new Section(host);
			IRC.profile.addSection(profileSection);
		}
		Section s = profileSection;
		// With a window given, its current nick, location, fonts, colours and sort order replace
		// the stored values before writing.
		if (rw != null) {
			nick = rw.nickField.getText().trim();
			windowLocation = rw.getLocation();
			fonts[0] = rw.audienceList.getFont();
			fonts[1] = rw.nickField.getFont();
			fonts[2] = rw.displayArea.getFont();
			fonts[3] = rw.entryField.getFont();
			colors[0] = rw.audienceList.getBackground();
			colors[1] = rw.nickField.getBackground();
			colors[2] = rw.displayArea.textArea.getBackground();
			colors[3] = rw.entryField.getBackground();
			sortAudienceList = rw.audienceList.sorted;
		}
		s.put("Server", host);
		s.put("Port", String.valueOf(port));
		s.put("Nick", nick);
		s.put("UserName", userName);
		s.put("RealName", realName);
		s.put("Email", email);
		s.put("OwnerNick", ownerNick);
		s.put("AdminNick", adminNick);
		// One name per slot: the open window's room if there is one, else the configured name,
		// joined by commas. For example, an open #a in slot 0 and a configured #b in slot 1 give
		// "#a,#b".
		StringBuffer names = new StringBuffer();
		for (int i = 0; i < rooms.length; i++) {
			String name = rooms[i] != null ? rooms[i].roomName : roomNames[i];
			if (name != null) {
				names.append(names.length() > 0 ? "," : "").append(name);
			}
		}
		s.put("Rooms", names.toString());
		// Every fonts and colors entry must be non-null here, since each one is read for its
		// parts.
		for (int i = 0; i < 4; i++) {
			s.put("Font" + i, fonts[i].getName() + "," + fonts[i].getStyle() + "," + fonts[i].getSize());
			s.put("Color" + i, color(colors[i]));
		}
		s.put("TextColor", color(textColor));
		s.put("MessageColor", color(messageColor));
		s.put("HighlightColor", color(highlightColor));
		s.put("TickerColor", color(tickerColor));
		s.put("Sidebar", sidebarPosition);
		s.put("TickerMode", tickerMode);
		s.put("ScrollbackLines", String.valueOf(scrollbackLines));
		// The activity log is saved as "off" only when a window is given and its log is off.
		// Without a window it is saved as "on".
		s.put("ActivityLog", rw != null && !rw.activityLogEnabled ? "off" : "on");
		s.put("Audio", audioEnabled ? "on" : "off");
		s.put("PrivateAudioPrompt", privateAudioPrompt ? "on" : "off");
		s.put("PrivateChatWindow", privateChatWindow ? "on" : "off");
		s.put("Timestamp", timestamp ? "on" : "off");
		s.put("ToFront", toFrontOnMessage ? "on" : "off");
		s.put("AutoLogAll", autoLogAll ? "on" : "off");
		s.put("DccAutoGet", dccAutoGet ? "on" : "off");
		s.put("SortAudience", sortAudienceList ? "on" : "off");
		s.put("AutoHost", botEnabled ? "on" : "off");
		s.put("Monitor", monitorEnabled ? "on" : "off");
		s.put("MonitorAction", monitorAction);
		s.put("MonitorEvents", String.valueOf(monitorEvents));
		s.put("MonitorPatterns", monitorPatterns);
		s.put("Notify", notifyEnabled ? "on" : "off");
		s.put("NotifyAction", notifyAction);
		s.put("NotifyNicks", notifyNicks);
		s.put("Ignore", ignoreActive ? "on" : "off");
		s.put("IgnoreList", ignoreList);
		s.put("Flood", floodEnabled ? "on" : "off");
		s.put("FloodSettings", floodSettings);
		s.put("StockList", stockList);
		s.put("StockUrl", stockUrl);
		s.put("AdPollUrl", adPollUrl);
		s.put("AdPollInterval", String.valueOf(adPollInterval));
		// Records this section as the last server used, then writes out the whole profile.
		IRC.profile.setValue("Global", "LastServer", s.getSectionName());
		IRC.saveProfile(null);
		if (rw != null) {
			rw.displayArea.printColored("<client> Profile saved.\n", IRC.greenColor);
		}
	}

	private static String color(Color c) {
		return c.getRed() + "," + c.getGreen() + "," + c.getBlue();
	}

	/**
	 * Settings that live outside this object: the ad poll thread.
	 */
	public void applySettings() {
		if (adPollUrl.length() > 0) {
			// A new poll thread starts on each call while a poll URL is set.
			new AdPollThread(this).start();
		}
	}

	/**
	 * The copy has the same settings but no windows and empty vectors.
	 */
	public IrcClient copy() {
		IrcClient c = new IrcClient();
		c.loadFrom(this);
		return c;
	}

	private void loadFrom(IrcClient o) {
		// Copies every instance field by reflection: primitives and references as they are, and
		// arrays as new arrays that share their elements.
		for (java.lang.reflect.Field f : IrcClient.class.getDeclaredFields()) {
			if (java.lang.reflect.Modifier.isStatic(f.getModifiers())) {
				continue;
			}
			try {
				Object v = f.get(o);
				if (v instanceof Object[]) {
					v = ((Object[]) v).clone();
				} else if (v instanceof Vector) {
					// Vectors such as privateChats, pingNicks and pingTimes are not shared; the
					// copy gets empty ones.
					v = new Vector();
				}
				f.set(this, v);
			} catch (IllegalAccessException e) {
			}
		}
		// Window references are cleared after the copy so the new connection owns none of this
		// one's windows.
		rooms = new RoomWindow[10];
		currentRoom = null;
		whoisWindow = null;
		inviteDialog = null;
		joinDialog = null;
		roomListFrame = null;
		postAdWindow = null;
		stockWatchDialog = null;
		shortcutFrame = null;
		floodDialog = null;
		ignoreDialog = null;
		notifyDialog = null;
		dccViewer = null;
		moderationFrame = null;
	}

	// ------------------------------------------------------------ connection

	/**
	 * Opens the socket (through the SOCKS server when the firewall is on), registers, and starts
	 * the reader thread. Failures are shown in the current window.
	 */
	public void connect() {
		serverName = host;
		try {
			// Goes through the SOCKS proxy only when the firewall is on and a proxy object exists.
			if (IRC.firewallEnabled && IRC.firewallProxy != null) {
				socket = IRC.firewallProxy.connect(host, port);
			} else {
				socket = new Socket(host, port);
			}
			// ISO-8859-1 maps each byte to one char and back, so bytes pass through the reader and
			// writer unchanged in both directions.
			input = new BufferedReader(new InputStreamReader(socket.getInputStream(), "ISO-8859-1"));
			serverOutput = new PrintWriter(new OutputStreamWriter(socket.getOutputStream(), "ISO-8859-1"), true);
			hostAddress = socket.getLocalAddress().getHostAddress();
		} catch (Exception e) {
			socket = null;
			show("[client] Can't connect to " + host + ":" + port + ": " + e.getMessage() + "\n", IRC.errorColor);
			return;
		}
		// PASS goes before NICK and USER, because registration expects the password first.
		if (serverPassword != null && serverPassword.length() > 0) {
			serverOutput.println("PASS " + serverPassword);
		}
		serverOutput.println("NICK " + nick);
		// The real-name field falls back to the user name when it is empty.
		serverOutput.println("USER " + userName + " 0 * :" + (realName.length() > 0 ? realName : userName));
		readerThread = new Thread(this);
		readerThread.start();
	}

	public void disconnect() {
		// readerThread is cleared first, so run's loop and end check see that the close was
		// requested and skip the "closed" message.
		Thread t = readerThread;
		readerThread = null;
		try {
			if (socket != null) {
				socket.close();
			}
		} catch (Exception e) {
		}
		socket = null;
		serverOutput = null;
		input = null;
		// Closing the socket ends a blocked readLine. The interrupt also ends a reader waiting in
		// invokeAndWait, and the current thread is never interrupted.
		if (t != null && t != Thread.currentThread()) {
			t.interrupt();
		}
	}

	public void run() {
		Thread me = Thread.currentThread();
		String line;
		try {
			// Each pass checks that this thread is still the current reader, so a reader replaced
			// by a reconnect stops at its next line.
			while (readerThread == me && (line = input.readLine()) != null) {
				final String l = line;
				if (IRC.debug) {
					System.out.println("<< " + l);
				}
				IRCMyCode.parse(serverOutput, l);
				// USERHOST (302) replies are handled here, not on the event thread. If lookupHost
				// is waiting on the event thread, a reply sent through invokeAndWait could never
				// run, and both threads would wait until the ten-second timeout.
				if (l.indexOf(" 302 ") > 0) {
					hostReply(l.substring(l.lastIndexOf(':') + 1));
					continue;
				}
				try {
					// invokeAndWait runs each line on the event thread, in order, and the next
					// line is not read until this one has been handled.
					java.awt.EventQueue.invokeAndWait(new Runnable() {
						public void run() {
							handleLine(l);
						}
					});
				} catch (java.lang.reflect.InvocationTargetException e) {
					// An exception thrown by a handler is printed, and the reader goes on to the
					// next line.
					e.getCause().printStackTrace();
				}
			}
		} catch (Exception e) {
		}
		// Only a reader that was not replaced or stopped by disconnect clears the connection state
		// and reports the close.
		if (readerThread == me) {
			readerThread = null;
			socket = null;
			serverOutput = null;
			show("[client] Connection to " + host + " closed.\n", IRC.errorColor);
		}
	}

	// ------------------------------------------------------------ windows

	public int getOpenChatCount() {
		int n = 0;
		for (int i = 0; i < rooms.length; i++) {
			if (rooms[i] != null) {
				n++;
			}
		}
		return n;
	}

	public int findRoomIndex(String name) {
		for (int i = 0; i < rooms.length; i++) {
			if (rooms[i] != null && rooms[i].roomName.equalsIgnoreCase(name)) {
				return i;
			}
		}
		return -1;
	}

	/** The index of the current room window, else of the first one, else -1. */
	public int currentRoomIndex() {
		// The current window counts only if it is still in a room slot. Otherwise the first
		// occupied slot is used.
		for (int i = 0; i < rooms.length; i++) {
			if (rooms[i] != null && rooms[i] == currentRoom) {
				return i;
			}
		}
		for (int i = 0; i < rooms.length; i++) {
			if (rooms[i] != null) {
				return i;
			}
		}
		return -1;
	}

	public ChatFrame activateWindow(RoomWindow rw) {
		currentRoom = rw;
		return rw;
	}

	public ChatFrame roomStateFor(RoomWindow rw) {
		return rw != null ? rw : currentRoom;
	}

	/** The window has been moved to its new room name: join it there. */
	public void updateRoom(RoomWindow rw, String key) {
		// The key is appended only when it is not empty.
		serverOutput.println("join " + rw.roomName + (key.length() > 0 ? " " + key : ""));
	}

	/** After a reconnect: the same rooms are joined again once the server welcomes us. */
	public void updateRoomState() {
		// A plain reconnect. The 001 handler then joins again each room that still has a window.
		connect();
	}

	public void removeWindow(RoomWindow rw) {
		for (int i = 0; i < rooms.length; i++) {
			if (rooms[i] == rw) {
				rooms[i] = null;
			}
		}
		if (currentRoom == rw) {
			currentRoom = null;
		}
		// The slot is freed and the current room cleared before the window is disposed, so later
		// lookups no longer find it.
		rw.stopRecorder();
		rw.dispose();
	}

	public void closeWindows() {
		for (int i = 0; i < rooms.length; i++) {
			if (rooms[i] != null) {
				RoomWindow rw = rooms[i];
				rooms[i] = null;
				rw.setVisible(false);
				rw.dispose();
			}
		}
		// Private chats are disposed and then the vector is emptied in one step.
		for (int i = 0; i < privateChats.size(); i++) {
			((PrivateChatFrame) privateChats.elementAt(i)).dispose();
		}
		privateChats.removeAllElements();
		currentRoom = null;
	}

	/** "Join" (or "New") with "room [key]": asks the server; the window opens on its JOIN. */
	public void handleCommand(String command, String args) {
		if (command.equalsIgnoreCase("Join") || command.equalsIgnoreCase("New")) {
			StringTokenizer st = new StringTokenizer(args);
			if (!st.hasMoreTokens() || serverOutput == null) {
				return;
			}
			String room = st.nextToken();
			// A name without a leading '#' or '&' gets '#'. For example, "lobby key" sends "join
			// #lobby key".
			if (!room.startsWith("#") && !room.startsWith("&")) {
				room = "#" + room;
			}
			int i = findRoomIndex(room);
			// A room that is already open is brought to the front, and nothing is sent.
			if (i >= 0) {
				rooms[i].toFront();
				return;
			}
			// The window is not created here. joined opens it when the server echoes our JOIN.
			serverOutput.println("join " + room + (st.hasMoreTokens() ? " " + st.nextToken() : ""));
		}
	}

	public PrivateChatFrame findPrivateChat(String who) {
		for (int i = 0; i < privateChats.size(); i++) {
			PrivateChatFrame f = (PrivateChatFrame) privateChats.elementAt(i);
			if (f.logName.equalsIgnoreCase(who)) {
				return f;
			}
		}
		return null;
	}

	public PrivateChatFrame openPrivateChat(String who) {
		PrivateChatFrame f = findPrivateChat(who);
		// The chat is created only once per nick, compared without case, and is recorded from the
		// start when auto log all is on.
		if (f == null) {
			f = new PrivateChatFrame(this, who);
			privateChats.addElement(f);
			if (autoLogAll) {
				f.startDefaultRecorder();
			}
		}
		return f;
	}

	public String getServerName() {
		// The server tag appears only when more than one connection exists.
		return IRC.connections.size() > 1 ? "[" + serverName + "] " : "";
	}

	public String timestamp() {
		// "[HH:mm] " with a trailing space when timestamps are on, else "" so callers can always
		// prepend the result.
		return timestamp ? "[" + new SimpleDateFormat("HH:mm").format(new Date()) + "] " : "";
	}

	/** user@host of a nick as known from the audience lists, or "". */
	public String getUserMask(String who) {
		for (int i = 0; i < rooms.length; i++) {
			if (rooms[i] != null && rooms[i].audienceList.findUser(who) != null) {
				return rooms[i].audienceList.getUserHost(who);
			}
		}
		return "";
	}

	/**
	 * The host of a nick: from the audience lists, or asked of the server with USERHOST and
	 * waited for up to ten seconds. Null when unknown.
	 */
	public String lookupHost(String who) {
		String mask = getUserMask(who);
		if (mask.length() > 0) {
			// The mask is "user@host"; everything after the first '@' is returned.
			return mask.substring(mask.indexOf('@') + 1);
		}
		if (serverOutput == null) {
			return null;
		}
		// Waits on this object's monitor, which hostReply notifies. wait releases the lock, so the
		// reader thread can enter hostReply meanwhile.
		synchronized (this) {
			pendingHostNick = who;
			pendingHost = null;
			serverOutput.println("userhost " + who);
			long end = System.currentTimeMillis() + 10000;
			// Wakes at least every half second to check the ten-second deadline. An interrupt ends
			// the wait early, and null is returned.
			while (pendingHost == null && System.currentTimeMillis() < end) {
				try {
					wait(500);
				} catch (InterruptedException e) {
					break;
				}
			}
			// Clearing the pending nick makes a late reply for it ignored.
			pendingHostNick = null;
			return pendingHost;
		}
	}

	/** The address of a nick's host as bytes, two more for the port a SOCKS bind writes back; or null. */
	public byte[] resolveHost(String who) {
		String h = lookupHost(who);
		try {
			// copyOf pads the four address bytes to six with zeros. ChatDialog reads the port from
			// bytes 4 and 5 after a SOCKS bind.
			return h == null ? null : java.util.Arrays.copyOf(InetAddress.getByName(h).getAddress(), 6);
		} catch (Exception e) {
			return null;
		}
	}

	/** Prints to the current window, else the first room, else the console. */
	void show(String text, Color color) {
		// Falls back to the first open room and then to standard output, so a message is not lost
		// when no window exists yet.
		ChatFrame f = currentRoom;
		if (f == null) {
			int i = currentRoomIndex();
			f = i >= 0 ? rooms[i] : null;
		}
		if (f != null) {
			f.displayArea.printColored(getServerName() + text, color);
		} else {
			System.out.print(text);
		}
	}

	// ------------------------------------------------------------ server lines

	/**
	 * Splits one server line into prefix, command and parameters (the last one may hold spaces)
	 * and acts on it.
	 */
	void handleLine(String line) {
		String prefix = "";
		// A line starting with ':' carries a prefix. A prefix with nothing after it makes a line
		// too short to act on, so it is dropped.
		if (line.startsWith(":")) {
			int sp = line.indexOf(' ');
			if (sp < 0) {
				return;
			}
			prefix = line.substring(1, sp);
			line = line.substring(sp + 1);
		}
		Vector params = new Vector();
		// For example, ":alice!al@h PRIVMSG #r :hi there" gives prefix "alice!al@h" and params
		// PRIVMSG, #r, "hi there". The text after a ':' is one parameter, spaces and all.
		while (line.length() > 0) {
			if (line.startsWith(":")) {
				params.addElement(line.substring(1));
				break;
			}
			int sp = line.indexOf(' ');
			if (sp < 0) {
				params.addElement(line);
				break;
			}
			// A space at index 0 comes from a run of spaces; no empty parameter is added for it.
			if (sp > 0) {
				params.addElement(line.substring(0, sp));
			}
			line = line.substring(sp + 1);
		}
		if (params.size() == 0) {
			return;
		}
		// The command is upper-cased so that "privmsg" and "PRIVMSG" dispatch alike.
		String command = ((String) params.elementAt(0)).toUpperCase();
		params.removeElementAt(0);
		String[] p = new String[params.size()];
		params.copyInto(p);
		String from = prefix;
		String userHost = "";
		// "alice!al@h" splits into from "alice" and userHost "al@h". A server prefix without '!'
		// stays whole in from, with an empty userHost.
		int bang = prefix.indexOf('!');
		if (bang >= 0) {
			from = prefix.substring(0, bang);
			userHost = prefix.substring(bang + 1);
		}
		handleMessage(from, userHost, command, p);
	}

	void handleMessage(String from, String userHost, String command, String[] p) {
		// last is the trailing parameter, or "" when there are none. rw is the room named by the
		// first parameter, which holds the room name for JOIN, PART, KICK, TOPIC and MODE.
		String last = p.length > 0 ? p[p.length - 1] : "";
		RoomWindow rw = p.length > 0 ? room(p[0]) : null;
		if (command.equals("PING")) {
			serverOutput.println("PONG :" + last);
		} else if (command.equals("001")) {
			// The welcome reply's first parameter is the nick the server accepted, which may
			// differ from the one requested.
			nick = highlightNick = p[0];
			boolean rejoin = false;
			for (int i = 0; i < rooms.length; i++) {
				if (rooms[i] != null) {
					serverOutput.println("join " + rooms[i].roomName);
					rooms[i].nickField.setText(nick);
					rejoin = true;
				}
			}
			// Open windows mean a reconnect and are joined again. Otherwise the first configured
			// room is joined.
			if (!rejoin && roomNames[0] != null) {
				handleCommand("Join", roomNames[0]);
			}
		} else if (command.equals("JOIN")) {
			joined(from, userHost, last);
		} else if (command.equals("353") && p.length >= 4) {
			// A 353 reply is nick, '=', room, names, so the room is p[2]. The names come in
			// batches, and 366 ends the list.
			rw = room(p[2]);
			if (rw != null) {
				rw.addAudienceNicks(last);
			}
		} else if (command.equals("366") && p.length >= 2) {
			rw = room(p[1]);
			if (rw != null) {
				rw.refreshAudience();
			}
		} else if (command.equals("332") && p.length >= 3) {
			// 332 is nick, room, topic.
			rw = room(p[1]);
			if (rw != null) {
				rw.topic = last;
				rw.updateTitle();
				if (rw.roomStatusWindow != null) {
					rw.roomStatusWindow.updateFields();
				}
			}
		} else if (command.equals("TOPIC") && rw != null) {
			rw.topic = last;
			rw.updateTitle();
			if (rw.roomStatusWindow != null) {
				rw.roomStatusWindow.updateFields();
			}
			monitor(rw, from, MonitorDialog.EVENT_TOPIC);
			rw.displayArea.printColored(timestamp() + from + " has changed the topic to: " + last + "\n", IRC.greenColor);
		} else if (command.equals("PART") && rw != null) {
			// Our own part is skipped here.
			if (from.equalsIgnoreCase(nick)) {
				return;
			}
			monitor(rw, from, MonitorDialog.EVENT_LEAVE);
			rw.audienceList.removeUser(from);
			rw.refreshAudience();
			if (rw.activityLogEnabled) {
				rw.displayArea.printColored(timestamp() + from + " has left the room.\n", IRC.greenColor);
			}
			if (audioEnabled) {
				IRC.playSound(IRC.doorCloseSound);
			}
		} else if (command.equals("QUIT")) {
			// A quit carries no room, so every room containing the nick is updated.
			for (int i = 0; i < rooms.length; i++) {
				if (rooms[i] != null && rooms[i].isNickInRoom(from)) {
					monitor(rooms[i], from, MonitorDialog.EVENT_QUIT);
					rooms[i].audienceList.removeUser(from);
					rooms[i].refreshAudience();
					if (rooms[i].activityLogEnabled) {
						rooms[i].displayArea.printColored(timestamp() + from + " has quit: " + last + "\n", IRC.greenColor);
					}
				}
			}
		} else if (command.equals("KICK") && rw != null && p.length >= 2) {
			rw.audienceList.removeUser(p[1]);
			rw.refreshAudience();
			rw.displayArea.printColored(timestamp() + from + " has kicked " + p[1] + " out of the room: " + last + "\n", IRC.greenColor);
		} else if (command.equals("NICK")) {
			nickChanged(from, last);
		} else if (command.equals("MODE") && rw != null) {
			modeChanged(rw, from, p, 1);
		} else if (command.equals("324") && p.length >= 3) {
			// In a 324 reply, p[0] is our nick and p[1] the room, so the flags start at p[2].
			rw = room(p[1]);
			if (rw != null) {
				modeChanged(rw, null, p, 2);
			}
		} else if (command.equals("PRIVMSG") || command.equals("NOTICE")) {
			message(from, userHost, command, p[0], last);
		} else if (command.equals("433") || command.equals("432")) {
			show("[client] " + (p.length > 1 ? p[1] + ": " : "") + last + "\n", IRC.errorColor);
			// With no room open, the nick was refused during registration, so the registration
			// dialog is shown again to pick another.
			if (getOpenChatCount() == 0) {
				IRC.showRegistration(this);
			}
		} else if (command.equals("311") || command.equals("312") || command.equals("313")
				|| command.equals("317") || command.equals("319") || command.equals("301")) {
			if (whoisWindow != null) {
				StringBuffer sb = new StringBuffer();
				// The WHOIS rows drop p[0], our own nick, and join the rest with spaces.
				for (int i = 1; i < p.length; i++) {
					sb.append(i > 1 ? " " : "").append(p[i]);
				}
				whoisWindow.infoList.add(sb.toString());
			}
		} else if (command.equals("318")) {
			if (whoisWindow != null) {
				whoisWindow.statusLabel.setText("Done");
			}
		} else if (command.equals("322") && p.length >= 3) {
			// The keyword is compared against the upper-cased room name and topic. An empty
			// keyword matches every row.
			if (roomListFrame != null && (p[1] + " " + last).toUpperCase().indexOf(listKeyword) >= 0) {
				roomListFrame.roomList.add(p[1] + " (" + p[2] + ") " + last);
				listOffset++;
			}
		} else if (command.equals("352") && p.length >= 6) {
			if (inviteDialog != null) {
				inviteDialog.userList.add(p[5] + " (" + p[2] + "@" + p[3] + ")");
			}
		} else if (command.equals("303")) {
			if (notifyDialog != null) {
				notifyDialog.processIsonReply(last);
			}
		} else if (command.equals("367") && p.length >= 3) {
			rw = room(p[1]);
			// a ban whose MODE echo came after the window opened is listed already
			if (rw != null && rw.roomStatusWindow != null
					&& !java.util.Arrays.asList(rw.roomStatusWindow.bannedList.getItems()).contains(p[2])) {
				rw.roomStatusWindow.bannedList.add(p[2]);
			}
		} else if (command.equals("INVITE") && p.length >= 2) {
			int i = currentRoomIndex();
			if (i >= 0) {
				// The room name is kept on the room window, and the dialog's value tells that
				// window which choice to act on.
				rooms[i].inviteNick = last;
				ButtonDialog d = new ButtonDialog(rooms[i], "Invitation", false, from + " invites you to room " + last,
						false, "Accept invitation|Ignore");
				d.setValue("invite_dialog");
				d.setVisible(true);
			}
		} else if (command.equals("475") && p.length >= 2) {
			int i = currentRoomIndex();
			if (i >= 0) {
				ButtonDialog d = new ButtonDialog(rooms[i], "Key for room " + p[1], false, "Room key: ", true, "Ok|Cancel");
				d.setValue("password");
				d.setVisible(true);
			}
		} else if (command.length() == 3 && Character.isDigit(command.charAt(0))) {
			// Any other numeric reply is shown without our nick. Codes starting with 4 or above
			// are errors and print in the error colour.
			StringBuffer sb = new StringBuffer();
			for (int i = 1; i < p.length; i++) {
				sb.append(i > 1 ? " " : "").append(p[i]);
			}
			show(sb.toString() + "\n", command.charAt(0) >= '4' ? IRC.errorColor : infoColor);
		}
	}

	/** A USERHOST reply "nick=+user@host ...": wakes lookupHost. */
	synchronized void hostReply(String replies) {
		StringTokenizer st = new StringTokenizer(replies);
		while (st.hasMoreTokens()) {
			String reply = st.nextToken();
			int eq = reply.indexOf('=');
			// A reply looks like "nick*=+user@host". The '*' is removed before the nick is
			// compared, and only the pending nick counts.
			if (pendingHostNick != null && eq > 0 && reply.substring(0, eq).replace("*", "").equalsIgnoreCase(pendingHostNick)) {
				// Everything after the '@' is kept as the host.
				pendingHost = reply.substring(reply.indexOf('@') + 1);
				notifyAll();
			}
		}
	}

	RoomWindow room(String name) {
		int i = findRoomIndex(name);
		return i >= 0 ? rooms[i] : null;
	}

	void joined(String who, String userHost, String roomName) {
		RoomWindow rw = room(roomName);
		// Our own JOIN opens the window. Anyone else's JOIN updates an existing window only.
		if (who.equalsIgnoreCase(nick)) {
			if (rw == null) {
				int i = 0;
				// First free slot. With all ten taken, the room is left again at once.
				while (i < rooms.length && rooms[i] != null) {
					i++;
				}
				if (i == rooms.length) {
					serverOutput.println("part " + roomName);
					show("[client] Too many rooms open.\n", IRC.errorColor);
					return;
				}
				rw = new RoomWindow(this, roomName);
				rooms[i] = rw;
				// Each slot is offset by 20 pixels. For example, slot 2 with the default location
				// (100,100) opens at (140,140).
				rw.setLocation(windowLocation.x + 20 * i, windowLocation.y + 20 * i);
				rw.setSize(windowSize);
				rw.setVisible(true);
			}
			currentRoom = rw;
			// Asks for the room's modes. The 324 reply fills in the flags through modeChanged.
			serverOutput.println("mode " + roomName);
			return;
		}
		if (rw == null) {
			return;
		}
		// The user@host is stored as the new user's real name.
		rw.audienceList.addUser(who, false).setRealName(userHost);
		rw.refreshAudience();
		if (rw.activityLogEnabled) {
			rw.displayArea.printColored(timestamp() + who + " (" + userHost + ") has joined the room.\n", IRC.greenColor);
		}
		if (audioEnabled) {
			IRC.playSound(IRC.doorbellSound);
		}
		monitor(rw, who, MonitorDialog.EVENT_JOIN);
		// The auto host list sees the join last, after the audience list already holds the nick.
		if (rw.autoHostWindow != null) {
			rw.autoHostWindow.userJoined(who);
		}
	}

	/** Hands a room event to the room's monitor window, if it has one. */
	void monitor(RoomWindow rw, String who, int event) {
		if (rw.monitorWindow != null) {
			rw.monitorWindow.notifyEvent(who, event);
		}
	}

	void nickChanged(String oldNick, String newNick) {
		// When the nick that changed is ours, our nick and the highlight nick follow it, and each
		// room's nick field is updated.
		boolean mine = oldNick.equalsIgnoreCase(nick);
		if (mine) {
			nick = highlightNick = newNick;
		}
		for (int i = 0; i < rooms.length; i++) {
			RoomWindow rw = rooms[i];
			if (rw == null) {
				continue;
			}
			UserInfo user = rw.audienceList.findUser(oldNick);
			if (user != null) {
				monitor(rw, oldNick, MonitorDialog.EVENT_NICK);
				user.setNick(newNick);
				rw.refreshAudience();
				rw.displayArea.printColored(timestamp() + oldNick + " is now known as " + newNick + "\n", IRC.greenColor);
			}
			if (mine) {
				rw.nickField.setText(newNick);
			}
		}
	}

	/**
	 * Applies a MODE change (or a 324 reply) to the room: host and speaker marks and the room's
	 * own modes. p[start] holds the flags, the parameters follow.
	 */
	void modeChanged(RoomWindow rw, String from, String[] p, int start) {
		// p[start] holds the flags, and the parameters follow in the order their letters need
		// them.
		String flags = p[start];
		int arg = start + 1;
		boolean add = true;
		for (int i = 0; i < flags.length(); i++) {
			char c = flags.charAt(i);
			String value = null;
			if (c == '+' || c == '-') {
				add = c == '+';
				continue;
			}
			// These letters take a parameter in either direction, and 'l' only when added. For
			// example, MODE #r +ol-k alice 10 x gives p [#r, +ol-k, alice, 10, x] with start 1:
			// 'o' takes alice, 'l' takes 10 and 'k' takes x. Letters without a case below still
			// use up their parameter, so later letters stay aligned. A missing parameter reads as
			// "".
			if ("qaohvbeIk".indexOf(c) >= 0 || (c == 'l' && add)) {
				value = arg < p.length ? p[arg++] : "";
			}
			UserInfo user = value != null ? rw.audienceList.findUser(value) : null;
			switch (c) {
				case 'o':
					if (user != null) {
						user.setHost(add);
					}
					break;
				case 'v':
					if (user != null) {
						user.setSpeaker(add);
					}
					break;
				case 'i':
					rw.inviteOnly = add;
					break;
				case 'p':
					rw.privateMode = add;
					break;
				case 's':
					rw.secret = add;
					break;
				case 'n':
					rw.noExternalMessages = add;
					break;
				case 'm':
					rw.moderated = add;
					break;
				case 't':
					rw.hostTopicOnly = add;
					break;
				case 'k':
					rw.hasKey = add;
					// The key and the limit are cleared to "" when removed.
					rw.key = add ? value : "";
					break;
				case 'l':
					rw.hasUserLimit = add;
					rw.userLimit = add ? value : "";
					break;
				case 'b':
					if (rw.roomStatusWindow != null) {
						if (add) {
							rw.roomStatusWindow.bannedList.add(value);
						} else {
							rw.roomStatusWindow.bannedList.remove(value);
						}
					}
					break;
			}
		}
		// The audience list and status window are refreshed once, after all the letters.
		rw.refreshAudience();
		if (rw.roomStatusWindow != null) {
			rw.roomStatusWindow.updateFields();
		}
		UserInfo me = rw.audienceList.findUser(nick);
		// Opens the moderation window when the room is moderated, we are host, and no displayable
		// one exists.
		if (rw.moderated && me != null && me.isHost() && (moderationFrame == null || !moderationFrame.isDisplayable())) {
			moderationFrame = new ModerationFrame(this, rw);
			moderationFrame.setVisible(true);
		}
		// A 324 reply passes a null from, so it neither triggers the monitor nor prints a mode
		// line.
		if (from != null) {
			monitor(rw, from, MonitorDialog.EVENT_MODE);
		}
		if (from != null && rw.activityLogEnabled) {
			StringBuffer sb = new StringBuffer();
			for (int i = start; i < p.length; i++) {
				sb.append(" ").append(p[i]);
			}
			rw.displayArea.printColored(timestamp() + from + " sets mode" + sb + "\n", IRC.greenColor);
		}
	}

	/**
	 * A PRIVMSG or NOTICE: ignored, blocked and flooding users are dropped; CTCP requests are
	 * answered, actions shown as actions, pushed URLs opened; room messages go to the room window,
	 * private ones to a private chat window when that option is on; the bot hooks see each one.
	 */
	void message(String from, String userHost, String command, String target, String text) {
		// Targets starting with '#' or '&' are rooms. Anything else is a message to us.
		boolean toRoom = target.startsWith("#") || target.startsWith("&");
		RoomWindow rw = toRoom ? room(target) : null;
		int i = currentRoomIndex();
		// The room the message belongs to, or for a private message the current room. The filters
		// below and the fallback display use it.
		RoomWindow home = rw != null ? rw : i >= 0 ? rooms[i] : null;
		if (ignoreDialog != null && ignoreDialog.isIgnored(from, userHost)) {
			return;
		}
		// The room's allow-selected-only and block-selected options drop messages from nicks in
		// that room.
		if (home != null && from.length() > 0 && home.isNickInRoom(from)
				&& ((home.allowSelectedOnly && !home.isNickSelected(from)) || (home.blockSelected && home.isNickSelected(from)))) {
			return;
		}
		// Flood control counts PRIVMSG only, by sender and text length.
		if (floodDialog != null && command.equals("PRIVMSG")) {
			floodDialog.recordMessage(from, userHost, text.length());
		}
		if (rw != null) {
			monitor(rw, from, command.equals("NOTICE") ? MonitorDialog.EVENT_NOTICE : MonitorDialog.EVENT_MESSAGE);
		}
		// A text starting with \001 is CTCP. Anything except ACTION is handled by ctcp and not
		// shown here.
		if (text.length() > 1 && text.charAt(0) == '\001') {
			String ctcp = text.substring(1, text.endsWith("\001") ? text.length() - 1 : text.length());
			if (!ctcp.toUpperCase().startsWith("ACTION ")) {
				ctcp(from, userHost, command, ctcp, home);
				return;
			}
			// The 7 characters of "ACTION " are cut off. For example, "\001ACTION waves\001" from
			// alice becomes "* alice waves".
			text = "* " + from + " " + ctcp.substring(7);
		} else {
			if (command.equals("PRIVMSG")) {
				// Without '@', at is -1, so the user part is "" and the host part is the whole
				// userHost.
				int at = userHost.indexOf('@');
				IRCMyCode.act(serverOutput, from, userHost.substring(0, Math.max(at, 0)), userHost.substring(at + 1),
						toRoom ? 0 : 1, text, target, "", "");
				// In a moderated room, a private message from a nick who is neither speaker nor
				// host is queued in the moderation window and not shown.
				if (!toRoom && moderationFrame != null && moderationFrame.isDisplayable()) {
					UserInfo user = moderationFrame.chatWindow.audienceList.findUser(from);
					if (user != null && !user.isSpeaker() && !user.isHost()) {
						moderationFrame.addEntry(from, text);
						return;
					}
				}
				// A message starting with a URL is shown only if pushed accepts it.
				if ((text.startsWith("http://") || text.startsWith("https://")) && home != null && !pushed(home, from, text)) {
					return;
				}
			}
			text = (command.equals("NOTICE") ? "-" + from + "- " : "<" + from + "> ") + text;
		}
		ChatFrame f = rw;
		// Private messages go to the sender's chat window. A new one opens only for PRIVMSG from a
		// user with a user@host, and NOTICE never opens one.
		if (!toRoom) {
			PrivateChatFrame pf = findPrivateChat(from);
			if (pf == null && privateChatWindow && command.equals("PRIVMSG") && userHost.length() > 0) {
				pf = openPrivateChat(from);
			}
			if (pf != null) {
				pf.setVisible(true);
				f = pf;
			}
			if (privateAudioPrompt && command.equals("PRIVMSG")) {
				IRC.playSound(IRC.promptSound);
			}
		}
		// With no chat window, the text goes to the home room, marked "(private)" when it was sent
		// to us.
		if (f == null) {
			f = home != null ? home : currentRoom;
			if (f != null && !toRoom) {
				text = "(private) " + text;
			}
		}
		if (f == null) {
			System.out.println(text);
			return;
		}
		f.displayArea.printColored(timestamp() + text + "\n", textColor);
		if (toFrontOnMessage) {
			f.toFront();
		}
	}

	/**
	 * A URL pushed by another user: opened unless pushes are denied or only another nick may
	 * push. Returns whether the message is still to be shown.
	 */
	boolean pushed(RoomWindow rw, String from, String url) {
		// The deny menu item shows the accept label while pushes are denied, so its label gives
		// the current state.
		boolean denied = rw.browserMenu.getItem(RoomWindow.BROWSER_DENY_ALL_PUSH).getLabel().equals(IRC.resources.getString("browser.acceptallpush"));
		// A null urlPusher lets anyone push. A set one allows only that nick, compared without
		// case.
		if (denied || (urlPusher != null && !urlPusher.trim().equalsIgnoreCase(from))) {
			rw.displayArea.printColored("[client] URL push from " + from + " refused: " + url + "\n", IRC.greenColor);
			return false;
		}
		rw.displayArea.printColored("[client] " + from + " pushed URL: " + url + "\n", IRC.greenColor);
		IRC.openFileExternal(url);
		return true;
	}

	/**
	 * Answers CTCP requests (PRIVMSG) while CTCP is on, brings up the DCC offer dialogs, and
	 * shows CTCP replies (NOTICE), a ping reply with its round trip.
	 */
	void ctcp(String from, String userHost, String command, String ctcp, RoomWindow home) {
		String word = ctcp;
		String rest = "";
		// Splits "PING 12345" into the word PING and the rest "12345". A bare word gets an empty
		// rest.
		int sp = ctcp.indexOf(' ');
		if (sp >= 0) {
			word = ctcp.substring(0, sp);
			rest = ctcp.substring(sp + 1);
		}
		word = word.toUpperCase();
		if (command.equals("NOTICE")) {
			String shown = rest;
			// A PING reply from a nick we pinged shows the round trip in whole seconds. For
			// example, sent at 1000 and answered at 1003 gives "3 seconds". The pending entry is
			// then removed.
			int index = pingNicks.indexOf(from.toUpperCase());
			if (word.equals("PING") && index >= 0) {
				long sent = ((Long) pingTimes.elementAt(index)).longValue();
				shown = (new Date().getTime() / 1000 - sent) + " seconds";
				pingNicks.removeElementAt(index);
				pingTimes.removeElementAt(index);
			}
			if (word.equals("MSGHISTORY") && home != null) {
				home.fileMenu.getItem(RoomWindow.FILE_WHATS_UP).setEnabled(true);
				home.displayArea.printColored(from + "> " + rest + "\n", messageColor);
				return;
			}
			show("[" + from + " " + word + " reply] " + shown + "\n", IRC.greenColor);
			return;
		}
		// DCC offers are handled before the CTCP switch is checked, so they appear even with CTCP
		// replies turned off.
		if (word.equals("DCC")) {
			dccOffer(from, rest, home);
			return;
		}
		// With no home window, requests are still answered.
		if (home != null && !home.ctcpEnabled) {
			return;
		}
		String reply = null;
		if (word.equals("VERSION")) {
			reply = "IRC client for Java " + IRC.version + " (" + IRC.vendor + ")";
		} else if (word.equals("PING")) {
			reply = rest;
		} else if (word.equals("TIME")) {
			reply = IRC.currentTime();
		} else if (word.equals("FINGER")) {
			reply = realName + " (" + userName + ")";
		} else if (word.equals("OS")) {
			// Uses the OS name set on IdentdServer when there is one, else the JVM's os.name
			// property.
			reply = IdentdServer.osName != null ? IdentdServer.osName : System.getProperty("os.name");
		} else if (word.equals("JVM")) {
			reply = System.getProperty("java.vendor") + " " + System.getProperty("java.version");
		} else if (word.equals("MSGHISTORY")) {
			RoomWindow rw = room(rest.trim());
			if (rw != null) {
				java.util.Vector lines = rw.displayArea.lines;
				// Sends up to the last ten non-blank lines of the named room, without colour
				// codes, each as its own MSGHISTORY notice.
				for (int i = Math.max(0, lines.size() - 10); i < lines.size(); i++) {
					String line = rw.displayArea.stripColorCodes((String) lines.elementAt(i)).trim();
					if (line.length() > 0) {
						serverOutput.println("notice " + from + " :\001MSGHISTORY " + line + "\001");
					}
				}
			}
		}
		// Every request is logged. Unknown words and MSGHISTORY get no reply notice.
		show("[" + from + " " + word + "]\n", IRC.greenColor);
		if (reply != null) {
			serverOutput.println("notice " + from + " :\001" + word + " " + reply + "\001");
		}
	}

	/**
	 * "CHAT chat ip port", "SEND file ip port size" or "RECEIVE file ip port": the dialog whose
	 * value the room window acts on, or with DCC auto get a file received at once.
	 */
	void dccOffer(String from, String offer, RoomWindow home) {
		StringTokenizer st = new StringTokenizer(offer);
		// Every kind needs at least four tokens, and there must be a window to own the dialog.
		if (home == null || st.countTokens() < 4) {
			return;
		}
		String kind = st.nextToken().toUpperCase();
		// The second token, the file name or "chat", is skipped. For CHAT, the next two tokens are
		// the address and the port.
		st.nextToken();
		// Everything after the kind, passed whole to the receive code.
		String rest = offer.substring(offer.indexOf(' ') + 1);
		ButtonDialog d;
		if (kind.equals("CHAT")) {
			d = new ButtonDialog(home, "DCC chat request", false, from + " offers a DCC chat.", false, "Accept|Reject");
			d.setValue("dcc_chat_dialog " + from + " " + st.nextToken() + " " + st.nextToken());
		} else if (kind.equals("SEND")) {
			// With auto get, the file is received at once into the incoming folder, and no dialog
			// is shown.
			if (dccAutoGet) {
				saveToIncoming = true;
				new DccFrame(this, from + " " + rest, DccFrame.RECEIVE_MODE, null).setVisible(true);
				return;
			}
			// False marks that the user chooses where a file offered through the dialog is saved.
			saveToIncoming = false;
			d = new ButtonDialog(home, "DCC send request", false, from + " offers to send you " + rest, false, "Save|Reject");
			d.setValue("dcc_send_dialog " + from + " " + rest);
		} else if (kind.equals("RECEIVE")) {
			d = new ButtonDialog(home, "DCC receive request", false, from + " asks you to send a file.", false, "Send|Reject");
			d.setValue("dcc_receive_dialog " + from + " " + st.nextToken() + " " + st.nextToken());
		} else {
			return;
		}
		d.setVisible(true);
	}
}
