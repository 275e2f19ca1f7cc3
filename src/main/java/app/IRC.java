/*
 * Holds the program's shared state in static fields and starts it from main. main loads the string
 * resources, reads the profile into those fields, and builds the first connection from the last
 * used server section. It then loads the sounds, starts the identd responder, the firewall setup
 * and the upgrade server as their flags allow, and shows registration. Later connections are
 * copies of that first one, added by createConnection and dropped by removeConnection, and
 * saveProfile writes the profile back. The other static methods turn profile strings into fonts
 * and colors, play sounds and open files with a system command.
 */
package app;

import com.ibm.ctcu.Server;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Image;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.StringTokenizer;
import java.util.Vector;

import sun.audio.AudioData;
import sun.audio.AudioDataStream;
import sun.audio.AudioPlayer;
import sun.audio.AudioStream;

public class IRC {
	static String installPath = null; // can be supplied by the profile
	static String version = "1.40.05";

	static SimpleDateFormat dateFormat;
	static ResourceBundle resources;
	static AudioData doorbellSound = null;
	static AudioData doorCloseSound = null;
	static AudioData promptSound = null;
	final static int NONE = -1;
	final static String vendor = "IBM Corporation";
	/**
	 * Element 0 is the connection built in main; createConnection copies it as the template for
	 * each later one, and the identd responder reads it.
	 */
	static Vector connections; // multiple connections support. Vector<IrcClient>
	static boolean debug = false; // used to switch to various debugging modes
	static String serverNames[] = null;
	static int connectionCount = 0;
	static ServerListFrame mainWindow = null;
	static RegistrationFrame registrationFrame = null; // current displaying
														// registration frame
	static ConnectPanel registrationPanel = null;
	static String emptyText = "";
	static String tickerUrl = ""; // link of the room tickers
	static Color colors[];
	static Image icon = null;
	static String localHost = null;
	static IdentdServer identdServer = null;
	static int identdPort = 113;
	static boolean identdEnabled = true; // this is independent from firewall
											// enabled
	static SocksSetupFrame firewall = null;
	static boolean firewallEnabled = false;
	static FirewallProxy firewallProxy = null;
	static String socksHost;
	static int socksPort;
	static String lastHost;
	static Font buttonFont = new Font("TimesRoman", Font.BOLD, 14);
	static String lastDirectory;
	static Color greenColor = Color.green.darker().darker();
	static Color errorColor = Color.red;
	static IniFile profile;
	static String installedFile;
	static boolean startServer = true;

	public static void main(String args[]) {

		Frame tempFrame = new Frame();
		tempFrame.setVisible(true);
		tempFrame.setVisible(false);
		tempFrame.dispose();

		try {
			// Without the javairc bundle the program exits with status -1 before any window is
			// built.
			resources = ResourceBundle.getBundle("javairc");
		} catch (MissingResourceException mre) {
			System.out.println("Cannot find resource file");
			System.exit(-1);
		}

		String fileSeparator = System.getProperty("file.separator");
		dateFormat = new SimpleDateFormat();

		mainWindow = new ServerListFrame();
		// The profile in the home directory wins; when it does not exist, default.ini in the
		// working directory is read instead.
		String filePath = System.getProperty("user.home") + fileSeparator
				+ ".irc.ini";
		if (!(new File(filePath)).exists()) {
			filePath = "default.ini";
		}

		colors = new Color[3];
		colors[0] = Color.blue;
		colors[1] = Color.black;
		colors[2] = Color.green;

		try {
			localHost = InetAddress.getLocalHost().toString();
		} catch (Exception e) {
		}

		connections = new Vector(2, 1);
		connections.addElement(new IrcClient());
		IrcClient irc = (IrcClient) connections.firstElement();
		// loadProfile runs after mainWindow exists, because it fills mainWindow's server list, and
		// before the settings below, which read profile.
		loadProfile(filePath);
		// Whichever file was read, the profile's path is pointed at the home directory file.
		profile.setFilePath(System.getProperty("user.home") + fileSeparator
				+ ".irc.ini");

		String lastServer = profile.getValue("Global", "LastServer");
		// A missing LastServer key, or one naming a section the profile lacks, falls back to the
		// default.irc.config section.
		if (lastServer == null
				|| profile.getSection(lastServer) == null) {
			lastServer = "default.irc.config";
		}
		irc.loadSettings(profile, lastServer);
		irc.applySettings();
		mainWindow.applyFonts();

		// With no InstallPath from the profile, the working directory plus a trailing separator is
		// used; started from /opt/irc, the first sound is then /opt/irc/sound/doorbell.au.
		if (installPath == null) {
			installPath = System.getProperty("user.dir") + fileSeparator;
		}

		String soundPath = (installPath + "sound" + fileSeparator);
		// All three sounds load in one try, so a failure on the first leaves the later ones null
		// as well.
		try {
			doorbellSound = new AudioStream(new FileInputStream(soundPath
					+ "doorbell.au")).getData();
			doorCloseSound = new AudioStream(new FileInputStream(soundPath
					+ "doorclos.au")).getData();
			promptSound = new AudioStream(new FileInputStream(soundPath
					+ "prompt.au")).getData();

		} catch (Exception e) {
			System.out
					.println("Can't load sound files, start the program from the dir it was installed");
			installPath = null; // just to warn the user
		}

		if (identdEnabled) {
			// The responder answers with the first connection's user name, on identdPort (113).
			identdServer = new IdentdServer(irc.userName, identdPort);
			identdServer.start();
		}
		if (firewallEnabled) {
			firewall = new SocksSetupFrame(firewallEnabled);
			firewallProxy = new FirewallProxy(socksHost, socksPort, irc.userName);
		}

		showRegistration(irc);

		if (startServer) {
			try {
				// A missing upgrade archive surfaces as an IOException and only prints a warning;
				// the client keeps running.
				Server s = new Server(irc, 14999, "irc1_40.zip", version);
				s.start();
			} // register at 14999
			catch (IOException e) {
				System.out
						.println("Warning: Upgrade file irc1_40.zip not found.");
			}
		}
	}

	public static void showRegistration(IrcClient irc) {
		// A fresh panel is built for the given connection on each call, while the frame is created
		// once and reused.
		registrationPanel = new ConnectPanel("IBM IRC client for Java Registration", irc);
		if (registrationPanel == null) {
			registrationPanel = new ConnectPanel(
					registrationFrame.getTitle(),
					(IrcClient) connections.firstElement());
		}
		if (registrationFrame == null) {
		    registrationFrame = new RegistrationFrame("IBM IRC client for Java Registration");

			registrationFrame.setLayout(new BorderLayout());
			registrationFrame.add("Center", registrationPanel);
			registrationFrame.pack();
			// Centres the frame over the client window: a window at x 100 that is 800 wide, with a
			// 400 wide frame, gives x = 100 + (800 - 400) / 2 = 300, and y likewise.
			registrationFrame.setLocation(irc.windowLocation.x
					+ (irc.windowSize.width - registrationFrame.getSize().width)
					/ 2, irc.windowLocation.y
					+ (irc.windowSize.height - registrationFrame.getSize().height)
					/ 2);
		} else { // the reused frame shows the new panel, for this connection
			registrationFrame.removeAll();
			registrationFrame.add("Center", registrationPanel);
			registrationFrame.validate();
		}
		registrationFrame.setVisible(true);
	}

	// check if the connection to the server specified by a host is allocated in
	// the connections vector
	public static boolean isConnected(String host) {
		// Host comparison ignores case, and connections with no host yet are skipped.
		for (int i = 0; i < connections.size(); i++) {
			IrcClient ic = (IrcClient) connections.elementAt(i);
			if (ic.host != null && ic.host.equalsIgnoreCase(host)) {
				return true;
			}
		}
		return false;
	}

	// create a new connection, load profile and establish connection
	public static IrcClient createConnection(String host, int port) {
		// The copy inherits the first connection's settings; its socket, streams and reader thread
		// are cleared so the new connection opens its own.
		IrcClient newIrc = ((IrcClient) connections.firstElement()).copy();

		newIrc.host = host;
		newIrc.port = port;
		newIrc.socket = null;
		newIrc.input = null;
		newIrc.serverOutput = null;
		newIrc.readerThread = null;
		
		// Only "NS!" or "ns!" set the flag; mixed case such as "Ns!" does not.
		newIrc.nsPrefixed = host.startsWith("NS!") || host.startsWith("ns!");
		Section features;

		// A host with no section gets a new empty one in the profile and keeps the template's
		// settings; a known host loads its own settings over them.
		if ((features = profile.getSection(host)) == null) {
			features = new Section(host);
			profile.addSection(features);
		} else {
			newIrc.loadSettings(profile, host);
		}
		newIrc.profileSection = features;
		// The connection is listed, and so seen by isConnected, before applySettings and connect
		// run.
		connections.addElement(newIrc);
		if (debug == true) {
			System.out.println("New IRC server connection created.");
		}
		newIrc.applySettings();
		newIrc.connect();
		return newIrc;
	}

	/**
	 * Removes every connection whose host matches; connections without a host are skipped.
	 * Always returns false.
	 */
	public static boolean removeConnection(String host) {
		for (int i = 0; i < connections.size(); i++) {
			if (((IrcClient) connections.elementAt(i)).host != null
					&& ((IrcClient) connections.elementAt(i)).host.equalsIgnoreCase(host)) {
				connections.removeElementAt(i--); // the next one has moved to i
				if (debug == true) {
					System.out.println("Connection to " + host + " removed");
				}
			}
		}
		return false;
	}

	public static Font parseFont(String s) {
		// Tokens split on commas and spaces, and each missing trailing field keeps its default:
		// "Courier" gives Courier plain 14, and "Helvetica, 1, 12" gives Helvetica style 1 (bold)
		// size 12. A non-numeric style or size throws NumberFormatException.
		StringTokenizer st = new StringTokenizer(s);
		String fontName = "TimesRoman";
		int fontStyle = Font.PLAIN;
		int fontSize = 14;
		if (st.hasMoreTokens()) {
			fontName = st.nextToken(", ");
		}
		if (st.hasMoreTokens()) {
			fontStyle = Integer.parseInt(st.nextToken(", "));
		}
		if (st.hasMoreTokens()) {
			fontSize = Integer.parseInt(st.nextToken(", "));
		}
		return new Font(fontName, fontStyle, fontSize);
	}

	public static Color parseColor(String s) {
		// Missing components keep the light gray value 192, so "255, 0" gives red 255, green 0,
		// blue 192; a value outside 0 to 255 makes the Color constructor throw
		// IllegalArgumentException.
		StringTokenizer st = new StringTokenizer(s);
		int red = Color.lightGray.getRed();
		int green = Color.lightGray.getGreen();
		int blue = Color.lightGray.getBlue();
		if (st.hasMoreTokens()) {
			red = Integer.parseInt(st.nextToken(", "));
		}
		if (st.hasMoreTokens()) {
			green = Integer.parseInt(st.nextToken(", "));
		}
		if (st.hasMoreTokens()) {
			blue = Integer.parseInt(st.nextToken(", "));
		}
		return new Color(red, green, blue);
	}

	public static void playSound(AudioData s) {
		AudioDataStream a = null;
		try {
			// A new stream wraps the data on each call, and any playback error is ignored.
			a = new AudioDataStream(s);
			AudioPlayer.player.start(a);
		} catch (Exception e) {
		}
		;
	}

	// utility to retrieve current time as string
	public static String currentTime() {
		return new Date().toString();
	}

	// use o/s spawned process to view a file
	static boolean openFileExternal(String filePath) {
		String osName = System.getProperty("os.name");
		// os.name picks the command: Windows and OS/2 each have their own viewer, and anything
		// else uses xdg-open.
		String showCmd = "xdg-open";

		if (osName.indexOf("Windows") >= 0) {
			showCmd = "winshow";
		} else if (osName.indexOf("OS/2") >= 0) {
			showCmd = "os2show";
		}

		try {
			Runtime.getRuntime()
					.exec(showCmd + " " + filePath);
			// true only means the process was started; the viewer's own outcome is not checked.
			return true;
		} catch (Exception e) {
		}

		return false;

	} // openFileExternal()

	// loads the profile; builds the server list inside GUI when done
	public static void loadProfile(String filePath) {

		String value;
		// A missing profile ends the program with status -1.
		if (!(new File(filePath)).exists()) {
			System.out.println("Can't open profile '" + filePath + "'");
			System.exit(-1);
		}
		profile = new IniFile(filePath);

		Section s = null;
		if ((s = profile.getSection("Global")) != null) {
			if ((value = profile.getValue("Global", "InstallPath")) != null) {
				installPath = value;
			}
			if ((value = profile.getValue("Global", "ButtonFont")) != null) {
				buttonFont = parseFont(value);
			}

			// Only the exact value "on" enables a switch; any other value disables it.
			if ((value = profile.getValue("Global", "IdentdSwitch")) != null) {
				identdEnabled = value.equals("on") ? true : false;
			}

			if ((value = profile.getValue("Global", "FirewallSwitch")) != null) {
				firewallEnabled = value.equals("on") ? true : false;
			}

			if ((value = profile.getValue("Global", "SocksHost")) != null) {
				socksHost = value;
			}

			if ((value = profile.getValue("Global", "SocksPort")) != null) {
				// A non-numeric SocksPort throws NumberFormatException out of loadProfile.
				socksPort = Integer.parseInt(value);
			}
		}
		// Each key of the Server section becomes one server list entry, and the values are not
		// read; nothing is added while mainWindow is null.
		if ((s = profile.getSection("Server")) != null && mainWindow != null) {
			for (Enumeration e = s.keys(); e.hasMoreElements();) {
				mainWindow.serverList.addItem((String) e
						.nextElement());
			}
		}

	} // loadProfile(String filePath)

	// dump the INI profile
	public static void saveProfile(String filePath) {
		String fileSeparator = System.getProperty("file.separator");
		// The profile is written to .irc.ini in the user's home directory.
		filePath = System.getProperty("user.home") + fileSeparator + ".irc.ini";
		profile.setValue("Global", "InstallPath", installPath);
		profile.setValue("Global", "IdentdSwitch", identdEnabled ? "on" : "off");
		profile.setValue("Global", "FirewallSwitch", firewallEnabled ? "on"
				: "off");
		profile.setValue("Global", "SocksHost", socksHost);
		profile.setInt("Global", "SocksPort", socksPort);
		// The Server section is rebuilt from the window's list, each name stored with an empty
		// value, so names removed from the list leave the profile too.
		Section serverList = profile.getSection("Server");
		serverList.clear();

		for (int i = 0; i < mainWindow.serverList.getItemCount(); i++) {
			serverList.put(mainWindow.serverList.getItem(i), "");
		}

		profile.save(filePath);
	}
}
